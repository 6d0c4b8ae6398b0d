/*
 * Shows a story's info screen from the story and chapter index passed as intent extras, and
 * finishes at once if either is missing. updateInfo sets the finished or continuing label and the
 * collected icon. collect checks the login token and the favorite flag before addFavorite calls
 * the service; on success it marks the story, stores it in the local favorite cache, and updates
 * the toast and icon. openReader saves a bookmark, then hands the same story and chapter to
 * ReaderActivity_ and closes this screen.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.FavoriteStoryCache;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.Story;
import com.jalnerix.util.AppUtils;

import java.io.IOException;

public class StoryBaseActivity
  extends Activity
{
  AppPreferences userService;
  StoryApi storyService;
  TextView infoText;
  ImageView collectButton;
  private Story story;
  private int chapterIndex;
  
  void updateInfo()
  {
    this.infoText.setText(this.story.IsFinished ? R.string.info_finished2 : R.string.info_to_be_continue);
    // The icon is only switched to collected here; nothing in this method sets it back.
    if ((this.userService.token().exists()) && (this.story.IsFavorited)) {
      this.collectButton.setImageResource(R.drawable.ic_large_collected);
    }
  }
  
  void showToast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
  
  void openReader()
  {
    try
    {
      StoryStorage chapterStore = new StoryStorage(this, this.story.Index);
      // The bookmark is set at offset 0 of the chosen chapter; a save failure is only logged and
      // the reader still opens.
      chapterStore.saveBookmark(this.chapterIndex, 0);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    Intent intent = ReaderActivity_.intent(this).get();
    intent.putExtra("EXTRA_STORY", this.story);
    intent.putExtra("EXTRA_CHAPTER_INDEX", this.chapterIndex);
    startActivity(intent);
    // Finishing means Back from the reader skips this screen.
    finish();
  }
  
  void share()
  {
    AppUtils.shareStory(this, null, this.story);
  }
  
  void collect()
  {
    if (this.userService.token().exists()) {
      if (!this.story.IsFavorited)
      {
        addFavorite();
      }
      else
      {
        Toast.makeText(this, getString(R.string.info_collected), Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(this, getResources().getText(R.string.info_not_login), Toast.LENGTH_SHORT).show();
    }
  }
  
  void showCollectedIcon()
  {
    this.collectButton.setImageResource(R.drawable.ic_large_collected);
  }
  
  void addFavorite()
  {
    FavoriteStoryCache favorites = new FavoriteStoryCache(this, this.userService.nickname().get());
    try
    {
      if (!this.storyService.favoriteStory(this.userService.token().get(), this.story.Index).Result)
      {
        showToast(getString(R.string.err_failed_to_add_to_favorite));
      }
      else
      {
        // The flag is set before caching, so the cached copy is stored as favorited.
        this.story.IsFavorited = true;
        favorites.addFavorite(this.story);
        showToast(getString(R.string.info_collected));
        showCollectedIcon();
      }
    }
    catch (Exception e)
    {
      // Any exception, such as a network failure, gives the same message as a rejected request.
      showToast(getString(R.string.err_failed_to_add_to_favorite));
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    this.story = intent.getParcelableExtra("EXTRA_STORY");
    // -1 marks a missing extra, so an actual index of -1 is rejected as well.
    this.chapterIndex = intent.getIntExtra("EXTRA_CHAPTER_INDEX", -1);
    if ((this.story == null) || (this.chapterIndex == -1))
    {
      Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
      finish();
      // Returning here keeps setTitle from dereferencing a null story.
      return;
    }
    setTitle(this.story.Title);
    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }
}
