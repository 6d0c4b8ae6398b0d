/*
 * One shared flag, held by an eagerly created singleton, records whether a reload is due.
 */
package com.jalnerix.api;

/**
 * Remembers that the followed authors changed, so the followee list reloads when shown again.
 */
public final class FollowRefreshManager {

    private static final FollowRefreshManager instance = new FollowRefreshManager();

    /**
     * Volatile, so a value set on one thread is seen by readers on another.
     */
    private volatile boolean needRefresh;

    public static FollowRefreshManager getInstance() {
        return instance;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
