/*
 * Declares a single no-argument refresh method for implementing classes.
 */
package com.jalnerix.mobok;

public interface Refreshable {
	void refresh();
}
