/*
 * Sorts by Index only, so two entries with equal Index compare as 0 whatever their Content or
 * Sequence.
 */
package com.jalnerix.entity;

public class DanmuIndexWithContent implements Comparable<DanmuIndexWithContent> {
  public int Index;
  public String Content;
  public int Sequence;

  @Override
  public int compareTo(DanmuIndexWithContent o) {
    return Index == o.Index ? 0 : Index > o.Index ? 1 : -1;
  }
}
