package com.jalnerix.api;

import com.jalnerix.entity.AjaxResultBase;
import com.jalnerix.entity.GetAllTypeStoryCommentWithPageSumResult;
import com.jalnerix.entity.GetAnnouncementResult;
import com.jalnerix.entity.GetAuthorStatisticsInfo;
import com.jalnerix.entity.GetCategoryListResult;
import com.jalnerix.entity.GetCategoryStoryListResult;
import com.jalnerix.entity.GetChapterListResult;
import com.jalnerix.entity.GetCompliationStoryResult;
import com.jalnerix.entity.GetCompliationsResult;
import com.jalnerix.entity.GetDanmuResult;
import com.jalnerix.entity.GetFavoriteStoryListResult;
import com.jalnerix.entity.GetFolloweeStoryWithPageSumResult;
import com.jalnerix.entity.GetFolloweesWithPageSumResult;
import com.jalnerix.entity.GetFollowersWithPageSumResult;
import com.jalnerix.entity.GetRequestStoryIndex;
import com.jalnerix.entity.GetSameFeelResult;
import com.jalnerix.entity.GetSearchConditionResult;
import com.jalnerix.entity.GetSearchStoryWithPageSumResult;
import com.jalnerix.entity.GetShortStoryListResult;
import com.jalnerix.entity.GetSingleComment;
import com.jalnerix.entity.GetStoryCommentWithPageSumResult;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.GetStoryListResult;
import com.jalnerix.entity.GetStoryListWithPageSumResult;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetStoryTypeTagResult;
import com.jalnerix.entity.GetUserInfoResult;
import com.jalnerix.entity.PostRateResult;
import com.jalnerix.entity.PostRegisterResult;

/**
 * Story identifiers are int in some methods and String in others, so callers convert to whatever
 * type each signature asks for.
 */
public interface StoryApi {

    /**
     * Title and encoded content travel with chapterIndex, rawTextLength, size and part as separate
     * ints, so the caller supplies each one itself.
     */
    AjaxResultBase sendStoryUpdate(int storyId, String title, String contextEncode, int chapterIndex,
                                   int rawTextLength, int size, int part);

    AjaxResultBase deleteStory(String storyIndex);

    AjaxResultBase likeStory(String storyIndex, int type);

    AjaxResultBase reportStory(String storyIndex, int type, int reason, int id, String reason_text);

    AjaxResultBase updateProgress(String userId, int storyIndex, long ptime);

    AjaxResultBase setStoryTag(String registrationId, int type, String storyIndex);

    AjaxResultBase submitFeedback(String userName, String email, String feedback, String version);

    GetCategoryListResult getCategories();

    GetCategoryStoryListResult getCategoryStories(String category, int type, int pageIndex, int pageSize);

    GetChapterListResult getChapterList(int storyId, String sessionId);

    GetCompliationStoryResult getCompilationStories(String compilationId, String sessionId, int pageIndex, int pageSize);

    GetDanmuResult getDanmu(int startId, int endId, int add, int add2, int sum);

    /**
     * The three search variants all return the same paged result type, so callers can handle their
     * replies the same way.
     */
    GetSearchStoryWithPageSumResult searchStories(String query, String searchField, int pageIndex, int pageSize, int tmp, String sessionId);

    GetSearchStoryWithPageSumResult searchStoriesFiltered(String query, String field, int pageIndex, int pageSize, int filter, String sessionId, String sortType);

    GetSearchStoryWithPageSumResult searchStoriesByTag(String tag, String sessionId, int pageIndex, int pageSize, String sortBy, String order);

    /**
     * The comment queries share one argument order (story id, pageIndex, pageSize, startIndex,
     * uid); getStoryCommentsFiltered adds filterRead before uid.
     */
    GetStoryCommentWithPageSumResult getStoryComments(String storyId, int pageIndex, int pageSize, int startIndex, int uid);

    GetStoryCommentWithPageSumResult getStoryCommentsFiltered(String storyId, int pageIndex, int pageSize, int startIndex, boolean filterRead, int uid);

    GetStoryListWithPageSumResult getStoryList(String sessionId, int type, int pageIndex);

    /**
     * Registration and login variants all return PostRegisterResult, whichever credentials they
     * take.
     */
    PostRegisterResult register(String deviceId, String regId);

    PostRegisterResult registerWithCode(String accessToken, String deviceToken, String version);

    PostRegisterResult registerFull(String accessToken, String deviceToken, String version, int regType);

    /**
     * Takes the same class TimeoutClient extends, so a TimeoutClient can be passed here.
     */
    void setClient(org.springframework.web.client.RestTemplate client);

    /**
     * followStory takes a String story id, while unfollowStory takes an int fid plus a session id;
     * the two are not symmetric.
     */
    AjaxResultBase followStory(String storyId, int count);

    AjaxResultBase rateStory(String storyId, String note, String rateId);

    GetAllTypeStoryCommentWithPageSumResult getAllTypeStoryComments(String storyId, int pageIndex, int pageSize, int startIndex, int uid);

    /**
     * Same signature as AnnouncementApi.getAnnouncement, returning the same result type.
     */
    GetAnnouncementResult getAnnouncement();

    GetFavoriteStoryListResult getFavoriteStories(String sessionId);

    GetSameFeelResult getSameFeelStories(String storyId, int pageIndex, int pageSize, int startIndex);

    GetStoryInfoResult getStoryInfo(int storyId, String sessionId);

    GetStoryListWithPageSumResult getStoryListWithPageSum(String sessionId, int pageIndex, int pageSize);

    GetStoryListWithPageSumResultV3 getStoryListV3(String sessionId, String registrationId, int pageIndex, int pageSize);

    PostRegisterResult login(String account, String password);

    AjaxResultBase unfollowStory(int fid, String sessionId);

    AjaxResultBase unlikeStory(String storyId, int voteType);

    AjaxResultBase changePassword(String newPasswordEncrypted, String oldPasswordConfirm, String newPasswordConfirm);

    GetSearchConditionResult getSearchConditions();

    GetStoryListResult getStoryListByUser(String userId);

    GetStoryListWithPageSumResultV3 getStoryListV3ByUser(String userId, int storyIndex, int commentPage);

    PostRateResult rateStoryWithScore(String storyId, int voteState, int chapterId, int score);

    PostRegisterResult registerUser(String userName, String password);

    AjaxResultBase logout(String sessionId, String rid);

    GetSingleComment getSingleComment(String commentId);

    GetCompliationsResult getCompilations(String compilationId, int pageIndex, int pageSize);

    GetUserInfoResult getUserInfo(String userId);

    AjaxResultBase removeComment(String userId, String commentId);

    GetFolloweesWithPageSumResult getFollowees(String userId, int pageNum, int pageSize);

    GetStoryTypeTagResult getStoryTypeTags(String storyId);

    GetSingleComment getSingleCommentByUser(String commentId, String userId);

    GetFollowersWithPageSumResult getFollowers(String userId, int pageNum, int pageSize);

    AjaxResultBase addToFavorites(String registrationId);

    AjaxResultBase removeFromFavorites(String userId, String token);

    GetFolloweeStoryWithPageSumResult getFolloweeStories(String userId, int page, int size);

    GetRequestStoryIndex getRequestStoryIndex(String untitled);

    AjaxResultBase updateUserInfo(String userId, String avatarFilename);

    GetStoryState getStoryState(String storyId, int newState, int limit);

    GetStoryInfoResult getStoryInfoByName(String filename);

    GetAuthorStatisticsInfo getAuthorStatistics(String limitStart, String limitCount);

    AjaxResultBase subscribe(String tag, String userId);

    AjaxResultBase unsubscribe(String tag, String sessionId);

    GetShortStoryListResult getShortStoryList(String storyId, String userId);

    AjaxResultBase uploadCover(String coverFile, String tempDir);

    AjaxResultBase uploadAttachment(String attachmentFile, String targetFileName);
}
