/*
 * Caches app data as JSON files in the app's private files directory, one file per data kind,
 * using a single Jackson ObjectMapper. For each kind, a has method checks that the file exists, a
 * load method parses it and throws IOException on a missing or bad file, and a save method writes
 * it through AppUtils.writeJsonFile. Story and StoryV3 lists share one file, so whichever was
 * saved last is what both loaders parse. Compilations are kept as an array of at most ten, updated
 * by ID.
 */
package com.jalnerix.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.FolloweeStoryItem;
import com.jalnerix.entity.GetCompliationStoryWithPageSum;
import com.jalnerix.entity.SearchCondition;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.entity.Story;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class StoryCache {

    private ObjectMapper mapper;

    private String followeeStoryPath;
    private String storyListPath;
    private String categoryPath;
    private String searchConditionPath;

    private String specialEditionPath;
    private String specialEditionDetailPath;

    private String storyTypeTagPath;

    private String hotStoryPath;
    private String recommendStoryPath;

    private Context context;
    /**
     * All paths are fixed at construction from getFilesDir(), so every instance for the same app
     * points at the same files.
     */
    public StoryCache(Context context){
        this.context = context;
        String baseFilePath = context.getFilesDir().getAbsolutePath();
        mapper = new ObjectMapper();
        storyListPath = String.format("%s/storylist.json", baseFilePath);
        categoryPath = String.format("%s/category.json", baseFilePath);
        searchConditionPath = String.format("%s/searchcondition.json", baseFilePath);
        specialEditionPath = String.format("%s/specialedition.json", baseFilePath);
        specialEditionDetailPath = String.format("%s/specialeditiondetail.json", baseFilePath);
        storyTypeTagPath = String.format("%s/storyTypeTag.json", baseFilePath);
        hotStoryPath = String.format("%s/hotstory.json", baseFilePath);
        recommendStoryPath = String.format("%s/recommendstory.json", baseFilePath);
        followeeStoryPath = String.format("%s/followeestorylist.json", baseFilePath);
    }

    /**
     * Returns null both when no entry has the ID and when the file is missing or unreadable, since
     * the IOException is caught. Entries without a Compliation are skipped.
     */
    public GetCompliationStoryWithPageSum findCompilation(String id){
        try {
            GetCompliationStoryWithPageSum[] compilations = this.loadCompilations();
            for(GetCompliationStoryWithPageSum item : compilations){
                if(item.Compliation != null && item.Compliation.ID.equals(id)){
                    return  item;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Replaces the cached entry with the same ID, or appends it while fewer than 10 are cached
    public void saveCompilation(GetCompliationStoryWithPageSum value){
        try {
            // The first save creates a one-element file. Later saves need value.Compliation to be
            // set, since its ID is compared.
            if (new File(specialEditionDetailPath).exists()) {
                GetCompliationStoryWithPageSum[] items = loadCompilations();
                // If the stored array is empty or parses as null, nothing is written and value is
                // not stored.
                if (items != null && items.length > 0) {
                    boolean updated = false;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].Compliation != null && items[i].Compliation.ID.equals(value.Compliation.ID)) {
                            items[i] = value;
                            updated = true;
                            break;
                        }
                    }
                    // Examples: with 3 stored and no match, 4 are written; with 10 stored and no
                    // match, the same 10 are rewritten and value is not kept; with a match at any
                    // count, the file is rewritten with that entry replaced.
                    if (!updated && items.length < 10) {
                        ArrayList<GetCompliationStoryWithPageSum> data = new ArrayList<GetCompliationStoryWithPageSum>();
                        Collections.addAll(data, items);
                        data.add(value);
                        AppUtils.writeJsonFile(specialEditionDetailPath, mapper, data.toArray());
                    } else {
                        AppUtils.writeJsonFile(specialEditionDetailPath, mapper, items);
                    }
                }
            } else {
                ArrayList<GetCompliationStoryWithPageSum> data = new ArrayList<GetCompliationStoryWithPageSum>();
                data.add(value);
                AppUtils.writeJsonFile(specialEditionDetailPath, mapper, data.toArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other save methods, this one prints and swallows write errors, so the caller
     * cannot tell whether the file changed.
     */
    public void saveSearchCondition(SearchCondition value){
        File file = new File(searchConditionPath);
        try {
            mapper.writeValue(file, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveCategories(Category[] categories) throws IOException {
        AppUtils.writeJsonFile(categoryPath, mapper, categories);
    }

    public void saveFolloweeStories(FolloweeStoryItem[] items) throws IOException {
        AppUtils.writeJsonFile(followeeStoryPath, mapper, items);
    }

    public void saveSpecialEditions(SpecialEdition[] editions) throws IOException {
        AppUtils.writeJsonFile(specialEditionPath, mapper, editions);
    }

    /**
     * Shares storylist.json with saveStoriesV3; each call overwrites whatever list type was there.
     */
    public void saveStories(Story[] stories) throws IOException {
        AppUtils.writeJsonFile(storyListPath, mapper, stories);
    }

    public void saveStoryTypeTags(StoryTypeTag[] items) throws IOException {
        AppUtils.writeJsonFile(storyTypeTagPath,mapper,items);
    }

    public void saveStoriesV3(StoryV3[] stories) throws IOException {
        AppUtils.writeJsonFile(storyListPath, mapper, stories);
    }

    public boolean hasFolloweeStories(){
        return new File(followeeStoryPath).exists();
    }
    /**
     * Throws if the file is absent, so callers check hasFolloweeStories first; the same pairing
     * holds for the other load methods.
     */
    public FolloweeStoryItem[] loadFolloweeStories() throws IOException {
        File file = new File(followeeStoryPath);
        return mapper.readValue(file,FolloweeStoryItem[].class);
    }

    public boolean hasStoryTypeTags(){
        return new File(storyTypeTagPath).exists();
    }
    public StoryTypeTag[] loadStoryTypeTags() throws IOException {
        File file = new File(storyTypeTagPath);
        return mapper.readValue(file,StoryTypeTag[].class);
    }

    public boolean hasStories(){
        return new File(storyListPath).exists();
    }
    public Story[] loadStories() throws IOException {
        File file = new File(storyListPath);
        return mapper.readValue(file,Story[].class);
    }

    /**
     * Parses the same file as loadStories, so it expects a list saved by saveStoriesV3 or one
     * whose JSON matches StoryV3.
     */
    public StoryV3[] loadStoriesV3() throws IOException {
        File file = new File(storyListPath);
        return mapper.readValue(file,StoryV3[].class);
    }

    public SearchCondition loadSearchCondition() throws IOException {
        File file = new File(searchConditionPath);
        return mapper.readValue(file,SearchCondition.class);
    }

    public boolean hasSearchCondition(){
        return new File(searchConditionPath).exists();
    }

    public boolean hasCategories(){
        return new File(categoryPath).exists();
    }
    public Category[] loadCategories() throws IOException {
        File file = new File(categoryPath);
        return mapper.readValue(file,Category[].class);
    }

    public boolean hasSpecialEditions(){
        return new File(specialEditionPath).exists();
    }
    public SpecialEdition[] loadSpecialEditions() throws IOException {
        File file = new File(specialEditionPath);
        return mapper.readValue(file,SpecialEdition[].class);
    }

    public boolean hasCompilations(){
        return new File(specialEditionDetailPath).exists();
    }
    /**
     * findCompilation and saveCompilation both go through here, so a corrupt file makes lookups
     * return null and makes saves stop with a printed stack trace.
     */
    public GetCompliationStoryWithPageSum[] loadCompilations() throws IOException {
        File file = new File(specialEditionDetailPath);
        return mapper.readValue(file,GetCompliationStoryWithPageSum[].class);
    }
}
