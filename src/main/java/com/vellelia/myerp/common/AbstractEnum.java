/*
 * Serializable holder for one int value that subclasses can read and replace.
 */
package com.vellelia.myerp.common;

import java.io.Serializable;

public class AbstractEnum implements Serializable {
  private static final long serialVersionUID = 1L;

  protected int value;

  public void set(int newValue) {
    value = newValue;
  }

  public int get() {
    return value;
  }
}
