/*
 * Robolectric tests for on-device story storage. They cover saving a draft, reading it back and
 * packing it as a zip; per-story bookmarks that survive new StoryStorage instances and a
 * migration; and importing a published zip back as a draft. Each LocalStoryCache test calls init
 * for a user before getInstance for the same user.
 */
package com.jalnerix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.VisibleParagraph;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoryCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void draftIsSavedReadBackAndPackedForPublishing() throws Exception {
        // init is called before getInstance with the same user name, the same pairing the other
        // tests use.
        LocalStoryCache.init(context, "writer");
        LocalStoryCache cache = LocalStoryCache.getInstance(context, "writer");
        LocalEditStory draft = new LocalEditStory();
        draft.LocalStoryId = "d1";
        draft.StoryName = "雨夜";
        VisibleParagraph line = new VisibleParagraph(1, 6, 2, "阿明", "", "你好");
        line.Id = "p1";
        line.Attributes = "{\"loopCount\":2}";
        draft.StoryContent.add(line);
        cache.saveStory(draft);

        List<LocalEditStory> drafts = cache.loadAllStories();
        assertEquals(1, drafts.size());
        assertEquals("雨夜", drafts.get(0).StoryName);
        // The draft never set CreateTime, so a positive value shows that saving or loading stamped
        // it.
        assertTrue(drafts.get(0).CreateTime > 0);

        // The draft that was read back is published, so the zip is built from stored data rather
        // than the in-memory object.
        assertTrue(cache.publishStory(drafts.get(0)));
        try (ZipFile zip = new ZipFile(cache.getZipPath(draft))) {
            // The packed paragraphs are stored as a JSON array in the zip entry 1.json and read
            // back with Jackson.
            Paragraph[] paragraphs = new ObjectMapper().readValue(zip.getInputStream(zip.getEntry("1.json")), Paragraph[].class);
            assertEquals(1, paragraphs.length);
            assertEquals("你好", paragraphs[0].Content);
            // The paragraph Id is carried into the package unchanged.
            assertEquals("p1", paragraphs[0].Id);
        }
    }

    @Test
    public void bookmarkIsKeptPerStory() throws Exception {
        // Saved through one instance and read through a new one, so the bookmark must come from
        // storage rather than memory.
        new StoryStorage(context, 7).saveBookmark(3, 12, true, 1, false, false, 4000L);
        StoryStorage storage = new StoryStorage(context, 7);
        assertTrue(storage.hasBookmark());
        Bookmark bookmark = storage.loadBookmark();
        assertEquals(3, bookmark.chapterIndex);
        assertEquals(12, bookmark.paragraphIndex);
        assertEquals(1, bookmark.rateValue);
        assertEquals(4000L, bookmark.readTime);
        // A different story index has no bookmark, which shows bookmarks are kept per story.
        assertTrue(!new StoryStorage(context, 8).hasBookmark());

        // After this migration call, the bookmark for story 7 still loads with its chapter
        // unchanged.
        storage.migrateBookmark(7, "Lu");
        assertEquals(3, storage.loadBookmark().chapterIndex);
    }

    @Test
    public void publishedPackageIsImportedAsDraft() throws Exception {
        LocalStoryCache.init(context, "writer");
        LocalStoryCache cache = LocalStoryCache.getInstance(context, "writer");
        StoryV3 info = new StoryV3();
        info.Title = "雨夜";
        File zip = new File(context.getCacheDir(), "package.zip");
        // Before the zip file exists, the import reports false instead of throwing.
        assertFalse(cache.importPublishedStory(zip.getAbsolutePath(), info, "p1"));

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A bare directory entry comes before the file it contains, so the import has to
            // handle directory entries.
            out.putNextEntry(new ZipEntry("img/"));
            out.putNextEntry(new ZipEntry("img/a.png"));
            out.write(1);
            out.putNextEntry(new ZipEntry("1.json"));
            // A single paragraph of type 10 whose Content is the path of the image entry inside
            // the zip.
            out.write("[{\"Type\":10,\"Index\":1,\"Content\":\"img/a.png\"}]".getBytes("UTF-8"));
        }
        assertTrue(cache.importPublishedStory(zip.getAbsolutePath(), info, "p1"));
        LocalEditStory draft = cache.loadStory("p1");
        assertEquals("雨夜", draft.StoryName);
        // After import, the paragraph's Content names a file that exists on disk, so the image was
        // extracted and its path rewritten.
        assertTrue(new File(draft.StoryContent.get(0).Content).exists());
    }
}
