/*
 * Adds display data to Paragraph: special editions, link data, paragraph attributes and two role
 * flags. An instance can be built from explicit values, by copying a Paragraph's fields, or empty,
 * a form Jackson can fill, with unknown JSON keys skipped.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VisibleParagraph extends Paragraph {
    public SpecialEdition[] SpecialEditions;
    public LinkData linkData;
    /**
     * Defaults to true, so every constructor, the copy one included, shows the role name unless it
     * is later set to false.
     */
    public boolean IsShowRoleName = true;

    public ParagraphAttribute ParagraphAttributes;
    /**
     * 是否是主角.
     */
    public boolean IsMajorRole;


    /**
     * This constructor sets no Id or Attributes, unlike the copying one.
     */
    public VisibleParagraph(int Index, int Type, int HoldTime, String Role, String RoleAvatarUrl, String Content) {
        super();
        // * 段落索引
        this.Index = Index;
        // * 段落类型
        this.Type = Type;
        // * 段落默认持续时间
        this.HoldTime = HoldTime;
        // * 人物
        this.Role = Role;
        // * 人物头像URL
        this.RoleAvatarUrl = RoleAvatarUrl;
        // * 内容
        this.Content = Content;
    }

    /**
     * The base Paragraph fields are copied as references. SpecialEditions, linkData,
     * ParagraphAttributes and IsMajorRole keep their default values.
     */
    public VisibleParagraph(Paragraph p) {
        this.Id = p.Id;
        this.Attributes = p.Attributes;
        this.Index = p.Index;
        this.Type = p.Type;
        this.HoldTime = p.HoldTime;
        this.Role = p.Role;
        this.RoleAvatarUrl = p.RoleAvatarUrl;
        this.Content = p.Content;
    }

    public VisibleParagraph() {
    }
}
