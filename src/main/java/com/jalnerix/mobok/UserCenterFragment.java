package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.jalnerix.adapter.UserPagerAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApi;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.StringResult;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * User centre with bookshelf, starred and history pages. The host activity must implement
 * MainController.
 */
public class UserCenterFragment extends DeferredRunFragment {
	TextView nameView;

	ImageView avatarView;

	ViewPager viewPager;

	ViewGroup tabContainer;

	StoryApi userApi;
	
	PackageApi uploadApi;
	
	private String tempAvatarName = "temp_avatar.jpg";

	AppPreferences sessionManager;
	
	private MainController controller;
	
	String errorMessage;
	
	private int currentTab = 0;
	
	void setupViews() {
		userApi.setClient(new TimeoutClient(10000));
		
		nameView.setText(sessionManager.nickname().c());
		
		// The avatar loads only when a URL is stored. Relative paths get the app host prefixed.
		if (sessionManager.avatarUrl().a())
			com.d.a.t
					.a(c())
					.a(AppUtils.isFullUrl(sessionManager.avatarUrl().c()) ? sessionManager.avatarUrl().c()
							: "http://app.example/" + sessionManager.avatarUrl().c())
					.b(R.drawable.default_user_avatar).a(avatarView);
		
		UserPagerAdapter adapter = new UserPagerAdapter(e(), c());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.f() {

			@Override
			public void a(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void a_(int position) {
				highlightTab(position);
			}

			@Override
			public void b(int arg0) {
				
			}
		});
		
		// Highlighting starts on tab 0. A non-zero currentTab then moves the highlight through the
		// page listener.
		highlightTab(0);
		viewPager.setCurrentItem(currentTab);
		
		controller.setToolbarColor(R.color.red_main);
		controller.setSortVisible(false);
	}

	void tabAvatar() {
		// request code 3: image picked, continues in cropImage
		a(AppUtils.pickImageIntent((Context) c()), 3);
	}

	/**
	 * Pager indices must follow UserPagerAdapter order: 0 bookshelf, 1 starred, 2 history.
	 */
	void tabBookshelf() {
		viewPager.setCurrentItem(0);
	}

	void tabStarred() {
		viewPager.setCurrentItem(1);
	}

	void tabHistory() {
		viewPager.setCurrentItem(2);
	}
	
	void tabProfile() {
		MeActivity_.intent(c()).a();
	}

	void cropImage(int resultCode, Intent imageReturnedIntent)
	{
		if (resultCode != Activity.RESULT_OK)
			return;
		
		Uri sourceUri = imageReturnedIntent.getData();
        // The crop output goes to a fixed file in private storage. onAvatarCropped reads it back
        // by the same name.
        Uri targetUri = Uri.fromFile(new File(c().getFilesDir(), tempAvatarName));
        com.android.camera.b cropIntentBuilder = new com.android.camera.b(100, 100, targetUri);
        cropIntentBuilder.a(100);
        cropIntentBuilder.a(sourceUri);
        Intent cropIntent = cropIntentBuilder.a(c());
        
        // request code 4: cropped image written, continues in onAvatarCropped
        a(cropIntent, 4);
	}
	
	@Override
	public void a(Activity activity) {
		super.a(activity);

		try {
			controller = (MainController) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	void showToast(String text)
	{
		if(c() != null)
			Toast.makeText(c(), text, Toast.LENGTH_SHORT).show();
	}
	
	void highlightTab(int index)
	{
		for(int i = 0; i < tabContainer.getChildCount(); i++)
		{
			tabContainer.getChildAt(i).setSelected(false);
			((TextView) ((ViewGroup) tabContainer.getChildAt(i)).getChildAt(0)).setTextColor(d().getColor(android.R.color.white));
		}
		tabContainer.getChildAt(index).setSelected(true);
		((TextView) ((ViewGroup) tabContainer.getChildAt(index)).getChildAt(0)).setTextColor(d().getColor(R.color.red_main));
	}
	
	void uploadAvatar(String fileName)
	{
		org.c.d.g<String, Object> parameter = new org.c.d.f<String, Object>();
		parameter.a("token", sessionManager.token().c());
		org.c.b.a.c file=new org.c.b.a.c(fileName);
		parameter.a("uploadfile", file);
		
		try {
			StringResult result = uploadApi.uploadAvatar(parameter);
			if (result.Result) {
				// The returned URL is stored only when none was saved yet. An existing value is
				// kept.
				if (sessionManager.avatarUrl().c().isEmpty())
					sessionManager.avatarUrl().b(result.Data);
				
				showToast(d().getString(R.string.info_upload_avatar_success));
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
		
		File file = new File(c().getFilesDir(), tempAvatarName);
		// The local file is shown as a preview before the upload finishes.
		avatarView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath()));
		uploadAvatar(file.getAbsolutePath());
	}
	
	@Override
	public void k() {
		super.k();
		MobclickAgent.onPageStart("个人中心");
	}

	@Override
	public void l() {
		super.l();
		MobclickAgent.onPageEnd("个人中心");
	}
	

	@Override
	public void q() {
		super.q();
		controller = null;
	}
}
