package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Stand-in for ShareSDK's OnekeyShare (not served by any registry): show() hands title, text and
 * link to the system share chooser. The other settings have no use there.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	
	/**
	 * Setters with empty bodies drop their values in this stub, unlike ShareSDK's OnekeyShare,
	 * which passes them on to the share.
	 */
	public void setNotification(int icon, String title) {
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTitleUrl(String titleUrl) {
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setImageUrl(String imageUrl) {
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setComment(String comment) {
	}
	
	public void setSite(String site) {
	}
	
	public void setSiteUrl(String siteUrl) {
	}
	
	public void setSilent(boolean silent) {
	}
	
	public void setViewToShare(View view) {
	}
	
	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
