package com.jalnerix.entity;

public class StateResult extends AjaxResultBase {
    /**
     * Current story state code inside the AjaxResultBase response wrapper.
     */
    public int Data;                    // 当前故事的状态
}
