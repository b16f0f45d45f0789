/*
 * Holds a report page's size, orientation, four margins and per-page detail-row settings, and
 * copies them to and from attributes of a dom4j element. generateXML writes one attribute per
 * field, and creatByXML reads the same attribute names back, so the two must stay in step for a
 * saved page to reload unchanged.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Dimension;

import org.dom4j.Element;

public class ReportPageInfo implements Xmlization {
	
	private int pageWidth = 0;
	private int pageHeight = 0;
	/**
	 * This is only a flag: nothing in this class swaps width and height when it is true.
	 */
	private boolean landscape = false; 
	/**
	 * No constructor sets dynamicRow or detailRowCounts, so they start as false and 0 until a
	 * setter or creatByXML changes them.
	 */
	private boolean dynamicRow= false;
	private int detailRowCounts = 0;
	
	private int leftMargin = 0;
	private int rightMargin = 0;
	private int topMargin = 0;
	private int bottomMargin = 0;
	
	/**
	 * Sizes are width by height in tenths of a millimetre, so A4 = 2100 by 2970 is the 210 by 297
	 * mm sheet.
	 */
	public static final Dimension A3 = new Dimension(2970,4200);
	public static final Dimension A4 = new Dimension(2100,2970);
	public static final Dimension A5 = new Dimension(1480,2100);
	public static final Dimension B4 = new Dimension(2500,3540);
	public static final Dimension B5 = new Dimension(1820,2570);
	
	public static final Dimension DEFAULT_PAGE = A4;
	public static final int[] DEFAULT_MARGIN = {100,100,100,100};
	
	public ReportPageInfo()
	{
		this(DEFAULT_PAGE,DEFAULT_MARGIN,false);
	}
	
	/**
	 * The margin array must hold at least four values, in the order top, bottom, left, right; a
	 * shorter array throws ArrayIndexOutOfBoundsException. For example, {10,20,30,40} gives top
	 * 10, bottom 20, left 30 and right 40.
	 */
	public ReportPageInfo(Dimension wh,int[] margin,boolean landscape)
	{
		this.pageWidth = wh.width;
		this.pageHeight = wh.height;
		
		this.topMargin = margin[0];
		this.bottomMargin = margin[1];
		
		this.leftMargin = margin[2];
		this.rightMargin = margin[3];
		
		this.landscape = landscape;
	}
	
	/**
	 * Parameters come in the order top, left, bottom, right, which differs from the array order of
	 * the other constructor.
	 */
	public ReportPageInfo(int pageWidth,int pageHeight,int topMargin,int leftMargin,int bottomMargin,int rightMargin,boolean landscape)
	{
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		
		this.landscape = landscape;
	}
	
	public int getBottomMargin() {
		return bottomMargin;
	}
	
	public int getDetailRowCounts() {
		return detailRowCounts;
	}
	
	public int getLeftMargin() {
		return leftMargin;
	}
	
	public int getPageHeight() {
		return pageHeight;
	}
	
	public int getPageWidth() {
		return pageWidth;
	}
	
	public int getRightMargin() {
		return rightMargin;
	}
	
	public int getTopMargin() {
		return topMargin;
	}
	
	public boolean isDynamicRow() {
		return dynamicRow;
	}
	
	public boolean isLandscape() {
		return landscape;
	}
	
	
	public void setBottomMargin(int value) {
	
		bottomMargin = value;
	}
	
	public void setDetailRowCounts(int detailRowCounts) {
		this.detailRowCounts = detailRowCounts;
	}
	
	public void setDynamicRow(boolean dynamicRow) {
		this.dynamicRow = dynamicRow;
	}
	
	public void setLandscape(boolean value) {
		landscape = value;
	}
	
	public void setLeftMargin(int value) {
	
		leftMargin = value;
	}
	
	public void setPageHeight(int value) {
		
		pageHeight = value;
	}
	
	public void setPageWidth(int value) {
		
		pageWidth = value;
	}
	
	public void setRightMargin(int value) {
		
		rightMargin = value;
	}
	
	public void setTopMargin(int value) {
		topMargin = value;
	}

	@Override
	public void generateXML(Element element) {
		element.addAttribute("Width",String.valueOf(this.pageWidth));
		element.addAttribute("Height",String.valueOf(this.pageHeight));
		element.addAttribute("LandScape",String.valueOf(this.landscape));

		element.addAttribute("Left",String.valueOf(this.leftMargin));
		element.addAttribute("Right",String.valueOf(this.rightMargin));
		element.addAttribute("Top",String.valueOf(this.topMargin));
		element.addAttribute("Bottom",String.valueOf(this.bottomMargin));
		
		element.addAttribute("DynamicRow",String.valueOf(this.dynamicRow));
		element.addAttribute("DetailRowCounts",String.valueOf(this.detailRowCounts));
	}

	@Override
	public void creatByXML(Element element) {
		// An absent attribute leaves its field at the current value, so a partial element only
		// overrides what it names. A present but non-numeric width, height, margin or row count
		// makes Integer.parseInt throw NumberFormatException, and any fields read before it stay
		// changed.
		String str = null;
		
		str = element.attributeValue("Width");
		this.pageWidth= (str==null)?this.pageWidth:Integer.parseInt(str);
		
		str = element.attributeValue("Height");
		this.pageHeight= (str==null)?this.pageHeight:Integer.parseInt(str);
		
		str = element.attributeValue("LandScape");
		// Boolean.parseBoolean yields true only for "true" in any letter case; other text, such as
		// "yes", gives false.
		this.landscape= (str==null)?this.landscape:Boolean.parseBoolean(str);
		
		str=element.attributeValue("Left");
		this.leftMargin= (str==null)?this.leftMargin:Integer.parseInt(str);
		
		str=element.attributeValue("Right");
		this.rightMargin= (str==null)?this.rightMargin:Integer.parseInt(str);
		
		str=element.attributeValue("Top");
		this.topMargin= (str==null)?this.topMargin:Integer.parseInt(str);
		
		str=element.attributeValue("Bottom");
		this.bottomMargin= (str==null)?this.bottomMargin:Integer.parseInt(str);
	
		str = element.attributeValue("DynamicRow");
		this.dynamicRow= (str==null)?this.dynamicRow:Boolean.parseBoolean(str);
		
		str = element.attributeValue("DetailRowCounts");
		this.detailRowCounts= (str==null)?this.detailRowCounts:Integer.parseInt(str);	
	}
	

}
