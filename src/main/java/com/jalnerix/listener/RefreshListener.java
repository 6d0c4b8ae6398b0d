/*
 * Callback with no arguments, signalling that a refresh was requested.
 */
package com.jalnerix.listener;

public interface RefreshListener {
    public void onRefresh();
}
