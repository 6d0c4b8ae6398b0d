/*
 * Shows the success tip and either closes, or opens the editor and closes so that Back from the
 * editor skips this screen.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.widget.TextView;

/**
 * Confirms an accepted author application and offers to start writing.
 */
public class RegisterAuthorResultActivity extends Activity {
    TextView writeStoryText;
    TextView requestAuthorTipText;

    void afterViews() {
        requestAuthorTipText.setText(R.string.request_author_success);
    }

    void onGoBackClick() {
        finish();
    }

    void onWriteStoryClick() {
        EditorActivity_.intent(this).start();
        finish();
    }
}
