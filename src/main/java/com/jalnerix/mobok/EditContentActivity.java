/*
 * Edits one line's text and hands it back to the caller: the incoming EDIT_CONTENT fills the field
 * (empty when absent) with the cursor at its end and the soft keyboard requested, confirm returns
 * the trimmed text with the unchanged EDIT_INDEX as RESULT_OK, and goBack returns RESULT_CANCELED.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Full-screen editing of one text line of a draft; answers the editor (request 11) with the new
 * text and the line's Index.
 */
public class EditContentActivity extends Activity {

    EditText contentEdit;

    private String content;

    void initViews() {
        loadContent();
    }

    // runs a little later, once the window can take the keyboard
    void loadContent() {
        content = getIntent().getStringExtra("EDIT_CONTENT");
        if (content == null) {
            content = "";
        }
        updateContent();
    }

    void updateContent() {
        contentEdit.setText(content);
        // Selecting at content.length() puts the cursor after the last character, e.g. "Hi" puts
        // it at 2; loadContent has already turned null into an empty string, so length() cannot
        // fail.
        contentEdit.setSelection(content.length());
        contentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    void confirm() {
        String text = contentEdit.getText().toString().trim();
        // Text that is blank after trimming, e.g. "   ", is refused with a toast and the screen
        // stays open, so the caller never receives a blank line.
        if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.editor_empty_content), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("EDIT_CONTENT", text);
        // The index goes back exactly as received, or -1 if the caller sent none, so the caller
        // can find the line it asked about.
        data.putExtra("EDIT_INDEX", getIntent().getIntExtra("EDIT_INDEX", -1));
        setResult(RESULT_OK, data);
        // The keyboard is hidden before finish, while contentEdit still has a window token.
        hideKeyboard();
        finish();
    }

    void goBack() {
        setResult(RESULT_CANCELED);
        hideKeyboard();
        finish();
    }
}
