/*
 * Turns each StoryApi operation into one blocking HTTP call to a story-reading service and returns
 * the reply parsed into the matching result class. Almost every method follows the same path: it
 * fills a map of named values, appends a versioned path template to baseUrl, and calls exchange on
 * the shared RestTemplate, which expands the {name} placeholders from the map and deserializes the
 * body. The RestTemplate, the converters added to it in the constructor, and baseUrl are the only
 * state, and every method shares them; setClient swaps the template for all later calls. login,
 * register and logout send a request body. The other calls carry all their data, including the
 * token, in the URI.
 */
package com.jalnerix.api;

import android.content.Context;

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

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Each method builds one request, and the version prefix in each path (v1 up to v6) is fixed per
 * method. Moving one endpoint to another version therefore means editing only that method's
 * template string.
 */
public final class StoryServiceImpl
  implements StoryApi
{
  /**
   * Every request method uses this instance. setClient replaces it wholesale, so the converters
   * registered in the constructor exist only on the template created here.
   */
  private RestTemplate client = new RestTemplate();
  private HashMap<String, String> headers = new HashMap();
  /**
   * Prefix joined in front of every path template without a separator; each template begins with a
   * slash.
   */
  private String baseUrl = ServerAddress.of("http://stories.example");

  public StoryServiceImpl(Context context)
  {
    // Appended after the converters RestTemplate registers by default. RestTemplate tries
    // converters in list order, so for any type an earlier converter accepts, the earlier one does
    // the reading or writing.
    this.client.getMessageConverters().add(new FormHttpConverter());
    // Ensures a Jackson JSON converter is present for reading the entity result classes; every
    // getBody() below depends on some converter accepting the response type.
    this.client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
  }

  /**
   * Bodiless POST: commentId fills the path and token fills the query. The map keys must match the
   * {names} in the template exactly, but the order of the put calls is irrelevant. Expanding a
   * template whose placeholder has no map key fails with IllegalArgumentException before any
   * request is sent.
   */
  @Override
  public AjaxResultBase likeComment(String token, String commentId)
  {
    HashMap params = new HashMap();
    params.put("commentId", commentId);
    params.put("token", token);
    // The cast is required because the raw HashMap makes this call unchecked, so the generic
    // return type is erased and getBody() yields Object. With RestTemplate's default error
    // handler, 4xx and 5xx replies are thrown as exceptions rather than returned here.
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/comments/{commentId}/like?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * A GET whose only variable is the token; the reply is read as the generic AjaxResultBase
   * instead of a dedicated result type.
   */
  @Override
  public AjaxResultBase getFolloweeStoryNotify(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/followees/stories/notify?token={token}", HttpMethod.GET, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * The reply text is expanded into the query string like any other variable, so it lengthens the
   * URL instead of travelling in a body. commentId selects the comment in the path.
   */
  @Override
  public AjaxResultBase postCommentReply(String token, String commentId, String content)
  {
    HashMap params = new HashMap();
    params.put("commentId", commentId);
    params.put("content", content);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/comments/{commentId}/replies?token={token}&content={content}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Hits the v5.1 comments path, whereas getStoryComments sends the same parameters to v5.2 and
   * reads a different result type. Example: storyIndex 7, pageNum 1, numPerPage 20, replyCnt 3
   * expands to /v5.1/j/stories/7/comments?token=…&pageNum=1&numPerPage=20&replyCnt=3.
   */
  @Override
  public GetAllTypeStoryCommentWithPageSumResult getAllTypeStoryComments(String token, int storyIndex, int pageNum, int numPerPage, int replyCnt)
  {
    HashMap params = new HashMap();
    // Ints are boxed because map values are objects, and expansion writes each value in its
    // toString form.
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("replyCnt", Integer.valueOf(replyCnt));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetAllTypeStoryCommentWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.1/j/stories/{storyIndex}/comments?token={token}&pageNum={pageNum}&numPerPage={numPerPage}&replyCnt={replyCnt}", HttpMethod.GET, null, GetAllTypeStoryCommentWithPageSumResult.class, params).getBody();
  }

  /**
   * There are no variables and no token, so the overload without a map is used. Its typed
   * ResponseEntity needs no cast.
   */
  @Override
  public GetAnnouncementResult getAnnouncement()
  {
    return this.client.exchange(this.baseUrl + "/v1/j/announcement", HttpMethod.GET, null, GetAnnouncementResult.class).getBody();
  }

  /**
   * uid goes into the path and token into the query of a GET on the user's info path.
   */
  @Override
  public GetAuthorStatisticsInfo getAuthorStatistics(String token, String uid)
  {
    HashMap params = new HashMap();
    params.put("uid", uid);
    params.put("token", token);
    return (GetAuthorStatisticsInfo)this.client.exchange(this.baseUrl + "/v5/j/users/{uid}/info?token={token}", HttpMethod.GET, null, GetAuthorStatisticsInfo.class, params).getBody();
  }

  @Override
  public GetCategoryListResult getCategories()
  {
    return this.client.exchange(this.baseUrl + "/v1/j/category", HttpMethod.GET, null, GetCategoryListResult.class).getBody();
  }

  /**
   * The map key sortType is bound to the query name sort, so the key and the placeholder must be
   * renamed together. Example: ("c1", 2, 10, 1) becomes
   * /v1/j/category/c1?pageNum=2&numPerPage=10&sort=1.
   */
  @Override
  public GetCategoryStoryListResult getCategoryStories(String categoryId, int pageNum, int numPerPage, int sortType)
  {
    HashMap params = new HashMap();
    params.put("sortType", Integer.valueOf(sortType));
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("categoryId", categoryId);
    return (GetCategoryStoryListResult)this.client.exchange(this.baseUrl + "/v1/j/category/{categoryId}?pageNum={pageNum}&numPerPage={numPerPage}&sort={sortType}", HttpMethod.GET, null, GetCategoryStoryListResult.class, params).getBody();
  }

  /**
   * Takes storyIndex before token, the reverse of most methods here. It reads the bare v1 story
   * path as a chapter list.
   */
  @Override
  public GetChapterListResult getChapterList(int storyIndex, String token)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (GetChapterListResult)this.client.exchange(this.baseUrl + "/v1/j/story/{storyIndex}?token={token}", HttpMethod.GET, null, GetChapterListResult.class, params).getBody();
  }

  /**
   * id fills the compilation path segment; the paging values and the token go in the query.
   */
  @Override
  public GetCompliationStoryResult getCompilationStories(String token, String id, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("id", id);
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetCompliationStoryResult)this.client.exchange(this.baseUrl + "/v5/j/compilations/{id}?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetCompliationStoryResult.class, params).getBody();
  }

  /**
   * The path segment appears in the template as compliations, and the request only matches if this
   * string is kept character for character.
   */
  @Override
  public GetCompliationsResult getCompilations(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetCompliationsResult)this.client.exchange(this.baseUrl + "/v4.1/j/published/compliations?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetCompliationsResult.class, params).getBody();
  }

  /**
   * Map keys differ from the query names: startParagraphIndex becomes index and nextParagraphNum
   * becomes num. Example: (5, 3, 10, 20, 50) expands to
   * /v1/j/story/5/chapter/3/paragraph/barrage?index=10&num=20&limit=50. No token is sent.
   */
  @Override
  public GetDanmuResult getDanmu(int storyIndex, int chapterIndex, int startParagraphIndex, int nextParagraphNum, int limit)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("limit", Integer.valueOf(limit));
    params.put("startParagraphIndex", Integer.valueOf(startParagraphIndex));
    params.put("nextParagraphNum", Integer.valueOf(nextParagraphNum));
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    return (GetDanmuResult)this.client.exchange(this.baseUrl + "/v1/j/story/{storyIndex}/chapter/{chapterIndex}/paragraph/barrage?index={startParagraphIndex}&num={nextParagraphNum}&limit={limit}", HttpMethod.GET, null, GetDanmuResult.class, params).getBody();
  }

  /**
   * Unpaged: the whole favourite list is requested with only the token.
   */
  @Override
  public GetFavoriteStoryListResult getFavoriteStories(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetFavoriteStoryListResult)this.client.exchange(this.baseUrl + "/v2/j/account/favorite/story?token={token}", HttpMethod.GET, null, GetFavoriteStoryListResult.class, params).getBody();
  }

  /**
   * Same paging shape as getFollowees and getFollowers. For example, pageNum 2 with numPerPage 20
   * asks for the second page of twenty.
   */
  @Override
  public GetFolloweeStoryWithPageSumResult getFolloweeStories(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetFolloweeStoryWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.1/j/users/followees/stories?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetFolloweeStoryWithPageSumResult.class, params).getBody();
  }

  /**
   * Uses the v5 followees path, while getFollowers uses v5.1; both bind pageNum and numPerPage
   * identically.
   */
  @Override
  public GetFolloweesWithPageSumResult getFollowees(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetFolloweesWithPageSumResult)this.client.exchange(this.baseUrl + "/v5/j/users/followees?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetFolloweesWithPageSumResult.class, params).getBody();
  }

  /**
   * Example: getFollowers(token, 1, 30) expands to
   * /v5.1/j/users/followers?token=…&pageNum=1&numPerPage=30.
   */
  @Override
  public GetFollowersWithPageSumResult getFollowers(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetFollowersWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.1/j/users/followers?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetFollowersWithPageSumResult.class, params).getBody();
  }

  /**
   * Although the name starts with get, this sends a bodiless POST to the placehold path and reads
   * the reply as GetRequestStoryIndex.
   */
  @Override
  public GetRequestStoryIndex getRequestStoryIndex(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetRequestStoryIndex)this.client.exchange(this.baseUrl + "/v6/j/stories/placehold?token={token}", HttpMethod.POST, null, GetRequestStoryIndex.class, params).getBody();
  }

  /**
   * The type argument is stored under key t and sent as t. The other parameters match
   * rateStoryWithScore, which POSTs to /v3/j/rate instead of reading from samefeeling.
   */
  @Override
  public GetSameFeelResult getSameFeelStories(String token, int storyIndex, int chapterIndex, int type)
  {
    HashMap params = new HashMap();
    params.put("t", Integer.valueOf(type));
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    params.put("token", token);
    return (GetSameFeelResult)this.client.exchange(this.baseUrl + "/v3/j/rate/samefeeling?token={token}&storyIndex={storyIndex}&chapterIndex={chapterIndex}&t={t}", HttpMethod.GET, null, GetSameFeelResult.class, params).getBody();
  }

  /**
   * storyIndex is in the path. getRandomStoryInfo reads the same result type from a path that
   * takes no story index.
   */
  @Override
  public GetStoryInfoResult getStoryInfo(int storyIndex, String token)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (GetStoryInfoResult)this.client.exchange(this.baseUrl + "/v5.2/j/story/{storyIndex}/info?token={token}", HttpMethod.GET, null, GetStoryInfoResult.class, params).getBody();
  }

  @Override
  public GetStoryInfoResult getRandomStoryInfo(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetStoryInfoResult)this.client.exchange(this.baseUrl + "/v5.2/j/stories/random/info?token={token}", HttpMethod.GET, null, GetStoryInfoResult.class, params).getBody();
  }

  /**
   * Two path variables, storyIndex and chapterIndex, select the chapter whose status is read;
   * token goes in the query.
   */
  @Override
  public GetStoryState getStoryState(String token, int storyIndex, int chapterIndex)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    params.put("token", token);
    return (GetStoryState)this.client.exchange(this.baseUrl + "/v5.2/j/stories/{storyIndex}/chapters/{chapterIndex}/status?token={token}", HttpMethod.GET, null, GetStoryState.class, params).getBody();
  }

  /**
   * Unpaged v1 request for the token's own stories, read as GetStoryListResult.
   */
  @Override
  public GetStoryListResult getStoryListByUser(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetStoryListResult)this.client.exchange(this.baseUrl + "/v1/j/account/story?token={token}", HttpMethod.GET, null, GetStoryListResult.class, params).getBody();
  }

  /**
   * Shares its result type and paging parameters with getStoryList and differs only in path.
   * Example: pageNum 3, numPerPage 10 expands to …/view/history?token=…&pageNum=3&numPerPage=10.
   */
  @Override
  public GetStoryListWithPageSumResult getViewHistory(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryListWithPageSumResult)this.client.exchange(this.baseUrl + "/v1/j/account/view/history?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetStoryListWithPageSumResult.class, params).getBody();
  }

  @Override
  public GetStoryListWithPageSumResult getStoryList(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryListWithPageSumResult)this.client.exchange(this.baseUrl + "/v1/j/story?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetStoryListWithPageSumResult.class, params).getBody();
  }

  /**
   * nickname fills a path segment, so its characters become part of the path rather than a query
   * value. getStoryListV3ByUser requests the same result type from v6 without a nickname.
   */
  @Override
  public GetStoryListWithPageSumResultV3 getStoryListV3(String token, String nickname, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("nickname", nickname);
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryListWithPageSumResultV3)this.client.exchange(this.baseUrl + "/v5.2/j/users/{nickname}/stories?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetStoryListWithPageSumResultV3.class, params).getBody();
  }

  /**
   * No nickname: the list comes from the v6 stories path with only token and paging.
   */
  @Override
  public GetStoryListWithPageSumResultV3 getStoryListV3ByUser(String token, int pageNum, int numPerPage)
  {
    HashMap params = new HashMap();
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryListWithPageSumResultV3)this.client.exchange(this.baseUrl + "/v6/j/stories?token={token}&pageNum={pageNum}&numPerPage={numPerPage}", HttpMethod.GET, null, GetStoryListWithPageSumResultV3.class, params).getBody();
  }

  @Override
  public GetStoryTypeTagResult getStoryTypeTags(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetStoryTypeTagResult)this.client.exchange(this.baseUrl + "/v5.1/j/tags?token={token}", HttpMethod.GET, null, GetStoryTypeTagResult.class, params).getBody();
  }

  @Override
  public GetUserInfoResult getUserInfo(String token)
  {
    HashMap params = new HashMap();
    params.put("token", token);
    return (GetUserInfoResult)this.client.exchange(this.baseUrl + "/v5/j/users/home?token={token}", HttpMethod.GET, null, GetUserInfoResult.class, params).getBody();
  }

  /**
   * Credentials go in a form body instead of the URL. There are no URI variables, so the typed
   * overload is used and no cast is needed.
   */
  @Override
  public PostRegisterResult login(String nickname, String password)
  {
    // RestTemplate's form converters write a LinkedMultiValueMap as form fields. Each add appends
    // a value under its key, so adding a key twice would send it twice.
    LinkedMultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
    params.add("password", password);
    params.add("nickname", nickname);
    // The HttpEntity sets no headers, so the content type comes from whichever converter in the
    // client's list first accepts this map.
    return this.client.exchange(this.baseUrl + "/v5/j/account/app/login", HttpMethod.POST, new HttpEntity<LinkedMultiValueMap<String, Object>>(params), PostRegisterResult.class).getBody();
  }

  /**
   * The avatar URL is stored under the key avtarURL and sent under the query name avatarURL. The
   * placeholder in the template must keep the key's spelling.
   */
  @Override
  public PostRegisterResult loginWithUmeng(String umengUid, String avatarUrl)
  {
    HashMap params = new HashMap();
    params.put("avtarURL", avatarUrl);
    params.put("umengUID", umengUid);
    return (PostRegisterResult)this.client.exchange(this.baseUrl + "/v5/j/oauth/umeng/account/app/login?umengUID={umengUID}&avatarURL={avtarURL}", HttpMethod.POST, null, PostRegisterResult.class, params).getBody();
  }

  /**
   * Needs no token: nickname, installationId, storyIndex and chapterIndex are all sent in the
   * query of a bodiless POST.
   */
  public AjaxResultBase logShareHistory(String installationId, String shareTo, String nickname, int storyIndex, int chapterIndex)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("nickname", nickname);
    params.put("shareTo", shareTo);
    params.put("installationId", installationId);
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/log/sharehistory?installationId={installationId}&shareTo={shareTo}&nickname={nickname}&storyIndex={storyIndex}&chapterIndex={chapterIndex}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * The key and placeholder are installationID with a capital D, unlike the installationId used by
   * the other log calls; both sides must agree.
   */
  @Override
  public AjaxResultBase logCompilationView(String token, String installationId, String id)
  {
    HashMap params = new HashMap();
    params.put("id", id);
    params.put("installationID", installationId);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v4/j/log/compliation/{id}/viewcount?token={token}&installationID={installationID}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * A POST to /v3/j/rate; type is sent as t, and the score it carries is whatever the caller
   * passes.
   */
  @Override
  public PostRateResult rateStoryWithScore(String token, int storyIndex, int chapterIndex, int type)
  {
    HashMap params = new HashMap();
    params.put("t", Integer.valueOf(type));
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    params.put("token", token);
    return (PostRateResult)this.client.exchange(this.baseUrl + "/v3/j/rate?token={token}&storyIndex={storyIndex}&chapterIndex={chapterIndex}&t={t}", HttpMethod.POST, null, PostRateResult.class, params).getBody();
  }

  /**
   * type is stored under key type but sent as query name t. Example: (1, "inst", "n", 4, 2, 15, s)
   * expands to
   * …/viewhistory?t=1&installationId=inst&nickname=n&storyIndex=4&chapterIndex=2&paragraphIndex=15&unixSeconds=s.
   */
  @Override
  public AjaxResultBase logViewHistory(int type, String installationId, String nickname, int storyIndex, int chapterIndex, int paragraphIndex, int unixSeconds)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("paragraphIndex", Integer.valueOf(paragraphIndex));
    params.put("nickname", nickname);
    params.put("installationId", installationId);
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    params.put("type", Integer.valueOf(type));
    params.put("unixSeconds", Integer.valueOf(unixSeconds));
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/log/viewhistory?t={type}&installationId={installationId}&nickname={nickname}&storyIndex={storyIndex}&chapterIndex={chapterIndex}&paragraphIndex={paragraphIndex}&unixSeconds={unixSeconds}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Affects every later call. The JSON and form converters added in the constructor stay on the
   * old template, so the new client must already carry whatever converters these requests and
   * results need.
   */
  @Override
  public void setClient(RestTemplate client)
  {
    this.client = client;
  }

  /**
   * Hits the v5.1 comments path with POST; the comment text is in the query next to the token.
   */
  @Override
  public AjaxResultBase postStoryComment(String token, int storyIndex, String content)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("content", content);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5.1/j/stories/{storyIndex}/comments?token={token}&content={content}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Constant path with no variables or token, read through the typed overload without a cast.
   */
  @Override
  public GetSearchConditionResult getSearchConditions()
  {
    return this.client.exchange(this.baseUrl + "/v4/j/app/search/hot", HttpMethod.GET, null, GetSearchConditionResult.class).getBody();
  }

  /**
   * deviceType is an int here but a String in the two search methods below. Because expansion
   * writes its toString form, 2 and "2" produce the same URL.
   */
  @Override
  public GetSearchStoryWithPageSumResult searchStories(String token, String query, int pageNum, int numPerPage, int deviceType, String installationId)
  {
    HashMap params = new HashMap();
    params.put("deviceType", Integer.valueOf(deviceType));
    params.put("q", query);
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("installationID", installationId);
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetSearchStoryWithPageSumResult)this.client.exchange(this.baseUrl + "/v5/j/app/search/leaderboard?token={token}&q={q}&pageNum={pageNum}&numPerPage={numPerPage}&deviceType={deviceType}&installationID={installationID}", HttpMethod.GET, null, GetSearchStoryWithPageSumResult.class, params).getBody();
  }

  /**
   * Searches the v5.2 stories path with q as the query. Example: ("t", "cat", 1, 20, "2", "i")
   * expands to
   * …/stories/search?token=t&q=cat&pageNum=1&numPerPage=20&deviceType=2&installationID=i.
   */
  @Override
  public GetSearchStoryWithPageSumResult searchStoriesByKeyword(String token, String query, int pageNum, int numPerPage, String deviceType, String installationId)
  {
    HashMap params = new HashMap();
    params.put("deviceType", deviceType);
    params.put("q", query);
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("installationID", installationId);
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetSearchStoryWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.2/j/stories/search?token={token}&q={q}&pageNum={pageNum}&numPerPage={numPerPage}&deviceType={deviceType}&installationID={installationID}", HttpMethod.GET, null, GetSearchStoryWithPageSumResult.class, params).getBody();
  }

  /**
   * Same as searchStoriesByKeyword plus an int sort placed right after q, sent to the tags
   * sub-path.
   */
  @Override
  public GetSearchStoryWithPageSumResult searchStoriesFiltered(String token, String query, int sort, int pageNum, int numPerPage, String deviceType, String installationId)
  {
    HashMap params = new HashMap();
    params.put("deviceType", deviceType);
    params.put("q", query);
    params.put("sort", Integer.valueOf(sort));
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("installationID", installationId);
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetSearchStoryWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.2/j/stories/search/tags?token={token}&q={q}&sort={sort}&pageNum={pageNum}&numPerPage={numPerPage}&deviceType={deviceType}&installationID={installationID}", HttpMethod.GET, null, GetSearchStoryWithPageSumResult.class, params).getBody();
  }

  /**
   * uid selects the user in the path; the lite stories list is read with the token in the query.
   */
  @Override
  public GetShortStoryListResult getShortStoryList(String token, String uid)
  {
    HashMap params = new HashMap();
    params.put("uid", uid);
    params.put("token", token);
    return (GetShortStoryListResult)this.client.exchange(this.baseUrl + "/v5/j/users/{uid}/stories/lite?token={token}", HttpMethod.GET, null, GetShortStoryListResult.class, params).getBody();
  }

  /**
   * Sends no token. replyId fills the path and the reply is read as the comment the reply refers
   * to.
   */
  @Override
  public GetSingleComment getSingleComment(String replyId)
  {
    HashMap params = new HashMap();
    params.put("replyId", replyId);
    return (GetSingleComment)this.client.exchange(this.baseUrl + "/v5/j/replies/{replyId}/ref/comments", HttpMethod.GET, null, GetSingleComment.class, params).getBody();
  }

  /**
   * commentId fills the path directly, and the token is added to the query.
   */
  @Override
  public GetSingleComment getSingleCommentByUser(String token, String commentId)
  {
    HashMap params = new HashMap();
    params.put("commentId", commentId);
    params.put("token", token);
    return (GetSingleComment)this.client.exchange(this.baseUrl + "/v5/j/comments/{commentId}?token={token}", HttpMethod.GET, null, GetSingleComment.class, params).getBody();
  }

  /**
   * Same parameters as getAllTypeStoryComments, but sent to the v5.2 path and read as
   * GetStoryCommentWithPageSumResult.
   */
  @Override
  public GetStoryCommentWithPageSumResult getStoryComments(String token, int storyIndex, int pageNum, int numPerPage, int replyCnt)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("replyCnt", Integer.valueOf(replyCnt));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryCommentWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.2/j/stories/{storyIndex}/comments?token={token}&pageNum={pageNum}&numPerPage={numPerPage}&replyCnt={replyCnt}", HttpMethod.GET, null, GetStoryCommentWithPageSumResult.class, params).getBody();
  }

  /**
   * appendNew is boxed as Boolean and expands to true or false in the query. Every other parameter
   * matches getStoryComments, and the request goes to the hot sub-path.
   */
  @Override
  public GetStoryCommentWithPageSumResult getHotStoryComments(String token, int storyIndex, int pageNum, int numPerPage, boolean appendNew, int replyCnt)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("appendNew", Boolean.valueOf(appendNew));
    params.put("numPerPage", Integer.valueOf(numPerPage));
    params.put("replyCnt", Integer.valueOf(replyCnt));
    params.put("pageNum", Integer.valueOf(pageNum));
    params.put("token", token);
    return (GetStoryCommentWithPageSumResult)this.client.exchange(this.baseUrl + "/v5.2/j/stories/{storyIndex}/comments/hot?token={token}&pageNum={pageNum}&numPerPage={numPerPage}&appendNew={appendNew}&replyCnt={replyCnt}", HttpMethod.GET, null, GetStoryCommentWithPageSumResult.class, params).getBody();
  }

  /**
   * The whole ids string is bound to the single query parameter ids[0], so any list inside it must
   * already be encoded in that one string.
   */
  @Override
  public AjaxResultBase unfollowTags(String token, String ids)
  {
    HashMap params = new HashMap();
    params.put("ids", ids);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/unfollow/tags?token={token}&ids[0]={ids}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Mirror of unfollowTags on the follow path, with the same ids[0] binding.
   */
  @Override
  public AjaxResultBase followTags(String token, String ids)
  {
    HashMap params = new HashMap();
    params.put("ids", ids);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/follow/tags?token={token}&ids[0]={ids}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * POST to the favorite sub-path; unfavoriteStory uses the same shape with unfavorite.
   */
  @Override
  public AjaxResultBase favoriteStory(String token, int storyIndex)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/account/story/{storyIndex}/favorite?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * storyIndex, chapterIndex and paragraphIndex all fill path segments, while content and token go
   * in the query.
   */
  @Override
  public AjaxResultBase sendDanmu(String token, int storyIndex, int chapterIndex, int paragraphIndex, String content)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("paragraphIndex", Integer.valueOf(paragraphIndex));
    params.put("chapterIndex", Integer.valueOf(chapterIndex));
    params.put("content", content);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/account/story/{storyIndex}/chapter/{chapterIndex}/paragraph/{paragraphIndex}/barrage?content={content}&token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * No token. The title is expanded into a path segment, so it becomes part of the path rather
   * than a query value.
   */
  @Override
  public AjaxResultBase checkTitleAvailable(int storyIndex, String title)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("title", title);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v6/j/stories/{storyIndex}/can/use/title/{title}", HttpMethod.GET, null, AjaxResultBase.class, params).getBody();
  }

  @Override
  public AjaxResultBase unfavoriteStory(String token, int storyIndex)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/account/story/{storyIndex}/unfavorite?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Bodiless POST to /v3/j/ticket with token and storyIndex both in the query.
   */
  @Override
  public AjaxResultBase takeTicket(String token, int storyIndex)
  {
    HashMap params = new HashMap();
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v3/j/ticket?token={token}&storyIndex={storyIndex}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Same shape as likeComment, with unlike as the last path segment.
   */
  @Override
  public AjaxResultBase unlikeComment(String token, String commentId)
  {
    HashMap params = new HashMap();
    params.put("commentId", commentId);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/comments/{commentId}/unlike?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * The profile text is sent in the query of a POST and not in a body.
   */
  @Override
  public AjaxResultBase updateProfile(String token, String content)
  {
    HashMap params = new HashMap();
    params.put("content", content);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/profile?token={token}&content={content}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * qq is sent in the query beside the token, and the reply is read as PostRegisterResult.
   */
  @Override
  public PostRegisterResult applyForAuthor(String token, String qq)
  {
    HashMap params = new HashMap();
    params.put("qq", qq);
    params.put("token", token);
    return (PostRegisterResult)this.client.exchange(this.baseUrl + "/v5/j/account/authentication/author?token={token}&qq={qq}", HttpMethod.POST, null, PostRegisterResult.class, params).getBody();
  }

  /**
   * Same avtarURL-to-avatarURL binding as loginWithUmeng. type is sent as t next to nickname and
   * umengUID.
   */
  @Override
  public PostRegisterResult registerWithUmeng(String nickname, String avatarUrl, String umengUid, int type)
  {
    HashMap params = new HashMap();
    params.put("avtarURL", avatarUrl);
    params.put("umengUID", umengUid);
    params.put("t", Integer.valueOf(type));
    params.put("nickname", nickname);
    return (PostRegisterResult)this.client.exchange(this.baseUrl + "/v5/j/oauth/umeng/account?nickname={nickname}&avatarURL={avtarURL}&umengUID={umengUID}&t={t}", HttpMethod.POST, null, PostRegisterResult.class, params).getBody();
  }

  /**
   * Unlike registerWithUmeng, this sends qq, password and nickname as form fields in the body to
   * the v4 account path.
   */
  @Override
  public PostRegisterResult register(String nickname, String password, String qq)
  {
    LinkedMultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
    params.add("qq", qq);
    params.add("password", password);
    params.add("nickname", nickname);
    return this.client.exchange(this.baseUrl + "/v4/j/account", HttpMethod.POST, new HttpEntity<LinkedMultiValueMap<String, Object>>(params), PostRegisterResult.class).getBody();
  }

  /**
   * POST to the follow/{uid} path; unsubscribe and unfollowUser both target the matching
   * unfollow/{uid} path.
   */
  @Override
  public AjaxResultBase subscribe(String token, String uid)
  {
    HashMap params = new HashMap();
    params.put("uid", uid);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/follow/{uid}?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Two path variables: commentId picks the comment and replyId the reply being answered. The
   * content goes in the query.
   */
  @Override
  public AjaxResultBase postReplyToReply(String token, String commentId, String replyId, String content)
  {
    HashMap params = new HashMap();
    params.put("replyId", replyId);
    params.put("commentId", commentId);
    params.put("content", content);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/comments/{commentId}/replies/{replyId}/replies?token={token}&content={content}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Builds exactly the same request as unfollowUser: same path, method and variables.
   */
  @Override
  public AjaxResultBase unsubscribe(String token, String uid)
  {
    HashMap params = new HashMap();
    params.put("uid", uid);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/unfollow/{uid}?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * timeStamp is a long, boxed as Long. Example: storyIndex 9 with timeStamp 1000 expands to
   * …/querytime?token=…&storyIndex=9&timeStamp=1000.
   */
  @Override
  public AjaxResultBase updateProgress(String token, int storyIndex, long timeStamp)
  {
    HashMap params = new HashMap();
    params.put("timeStamp", Long.valueOf(timeStamp));
    params.put("storyIndex", Integer.valueOf(storyIndex));
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v1/j/account/favorite/story/querytime?token={token}&storyIndex={storyIndex}&timeStamp={timeStamp}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  /**
   * Identical request to unsubscribe, POSTed to /v5/j/users/unfollow/{uid}.
   */
  @Override
  public AjaxResultBase unfollowUser(String token, String uid)
  {
    HashMap params = new HashMap();
    params.put("uid", uid);
    params.put("token", token);
    return (AjaxResultBase)this.client.exchange(this.baseUrl + "/v5/j/users/unfollow/{uid}?token={token}", HttpMethod.POST, null, AjaxResultBase.class, params).getBody();
  }

  @Override
  public AjaxResultBase logout(String token)
  {
    // The raw token string is the request body, not a query parameter. The converter that writes
    // it is the first one in the client's list that accepts a String.
    HttpEntity requestEntity = new HttpEntity(token);
    return this.client.exchange(this.baseUrl + "/v1/j/account/logout", HttpMethod.POST, requestEntity, AjaxResultBase.class).getBody();
  }
}
