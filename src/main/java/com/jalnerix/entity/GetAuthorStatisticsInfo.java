/*
 * Envelope typing Data as AuthorStatisticsInfo, hiding the base class's Object field.
 */
package com.jalnerix.entity;

public class GetAuthorStatisticsInfo extends AjaxResultBase{
    public AuthorStatisticsInfo Data;
}
