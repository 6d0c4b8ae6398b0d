/*
 * Static helpers for the app: unit and screen measurements, readable sizes, counts and times,
 * story sharing through the OnekeyShare dialog, avatar loading with Picasso, and file work on
 * chapter packages. The file helpers build on one another: saveToDirectory downloads when given a
 * URL and passes the zip to unzip, copyDir recurses through copyFile and copyStream, and cleanDir
 * reuses the recursive deleteFolder. Most file helpers print the stack trace and return false
 * instead of throwing, while writeJsonFile lets its IOException through. The only shared state is
 * the counter behind generateViewId.
 */
package com.jalnerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.entity.Story;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.mobok.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class AppUtils {
	
	/**
	 * Uses the system display metrics rather than a context's, and truncates: 1.5 dp at density
	 * 1.5 gives 2.25, returned as 2.
	 */
	public static int toPixels(int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
	}
	
	/**
	 * Adds file lengths recursively. A null or missing dir gives 0, and so does a plain file or an
	 * unreadable folder, because listFiles then returns null.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		if (dir != null && dir.exists()) {
			File[] subFiles = dir.listFiles();
			if (subFiles != null) {
				for (File file : subFiles) {
					if (file.isFile()) {
						size += file.length();
					} else {
						size += getFolderSize(file);
					}
				}
			}
		}

		return size;
	}
	
	public static Intent createImageChooserIntent(Context context) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return Intent.createChooser(intent, "Select picture");
	}
	
	public static Point getScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	/**
	 * Works in binary units by shifting. For 1,572,864 bytes, size >> 20 is 1 and the remainder is
	 * 0.5 MB, so the result is "1.5MB". A fraction of 0.1 or less is dropped, so 1,050,000 bytes
	 * gives "1MB". Anything under 1024 bytes, zero included, stays "0KB", and anything from 1 GB
	 * up is "> 1GB".
	 */
	public static String formatSize(long size) {
		String fileSizeString = "0KB";
		if (size >> 30 > 0) {     
			fileSizeString = "> 1GB";     
		} else if (size >> 20 > 0) {    
			float subValue = (size - ((size >> 20) << 20)) /  (float)(1 << 20);
			if (subValue > 0.1) {
				fileSizeString = String.format("%.1fMB", (size >> 20) + subValue);   
			} else {
				fileSizeString = String.format("%dMB", size >> 20);  
			}
		} else if (size >> 10 > 0) {    
			float subValue = (size - ((size >> 10) << 10)) /  (float)(1 << 10);
			if (subValue > 0.1) {
				fileSizeString = String.format("%.1fKB", (size >> 10) + subValue);
			} else {
				fileSizeString = String.format("%dKB", size >> 10);    
			}
		}  
		return fileSizeString;
	}
	
	/**
	 * The title link and the page link are the same per-story URL built from story.Index. The
	 * image is the cover key appended to the image host. A null viewShareFrom simply leaves no
	 * view to share.
	 */
	public static void shareStory(Context context, View viewShareFrom, Story story) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		String shareUrl = String.format("http://www.story-share.example/share/%d", story.Index);
		oks.setTitle(story.Title); 
		oks.setTitleUrl(shareUrl); 
		oks.setText("这个超有趣！分享给你，一起看吧。"); 
		oks.setImageUrl("http://images.story-share.example/" + story.CoverURL);
		oks.setUrl(shareUrl); 
		oks.setComment(context.getString(R.string.share));
		oks.setSite(context.getString(R.string.app_name)); 
		oks.setSiteUrl("http://www.story-share.example"); 
		oks.setSilent(true);
		if (viewShareFrom != null) {
			oks.setViewToShare(viewShareFrom);
		}
		oks.show(context);
	}
	
	/**
     * 如果目录不存在，就创建它
     */
	public static boolean ensureDirectory(String path) {
		// Any existing path counts as success, even one that is a plain file.
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			return dirFile.mkdirs();
		}

		return true;
	}
	
	/**
     * 把zip文件解压到指定的文件夹
     *
     * @param zipFilePath zip文件路径, 如 “/mnt/sdcard/demo.zip”
     * @param saveFileDir 解压后的文件存放路径, 如 ”/mnt/sdcard/demo/”
     */
	public static boolean unzip(String zipFilePath, String saveFileDir) {
		// Any exception, including the rejected-entry IOException, returns false, and files
		// already extracted stay on disk.
		ZipInputStream zipIS = null;
		FileOutputStream fos = null;
		try {
			FileInputStream fis = new FileInputStream(zipFilePath);
			zipIS = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry zipEntry;
			while((zipEntry = zipIS.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// 拒绝指向目标目录之外的条目
				if (zipEntry.getName().contains("../") || zipEntry.getName().contains("..\\")) {
					throw new IOException("Illegal zip entry: " + zipEntry.getName());
				}
				// The entry name is appended as it is, so saveFileDir must end with a separator.
				String targetFileName = saveFileDir + zipEntry.getName();
				if (zipEntry.isDirectory()) {
					new File(targetFileName).mkdirs();
					continue;
				}
				// File entries can arrive without their directory entries, so the parent folders
				// are created first.
				new File(targetFileName).getParentFile().mkdirs();
				fos = new FileOutputStream(targetFileName);
				int size;  
                while ((size = zipIS.read(buffer)) != -1) {  
                    baos.write(buffer, 0, size);
                    fos.write(baos.toByteArray());
                    baos.reset();
                }
                fos.close();
                zipIS.closeEntry();
			}
			zipIS.close();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the last entry's output stream and the zip stream again on every path, so an
			// exception mid-entry does not leave them open.
			try {
				if (fos != null) fos.close();
				if (zipIS != null) zipIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes depth first, because File.delete refuses a non-empty directory. Failures of nested
	 * files are only logged, so the returned value reports just the top folder. That value is
	 * false if anything was left inside, or if the folder did not exist.
	 */
	public static boolean deleteFolder(File folder) {
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteFolder(file);
					} else {
						if (!file.delete()) {
							Log.d("DEBUG", file.getAbsolutePath() + " 删除失败");
						}
					}
				}
			}
		}
		return folder.delete();
	}
	
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static int spToPx(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
	
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's own dimension resource by name and gives 0 when the id is not
		// found.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
	
	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * UNSPECIFIED in both directions, so the view reports its natural size.
	 */
	public static void measureView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// After this, getMeasuredWidth and getMeasuredHeight hold the natural size.
		view.measure(spec, spec);
	}
	
	private static final AtomicInteger nextViewId = new AtomicInteger(1);
	
	/**
	 * View.generateViewId needs API 17. Ids stay below 0x00FFFFFF, apart from aapt's ids.
	 */
	public static int generateViewId() {
		while (true) {
			int result = nextViewId.get();
			// Hands out the current value and moves the counter on with compare-and-set, retrying
			// if another thread moved it first. After 0x00FFFFFF has been handed out, the counter
			// wraps back to 1.
			int next = result + 1 > 0x00FFFFFF ? 1 : result + 1;
			if (nextViewId.compareAndSet(result, next)) {
				return result;
			}
		}
	}
	
	/**
	 * 10000 and above in units of 万 with one decimal: 12345 gives "1.2万".
	 */
	public static String formatCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format("%.1f万", count / 10000f);
	}
	
	/**
	 * Milliseconds as reading time: under a minute in seconds, else rounded minutes.
	 */
	public static String formatDuration(long millis) {
		// Seconds are truncated first, so 59,999 ms gives 59 seconds. From a minute up, adding 30
		// rounds to the nearest minute: 89 s gives 1 minute and 90 s gives 2.
		long seconds = millis / 1000;
		if (seconds < 60) {
			return seconds + "秒";
		}
		return (seconds + 30) / 60 + "分钟";
	}
	
	/**
	 * Same as formatDuration, with a separator so the callers can append the tag.
	 */
	public static String formatConsumeTime(long millis) {
		return formatDuration(millis) + " | ";
	}
	
	/**
	 * Server time as in "2016-01-02 03:04:05 +0000 UTC"; null when it does not parse.
	 */
	public static Date parseTime(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Z reads the numeric offset, such as +0000, and 'UTC' must follow as literal text. A
			// new formatter on each call keeps the method free of shared state.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z 'UTC'").parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Time since the date ("刚刚", "5分钟前", "3小时前", "2天前"), the date itself from 30 days on.
	 * A null date gives "".
	 */
	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}
		// Measured against the current clock, so a date in the future gives negative seconds and
		// falls into the first branch. Each branch truncates: 7,199 s gives 1 hour. The 30-day
		// limit is 2,592,000 s.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 86400 * 30) {
			return seconds / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	
	/**
	 * Relative paths are keys on the media host.
	 */
	public static void loadAvatar(Context context, ImageView view, String url) {
		// Full http or https URLs load as they are, and anything else is appended to the media
		// host from ServerAddress.of. The default avatar shows both while loading and on error.
		Picasso.with(context).load(isFullUrl(url) ? url : ServerAddress.of("http://media.example/") + url)
				.placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar).into(view);
	}
	
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
	
	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}
	
	public static boolean isFullUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
	
	/**
	 * SurvivalAt is the Unix time (seconds) a story came to the home feed. The first range is its
	 * first day there, the second range the rest of its first week.
	 */
	public static boolean isInFirstSurvivalRange(long survivalAt) {
		// The two ranges split the age into [0, 1 day) and [1 day, 7 days). A survivalAt in the
		// future gives a negative age, which counts as the first range.
		return System.currentTimeMillis() / 1000 - survivalAt < 86400;
	}
	
	public static boolean isInSecondSurvivalRange(long survivalAt) {
		long age = System.currentTimeMillis() / 1000 - survivalAt;
		// For example, an age of 100,000 s is in the second range and 700,000 s in neither.
		return age >= 86400 && age < 86400 * 7;
	}
	
	/**
	 * Joins with commas and no spaces, so {"3", "7"} gives "3,7" and an empty array gives the
	 * empty string.
	 */
	public static String joinIds(String[] ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}
	
	/**
	 * Sum of the chapter packages, as formatSize shows it. No chapter list gives "0KB".
	 */
	public static String getStorySize(StoryV3 story) {
		long size = 0;
		if (story.Chapters != null) {
			for (SimpleChapter chapter : story.Chapters) {
				size += chapter.PackageSize;
			}
		}
		return formatSize(size);
	}
	
	/**
	 * The share link is per story; chapterIndex (-1, the whole story, from the detail screen) does
	 * not change it.
	 */
	public static void shareStory(Context context, View viewShareFrom, StoryV3 story, int chapterIndex) {
		// Copies only index, title and cover, which are the only fields the other overload reads.
		Story item = new Story();
		item.Index = story.Index;
		item.Title = story.Title;
		item.CoverURL = story.CoverURL;
		shareStory(context, viewShareFrom, item);
	}
	
	/**
	 * Empties the folder and keeps it. A missing folder is left alone.
	 */
	public static void cleanDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file);
				} else {
					file.delete();
				}
			}
		}
	}
	
	public static boolean copyDir(String srcDir, String destDir) {
		// Fails when the source is not a readable directory or the destination cannot be made.
		File[] files = new File(srcDir).listFiles();
		if (files == null || !ensureDirectory(destDir)) {
			return false;
		}
		for (File file : files) {
			String dest = destDir + "/" + file.getName();
			// Subfolders recurse into copyDir. The first failure stops the copy and leaves the
			// files copied so far in place.
			if (!(file.isDirectory() ? copyDir(file.getPath(), dest) : copyFile(file.getPath(), dest))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean copyFile(String src, String dest) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				// copyStream closes the output stream, and the finally here closes the input. The
				// input is closed even when the output file cannot be opened.
				copyStream(in, new FileOutputStream(dest));
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/** Closes out, leaves in open. */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
		} finally {
			out.close();
		}
	}
	
	/**
	 * Flat zip of the files directly in dir, under their own names. The zip may lie in dir; it is
	 * not packed into itself.
	 */
	public static boolean zipDir(String dir, String zipPath) {
		File zipFile = new File(zipPath);
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return false;
		}
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				byte[] buffer = new byte[8192];
				for (File file : files) {
					// Skips subfolders and the zip itself. The paths are compared in absolute
					// form, so relative and absolute spellings of the same path still match.
					if (!file.isFile() || file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
						continue;
					}
					zos.putNextEntry(new ZipEntry(file.getName()));
					FileInputStream fis = new FileInputStream(file);
					int size;
					while ((size = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, size);
					}
					fis.close();
					zos.closeEntry();
				}
			} finally {
				zos.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
	
	/**
	 * Unpacks a chapter package into dir (which ends in "/"). A full URL is downloaded first into
	 * dir as package.zip, which is removed afterwards.
	 */
	public static boolean saveToDirectory(String packagePathOrUrl, String dir) {
		String zipPath = packagePathOrUrl;
		if (isFullUrl(packagePathOrUrl)) {
			// The download goes inside dir, so dir must already exist. unzip then extracts beside
			// it.
			zipPath = dir + "package.zip";
			try {
				InputStream in = new URL(packagePathOrUrl).openStream();
				try {
					copyStream(in, new FileOutputStream(zipPath));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		boolean result = unzip(zipPath, dir);
		// Only a downloaded copy is deleted, and a local package path passed in is kept. The unzip
		// result is returned either way.
		if (!zipPath.equals(packagePathOrUrl)) {
			new File(zipPath).delete();
		}
		return result;
	}
	
	public static void writeJsonFile(String path, ObjectMapper mapper, Object value) throws IOException {
		// Jackson serializes the value into the file, replacing its contents. Errors are thrown to
		// the caller instead of returned as false.
		mapper.writeValue(new File(path), value);
	}
}
