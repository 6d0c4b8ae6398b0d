/*
 * Holds an array of author strings and an array of keyword strings, both null until assigned.
 */
package com.jalnerix.entity;

public class SearchCondition {
    public String[] Authors;
    public String[] Keywords;
}
