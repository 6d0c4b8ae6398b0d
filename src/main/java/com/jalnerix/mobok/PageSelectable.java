/*
 * CategoryTabFragment passes the sort spinner position to fragments implementing this.
 */
package com.jalnerix.mobok;

public interface PageSelectable{
    public void selectPage(int page);
}
