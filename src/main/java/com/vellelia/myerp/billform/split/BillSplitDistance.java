/*
 * Holds one pane's split distance: when absolute is set, pixels is used; otherwise proportion is
 * multiplied by the available length.
 */
package com.vellelia.myerp.billform.split;

/**
 * <p>描述分割器分割距离的类</p>
 */
public class BillSplitDistance {
	public boolean absolute = false;

	public int pixels = 0;

	public double proportion = 1.0;

  public BillSplitDistance(boolean isAbsolute, int pixels, double proportion) {
  	this.absolute = isAbsolute;
  	this.pixels = pixels;
  	this.proportion = proportion;
  }

}
