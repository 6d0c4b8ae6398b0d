/*
 * Inflates fragment_danmu when the base onCreateView returns null, keeps the root in rootView for
 * view lookups, and binds surfaceView before calling setup. onCreate makes viewInjector the
 * current notifier while the fragment registers itself. onViewCreated later fires
 * notifyViewChanged, which runs onViewChanged, so the view-dependent work happens only after the
 * view is created.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds surfaceView and sends loadDanmu and runLoop through BackgroundExecutor tasks. clear,
 * setVisible, stop and start call checkUiThread() before their base method.
 */
public final class DanmuFragment_
    extends DanmuFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView. findViewById searches only this view and returns null before it exists.
     */
    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public DanmuFragment_() {
    }

    private void initInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews viewfinder) {
        surfaceView = (SurfaceView)viewfinder.findViewById(R.id.svCanvas);
        // setup runs after surfaceView is assigned. surfaceView can be null if the layout lacks
        // svCanvas.
        setup();
    }

    @Override
    public void clear() {
        // checkUiThread throws when called off the main thread, so these four methods must be
        // called from the UI thread.
        BackgroundExecutor.checkUiThread();
        super.clear();
    }

    @Override
    public void setVisible(boolean visible) {
        BackgroundExecutor.checkUiThread();
        super.setVisible(visible);
    }

    @Override
    public void stop() {
        BackgroundExecutor.checkUiThread();
        super.stop();
    }

    @Override
    public void start() {
        BackgroundExecutor.checkUiThread();
        super.start();
    }

    @Override
    public void loadDanmu() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DanmuFragment_.super.loadDanmu();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void runLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DanmuFragment_.super.runLoop();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fragment registers itself while viewInjector is current. The earlier notifier is put
        // back afterwards, so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base onCreateView takes precedence. Only a null result falls back to
        // inflating fragment_danmu, which is not attached to container because attachToRoot is
        // false.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_danmu, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Notification comes after the base onViewCreated, so onViewChanged and setup run once the
        // base method finishes.
        super.onViewCreated(view, bundle);
        viewInjector.notifyViewChanged(this);
    }
}
