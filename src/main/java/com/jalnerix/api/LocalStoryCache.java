/*
 * Manages a per-user disk cache of stories edited locally, rooted at editor_cache under the files
 * directory. A story folder holds one subfolder per story (its 1.json plus media files), and a
 * publish folder is used for packaging. One shared instance exists: init always replaces it, while
 * getInstance creates it only when none exists. Stories are saved as LocalEditStory JSON.
 * Publishing copies a story folder, rewrites its 1.json as a flat Paragraph list with bare file
 * names, and zips it. Importing unzips such a package and turns its paragraphs back into
 * VisibleParagraphs with full local paths, using the static convertParagraph mapping.
 */
package com.jalnerix.api;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.jalnerix.entity.LinkData;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.ParagraphAttribute;
import com.jalnerix.entity.StoryRole;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地编辑剧本的文件缓存
 */
public class LocalStoryCache {

	/**
	 * Static, but reassigned by every construction, so all code uses the mapper of the latest
	 * instance.
	 */
	private static ObjectMapper mapper;

	private static volatile LocalStoryCache instance;

	/**
	 * Always replaces the shared instance, so a new userId takes effect.
	 */
	public static void init(Context context, String userId) {
		synchronized (LocalStoryCache.class) {
			instance = null;
			instance = new LocalStoryCache(context, userId);
		}
	}

	/**
	 * The volatile field lets this double-checked lock return a fully built instance. The
	 * arguments are used only on first creation, so a later call with another userId still gets
	 * the earlier user's cache.
	 */
	public static LocalStoryCache getInstance(Context context, String userId) {
		if (instance == null) {
			synchronized (LocalStoryCache.class) {
				if (instance == null)
					instance = new LocalStoryCache(context, userId);
			}
		}
		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so these patterns are set when it
	 * formats them. With files dir /f and user u1: cacheDir is /f/editor_cache/u1, storyDir is
	 * /f/editor_cache/u1/story/ and publishDir is /f/editor_cache/u1/publish/.
	 */
	private String editorCachePattern = "%s/editor_cache/%s";

	private String cacheDir = "";

	private String storyDirPattern = "%s/story/";

	private String storyDir = "";

	private String publishDirPattern = "%s/publish/";

	private String publishDir = "";

	private LocalStoryCache(Context context, String userId) {
		mapper = new ObjectMapper();
		cacheDir = String.format(editorCachePattern, context.getFilesDir()
				.getAbsolutePath(), userId);
		storyDir = String.format(storyDirPattern, cacheDir);
		publishDir = String.format(publishDirPattern, cacheDir);
		AppUtils.ensureDirectory(cacheDir);
		AppUtils.ensureDirectory(storyDir);
		AppUtils.ensureDirectory(publishDir);
	}

	/**
	 * storyDir already ends with a slash, so story s1 maps to folder .../story/s1 and JSON file
	 * .../story/s1/1.json.
	 */
	private String storyPathPattern = "%s%s";

	private String storyJsonPathPattern = "%s%s/1.json";

	/**
	 * A story counts as present only when its 1.json exists; an empty folder is not enough.
	 */
	public boolean hasStory(String storyId) {
		String jsonPath = String.format(storyJsonPathPattern, storyDir,
				storyId);
		File f = new File(jsonPath);
		return f.exists();
	}

	/**
	 * 目标文件
	 * 
	 * @param srcPath
	 *            src
	 * @param fileName
	 *            文件名
	 * @param storyId
	 *            剧本id
	 * @return des file
	 */
	public String copyStoryFile(String srcPath, String fileName,
			String storyId) {
		// The destination path is built and returned without regard to how the copy went.
		String dir = String.format(storyPathPattern, storyDir, storyId);
		String des = dir + "/" + fileName;
		AppUtils.ensureDirectory(dir);
		AppUtils.copyFile(srcPath, des);
		return des;
	}

	/**
	 * This is never reset between importPublishedStory calls, so a package with no type 5
	 * paragraph inherits the previous import's major role.
	 */
	String majorRole = "";

	/**
	 * Type 5 yields no paragraph but sets majorRole, which stays set across later calls until
	 * another type 5 paragraph arrives.
	 */
	private VisibleParagraph convertParagraph(Paragraph p, String urlPrefix) {
		if (p.Type == 5)
			majorRole = p.Content;
		return convertParagraph(p, urlPrefix, majorRole);
	}

	/**
	 * Types 5, 6, 7, 9, 10 and 14 to 19 pass the outer check; type 5 (the major role) yields null.
	 * Shared with the reader, which keeps its own major role.
	 */
	public static VisibleParagraph convertParagraph(Paragraph p, String urlPrefix, String majorRole) {
		VisibleParagraph vp = null;
		if (p.Type == 6 || p.Type == 9 || p.Type == 7 || p.Type == 10
				|| p.Type == 5 || (p.Type >= 14 && p.Type <= 19)) {

			Gson gson = new Gson();

			// Types 9 and 15 prefix both avatar and content; types 10, 14, 18 and 19 prefix
			// content only; type 6 prefixes the avatar; type 7 is kept as is; types 16 and 17
			// parse the content as LinkData JSON. An avatar is prefixed only when it is non-empty,
			// so prefix /s/7/ with a.png gives /s/7/a.png. IsMajorRole is an exact string match,
			// and p.Role must be non-null for the role-bearing types.
			switch (p.Type) {
			case 5: // 主角
				break;
			case 6:// 角色消息
				vp = new VisibleParagraph(p);
				vp.RoleAvatarUrl = p.RoleAvatarUrl.length() == 0 ? ""
						: String.format("%s%s", urlPrefix, p.RoleAvatarUrl);
				vp.IsMajorRole = p.Role.equals(majorRole);
				vp.IsShowRoleName = true;
				break;
			case 7:
				vp = new VisibleParagraph(p);
				break;
			case 9:
				vp = new VisibleParagraph(p);
				vp.RoleAvatarUrl = p.RoleAvatarUrl.length() == 0 ? ""
						: String.format("%s%s", urlPrefix, p.RoleAvatarUrl);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				vp.IsMajorRole = p.Role.equals(majorRole);
				vp.IsShowRoleName = true;
				break;
			case 10:
				vp = new VisibleParagraph(p);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				break;
			case 14:
				vp = new VisibleParagraph(p);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				break;
			case 15:
				vp = new VisibleParagraph(p);
				vp.RoleAvatarUrl = p.RoleAvatarUrl.length() == 0 ? ""
						: String.format("%s%s", urlPrefix, p.RoleAvatarUrl);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				vp.IsMajorRole = p.Role.equals(majorRole);
				vp.IsShowRoleName = true;
				break;
			case 16:// 外链
				vp = new VisibleParagraph(p);
				vp.IsMajorRole = p.Role.equals(majorRole);
				vp.linkData = gson.fromJson(vp.Content, LinkData.class);
				break;
			case 17:// 外链
				vp = new VisibleParagraph(p);
				vp.IsMajorRole = p.Role.equals(majorRole);
				vp.linkData = gson.fromJson(vp.Content, LinkData.class);
				break;
			case 18:
				vp = new VisibleParagraph(p);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				break;
			case 19:
				vp = new VisibleParagraph(p);
				vp.Content = String.format("%s%s", urlPrefix, p.Content);
				break;
			default:
				break;
			}
			// Attributes are parsed only when a paragraph was produced, so those on type 5
			// paragraphs are dropped.
			if (p.Attributes != null) {
				if (vp != null)
					vp.ParagraphAttributes = gson.fromJson(p.Attributes,
							ParagraphAttribute.class);
			}
		}
		return vp;
	}

	/**
	 * Keeps the text after the last slash: a/b/c.png gives c.png and c.png stays as it is. Because
	 * split drops trailing empty parts, a/b/ gives b and a lone / gives an empty string; null also
	 * gives an empty string.
	 */
	private String fileNameOf(String path) {
		if (path != null) {
			String[] segments = path.split("/");
			if (segments.length != 0) {
				path = segments[segments.length - 1];
			} else {
				path = "";
			}
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * Reverses the import mapping. One type 5 paragraph, each with Index 1, is emitted first for
	 * every major role. Each visible paragraph is then copied, with the avatar, and the content of
	 * types 9, 10, 14 and 15, cut down to bare file names so the packaged JSON points at files
	 * beside it. Returns an empty list when StoryContent is null.
	 */
	private List<Paragraph> toParagraphs(LocalEditStory story) {
		List<Paragraph> paragraphs = new ArrayList<>();
		if (story.StoryContent != null) {
			if (story.Roles != null) {
				for (StoryRole storyRole : story.Roles) {
					if(storyRole.IsMajor){
						Paragraph majorRoleParagraph = new Paragraph();
						majorRoleParagraph.Type = 5;
						majorRoleParagraph.Index = 1;
						majorRoleParagraph.Content = storyRole.RoleName;
						paragraphs.add(majorRoleParagraph);
					}
				}
			}
			for (VisibleParagraph vp : story.StoryContent) {
				Paragraph p = new Paragraph();
				p.Attributes = vp.Attributes;
				p.Role = vp.Role;
				p.RoleAvatarUrl = fileNameOf(vp.RoleAvatarUrl);
				if (vp.Type == 10 || vp.Type == 9 || vp.Type == 14
						|| vp.Type == 15)
					p.Content = fileNameOf(vp.Content);
				else
					p.Content = vp.Content;
				p.Type = vp.Type;
				p.HoldTime = vp.HoldTime;
				p.Id = vp.Id;
				p.Index = vp.Index;
				paragraphs.add(p);
			}
		}
		return paragraphs;
	}

	/**
	 * Logs each file, and each directory that is empty or cannot be listed, under path at warning
	 * level to record the package contents.
	 */
	private void logFilesRecursively(String path) {
		File file = new File(path);
		if (file.isFile()) {
			Log.w("LocalStoryCache", "package files : " + file.getAbsolutePath());
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				Log.w("LocalStoryCache",
						"package directory: " + file.getAbsolutePath());
			} else {
				for (File f : files) {
					logFilesRecursively(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Uses an exact name match; every role in the list must have a non-null RoleName.
	 */
	private boolean containsRole(List<StoryRole> roles, String current) {
		if (roles != null) {
			for (StoryRole role : roles) {
				if (role.RoleName.equals(current)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds one role per distinct non-empty name, and the first occurrence sets the avatar file
	 * name and major flag. Speakers A, B, A give roles A and B.
	 */
	private List<StoryRole> buildRoles(List<VisibleParagraph> paragraphs) {
		List<StoryRole> roles = new ArrayList<>();
		if (paragraphs != null) {
			for (VisibleParagraph visibleParagraph : paragraphs) {
				if (visibleParagraph.Role != null
						&& visibleParagraph.Role.length() > 0
						&& !containsRole(roles, visibleParagraph.Role)) {
					roles.add(new StoryRole(visibleParagraph.Role,
							fileNameOf(visibleParagraph.RoleAvatarUrl),
							visibleParagraph.IsMajorRole, false, false));
				}
			}
		}
		return roles;
	}

	/**
	 * Tags x and y give "x y " with a trailing space; null gives an empty string.
	 */
	private String joinTags(String[] tags) {
		String r = "";
		if (tags != null) {
			for (String t : tags) {
				r += t + " ";
			}
		}
		return r;
	}

	/**
	 * Writes the Paragraph-list form from toParagraphs, not the LocalEditStory form that saveStory
	 * writes. Returns false when StoryContent is null or on any error.
	 */
	private boolean writeStoryJson(String jsonPath, LocalEditStory story) {
		List<VisibleParagraph> paragraphs = story.StoryContent;
		try {
			if (paragraphs != null) {
				byte[] json = mapper.writeValueAsBytes(toParagraphs(story));
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(jsonPath);
					fos.write(json);
				} finally {
					if (fos != null)
						fos.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean importPublishedStory(String zipPath, StoryV3 storyInfo,
			String downloadStoryId) throws IOException {
		if (zipPath != null && new File(zipPath).exists()) {

			// targetDir ends with a slash, so it also serves directly as the path prefix in
			// convertParagraph, such as .../story/d1/ followed by a.png.
			String targetDir = String.format(storyPathPattern, storyDir,
					downloadStoryId) + "/";

			AppUtils.ensureDirectory(targetDir);

			if (AppUtils.unzip(zipPath, targetDir)) {
				String jsonPath = targetDir + "/1.json";

				// Read errors here propagate to the caller. This same 1.json is later overwritten
				// by saveStory with the LocalEditStory form, so after an import the folder no
				// longer holds the Paragraph list.
				Paragraph[] paragraphs = mapper.readValue(
						new File(jsonPath), Paragraph[].class);
				List<VisibleParagraph> vpList = new ArrayList<>();
				if (paragraphs != null) {
					for (Paragraph paragraph : paragraphs) {
						VisibleParagraph vp = convertParagraph(paragraph,
								targetDir);
						if (vp != null) {
							vpList.add(vp);
						}
					}
				}

				LocalEditStory story = new LocalEditStory();
				story.LocalStoryId = downloadStoryId;

				story.StoryCoverHor = storyInfo.SmallCoverURL;
				story.StoryCoverVer = storyInfo.CoverURL;

				story.StoryState = storyInfo.Status;
				story.StoryContent = vpList;
				story.StoryName = storyInfo.Title;
				story.StoryDescription = storyInfo.Summary;
				story.MappingStoryId = storyInfo.Index;
				story.LastVersionNum = storyInfo.InfoVersion;
				story.StoryTagId = joinTags(storyInfo.Tags);

				// Roles are rebuilt from the converted paragraphs, so only roles that appear in
				// some paragraph are kept.
				story.Roles = buildRoles(vpList);
				return saveStory(story);
			}
		}
		return false;
	}

	public boolean deleteStory(String localStoryId) {
		String targetDir = String.format(storyPathPattern, storyDir,
				localStoryId);
		File file = new File(targetDir);
		// Removes the whole story folder, media files included.
		return AppUtils.deleteFolder(file);
	}

	public List<LocalEditStory> loadAllStories() {
		List<LocalEditStory> retValue = new ArrayList<>();
		File parent = new File(storyDir);
		if (parent.exists()) {
			// Only folders whose loaded story has a non-empty LocalStoryId are returned.
			for (File f : parent.listFiles()) {
				if (f.isDirectory()) {
					LocalEditStory localEditStory = loadStory(f.getName());
					if (localEditStory.LocalStoryId != null
							&& localEditStory.LocalStoryId.length() > 0) {
						retValue.add(localEditStory);
					}

				}
			}
		}
		return retValue;
	}

	/**
	 * Parses every story's JSON just to count, so the cost grows with the number and size of
	 * stories.
	 */
	public int countPublished() {
		int retValue = 0;
		File parent = new File(storyDir);
		if (parent.exists()) {
			for (File f : parent.listFiles()) {
				if (f.isDirectory()) {
					LocalEditStory localEditStory = loadStory(f.getName());
					if (localEditStory.LocalStoryId != null
							&& localEditStory.LocalStoryId.length() > 0) {
						if (localEditStory.StoryState == 500)
							retValue++;
					}

				}
			}
		}
		return retValue;
	}

	/**
	 * Never returns null: a missing or unreadable file yields a new LocalEditStory.
	 */
	public LocalEditStory loadStory(String localStoryId) {
		LocalEditStory localEditStory = new LocalEditStory();
		String jsonPath = String
				.format(storyJsonPathPattern, storyDir, localStoryId);
		File jsonFile = new File(jsonPath);
		if (jsonFile.exists()) {
			TypeReference typeRef = new TypeReference<LocalEditStory>() {};
			try {
				localEditStory = (LocalEditStory) mapper.readValue(jsonFile, typeRef);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return localEditStory;
	}

	/**
	 * CreateTime is stamped only on the first save, then 1.json is overwritten whole. Errors are
	 * printed, not thrown, and give false.
	 */
	public boolean saveStory(LocalEditStory story) {
		try {
			// A null CreateTime makes longValue throw, and the catch below turns that into false.
			if (story.CreateTime.longValue() == 0)
				story.CreateTime = System.currentTimeMillis();
			byte[] json = mapper.writeValueAsBytes(story);
			FileOutputStream fos = null;
			try {
				// Creates the folder so that the first save of a new id can open its file.
				AppUtils.ensureDirectory(String.format(storyPathPattern, storyDir,
						story.LocalStoryId));
				String jsonPath = String.format(storyJsonPathPattern, storyDir,
						story.LocalStoryId);
				fos = new FileOutputStream(jsonPath);
				fos.write(json);
			} finally {
				if (fos != null)
					fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean publishStory(LocalEditStory story) {
		if (story == null)
			return false;
		if (story.StoryContent == null)
			return false;
		String localStoryDir = "";
		String targetDir = "";
		if (story.LocalStoryId != null && story.LocalStoryId.length() > 0) {
			targetDir = publishDir + story.LocalStoryId;
			localStoryDir = String.format(storyPathPattern, storyDir,
					story.LocalStoryId);
		}
		if (targetDir.length() == 0 || localStoryDir.length() == 0)
			return false;
		String jsonPath = targetDir + "/1.json";
		String zipPath = targetDir + "/" + story.LocalStoryId + ".zip";
		// Emptying the publish folder first keeps stale media and an earlier zip out of the new
		// package.
		AppUtils.cleanDir(new File(targetDir));
		if (AppUtils.copyDir(localStoryDir, targetDir)) {
			// Overwrites the copied LocalEditStory 1.json with the Paragraph-list form before
			// zipping. For id s1 the zip is written to .../publish/s1/s1.zip.
			if (writeStoryJson(jsonPath, story)) {
				if (AppUtils.zipDir(targetDir, zipPath)) {
					logFilesRecursively(targetDir);
					return true;
				}

			}
			// Logs the folder contents when a step after the copy failed.
			logFilesRecursively(targetDir);
		}
		return false;
	}

	/**
	 * Gives the path publishStory writes its zip to without building the zip, and creates the
	 * folder as a side effect; returns null when the story or its content is null.
	 */
	public String getZipPath(LocalEditStory story) {
		String zipPath = null;
		if (story != null && story.StoryContent != null) {
			String targetFolder = publishDir + story.LocalStoryId;
			AppUtils.ensureDirectory(targetFolder);
			zipPath = targetFolder + "/" + story.LocalStoryId + ".zip";
		}
		return zipPath;
	}

	public String getStoryDir(String storyId) {
		String dir = String.format(storyPathPattern, storyDir, storyId);
		// Creates the folder if needed, so callers can write into it directly.
		AppUtils.ensureDirectory(dir);
		return dir;
	}

	/**
	 * Gives the path of the Paragraph-list JSON in the publish folder, with the same null rules
	 * and folder creation as getZipPath.
	 */
	public String getJsonPath(LocalEditStory story) {
		String jsonPath = null;
		if (story != null && story.StoryContent != null) {
			String targetFolder = publishDir + story.LocalStoryId;
			AppUtils.ensureDirectory(targetFolder);
			jsonPath = targetFolder + "/1.json";
		}
		return jsonPath;
	}
}
