/*
 * Declares the envelope's three fields itself rather than inheriting them, with Data typed as
 * Comment.
 */
package com.jalnerix.entity;

public class GetSingleComment {
    public boolean Result;
    public String ErrorMsg;
    public Comment Data;
}
