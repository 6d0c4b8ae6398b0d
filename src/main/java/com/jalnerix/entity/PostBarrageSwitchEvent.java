package com.jalnerix.entity;

/**
 * One event record sent in the data array of PostMobokEventParam.
 */
public class PostBarrageSwitchEvent {
    public String event;//事件
    public int type;//事件类型
    public int storyindex;//故事序列号
    public int chapterindex;//章节序列号
    public int paragraphindex;//段落序列号
}
