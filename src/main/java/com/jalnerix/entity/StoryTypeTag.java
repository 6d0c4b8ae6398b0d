/*
 * JSON-mapped tag holding an id, names, a picture and follow data, with keys that lack a field
 * ignored. Unlike several entities here, it is not parcelable.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class StoryTypeTag  {
    public String ID;
    public String Name;
    public String Alias;
    public String PictURL;
    public boolean IsPublishTag;
    public boolean IsFollowed;
    public int FollowerCount;

}
