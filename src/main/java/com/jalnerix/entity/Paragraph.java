/*
 * Maps one JSON paragraph record onto public fields. Extra JSON keys that have no matching field
 * are ignored rather than failing the decode.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Paragraph {
    public String Id;                       // 段落ID
    public int Index;                       // 段落序号
    public int Type;                        // 段落类型
    public String Role;                     // 角色名
    public String RoleAvatarUrl;            // 角色头像
    public String Content;                  // 内容
    public int HoldTime;                    // 播出时间
    public String Attributes;               // 属性值
}
