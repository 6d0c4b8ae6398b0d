/*
 * JSON-mapped short story record with an index, a title and an integer Ticket, with unknown keys
 * ignored.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ShortStory {
    public int Index;                       // 索引
    public String Title;                    // 标题
    public int Ticket;
}
