/*
 * JSON-mapped publish status holding a long version, an integer status and a reason text, with
 * unknown keys ignored.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class PublishState {
    public long Version;                        // 版本
    public int Status;                          // 状态
    public String Reason;                       // 失败原因
}
