/*
 * One page of Followee entries plus its PageSum counter.
 */
package com.jalnerix.entity;

public class GetFolloweesWithPageSum {
    public Followee[] Followees;
    public int PageSum;
}
