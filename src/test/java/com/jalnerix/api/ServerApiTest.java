/*
 * Exercises StoryServiceImpl and PackageApiImpl over real HTTP against a server that ServerRule
 * starts for each test. The tests rely on the server's seeded accounts and stories: reader and
 * author logins, a home feed, story info and chapters. They cover registration, feeds, reader
 * actions such as rating, tickets, favourites, history and danmu, and a full authoring round trip
 * from a local draft through publishing, download, avatar upload and an info update.
 */
package com.jalnerix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.PostRegisterResult;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.StringResult;
import com.jalnerix.entity.VisibleParagraph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

import stubserver.ServerRule;

/** The app's API classes against the replacement server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule server = new ServerRule();
    private StoryServiceImpl api;

    @Before
    public void startServer() throws Exception {
        api = new StoryServiceImpl(context);
    }

    private String login(String nickname, String password) {
        PostRegisterResult result = api.login(nickname, password);
        // A failed login fails the test with the server's ErrorMsg as the message.
        assertTrue(result.ErrorMsg, result.Result);
        return result.Data.Token;
    }

    @Test
    public void registerFormKeepsReservedCharacters() {
        // The password contains + and &, which would alter or split a form-encoded body if they
        // were not encoded; logging in with it afterwards shows it arrived intact.
        assertTrue(api.register("新读者", "p+w&1", "").Result);
        assertEquals("新读者", api.login("新读者", "p+w&1").Data.Nickname);
    }

    @Test
    public void registerAndLoginSendThePasswordInTheBody() throws Exception {
        final List<URI> addresses = new ArrayList<URI>();
        CookieHandler previous = CookieHandler.getDefault();
        // A default CookieHandler is asked for cookies on every HttpURLConnection request, so
        // overriding get records the full URI of each request the two calls make.
        CookieHandler.setDefault(new CookieManager() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                addresses.add(uri);
                return super.get(uri, headers);
            }
        });
        try {
            assertTrue(api.register("Lu", "secret789", "").Result);
            login("Mo", "reader123");
        } finally {
            // Restored in finally so that the recording handler cannot leak into other tests, even
            // when an assertion fails.
            CookieHandler.setDefault(previous);
        }
        // Exactly two requests are expected, one for register and one for login.
        assertEquals(2, addresses.size());
        // Neither password appears in its request URI, so each must have been sent in the request
        // body.
        assertFalse(addresses.get(0).toString().contains("secret789"));
        assertFalse(addresses.get(1).toString().contains("reader123"));
    }

    @Test
    public void homeFeedStoryInfoAndChapters() {
        GetStoryListWithPageSumResultV3 feed = api.getStoryListV3ByUser("", 1, 3);
        assertEquals(3, feed.Data.Stories.length);
        assertEquals(4, feed.Data.PageSum);
        assertEquals(1, feed.Data.Stories[0].Type);
        assertNotNull(feed.Data.Stories[0].CoverCrop);
        StoryV3 story = api.getStoryInfo(1, "").Data[0];
        assertEquals("The Last Train", story.Title);
        assertEquals(2, story.Chapters.length);
        assertTrue(api.getChapterList(1, "").Data[1].PackageSize > 0);
        // An unknown story index returns a false Result rather than throwing.
        assertFalse(api.getStoryInfo(99, "").Result);
    }

    @Test
    public void readerMarksAreRecorded() {
        String token = login("Mo", "reader123");
        assertEquals(1, api.rateStoryWithScore(token, 2, 1, 1).Data);
        assertTrue(api.takeTicket(token, 2).Result);
        StoryV3 story = api.getStoryInfo(2, token).Data[0];
        assertEquals(1, story.Rate);
        assertEquals(1, story.Ticket);
        assertEquals(1, story.NiceRateCount);
        assertTrue(api.favoriteStory(token, 2).Result);
        assertEquals(2, api.getFavoriteStories(token).Data[0].Index);
        // The history entry is logged with an empty token and the nickname Mo, yet it appears in
        // the history fetched with Mo's token.
        assertTrue(api.logViewHistory(1, "", "Mo", 3, 1, 2, 0).Result);
        assertEquals(3, api.getViewHistory(token, 1, 10).Data.Stories[0].Index);
        assertTrue(api.sendDanmu(token, 3, 1, 2, "lol").Result);
        assertEquals("lol", api.getDanmu(3, 1, 0, 5, 100).Data[0].Content);
    }

    @Test
    public void publishedPackageDownloadsAsChapter() throws Exception {
        String token = login("LinQiao", "author123");
        // The author first reserves a new story index; the draft is then published into it.
        int index = api.getRequestStoryIndex(token).Data.StoryIndex;
        StoryV3 placeholder = new StoryV3();
        placeholder.Index = index;
        DownloadService downloads = DownloadService.getInstance(context);
        downloads.addStory(placeholder, token);
        // A story with no downloaded chapters reports −1 as its first chapter index.
        assertEquals(-1, downloads.getFirstChapterIndex(index));
        LocalStoryCache.init(context, "LinQiao");
        LocalStoryCache cache = LocalStoryCache.getInstance(context, "LinQiao");
        LocalEditStory draft = new LocalEditStory();
        draft.LocalStoryId = "new1";
        File picture = new File(cache.getStoryDir("new1"), "pic.png");
        // The picture bytes are fetched from the test server's seed cover with the query string
        // passed as written.
        try (InputStream in = new URL(server.baseUrl() + "/seed/cover-1.png?imageView2/1").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        draft.StoryContent.add(new VisibleParagraph(2, 6, 2000, "Kai", "", "Is anyone there?"));
        // The picture paragraph holds an absolute local path; after the round trip it must come
        // back as a bare file name.
        draft.StoryContent.add(new VisibleParagraph(3, 10, 1000, "", "", picture.getAbsolutePath()));
        cache.saveStory(draft);
        assertTrue(cache.publishStory(draft));

        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
        form.add("token", token);
        form.add("storyIndex", String.valueOf(index));
        form.add("chapterIndex", "1");
        form.add("title", "Echo");
        // A null form value is sent for description, so the request must tolerate empty fields.
        form.add("description", null);
        form.add("package", new FileSystemResource(cache.getZipPath(draft)));
        PackageApiImpl packageApi = new PackageApiImpl(context);
        assertEquals(1, packageApi.publishPackage(form).Data.Status);
        StoryV3 story = api.getStoryInfo(index, "").Data[0];
        assertEquals("Echo", story.Title);

        downloads.addStory(story, token);
        // Polls up to 200 times at 50 ms, about ten seconds, running the main looper each time so
        // that download callbacks posted there can complete.
        for (int i = 0; i < 200 && !downloads.isStoryCompleted(index); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Paragraph[] paragraphs = downloads.loadParagraphs(index, 1);
        assertEquals("Is anyone there?", paragraphs[0].Content);
        assertEquals("pic.png", paragraphs[1].Content);
        // The image is stored beside the chapter in the story's download directory under the name
        // the paragraph now holds.
        assertTrue(new File(downloads.getStoryDirectory(index), "pic.png").exists());

        LinkedMultiValueMap<String, Object> avatar = new LinkedMultiValueMap<String, Object>();
        avatar.add("token", token);
        avatar.add("uploadfile", new FileSystemResource(picture));
        StringResult uploaded = packageApi.uploadAvatar(avatar);
        assertTrue(uploaded.Result);
        // The URL returned by the upload is the one the server then reports as the user's avatar.
        assertEquals(uploaded.Data, api.login("LinQiao", "author123").Data.AvatarURL);

        LinkedMultiValueMap<String, Object> info = new LinkedMultiValueMap<String, Object>();
        info.add("token", token);
        // The title field is sent twice, first as null; the check below shows that the story ends
        // up titled Echo 2.
        info.add("title", null);
        info.add("title", "Echo 2");
        assertTrue(packageApi.fetchPackageInfo(info, index).Result);
        assertEquals("Echo 2", api.getStoryInfo(index, "").Data[0].Title);
    }
}
