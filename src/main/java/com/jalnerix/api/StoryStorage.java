/*
 * Keeps one story's downloaded data and the reader's bookmark as JSON files under the app's
 * private files directory. Story data lives in story/<index>/, with index.json for the chapter
 * list and <chapter>.json for each chapter's paragraphs. Bookmarks live under user/, in a folder
 * per nickname when one is stored. An instance fixes both paths at construction, so saveRawData or
 * saveChapterIndex must run before the load methods, which throw IOException when a file is
 * missing. Static helpers measure, clear and migrate the whole story tree.
 */
package com.jalnerix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.IOException;

public final class StoryStorage {

    /**
     * storyDir already ends in a slash, so these formats just append; for story 7 they give
     * .../story/7/index.json and, for chapter 3, .../story/7/3.json.
     */
    private static String indexFileFormat = "%sindex.json";
    private static String chapterFileFormat = "%s%d.json";

    private Context context;
    private ObjectMapper mapper;
    private String storyDir;

    private String bookmarkPath;

    public StoryStorage(Context context, int storyIndex) {
        this.context = context;

        // init path
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String filesDir = context.getFilesDir().getAbsolutePath();
        // An unset nickname reads as the empty default and selects the shared bookmark path below.
        String userNickName = sp.getString("nickname", "");

        storyDir = String.format("%s/story/%d/", filesDir, storyIndex);
        // The user folder must exist before any bookmark write, because mapper.writeValue does not
        // create parent directories.
        AppUtils.ensureDirectory(String.format("%s/user", filesDir));

        if (userNickName != null && userNickName.equals("")) {
            bookmarkPath = String.format("%s/user/%d_bookmark.json", filesDir, storyIndex);
        } else {
            AppUtils.ensureDirectory(String.format("%s/user/%s", filesDir, userNickName));
            // With nickname abc and story 7 the bookmark path is .../user/abc/7_bookmark.json;
            // with no nickname it is .../user/7_bookmark.json.
            bookmarkPath = String.format("%s/user/%s/%d_bookmark.json", filesDir, userNickName, storyIndex);
        }

        mapper = new ObjectMapper();
    }

    // copies the bookmark kept inside each story folder into the current user's bookmark folder
    public static void migrateAllBookmarks(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String filesDir = context.getFilesDir().getAbsolutePath();

        ObjectMapper mapper = new ObjectMapper();

        File storyDir = new File(String.format("%s/story/", filesDir));
        String userNickName = sp.getString("nickname", "");
        AppUtils.ensureDirectory(String.format("%s/user", filesDir));

        String bookmarkPath = "";

        if (userNickName != null && userNickName.equals("")) {
            // Only the directory part is formatted now; the %s stays for the story folder name
            // filled in at each write, so folder 12 gives .../user/12_bookmark.json.
            bookmarkPath = String.format("%s/user/", filesDir) + "%s_bookmark.json";
        } else {
            AppUtils.ensureDirectory(String.format("%s/user/%s", filesDir, userNickName));
            bookmarkPath = String.format("%s/user/%s/", filesDir, userNickName) + "%s_bookmark.json";
        }

        if (storyDir.exists()) {
            File[] paths = storyDir.listFiles();
            for (File path : paths) {
                if (path.isDirectory()) {
                    File oldBookmarkFile = new File(path.getAbsolutePath() + "/.bookmark.json");
                    if (oldBookmarkFile.exists()) {
                        try {
                            // The story folder's name is used as the index text unchanged.
                            String storyIndex = path.getName();
                            Bookmark lastBookmark = mapper.readValue(new File(oldBookmarkFile.getAbsolutePath()), Bookmark.class);
                            // A bookmark whose chapterIndex is 0 is not copied, and a copy
                            // overwrites any bookmark already at the destination.
                            if (lastBookmark != null && lastBookmark.chapterIndex != 0 && !bookmarkPath.equals("")) {
                                mapper.writeValue(new File(String.format(bookmarkPath, storyIndex)), lastBookmark);
                            }
                        } catch (IOException e) {
                            // A read or write failure only skips that story; the loop goes on with
                            // the next folder.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static String getStorageSizeText(Context context) {
        long storageSize = AppUtils.getFolderSize(new File(String.format("%s/story/", context.getFilesDir().getAbsolutePath())));

        // Same folder measure as getStorageSize, returned as display text.
        return AppUtils.formatSize(storageSize);
    }

    /**
     * Turns a false from ensureDirectory into an IOException with a localized message, so callers only
     * handle one failure type.
     */
    private void ensureDir(String destPath) throws IOException {
        if (!AppUtils.ensureDirectory(destPath)) {
            throw new IOException(context.getResources().getString(R.string.err_cannot_create_dir));
        }
    }

    public static long getStorageSize(Context context) {
        return AppUtils.getFolderSize(new File(String.format("%s/story/", context.getFilesDir().getAbsolutePath())));
    }

    public static void clearStories(Context context) {
        // Only story/ is removed; bookmarks sit under user/ and survive.
        AppUtils.deleteFolder(new File(String.format("%s/story/", context.getFilesDir().getAbsolutePath())));
    }

    public void saveBookmark(int chapterIndex, int paragraphIndex, boolean rated, int rateValue, boolean finished, boolean finishedBefore, long readTime) throws IOException {
        Bookmark bookmark = new Bookmark(chapterIndex, paragraphIndex, rated, rateValue, finished, finishedBefore, readTime);

        // The whole bookmark file is replaced on each save.
        mapper.writeValue(new File(bookmarkPath), bookmark);
    }

    public void saveBookmark(int chapterIndex, int paragraphIndex) throws IOException {
        // Progress-only save: the rating, the finish flags and readTime are written as false or
        // zero.
        saveBookmark(chapterIndex, paragraphIndex, false, 0, false, false, 0);
    }

    public void migrateBookmark(int storyIndex, String userNickName) {
        String filesDir = context.getFilesDir().getAbsolutePath();

        String oldBookmarkPath = String.format("%s/user/%d_bookmark.json", filesDir, storyIndex);
        // This instance's bookmarkPath is switched to the nickname folder even if no old file
        // exists, so later saves and loads use it; the old file is left in place.
        bookmarkPath = String.format("%s/user/%s/%d_bookmark.json", filesDir, userNickName, storyIndex);
        AppUtils.ensureDirectory(String.format("%s/user/%s", filesDir, userNickName));

        File oldBookmarkFile = new File(oldBookmarkPath);
        if (oldBookmarkFile.exists()) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                Bookmark lastBookmark = mapper.readValue(new File(oldBookmarkFile.getAbsolutePath()), Bookmark.class);
                // Same rule as migrateAllBookmarks: a bookmark at chapterIndex 0 is not copied.
                if (lastBookmark != null && lastBookmark.chapterIndex != 0 && !bookmarkPath.equals("")) {
                    mapper.writeValue(new File(bookmarkPath), lastBookmark);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveRawData(String packageUrl) throws IOException {
        ensureDir(storyDir); // init dir

        // A false result is turned into an IOException with a localized message.
        boolean result = AppUtils.saveToDirectory(packageUrl, storyDir);

        // check result
        if (!result) {
            throw new IOException(context.getResources().getString(R.string.err_cannot_save_data));
        }
    }

    public void saveChapterIndex(SimpleChapter[] simpleChapters) throws IOException {
        ensureDir(storyDir); // init dir

        String destPath = String.format(indexFileFormat, storyDir);

        // Writes to the path that hasChapterIndex and loadChapterIndex check.
        AppUtils.writeJsonFile(destPath, mapper, simpleChapters);
    }

    public boolean hasChapterIndex() {
        String destPath = String.format(indexFileFormat, storyDir);

        return new File(destPath).exists();
    }

    public boolean hasParagraphs(int chapterIndex) {
        String destPath = String.format(chapterFileFormat, storyDir, chapterIndex);

        return new File(destPath).exists();
    }

    public Paragraph[] loadParagraphs(int chapterIndex) throws IOException {
        String destPath = String.format(chapterFileFormat, storyDir, chapterIndex);

        // Throws IOException if the chapter file is absent; hasParagraphs tests the same path.
        return mapper.readValue(new File(destPath), Paragraph[].class);
    }

    public SimpleChapter[] loadChapterIndex() throws IOException {
        String destPath = String.format(indexFileFormat, storyDir);
        File indexFile = new File(destPath);

        return mapper.readValue(indexFile, SimpleChapter[].class);
    }

    public String getStoryDir() {
        return storyDir;
    }

    public boolean hasBookmark() {
        return new File(bookmarkPath).exists();
    }

    public Bookmark loadBookmark() throws IOException {
        return mapper.readValue(new File(bookmarkPath), Bookmark.class);
    }
}
