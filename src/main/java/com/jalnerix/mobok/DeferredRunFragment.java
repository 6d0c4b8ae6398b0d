package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

/**
 * Fragment base that holds one pending Runnable for the main thread and, in onDetach, clears the
 * base Fragment field "mChildFragmentManager" by reflection.
 */
public abstract class DeferredRunFragment extends Fragment {
    private final Handler mainHandler;
    private Runnable pendingRunnable;
    private boolean resumed;

    public DeferredRunFragment() {
        // Handler() binds to the looper of the constructing thread, so instances must be created
        // on a looper thread.
        mainHandler = new Handler();
        resumed = false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(pendingRunnable != null) {
            mainHandler.post(pendingRunnable);
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the Fragment's child FragmentManager field through reflection
        try {
            Field childManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childManagerField.setAccessible(true);
            childManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing field or denied access is rethrown unchecked.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
