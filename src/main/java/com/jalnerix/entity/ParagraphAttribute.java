/*
 * Jackson target holding a loop count, which stays 0 when the JSON omits it.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ParagraphAttribute {
    public int loopCount = 0;
}
