/*
 * Contract for sending a named event and setting request headers.
 */
package com.jalnerix.api;

import com.jalnerix.entity.AjaxResultBase;

public interface EventApi {

    public void setHeader(String name, String value);

    public AjaxResultBase logEvent(String event);

}
