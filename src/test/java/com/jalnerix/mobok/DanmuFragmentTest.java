/*
 * Plays chapter 1 of story 1 in the reader and checks danmu in both directions. A danmu Ada sends
 * through the API before the reader opens must be drawn on the danmu surface. One typed into the
 * reader must reach the server and then be drawn as well. The surface callbacks are fired by hand
 * so the danmu fragment gets surfaceCreated, and danmuOnSurface probes the surface for a danmu id.
 * The reader's controller is kept in a field so closeReader can shut it down after each test.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;

import com.jalnerix.adapter.ParagraphAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ServerRule;

/** Danmu in the reader: one posted to a paragraph flies over the surface once that paragraph plays; one sent from the reader reaches the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmuFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Kept so closeReader can take the reader down; it stays null if the test fails before
     * building it.
     */
    private ActivityController<ReaderActivity_> controller;

    @After
    public void closeReader() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the reader does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Probes the surface on a grid of every row and every tenth column, and returns true at the
     * first point where getDanmuIdAt reports an id. y runs to twice the surface height, so points
     * below the visible area are probed too. A 100 by 50 surface, for example, gets 100 rows of 10
     * probes each.
     */
    private static boolean danmuOnSurface(DanmuFragment danmu) {
        for (int y = 0; y < danmu.surfaceView.getHeight() * 2; y++) {
            for (int x = 0; x < danmu.surfaceView.getWidth(); x += 10) {
                if (danmu.getDanmuIdAt(x, y) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void paragraphDanmuIsShownAndSentOneReachesTheServer() throws Exception {
        final StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // Ada sends a danmu with the arguments 1, 1 and 3 before the reader opens, so it is
        // already on the server.
        assertTrue(api.sendDanmu(api.login("Ada", "reader456").Data.Token, 1, 1, 3, "lol").Result);
        String mo = api.login("Mo", "reader123").Data.Token;
        // Mo is the reader, and a playSpeed of 2 is saved along with his token.
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").playSpeed().put(2).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity_.class);
        intent.putExtra("EXTRA_STORY", api.getStoryInfo(1, "").Data[0]);
        intent.putExtra("EXTRA_CHAPTER_INDEX", 1);
        // setup() takes the reader all the way to resumed.
        controller = Robolectric.buildActivity(ReaderActivity_.class, intent).setup();
        final ReaderActivity_ reader = controller.get();
        final ParagraphAdapter2 rows = (ParagraphAdapter2) reader.canvasList.getAdapter();
        SurfaceHolder holder = reader.danmuFragment.surfaceView.getHolder();
        // Calls surfaceCreated on every callback registered on the fake holder, which gives the
        // danmu fragment a surface to draw on.
        for (SurfaceHolder.Callback callback : shadowOf(reader.danmuFragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // Waits until Ada's danmu is drawn somewhere on the surface.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return danmuOnSurface(reader.danmuFragment);
            }
        });
        // Runs pending main-thread work before the paragraph list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The last paragraph shown so far must have this text.
        assertEquals("Who is this? How did you get my number?", rows.getParagraph(rows.getItemCount() - 1).Content);

        // Waits until four paragraphs are shown before sending; the getDanmu query below uses 4
        // where sendDanmu above used 3.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getItemCount() == 4;
            }
        });
        reader.danmuEditText.setText("好看");
        // Sends through the editor action, the same path as the keyboard's send key.
        reader.danmuEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waits for exactly one danmu on the server for that query, then checks its text.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return api.getDanmu(1, 1, 4, 1, 100).Data.length == 1;
            }
        });
        assertEquals("好看", api.getDanmu(1, 1, 4, 1, 100).Data[0].Content);
        // The danmu sent from the reader must also be drawn on the surface.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return danmuOnSurface(reader.danmuFragment);
            }
        });
    }
}
