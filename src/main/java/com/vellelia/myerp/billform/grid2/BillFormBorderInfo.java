/*
 * Holds a grid cell's border settings: a bit mask choosing which sides have a border, a line width
 * for each side and an optional colour for each side. A cell creates one of these on demand and
 * then changes it through the setters below. setBorderColor reads the same side bits as the mask,
 * so one call can colour several sides.
 */
package com.vellelia.myerp.billform.grid2;

import java.awt.Color;

public class BillFormBorderInfo {
	/**
	 * Bit mask of the sides that have a border, built from the side bits below; 0 means no side is
	 * set.
	 */
	public int border = 0;
	public static final Color defaultNoBorderColor = Color.lightGray;
	public static final Color defaultBorderColor = Color.black;
	public static final int DEFAULT_LINE_WIDTH = 1;
	public static final int LEFT_BORDER_BIT=1;
	public static final int TOP_BORDER_BIT=2;
	public static final int RIGHT_BORDER_BIT=4;
	public static final int BOTTOM_BORDER_BIT=8;
	/**
	 * Sum of all four side bits (1 + 2 + 4 + 8).
	 */
	public static final int FULL_BORDER=15;
	public int leftWidth=DEFAULT_LINE_WIDTH;
	public int topWidth=DEFAULT_LINE_WIDTH;
	public int rightWidth=DEFAULT_LINE_WIDTH;
	public int bottomWidth=DEFAULT_LINE_WIDTH;

	/**
	 * Each side colour stays null until its own setter or setBorderColor assigns it.
	 */
	private Color topBorderColor = null;
	private Color bottomBorderColor = null;
	private Color leftBorderColor = null;
	private Color rightBorderColor = null;
	
	public  Color getTopBorderColor(){
		return topBorderColor;
	}

	public  void setTopBorderColor(Color color){
		this.topBorderColor=color;
	}
	public  Color getBottomBorderColor(){
		return bottomBorderColor;
	}

	public  void setBottomBorderColor(Color color){
		this.bottomBorderColor=color;
	}
	public  Color getLeftBorderColor(){
		return leftBorderColor;
	}

	public  void setLeftBorderColor(Color color){
		this.leftBorderColor=color;
	}
	public  Color getRightBorderColor(){
		return rightBorderColor;
	}

	public  void setRightBorderColor(Color color){
		this.rightBorderColor=color;
	}
	public int getBorder() {
		return border;
	}
	public void setBorder(int newBorder){
		this.border=newBorder;
	}

	public void setLeftWidth(int newLeftWidth){
		this.leftWidth=newLeftWidth;
	}
	public void setTopWidth(int newTopWidth){
		this.topWidth=newTopWidth;
	}
	public void setRightWidth(int newRightWidth){
		this.rightWidth=newRightWidth;
	}
	public void setBottomWidth(int newBottomWidth){
		this.bottomWidth=newBottomWidth;
	}
	/**
	 * Resets only the four widths to 1; the side mask and the colours are kept.
	 */
	public void resotreDefault(){
		this.leftWidth=DEFAULT_LINE_WIDTH;
		this.topWidth=DEFAULT_LINE_WIDTH;
		this.rightWidth=DEFAULT_LINE_WIDTH;
		this.bottomWidth=DEFAULT_LINE_WIDTH;
	}
	/**
	 * Applies c to each side whose bit is set in flag. For example, flag 5 (left 1 plus right 4)
	 * recolours the left and right sides and leaves top and bottom unchanged; flag 0 changes
	 * nothing.
	 */
	public void setBorderColor(Color c,int flag){

		if((flag&TOP_BORDER_BIT)>0)
			 topBorderColor=c;
		if((flag&BOTTOM_BORDER_BIT)>0)
			 bottomBorderColor=c;
		if((flag&LEFT_BORDER_BIT)>0)
			 leftBorderColor=c;
		if((flag&RIGHT_BORDER_BIT)>0)
			 rightBorderColor=c;
	}
}
