/*
 * Launches the line editor with a line's text and index, changes the text and confirms. The
 * activity must then finish with RESULT_OK and a result Intent that holds the new text under
 * EDIT_CONTENT and the unchanged index 3 under EDIT_INDEX.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing one line as the editor starts it (request 11): the new text goes back with its Index. */
@RunWith(RobolectricTestRunner.class)
public class EditContentActivityTest {

    @Test
    public void editedLineIsReturnedWithItsIndex() throws Exception {
        Intent intent = EditContentActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("EDIT_CONTENT", "今晚的雨好大").extra("EDIT_INDEX", 3).get();
        EditContentActivity_ activity = Robolectric.buildActivity(EditContentActivity_.class, intent).setup().get();
        // Waits until the field shows the text that was passed in, before asserting on it.
        HomeActivityV3Test.settle(() -> activity.contentEdit.getText().length() > 0);
        assertEquals("今晚的雨好大", activity.contentEdit.getText().toString());

        activity.contentEdit.setText("今晚的雨停了");
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("今晚的雨停了", shadowOf(activity).getResultIntent().getStringExtra("EDIT_CONTENT"));
        // The -1 default shows up here if the index is missing from the result.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("EDIT_INDEX", -1));
    }
}
