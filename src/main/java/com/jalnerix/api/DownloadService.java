/*
 * Keeps an on-device cache of story chapters: a map from story index to a list of per-chapter
 * status records, saved as JSON in the app files directory, drives one zip download per chapter
 * and unpacks each into a folder per story. getInstance builds the shared static state on first
 * use, or whenever the map is missing, by loading the status file. addStory fetches the chapter
 * list when needed, registers one status per chapter and starts the downloads. Each download
 * reports progress to registered listeners, then unzips, updates its status and rewrites the
 * status file, while the query methods read the map and the unpacked chapter JSON files.
 */
package com.jalnerix.api;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.entity.ChapterCacheStatus;
import com.jalnerix.entity.GetChapterListResult;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.ProgressListener;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadService {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully published instance.
     */
    private volatile static DownloadService instance;
    /**
     * cacheLock guards the map's structure, listenerLock guards the listener list, and
     * statusFileLock serialises reading and writing the status file; saveStatusFile takes
     * statusFileLock and then cacheLock, so any new code that nests them should keep that order.
     */
    private static final Object cacheLock = new Object();
    private static final Object listenerLock = new Object();
    private static final Object statusFileLock = new Object();
    /**
     * Keyed by story index; each list follows the chapter order it was built from, and its first
     * element's Story is the record that getStories returns.
     */
    private static HashMap<Integer, List<ChapterCacheStatus>> cacheStatusMap;
    private static String storyRootDir;
    private static List<ProgressListener> listeners;
    private static Context appContext;
    private static String statusFilePath;
    private static ObjectMapper mapper;

    private DownloadService() {
    }

    public static DownloadService getInstance(Context context)
    {
        // The map is checked as well as the instance because all state is static: if the instance
        // exists but the map is null, the state is rebuilt from the given context.
        if (instance == null || cacheStatusMap == null) {
            synchronized (DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService();
                }

                // Rechecked inside the class lock so that two racing callers do not both run init.
                if (cacheStatusMap == null) {
                    Log.w("reader", "Recreate DownloadService.");
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    private static StoryApi chapterListSource;

    /**
     * On a non-empty result the chapters are stored on the story and addStory is called again,
     * which now passes its chapter check and registers the story; an empty or failed result leaves
     * the story unregistered, and only an exception is logged.
     */
    private void loadChapterList(StoryV3 story) {
        try {
            GetChapterListResult result = chapterListSource.getChapterList(story.Index,"");
            if (result.Result && result.Data != null && result.Data.length > 0) {
                story.Chapters = result.Data;
                addStory(story,"");
            }
        } catch (Exception e) {
            Log.w("reader", "Load chapter list failed in Download service.");
        }
    }

    /**
     * True when the directory already exists or mkdirs creates it; false makes addStory give up on
     * the story.
     */
    private boolean ensureDirectory(String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * The paths must be set before ensureRootDirectory and loadStatusFile run, because both of
     * them (and the deleteStory and clearAll calls that loading can trigger) build files from
     * these paths.
     */
    private boolean init(Context context)
    {
        appContext = context.getApplicationContext();
        String dataDir = appContext.getFilesDir().getAbsolutePath();
        // The status file and the temporary chapter zips sit in download/, beside the story/ root,
        // so deleting the story root does not remove the status file.
        statusFilePath = String.format("%s/download/download_status.json", dataDir);
        storyRootDir = String.format("%s/download/story/", dataDir);
        chapterListSource = new StoryServiceImpl(appContext);
        ensureRootDirectory();

        mapper = new ObjectMapper();
        loadStatusFile();
        // readValue can yield null for a file whose JSON content is null, so an empty map is still
        // guaranteed here.
        if (cacheStatusMap == null) {
            cacheStatusMap = new HashMap<Integer, List<ChapterCacheStatus>>();
        }

        if (listeners == null) {
            listeners = new ArrayList<ProgressListener>();
        }
        return ensureRootDirectory();
    }

    /**
     * Replaces the map with the saved contents, or with an empty map when there is no file or it
     * cannot be parsed.
     */
    @SuppressWarnings("unchecked")
    private void loadStatusFile()
    {
        synchronized (statusFileLock)
        {
            JsonFactory jsonFactory = new JsonFactory();
            ObjectMapper statusMapper = new ObjectMapper(jsonFactory);
            File statusFile = new File(statusFilePath);
            TypeReference<HashMap<Integer,List<ChapterCacheStatus>>> typeRef = new TypeReference<HashMap<Integer, List<ChapterCacheStatus>>>() {};
            List<Integer> invalidKeys = new ArrayList<>();
            try {
                if (statusFile.exists()) {
                    cacheStatusMap = statusMapper.readValue(statusFile, typeRef);

                    if (cacheStatusMap != null && cacheStatusMap.size() > 0) {
                        for(Map.Entry<Integer,List<ChapterCacheStatus>> entry : cacheStatusMap.entrySet()) {
                            if (entry.getValue() != null) {
                                for(ChapterCacheStatus cacheStatus : entry.getValue()) {
                                    // A Downloading flag saved as true would otherwise make
                                    // startStoryDownloads skip that chapter forever and make
                                    // removeStory refuse the story, so every loaded chapter starts
                                    // as not downloading.
                                    cacheStatus.Downloading = false;
                                    if (cacheStatus.Story == null) {
                                        // One status without a Story marks its whole story as
                                        // invalid; the same key may be added several times, and
                                        // removing it again does nothing.
                                        invalidKeys.add(entry.getKey());
                                    }
                                }
                            }
                        }
                    }

                    // Removal waits until the loop over entrySet is finished, because removing
                    // entries from the map during that loop would throw
                    // ConcurrentModificationException.
                    if (invalidKeys.size() > 0) {
                        for(Integer key: invalidKeys) {
                            deleteStory(key);
                        }
                    }
                } else {
                    cacheStatusMap = new HashMap<>();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a parse failure the map is empty, and clearAll deletes the story folders
                // so that disk contents match it; the status file itself is overwritten only on
                // the next save.
                cacheStatusMap = new HashMap<>();
                clearAll();
            }
        }
    }

    /**
     * For each chapter that is neither completed nor downloading, sets Downloading before the
     * asynchronous request, so a repeated call does not start a second download of the same
     * chapter; for example, story 12 chapter 3 downloads to download/12-3.zip and is unpacked into
     * download/story/12/.
     */
    private void startStoryDownloads(final int storyIndex)
    {
        List<ChapterCacheStatus> statusList;
        synchronized (cacheLock) {
            statusList = cacheStatusMap.get(storyIndex);
        }

        if (statusList != null) {
            for(final ChapterCacheStatus status : statusList) {
                if (!status.Completed && !status.Downloading) {
                    Log.w("reader", "Start Download Story: " + storyIndex + " for chapter: " + status.ChapterIndex);

                    status.Downloading = true;
                    String dataDir = appContext.getFilesDir().getAbsolutePath();
                    String downloadURL = ServerAddress.of(String.format("http://downloads.example/story/%d/chapter/%d.zip?v=%d", storyIndex, status.ChapterIndex, status.Version));

                    Ion.with(appContext)
                            .load(downloadURL)
                            .progressHandler(new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // CachedSize tracks bytes received so far, so getCachedSize
                                    // includes partial downloads.
                                    status.CachedSize = downloaded;
                                    if (listeners != null) {
                                        try {
                                            synchronized (listenerLock) {
                                                for(ProgressListener listener: listeners) {
                                                    listener.onProgress(storyIndex, status.ChapterIndex, downloaded, false);
                                                }
                                            }
                                        } catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .write(new File(String.format("%s/download/%d-%d.zip", dataDir, storyIndex, status.ChapterIndex)))
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    // A failed unzip resets CachedSize to 0 and leaves Completed
                                    // false, so the next startStoryDownloads retries that chapter;
                                    // a download error leaves those fields unchanged and only
                                    // clears Downloading below.
                                    if (e == null) {
                                        try {
                                            String targetDirectory = storyRootDir + storyIndex + '/';
                                            if (AppUtils.unzip(file.getAbsolutePath(), targetDirectory)) {
                                                status.CachedSize = status.TotalSize;
                                                status.Completed = true;
                                            } else {
                                                status.CachedSize = 0;
                                                status.Completed = false;
                                            }

                                            if (listeners != null) {
                                                try {
                                                    for(ProgressListener listener: listeners) {
                                                        // The two-argument onProgress call marks the end of
                                                        // a chapter's download, whether or not the unzip
                                                        // succeeded.
                                                        listener.onProgress(storyIndex, status.ChapterIndex);
                                                    }
                                                } catch (Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } catch (Exception ex) {

                                        } finally {
                                            // The temporary zip is deleted whatever the unzip
                                            // result, since its contents now live in the story
                                            // folder.
                                            if (file != null) {
                                                if (!file.delete()) {
                                                    Log.d("DEBUG", String.format("delete %s failed", file.getAbsolutePath()));
                                                }
                                            }
                                        }
                                    } else {
                                        Log.d("reader", "downloadStory Failed");
                                    }

                                    // Cleared after every outcome, and only then saved, so the
                                    // file never records a finished chapter as still downloading.
                                    status.Downloading = false;
                                    saveStatusFile();
                                }
                            });
                }
            }
        }
    }

    /**
     * Writes the whole map over the status file.
     */
    private void saveStatusFile()
    {
        synchronized (statusFileLock) {
            try {
                byte[] data;
                // Serialises under cacheLock so that a consistent snapshot is taken, then writes
                // to disk outside cacheLock, so that readers of the map are not blocked by file
                // I/O.
                synchronized (cacheLock) {
                    data = mapper.writeValueAsBytes(cacheStatusMap);
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(statusFilePath);

                    fos.write(data);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the story's folder and map entry without rewriting the status file.
     */
    private void deleteStory(int storyIndex)
    {
        try {
            File storyDir = new File(storyRootDir + storyIndex + '/');
            AppUtils.deleteFolder(storyDir);

            synchronized (cacheLock) {
                cacheStatusMap.remove(storyIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean ensureRootDirectory()
    {
        File root = new File(storyRootDir);
        if (!root.exists()) {
            return root.mkdirs();
        }
        return true;
    }

    /**
     * Sums CachedSize over a story's chapters, which is 0 for an unknown story; for example, one
     * finished chapter of 100 bytes plus one download at 40 bytes gives 140.
     */
    public long getCachedSize(int storyIndex)
    {
        long size = 0;
        if (cacheStatusMap.containsKey(storyIndex)) {

            for(ChapterCacheStatus status : cacheStatusMap.get(storyIndex)) {
                size += status.CachedSize;
            }
        }
        return size;
    }

    /**
     * Returns one story per non-empty entry in HashMap order, which is not defined.
     */
    public List<StoryV3> getStories() {
        List<StoryV3> result = new ArrayList<>();
        synchronized (cacheLock) {
            if (cacheStatusMap != null && cacheStatusMap.size() > 0)
            {
                for(List<ChapterCacheStatus> statusList : cacheStatusMap.values()) {
                    if (statusList != null && statusList.size() > 0) {
                        result.add(statusList.get(0).Story);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Ignores a listener that is already registered and appends new ones, so listeners are
     * notified in the order they were added.
     */
    public void addListener(ProgressListener listener)
    {
        synchronized (listenerLock) {
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listeners.size(), listener);
            }
        }
    }

    /**
     * Returns silently on a null story or when the folder cannot be made, and hands off to
     * loadChapterList when the story has no chapters. A story that is already in the map keeps its
     * existing list, so its chapter statuses are not rebuilt here, but any unfinished chapters are
     * downloaded again.
     */
    public void addStory(StoryV3 story, String streamKey)
    {
        if (story == null) {
            Log.w("reader", "STORY_DOWNLOAD_SERVICE ERROR: Cause of null story.");
            return;
        }

        if (!ensureDirectory(storyRootDir + story.Index + '/')) {
            return;
        }

        if (story.Chapters == null || story.Chapters.length == 0) {
            loadChapterList(story);
            return;
        }

        synchronized (cacheLock) {
            if (!cacheStatusMap.containsKey(story.Index)) {
                List<ChapterCacheStatus> items = new ArrayList<ChapterCacheStatus>();
                if (story.Chapters != null && story.Chapters.length > 0) {
                    for (SimpleChapter chapter : story.Chapters) {
                        // Every new status starts from the chapter's index, version and package
                        // size, plus 0 and two false flags.
                        items.add(items.size(), new ChapterCacheStatus(story, chapter.Index, chapter.Version, chapter.PackageSize, 0, false, false));
                    }
                }

                cacheStatusMap.put(story.Index, items);
            }
        }

        startStoryDownloads(story.Index);
    }

    /**
     * Returns null when the story is not registered, when the chapter's JSON file is missing or
     * when parsing it fails; the file is read while cacheLock is held.
     */
    public Paragraph[] loadParagraphs(int storyIndex, int chapterIndex) throws IOException
    {
        synchronized (cacheLock) {
            if (cacheStatusMap.containsKey(storyIndex)) {
                String filePath = storyRootDir + storyIndex + "/" + chapterIndex + ".json";
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        return mapper.readValue(file, Paragraph[].class);
                    } catch (Exception ignored) {
                    }
                }
            }

            return null;
        }
    }

    public void removeListener(ProgressListener listener)
    {
        synchronized (listenerLock) {
            if (listeners != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * True when the map is missing or holds no stories.
     */
    public boolean isEmpty()
    {
        synchronized (cacheLock) {
            return cacheStatusMap == null || cacheStatusMap.size() <= 0;
        }
    }

    /**
     * Refuses to remove a story and returns false while any of its chapters is downloading, and
     * keeps the entry when deleting the folder fails. An unknown story returns true and still
     * causes the status file to be rewritten.
     */
    public boolean removeStory(int storyIndex)
    {
        boolean downloading = false;

        List<ChapterCacheStatus> statusList;
        synchronized (cacheLock) {
            statusList = cacheStatusMap.get(storyIndex);
        }

        boolean result = true;
        if (cacheStatusMap.containsKey(storyIndex)) {
            for (ChapterCacheStatus status : statusList) {
                if (status.Downloading) {
                    downloading = true;
                    break;
                }
            }

            // A story with a chapter still downloading is kept
            if (downloading) {
                result = false;
            } else {
                File storyDir = new File(storyRootDir + storyIndex + '/');
                result = AppUtils.deleteFolder(storyDir);
            }
        }

        if (result) {
            synchronized (cacheLock) {
                cacheStatusMap.remove(storyIndex);
            }
            saveStatusFile();
        }

        return result;
    }

    /**
     * Checks for the unpacked chapter JSON file instead of the Completed flag, so a chapter whose
     * file exists counts as cached whatever its status says.
     */
    public boolean isChapterCached(int storyIndex, int chapterIndex)
    {
        synchronized (cacheLock) {
            if (cacheStatusMap.containsKey(storyIndex)) {
                String dataPath = storyRootDir + storyIndex + "/" + chapterIndex + ".json";
                File dataFile = new File(dataPath);

                return dataFile.exists();
            }
            return false;
        }
    }

    /**
     * Empties the map without rewriting the status file.
     */
    public void clearAll()
    {
        try {
            File file = new File(storyRootDir);
            AppUtils.deleteFolder(file);

            synchronized (cacheLock) {
                cacheStatusMap.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only for a registered story whose chapters are all Completed; a registered story with
     * an empty chapter list also returns true.
     */
    public boolean isStoryCompleted(int storyIndex)
    {
        synchronized (cacheLock) {
            if (cacheStatusMap.containsKey(storyIndex)) {
                for (ChapterCacheStatus cacheStatus : cacheStatusMap.get(storyIndex)) {
                    if (!cacheStatus.Completed) {
                        return false;
                    }
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Gives the first chapter in list order, which follows the chapter list used by addStory or
     * the saved file, or -1 for an unknown story or an empty list.
     */
    public int getFirstChapterIndex(int storyIndex)
    {
        synchronized (cacheLock) {
            if (cacheStatusMap.containsKey(storyIndex)) {
                List<ChapterCacheStatus> statusList = cacheStatusMap.get(storyIndex);
                if (statusList.size() > 0) {
                    return statusList.get(0).ChapterIndex;
                }
            }

            return -1;
        }
    }

    /**
     * Builds the same per-story path that downloads unzip into, without checking that it exists.
     */
    public String getStoryDirectory(int storyIndex) {
        return storyRootDir + storyIndex + "/";
    }
}
