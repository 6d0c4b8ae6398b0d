/*
 * A page of SpecialEdition entries named Compliations, with its PageSum counter.
 */
package com.jalnerix.entity;

public class GetCompliationsWithPageSum {
    public SpecialEdition[] Compliations;
    public int PageSum;
}
