package com.jalnerix.mobok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds surfaceView and sends loadDanmu and runLoop through org.a.a.a_2.a tasks. clear,
 * setVisible, stop and start call a_2.a() with no arguments before their base method.
 */
public final class DanmuFragment_
    extends DanmuFragment
    implements org.a.a.c.a_2, org.a.a.c.b
{

    private View rootView;
    private final org.a.a.c.c viewInjector = new org.a.a.c.c();

    public DanmuFragment_() {
    }

    private void initInjector(Bundle bundle) {
        org.a.a.c.c.a((org.a.a.c.b) this);
    }

    @Override
    public void a(org.a.a.c.a_2 viewfinder) {
        surfaceView = (SurfaceView)viewfinder.findViewById(R.id.svCanvas);
        // setup runs right after surfaceView is assigned. surfaceView is null if the layout has no
        // svCanvas.
        setup();
    }

    @Override
    public void clear() {
        org.a.a.a_2.a();
        super.clear();
    }

    @Override
    public void setVisible(boolean mode) {
        org.a.a.a_2.a();
        super.setVisible(mode);
    }

    @Override
    public void stop() {
        org.a.a.a_2.a();
        super.stop();
    }

    @Override
    public void start() {
        org.a.a.a_2.a();
        super.start();
    }

    @Override
    public void loadDanmu() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            @Override
            public void a() {
                try {
                    DanmuFragment_.super.loadDanmu();
                    return;
                } catch (Throwable throwable) {
                    // As in CommentDetailActivity_, a failure in the base call goes to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void runLoop() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            @Override
            public void a() {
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
    public View findViewById(int i) {
        View view;
        if (rootView == null)
            view = null;
        else
            view = rootView.findViewById(i);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(viewInjector);
        initInjector(bundle);
        super.onCreate(bundle);
        org.a.a.c.c.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // The base class's view is used when it returns one. fragment_danmu is inflated only when
        // it returns null, with attachToRoot false so the fragment machinery does the attaching.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null)
            rootView = layoutinflater.inflate(R.layout.fragment_danmu, viewgroup, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Binding happens after super.onViewCreated, when rootView is already set, so findViewById
        // can resolve svCanvas.
        viewInjector.a((org.a.a.c.a_2) this);
    }
}
