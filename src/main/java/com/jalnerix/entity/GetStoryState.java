/*
 * Envelope with PublishState as Data; unknown JSON properties are ignored when binding.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetStoryState extends AjaxResultBase {
    public PublishState Data;
}
