/*
 * Lists the story, comment, account, social and search calls made to the story service, each
 * returning a typed result entity. Most calls take the login token first, and list calls page with
 * pageNum and numPerPage. No method declares a checked exception. setClient lets the caller swap
 * in the RestTemplate the implementation sends through.
 */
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

public interface StoryApi {

    /**
     * Unlike most calls, the reader is identified by installationId and nickname instead of a
     * token, and the time is passed as an int.
     */
    AjaxResultBase logViewHistory(int type, String installationId, String nickname, int storyIndex, int chapterIndex, int paragraphIndex, int unixSeconds);

    AjaxResultBase logout(String token);

    AjaxResultBase favoriteStory(String token, int storyIndex);

    /**
     * The position is given down to the paragraph; getDanmu reads over the same story and chapter
     * indices by a start paragraph, a paragraph count and a limit.
     */
    AjaxResultBase sendDanmu(String token, int storyIndex, int chapterIndex, int paragraphIndex, String content);

    /**
     * The time here is a long, while logViewHistory takes an int, so values cannot move between
     * them without a narrowing cast.
     */
    AjaxResultBase updateProgress(String token, int storyIndex, long timeStamp);

    AjaxResultBase postStoryComment(String token, int storyIndex, String content);

    /**
     * Needs both the comment id and the reply id, whereas postCommentReply needs only the comment
     * id.
     */
    AjaxResultBase postReplyToReply(String token, String commentId, String replyId, String content);

    GetCategoryListResult getCategories();

    /**
     * The category id is a String, while story indices throughout this interface are ints.
     */
    GetCategoryStoryListResult getCategoryStories(String categoryId, int pageNum, int numPerPage, int sortType);

    /**
     * Takes storyIndex before the token, the reverse of most methods; getStoryInfo uses the same
     * order.
     */
    GetChapterListResult getChapterList(int storyIndex, String token);

    GetCompliationStoryResult getCompilationStories(String token, String id, int pageNum, int numPerPage);

    GetDanmuResult getDanmu(int storyIndex, int chapterIndex, int startParagraphIndex, int nextParagraphNum, int limit);

    /**
     * The three search variants differ: this one takes deviceType as an int, the other two take it
     * as a String, and only searchStoriesFiltered adds a sort argument.
     */
    GetSearchStoryWithPageSumResult searchStories(String token, String query, int pageNum, int numPerPage, int deviceType, String installationId);

    GetSearchStoryWithPageSumResult searchStoriesFiltered(String token, String query, int sort, int pageNum, int numPerPage, String deviceType, String installationId);

    GetSearchStoryWithPageSumResult searchStoriesByKeyword(String token, String query, int pageNum, int numPerPage, String deviceType, String installationId);

    GetStoryCommentWithPageSumResult getStoryComments(String token, int storyIndex, int pageNum, int numPerPage, int replyCnt);

    /**
     * Adds an appendNew flag to the getStoryComments arguments; both take replyCnt last.
     */
    GetStoryCommentWithPageSumResult getHotStoryComments(String token, int storyIndex, int pageNum, int numPerPage, boolean appendNew, int replyCnt);

    GetStoryListWithPageSumResult getStoryList(String token, int pageNum, int numPerPage);

    /**
     * Author application, both register calls and both login calls return PostRegisterResult, so
     * one result type covers them all.
     */
    PostRegisterResult applyForAuthor(String token, String qq);

    PostRegisterResult register(String nickname, String password, String qq);

    PostRegisterResult registerWithUmeng(String nickname, String avatarUrl, String umengUid, int type);

    /**
     * Any RestTemplate is accepted, including a TimeoutClient, which extends it and adds timeouts
     * and a JSON converter.
     */
    void setClient(org.springframework.web.client.RestTemplate client);

    AjaxResultBase takeTicket(String token, int storyIndex);

    AjaxResultBase logCompilationView(String token, String installationId, String id);

    GetAllTypeStoryCommentWithPageSumResult getAllTypeStoryComments(String token, int storyIndex, int pageNum, int numPerPage, int replyCnt);

    /**
     * Same result type as AnnouncementApi.getAnnouncement.
     */
    GetAnnouncementResult getAnnouncement();

    GetFavoriteStoryListResult getFavoriteStories(String token);

    GetSameFeelResult getSameFeelStories(String token, int storyIndex, int chapterIndex, int type);

    GetStoryInfoResult getStoryInfo(int storyIndex, String token);

    /**
     * Shares GetStoryListWithPageSumResult and its paging arguments with getStoryList.
     */
    GetStoryListWithPageSumResult getViewHistory(String token, int pageNum, int numPerPage);

    GetStoryListWithPageSumResultV3 getStoryListV3(String token, String nickname, int pageNum, int numPerPage);

    PostRegisterResult login(String nickname, String password);

    /**
     * Needs no token, only the story index and the title to check.
     */
    AjaxResultBase checkTitleAvailable(int storyIndex, String title);

    AjaxResultBase unfavoriteStory(String token, int storyIndex);

    AjaxResultBase postCommentReply(String token, String commentId, String content);

    GetSearchConditionResult getSearchConditions();

    GetStoryListResult getStoryListByUser(String token);

    GetStoryListWithPageSumResultV3 getStoryListV3ByUser(String token, int pageNum, int numPerPage);

    PostRateResult rateStoryWithScore(String token, int storyIndex, int chapterIndex, int type);

    PostRegisterResult loginWithUmeng(String umengUid, String avatarUrl);

    /**
     * Looks up by reply id without a token; getSingleCommentByUser takes a token and a comment id
     * instead.
     */
    GetSingleComment getSingleComment(String replyId);

    GetCompliationsResult getCompilations(String token, int pageNum, int numPerPage);

    GetUserInfoResult getUserInfo(String token);

    AjaxResultBase likeComment(String token, String commentId);

    AjaxResultBase unlikeComment(String token, String commentId);

    GetFolloweesWithPageSumResult getFollowees(String token, int pageNum, int numPerPage);

    GetStoryTypeTagResult getStoryTypeTags(String token);

    GetSingleComment getSingleCommentByUser(String token, String commentId);

    GetFollowersWithPageSumResult getFollowers(String token, int pageNum, int numPerPage);

    AjaxResultBase getFolloweeStoryNotify(String token);

    AjaxResultBase updateProfile(String token, String content);

    GetFolloweeStoryWithPageSumResult getFolloweeStories(String token, int pageNum, int numPerPage);

    GetRequestStoryIndex getRequestStoryIndex(String token);

    AjaxResultBase unfollowUser(String token, String uid);

    /**
     * GetStoryState is also what PackageApi.publishPackage returns.
     */
    GetStoryState getStoryState(String token, int storyIndex, int chapterIndex);

    GetStoryInfoResult getRandomStoryInfo(String token);

    GetAuthorStatisticsInfo getAuthorStatistics(String token, String uid);

    AjaxResultBase subscribe(String token, String uid);

    AjaxResultBase unsubscribe(String token, String uid);

    GetShortStoryListResult getShortStoryList(String token, String uid);

    /**
     * Several ids, if sent, travel together in the one ids String.
     */
    AjaxResultBase followTags(String token, String ids);

    AjaxResultBase unfollowTags(String token, String ids);
}
