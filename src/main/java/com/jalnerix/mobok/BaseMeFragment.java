/*
 * Drives the user centre. setupViews shows the stored nickname and avatar, wires a three-page
 * pager to the tab strip, and tells the host to recolour its toolbar and hide sorting. Changing
 * the avatar takes three steps chained by request codes: pickAvatar (3), then cropImage writing a
 * 100 by 100 crop to a private file (4), then onAvatarCropped showing and uploading it. The host
 * controller is held only between onAttach and onDetach.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.UserPagerAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApi;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.StringResult;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;

/**
 * User centre with favourites, view history and my stories pages. The host activity must implement
 * MainController.
 */
public class BaseMeFragment extends DeferredRunFragment {
	TextView nameView;

	ImageView avatarView;

	ViewPager viewPager;

	ViewGroup tabContainer;

	StoryApi userApi;
	
	PackageApi uploadApi;
	
	/**
	 * Fixed name for the crop output, shared by cropImage and onAvatarCropped; the file is deleted
	 * after each upload.
	 */
	private String tempAvatarName = "temp_avatar.jpg";

	AppPreferences sessionManager;
	
	private MainController controller;
	
	/**
	 * Shown for both a refused upload and an exception; it is not assigned here.
	 */
	String errorMessage;
	
	/**
	 * The tab to show, kept across setupViews and setCurrentTab.
	 */
	private int currentTab = 0;
	
	void setupViews() {
		userApi.setClient(new TimeoutClient(10000));
		
		nameView.setText(sessionManager.nickname().get());
		
		// The avatar loads only when a URL is stored. Relative paths get the app host prefixed.
		if (sessionManager.avatarUrl().exists())
			Picasso
					.with(getActivity())
					.load(AppUtils.isFullUrl(sessionManager.avatarUrl().get()) ? sessionManager.avatarUrl().get()
							: ServerAddress.of("http://app.example/") + sessionManager.avatarUrl().get())
					.error(R.drawable.default_user_avatar).into(avatarView);
		
		UserPagerAdapter adapter = new UserPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				highlightTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Highlighting starts on tab 0. A non-zero currentTab then moves the highlight through the
		// page listener.
		highlightTab(0);
		viewPager.setCurrentItem(currentTab);
		
		// Needs onAttach to have run, since controller is used here.
		controller.setToolbarColor(R.color.red_main);
		controller.setSortVisible(false);
	}

	void pickAvatar() {
		// request code 3: image picked, continues in cropImage
		startActivityForResult(AppUtils.createImageChooserIntent(getActivity()), 3);
	}

	/**
	 * Pager indices must follow UserPagerAdapter order: 0 favourites, 1 view history, 2 my stories.
	 */
	void showFirstTab() {
		viewPager.setCurrentItem(0);
	}

	void showSecondTab() {
		viewPager.setCurrentItem(1);
	}

	void showThirdTab() {
		viewPager.setCurrentItem(2);
	}
	
	void openProfile() {
		MeActivity_.intent(getActivity()).start();
	}

	void cropImage(int resultCode, Intent imageReturnedIntent)
	{
		// A cancelled pick ends the flow without opening the cropper.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		Uri sourceUri = imageReturnedIntent.getData();
        // The crop output goes to a fixed file in private storage. onAvatarCropped reads it back
        // by the same name.
        Uri targetUri = Uri.fromFile(new File(getActivity().getFilesDir(), tempAvatarName));
        // The crop is 100 by 100 at output quality 100, written to targetUri.
        com.android.camera.CropImageIntentBuilder cropIntentBuilder = new com.android.camera.CropImageIntentBuilder(100, 100, targetUri);
        cropIntentBuilder.setOutputQuality(100);
        cropIntentBuilder.setSourceImage(sourceUri);
        Intent cropIntent = cropIntentBuilder.getIntent(getActivity());
        
        // request code 4: cropped image written, continues in onAvatarCropped
        startActivityForResult(cropIntent, 4);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that is not a MainController fails here, at attach time, rather than later in
			// setupViews.
			controller = (MainController) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	void showToast(String text)
	{
		if(getActivity() != null)
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	void highlightTab(int index)
	{
		// Every tab is reset to unselected with white text, then the chosen one becomes selected
		// with black text. Each tab's first child must be its TextView.
		for(int i = 0; i < tabContainer.getChildCount(); i++)
		{
			tabContainer.getChildAt(i).setSelected(false);
			((TextView) ((ViewGroup) tabContainer.getChildAt(i)).getChildAt(0)).setTextColor(getResources().getColor(android.R.color.white));
		}
		tabContainer.getChildAt(index).setSelected(true);
		((TextView) ((ViewGroup) tabContainer.getChildAt(index)).getChildAt(0)).setTextColor(getResources().getColor(android.R.color.black));
	}
	
	void uploadAvatar(String fileName)
	{
		MultiValueMap<String, Object> parameter = new LinkedMultiValueMap<String, Object>();
		// The form carries the stored token and the file as two named parts.
		parameter.add("token", sessionManager.token().get());
		FileSystemResource file=new FileSystemResource(fileName);
		parameter.add("uploadfile", file);
		
		try {
			StringResult result = uploadApi.uploadAvatar(parameter);
			if (result.Result) {
				// The returned URL replaces the stored one, so the next setupViews loads it.
				sessionManager.avatarUrl().put(result.Data);
				
				showToast(getResources().getString(R.string.info_upload_avatar_success));
			} else
				showToast(errorMessage);
		} catch (Exception ex) {
			showToast(errorMessage);
			ex.printStackTrace();
		}
		// The temp file is deleted whether or not the upload succeeded.
		File avatarFile = new File(fileName);
		avatarFile.delete();
	}
	
	public void setCurrentTab(int tabNumber)
	{
    	currentTab = tabNumber;
    	// The switch is posted to this thread's looper and runs after the current message.
    	// setupViews also applies currentTab.
    	Handler handler = new Handler();
    	handler.post(new Runnable() {
            public void run() {
            	viewPager.setCurrentItem(currentTab);
            }});
	}

	void onAvatarCropped(int resultCode)
	{
		if (resultCode != Activity.RESULT_OK)
			return;
		
		// The same private file that cropImage chose as the crop output.
		File file = new File(getActivity().getFilesDir(), tempAvatarName);
		// The local file is shown as a preview before the upload finishes.
		avatarView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		uploadAvatar(file.getAbsolutePath());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts on resume and ends on pause, under the same page name.
		MobclickAgent.onPageStart("个人中心");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心");
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach, so the fragment keeps no reference to an activity that is gone.
		controller = null;
	}
}
