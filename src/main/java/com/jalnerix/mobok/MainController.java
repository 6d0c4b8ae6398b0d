/*
 * Host activity interface; CategoryTabFragment sets toolbar color and sort visibility through it.
 */
package com.jalnerix.mobok;

public interface MainController {
    void setToolbarColor(int colorRes);
    void setSortVisible(boolean visible);
}
