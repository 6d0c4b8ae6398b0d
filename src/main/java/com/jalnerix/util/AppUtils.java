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

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalnerix.entity.Story;
import com.jalnerix.mobok.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AppUtils {
	
	public static int toPixels(int unit, float value) {
		// Converts a value in the given TypedValue unit to pixels with the system display metrics,
		// truncating toward zero.
		return (int) TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
	}
	
	/**
	 * Adds up file lengths recursively; a null or missing dir gives 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		if (dir != null && dir.exists()) {
			File[] subFiles = dir.listFiles();
			for (File file : subFiles) {
				if (file.isFile()) {
					size += file.length();
				} else {
					size += getFolderSize(file);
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
	 * Units are powers of 1024 and a remainder above 0.1 shows one decimal: 1572864 gives "1.5MB",
	 * 1049000 gives "1MB". Under 1024 gives "0KB", and 1GB or more gives "> 1GB".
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
	
	public static void shareStory(Context context, View viewShareFrom, Story story) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		// The same link serves as both the title link and the shared URL.
		String storyId = String.format("http://www.story-share.example/share/%d", story.Index);
		oks.setTitle(story.Title); 
		oks.setTitleUrl(storyId); 
		oks.setText("这个超有趣！分享给你，一起看吧。"); 
		oks.setImageUrl("http://images.story-share.example/" + story.CoverURL);
		oks.setUrl(storyId); 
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
		try {
			FileInputStream fis = new FileInputStream(zipFilePath);
			ZipInputStream zipIS = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry zipEntry;
			while((zipEntry = zipIS.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// 拒绝指向目标目录之外的条目
				if (zipEntry.getName().contains("../") || zipEntry.getName().contains("..\\")) {
					// Throwing stops the whole extraction, and files already written stay on disk.
					throw new IOException("Illegal zip entry: " + zipEntry.getName());
				}
				String targetFileName = saveFileDir + zipEntry.getName();
				FileOutputStream fos = new FileOutputStream(targetFileName);
				int size;  
                while ((size = zipIS.read(buffer)) != -1) {  
                    baos.write(buffer, 0, size);
                    // Each chunk read goes straight to the file, and baos is reset so it holds at
                    // most one buffer.
                    fos.write(baos.toByteArray());
                    baos.reset();
                }
                fos.close();
                zipIS.closeEntry();
			}
			zipIS.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes children depth first because File.delete fails on a non-empty directory. The result
	 * reflects only the delete of the top folder.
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
}
