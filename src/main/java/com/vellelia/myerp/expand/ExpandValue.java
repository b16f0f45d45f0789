/*
 * Holds an expanded dimension value with its display caption and a flag marking a summary value.
 */
package com.vellelia.myerp.expand;

class ExpandValue {
  public ExpandValue(Object value, String caption, boolean isSum) {
    super();
    this.value = value;
    this.caption = caption;
    this.isSum = isSum;
  }

  final Object value;
  final String caption;
  final boolean isSum;// value是否汇总值

  @Override
  public String toString() {
    return "value:" + value + " caption:" + caption;
  }
}
