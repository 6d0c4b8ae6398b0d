/*
 * Scrolls short text comments from right to left across a transparent SurfaceView laid over the
 * reader. Comments are fetched through the StoryApi loader into danmuList, and updateIndex moves
 * those that fall within five positions behind the current one into pendingList; addMessage puts
 * user messages there too. moveAndDraw, called about every 10 ms by runLoop, places pending items
 * into free horizontal lanes, advances and draws them, and drops those that have left the left
 * edge. setup must run before any other method because it creates the lists, and lanes exist only
 * once surfaceCreated has measured the surface.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.DanmuIndexWithContent;
import com.jalnerix.entity.GetDanmuResult;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DanmuFragment extends Fragment implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    private int storyId;
    private int chapterId;
    private boolean running = false;
    private boolean loading = false;
    /**
     * Last reading position passed to updateIndex; loadDanmu requests comments starting here.
     */
    private int currentIndex;
    /**
     * Position at which the last request was made, or -1 after reset so that the next updateIndex
     * loads at once.
     */
    private int lastLoadIndex;
    /**
     * Number of positions requested per load, and also the distance the index must move past
     * lastLoadIndex before the next load.
     */
    private final int loadSize = 15;
    private StoryApi loader;
    /**
     * canvasWidth is the surface width in pixels; it is set in surfaceCreated and is zero until
     * then. The row pitch is lineHeight + rowGap. speed is a global speed that is scaled by 0.04
     * and added to every item's own speed.
     */
    private int canvasWidth, lineHeight, speed, rowCount = 0, rowGap = 0;
    /**
     * danmuList holds loaded comments that are not yet due, and pendingList holds due comments
     * waiting for a free lane. Copy-on-write iterators read a snapshot, so adding or removing
     * entries during a loop does not throw.
     */
    private CopyOnWriteArrayList<DanmuItem> danmuList, pendingList;
    private List<DanmuStyle> styles;
    private Paint textPaint = new Paint(), borderPaint = new Paint(), titlePaint = new Paint();
    private int fontTop = 0, fontBottom = 0, topMargin = 0, padding = 0;
    /**
     * One list per lane, with index 0 at the top. Items are appended, so the last entry is the one
     * that entered most recently.
     */
    private List<List<DanmuItem>> rows;
    /**
     * When true, runLoop ends itself once every lane and pendingList are empty.
     */
    public boolean stopWhenEmpty = false;
    private int density = 0;
    private boolean surfaceReady = false;
    private boolean nightMode = false;
    /**
     * Set by requestRedraw; surfaceChanged repaints once and clears it.
     */
    boolean needsRedraw = false;
    private SurfaceHolder surfaceHolder;

    /**
     * Text and outline colours for day and night mode. Each string must be parseable by
     * Color.parseColor, which throws IllegalArgumentException otherwise.
     */
    class DanmuStyle {
        public int dayText;
        public int dayBorder;
        public int nightText;
        public int nightBorder;

        DanmuStyle(String aDayText, String aDayBorder, String aNightText, String aNightBorder) {
            dayText = Color.parseColor(aDayText);
            dayBorder = Color.parseColor(aDayBorder);

            nightText = Color.parseColor(aNightText);
            nightBorder = Color.parseColor(aNightBorder);
        }
    }

    /**
     * One comment, either on screen or waiting. x is the left edge and y the text baseline, both
     * in surface pixels. width is used to detect when the item leaves the screen and for tap
     * hit-testing. index is the reading position the comment belongs to, or -1 for a message from
     * addMessage.
     */
    public class DanmuItem {
        public UUID uuid;
        public String content;
        public int index;
        public float x;
        public float y;
        public float speed;
        public int width;
        public DanmuStyle style;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing running makes runLoop exit after its current frame.
        running = false;
    }

    /**
     * Must run after surfaceView is assigned and before any other method. It registers the surface
     * callback and creates danmuList, rows, pendingList and styles, which the rest of the class
     * uses without null checks.
     */
    void setup() {
        rowCount = 0;
        canvasWidth = 0;
        density = AppUtils.getDensity(getActivity());
        speed = 1;
        padding = AppUtils.dpToPx(getActivity(), 15);
        // Places the surface above the window. Together with the translucent format and the
        // per-frame CLEAR, this leaves everything except the drawn text see-through.
        surfaceView.setZOrderOnTop(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        titlePaint.setColor(Color.parseColor("#1176C6"));
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextSize(AppUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 20));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // These colours are only starting values, because every draw overwrites the textPaint and
        // borderPaint colours from the item's style.
        textPaint.setColor(getActivity().getResources().getColor(R.color.reader_danmu_text));
        textPaint.setTextSize(AppUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 17));
        textPaint.setTextAlign(Paint.Align.LEFT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(getActivity().getResources().getColor(R.color.reader_danmu_border));
        borderPaint.setTextSize(AppUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 17));
        borderPaint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        // Lane height comes from the pixel bounds of a fixed four-character sample at 17sp, and
        // rowGap adds 60% of it. A 40 px height gives a 24 px gap and a 64 px row pitch.
        textPaint.getTextBounds("有戏剧场", 0, 4, bounds);
        lineHeight = bounds.height();
        rowGap = (int) (lineHeight * 0.6f);

        danmuList = new CopyOnWriteArrayList<DanmuItem>();
        rows = new ArrayList<List<DanmuItem>>();
        pendingList = new CopyOnWriteArrayList<DanmuItem>();
        styles = new ArrayList<DanmuStyle>();
        // Only one style exists, so every loaded comment uses styles.get(0).
        styles.add(new DanmuStyle("#CC000000", "#CCffffff", "#CC000000", "#CCffffff"));

        // fontTop is negative (above the baseline) and fontBottom is positive; findAt adds both to
        // a lane's baseline to get that lane's tappable band.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        fontTop = (int) fontMetrics.top;
        fontBottom = (int) fontMetrics.bottom;
        topMargin = AppUtils.dpToPx(getActivity(), 60);
    }

    public void updateIndex(int index) {
        // With currentIndex 30, index 24 discards everything loaded and reloads from 24, while
        // index 25 takes the else branch.
        if (index < currentIndex - 5) {
            // 当上一页时读取最近的弹幕
            danmuList.clear();
            currentIndex = index;
            loading = true;
            Log.d("tobin", "Reload Danmu.");
            loadDanmu();
        } else {
            currentIndex = index;
            // Items whose index lies between index - 5 and index become due and move to
            // pendingList. Older ones are dropped and newer ones keep waiting; at index 12, items
            // 7 to 12 move and items below 7 are discarded.
            List<DanmuItem> itemsToRemove = new ArrayList<DanmuItem>();
            for (DanmuItem i : danmuList) {
                if (i.index <= index && i.index >= index - 5) {
                    pendingList.add(i);
                }
                if (i.index < index - 5) {
                    itemsToRemove.add(i);
                }
            }
            // Removal happens after the loop, and it takes the moved items out of danmuList so
            // they are not queued a second time on the next call.
            danmuList.removeAll(pendingList);
            danmuList.removeAll(itemsToRemove);
            // A lastLoadIndex of -1 means nothing has been loaded since reset. After that, the next
            // load starts once index passes lastLoadIndex + loadSize; after a load at 20, that
            // happens at index 36. The loading flag keeps a second request from starting while one
            // runs.
            if ((lastLoadIndex == -1 || index > lastLoadIndex + loadSize) && !loading) {
                loading = true;
                Log.d("DEBUG", "trying to load danmu");
                loadDanmu();
            }
        }
    }

    /**
     * Points the fragment at a new chapter and makes the next updateIndex load. It stops the loop
     * but leaves the lanes and pendingList unchanged.
     */
    public void reset(int aStoryId, int aChapterId) {
        storyId = aStoryId;
        chapterId = aChapterId;
        lastLoadIndex = -1;
        running = false;
        danmuList.clear();
    }

    public void setLoader(StoryApi loader) {
        this.loader = loader;
    }

    public void addMessage(String aText) {
        DanmuItem i = new DanmuItem();
        i.uuid = UUID.randomUUID();
        i.content = aText;
        i.index = -1;
        // The item starts at the right edge. y is provisional, because moveAndDraw sets it to the
        // lane baseline when the item takes a lane.
        i.x = surfaceView.getWidth();
        i.y = rowCount * (lineHeight + rowGap);
        // content.length() / 5 is integer division, so 12 characters give 1.5 + 2 = 3.5.
        i.speed = 1.5f + i.content.length() / 5;
        i.style = new DanmuStyle("#ff1800", "#ffffff", "#ff1800", "#ffffff");
        Rect b = new Rect(0, 0, 0, 0);
        textPaint.getTextBounds(i.content, 0, i.content.length(), b);
        // Unlike loaded items, no 90 px margin is added, so lane spacing and hit-testing use the
        // bare text width.
        i.width = b.width();
        pendingList.add(i);
    }

    public void setNightMode(boolean aNightMode) {
        nightMode = aNightMode;
    }

    void loadDanmu() {
        if (loader != null) {
            // The request runs synchronously on the calling thread. lastLoadIndex is set before
            // the request, so a request that fails still counts, and the next attempt waits until
            // the index moves loadSize past it.
            lastLoadIndex = currentIndex;
            Random rnd = new Random(System.currentTimeMillis());
            try {
                Log.d("DEBUG", "posting get danmu request");
                GetDanmuResult result = loader.getDanmu(storyId, chapterId, currentIndex, loadSize, 100);
                Log.d("DEBUG", String.format("danmu fragment is running? %b", running));
                // Results that arrive after the loop has stopped, for example after reset or
                // onDetach, are discarded.
                if (running) {
                    if (result.Result && result.Data.length > 0) {
                        Log.d("DEBUG", String.format("loaded danmu from %d-%d got %d", currentIndex, currentIndex + loadSize, result.Data.length));
                        Arrays.sort(result.Data);
                        for (DanmuIndexWithContent danmu : result.Data) {
                            DanmuItem item = new DanmuItem();
                            item.uuid = UUID.randomUUID();
                            item.content = danmu.Content;
                            item.index = danmu.Index;
                            item.style = styles.get(0);
                            item.x = canvasWidth;
                            // Integer division again: a 12-character comment gets 2 + 1 plus a
                            // random fraction in [0, 1), so between 3 and 4. This staggers
                            // comments of equal length.
                            item.speed = (float) (item.content.length() / 5 + 1 + rnd.nextDouble());
                            Rect b = new Rect(0, 0, 0, 0);
                            textPaint.getTextBounds(item.content, 0, item.content.length(), b);
                            // The extra 90 px widens the item beyond its text, both for lane
                            // spacing and for hit-testing.
                            item.width = b.width() + 90;
                            danmuList.add(item);
                        }
                    } else {
                        Log.d("DEBUG", String.format("loaded danmu from %d got nothing", currentIndex));
                    }
                } else {
                    Log.d("DEBUG", "get danmu result will be dropped");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs on every path, including a null loader and a request that throws, so loading
        // is never left true.
        loading = false;
    }

    public UUID getDanmuIdAt(int x, int y) {
        DanmuItem i = findAt(x, y);
        return i != null ? i.uuid : null;
    }

    public void clear() {
        stop();
        danmuList.clear();
    }

    /**
     * Blocks the calling thread while running is true, drawing one frame and then sleeping about
     * 10 ms. When stopWhenEmpty ends the loop, the current frame is still drawn, so the cleared
     * surface gets posted.
     */
    void runLoop() {
        while (running) {
            if (stopWhenEmpty && isIdle()) {
                running = false;
            }
            moveAndDraw();
            if (running) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    public void requestRedraw(){
        needsRedraw = true;
    }

    /**
     * Repaints every lane at its current positions without moving anything. Without a ready
     * surface or a canvas, it only walks the items.
     */
    private void redraw() {
        try {
            Canvas canvas = null;
            needsRedraw = false;
            if (surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // save and restore bracket the frame, and CLEAR wipes the previous frame to
                    // full transparency before anything is drawn.
                    canvas.save();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
            DanmuItem i;
            for (int y = rows.size() - 1; y >= 0; y--) {
                List<DanmuItem> row = rows.get(y);
                if (row.size() > 0) {
                    for (int x = 0; x < row.size(); x++) {
                        i = row.get(x);
                        if (nightMode) {
                            borderPaint.setColor(i.style.nightBorder);
                            textPaint.setColor(i.style.nightText);
                        } else {
                            borderPaint.setColor(i.style.dayBorder);
                            textPaint.setColor(i.style.dayText);
                        }
                        if (canvas != null) {
                            // The stroked outline pass is drawn first and the filled text on top
                            // of it, which gives outlined text.
                            canvas.drawText(i.content, i.x, i.y, borderPaint);
                            canvas.drawText(i.content, i.x, i.y, textPaint);
                        }
                    }
                }
            }
            if (canvas != null) {
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }

        } catch (Exception e) {
            Log.w("Tobin", "Canvas Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Draws the same frame as redraw, except that the item whose uuid is the same object as the
     * highlighted one is drawn once in titlePaint (bold, 20sp) without an outline. Reference
     * comparison works because findAt returns the very item stored in the lane.
     */
    private void drawHighlight(DanmuItem aHighlight) {
        try {
            Canvas canvas = null;
            needsRedraw = false;
            if (surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
            DanmuItem i;
            for (int y = rows.size() - 1; y >= 0; y--) {
                List<DanmuItem> row = rows.get(y);
                if (row.size() > 0) {
                    for (int x = 0; x < row.size(); x++) {
                        i = row.get(x);
                        if (nightMode) {
                            borderPaint.setColor(i.style.nightBorder);
                            textPaint.setColor(i.style.nightText);
                        } else {
                            borderPaint.setColor(i.style.dayBorder);
                            textPaint.setColor(i.style.dayText);
                        }
                        if (canvas != null) {
                            if (i.uuid == aHighlight.uuid) {
                                canvas.drawText(i.content, i.x, i.y, titlePaint);
                            } else {
                                canvas.drawText(i.content, i.x, i.y, borderPaint);
                                canvas.drawText(i.content, i.x, i.y, textPaint);
                            }
                        }
                    }
                }
            }
            if (canvas != null) {
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }

        } catch (Exception e) {
            Log.w("Tobin", "Canvas Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * One animation step. Lanes are visited from the bottom up, so the lowest empty lane receives
     * the first pending item. An item placed in an empty lane is only drawn from the next frame
     * on.
     */
    void moveAndDraw() {
        try {
            Canvas canvas = null;
            if (surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
            for (int y = rows.size() - 1; y >= 0; y--) {
                List<DanmuItem> row = rows.get(y);
                if (row.size() == 0 && pendingList.size() > 0) {
                    DanmuItem i = pendingList.get(0);
                    // Lane y has its baseline at (y + 1) row pitches, so with a 64 px pitch lane 0
                    // sits at 64 and lane 2 at 192.
                    i.y = (y + 1) * (lineHeight + rowGap);
                    row.add(i);
                    pendingList.remove(0);
                } else if (row.size() > 0) {
                    ArrayList<DanmuItem> itemsToRemove = new ArrayList<DanmuItem>();
                    DanmuItem i;
                    for (int x = 0; x < row.size(); x++) {
                        i = row.get(x);
                        // Each frame the item moves (own speed + global speed × 0.04) × length
                        // factor. At speed 3.5, 12 characters and global speed 1, that is (3.5 +
                        // 0.04) × 0.8 = 2.832 px.
                        i.x -= (i.speed + speed * 0.04) * speedFactor(i.content.length());
                        // An item is removed once its right end reaches x ≤ 0. Removal is deferred
                        // until after the loop because the loop indexes the lane directly.
                        if (i.x + i.width <= 0) {
                            itemsToRemove.add(i);
                        } else {
                            if (nightMode) {
                                borderPaint.setColor(i.style.nightBorder);
                                textPaint.setColor(i.style.nightText);
                            } else {
                                borderPaint.setColor(i.style.dayBorder);
                                textPaint.setColor(i.style.dayText);
                            }
                            if (canvas != null) {
                                canvas.drawText(i.content, i.x, i.y, borderPaint);
                                canvas.drawText(i.content, i.x, i.y, textPaint);
                            }
                        }
                    }
                    if (itemsToRemove.size() > 0) {
                        row.removeAll(itemsToRemove);
                    }
                    itemsToRemove.clear();

                    if (row.size() > 0) {
                        // A new item may join only behind the lane's last item, and only after
                        // that item's tail has entered the screen.
                        i = row.get(row.size() - 1);
                        float endX = i.x + i.width;
                        float endSpeed = (i.speed + speed * 0.04f) * speedFactor(i.content.length());
                        boolean addSuccess = false;
                        // 行尾已进入画面时，尝试从等待队列补入一条弹幕
                        if (endX < canvasWidth) {
                            for (DanmuItem pi : pendingList) {
                                float ps = (pi.speed + speed * 0.04f) * speedFactor(pi.content.length());
                                // The candidate is taken if it is slower than the tail item, or if
                                // the distance it gains before the tail leaves the left edge, (ps
                                // − endSpeed) × (endX / endSpeed), is less than the gap
                                // canvasWidth − endX. With endX 300, canvasWidth 1000 and endSpeed
                                // 2, speed 4 gains 300 < 700 and is taken, while speed 8 gains 900
                                // and the next candidate is tried.
                                if (ps < endSpeed || (ps - endSpeed) * (endX / endSpeed) < canvasWidth - endX) {
                                    pi.y = (y + 1) * (lineHeight + rowGap);
                                    row.add(pi);
                                    itemsToRemove.add(pi);
                                    addSuccess = true;
                                    break;
                                }
                            }
                        }
                        // itemsToRemove was cleared above, so here it holds only the added item.
                        // pendingList changes only after the snapshot loop has finished.
                        if (addSuccess) {
                            pendingList.removeAll(itemsToRemove);
                        }
                    }
                }
            }
            if (canvas != null) {
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }

        } catch (Exception e) {
            Log.w("Tobin", "Canvas Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Up to 5 characters move 20% faster, more than 10 characters move 20% slower, and lengths 6
     * to 10 are unchanged.
     */
    private float speedFactor(int wordCount) {
        return wordCount <= 5 ? 1.2f : (wordCount > 10 ? 0.8f : 1.0f);
    }

    /**
     * Lanes are checked from the bottom. A lane matches when y lies between its baseline plus
     * fontTop and its baseline plus fontBottom, both shifted down by topMargin (60 dp). The first
     * matching lane decides: if no item there spans x, the result is null and other lanes are not
     * checked.
     */
    private DanmuItem findAt(int x, int y) {
        for (int yi = rows.size() - 1; yi >= 0; yi--) {
            List<DanmuItem> row = rows.get(yi);
            if (row.size() > 0) {
                if (y >= row.get(0).y + fontTop + topMargin && y <= row.get(0).y + fontBottom + topMargin) {
                    for (DanmuItem i : row) {
                        if (x >= i.x && x < i.x + i.width)
                            return i;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public void stop(){
        running = false;
    }

    public void setSpeed(int aNewSpeed) {
        speed = aNewSpeed;
    }

    /**
     * Items still waiting in danmuList do not count.
     */
    private boolean isIdle() {
        for (List<DanmuItem> r : rows) {
            if (r.size() > 0) {
                return false;
            }
        }
        return pendingList.size() <= 0;
    }

    /**
     * The highlight lasts only until the next moveAndDraw frame, which repaints every item with
     * the normal paints.
     */
    public void handleTap(int x, int y) {
        DanmuItem selectedItem = findAt(x, y);
        if (selectedItem != null) {
            drawHighlight(selectedItem);
        } else {
            redraw();
        }
    }

    /**
     * Returns only after stop, reset, onDetach or stopWhenEmpty clears running. A call made while
     * the loop is already running returns at once.
     */
    public void start() {
        if (!running) {
            running = true;
            runLoop();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w("Tobin", "Surface Change");
        if(needsRedraw){
            redraw();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Log.w("Tobin", "Surface Create");
        // rowCount is computed only on the first creation, and one lane is left free when more
        // than two fit. A 600 px surface with a 64 px pitch gives 9 lanes, then 8.
        if (rowCount == 0) {
            rowCount = surfaceView.getHeight() / (lineHeight + rowGap);
            if (rowCount > 2) {
                rowCount--;
            }
        }
        // Lanes are created once and survive surface recreation, so items keep their lanes across
        // destroy and create.
        if (rows.size() == 0) {
            for (int i = 0; i < rowCount; i++) {
                rows.add(new ArrayList<DanmuItem>());
            }
        }
        canvasWidth = surfaceView.getWidth();
        // Until this flag is set, moveAndDraw still moves items but draws nothing.
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("Tobin", "Surface Destroyed");
        // Frames keep advancing item positions while the surface is gone; only drawing stops.
        surfaceReady = false;
    }
}
