/*
 * Envelope whose Data is a DanmuIndexWithContent array, hiding the inherited Data.
 */
package com.jalnerix.entity;

public class GetDanmuResult extends AjaxResultBase {
    public DanmuIndexWithContent[] Data;
}
