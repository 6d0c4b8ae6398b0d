/*
 * Keeps one user's favorite stories in memory and mirrors them to a JSON array file in the app's
 * files directory, with the user id in the file name. The constructor loads that file if it
 * exists. Add, remove, reset and replace change the list and then rewrite the whole file through
 * saveToFile, while reload reads the file back into the list. Favorites are matched by their Index
 * field. Load and save errors are printed and swallowed, so a failed load leaves the list empty
 * and a failed save leaves the list and the file out of step.
 */
package com.jalnerix.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.entity.FavoriteStory;
import com.jalnerix.entity.Story;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 我的收藏数据缓存*/
public class FavoriteStoryCache {

	private Context context;

	private ObjectMapper mapper;

	private String userId;

	private String filePath;

	/**
	 * The file is always rewritten from this list, so it holds whatever the last successful save
	 * wrote.
	 */
	private List<FavoriteStory> favorites;

	public FavoriteStoryCache(Context context, String userId) {
		super();
		this.context = context;
		this.userId = userId;
		filePath = String.format("%s/%s_favoritelist.json", context
				.getFilesDir().getAbsolutePath(), userId);
		mapper = new ObjectMapper();
		this.favorites = new ArrayList<FavoriteStory>();
		if (fileExists()) {
			try {
				// An unreadable or malformed file is caught below, so construction still succeeds
				// with an empty list.
				FavoriteStory[] tempArray = mapper.readValue(
						new File(filePath), FavoriteStory[].class);
				this.favorites.addAll(Arrays.asList(tempArray));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveToFile() {
		byte[] json;

		try {
			// Serializing before opening the stream means a serialization failure returns without
			// truncating the existing file.
			json = mapper.writeValueAsBytes(this.favorites);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(json);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/***
	 *  移出收藏
	 */
	public void removeFavorite(int storyIndex) {
		// Only the first favorite with a matching Index is removed, and the file is saved even
		// when nothing matched.
		int targetIndex = -1;
		for (int i = 0; i < favorites.size(); i++) {
			FavoriteStory favorite = favorites.get(i);
			if (favorite.Index == storyIndex) {
				targetIndex = i;
				break;
			}
		}
		if (targetIndex != -1) {
			favorites.remove(targetIndex);
		}
		saveToFile();
	}

	/**
	 *  添加收藏
	 */
	public void addFavorite(Story story) {
		boolean containsFavorite = false;
		for (FavoriteStory favorite : favorites) {
			if (favorite.Index == story.Index) {
				containsFavorite = true;
				break;
			}
		}
		// A story whose Index is already present is skipped without a save.
		if (!containsFavorite) {
			favorites.add(new FavoriteStory(story));
			saveToFile();
		}
	}

	/**
	 * 替换所有缓存收藏
	 * @param arrays
	 */
	public void replaceAll(FavoriteStory[] arrays) {
		favorites.clear();
		favorites.addAll(Arrays.asList(arrays));
		saveToFile();
	}

	/** 缓存收藏文件是否存在  */
	public boolean fileExists() {
		File file = new File(filePath);
		return file.exists();
	}

	/** 
	 * 重置, 未读清零  
	 * @param storyIndex
	 */
	public void resetUpdates(int storyIndex) {
		// Clears the unread state of the first match only; the save runs even when no favorite
		// matched.
		for (FavoriteStory story : favorites) {
			if (story.Index == storyIndex) {
				story.UpdatedChaptersNum = 0;
				story.UpdatedConsumeTime = "";
				break;
			}
		}
		saveToFile();
	}

	/**
	 * 文件加载
	 */
	public FavoriteStory[] reload() throws IOException {
		// Unlike the constructor, read errors propagate here, and the list is cleared only after a
		// successful parse, so a failure keeps the old list.
		FavoriteStory[] stories = mapper.readValue(new File(filePath),
				FavoriteStory[].class);
		// recover from json file
		favorites.clear();
		favorites.addAll(Arrays.asList(stories));
		return stories;
	}

}
