/*
 * Describes a block laid over the print table in cell coordinates, with a nested format and data
 * part. The block can be copied and stored as an XML element with format and data children, or as
 * a byte stream whose field order toObject reads back exactly as putBytes writes it. Cell
 * coordinates are turned into pixels through Formatter2 for painting and for edge hit tests.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.xcache.ByteUtils;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Formatter2;

/**
 * An appended block placed over the table, holding text or an image.
 */
public class AppendInfo implements Serializable {
	/**
	 * Defaults to 1; AppendInfoData declares APPEND_TEXT = 1 and APPEND_IMAGE = 2.
	 */
	private Integer appendType;
	private Integer appendExType;//是否是图形及图标1，还是图片0
	// the coorditates are based on cell positions, that is, 
	// zero based, including extends....
	private Integer left, top, right, bottom;
	private AppendInfoFormat format;
	private AppendInfoData data;
	private String appendText;
	
	private Integer priorTableDraw; // whether it should be drawn before table, 
	// i.e., cover the table, 1 = yes, 0 = no
	
	public AppendInfo() {
		appendType = 1;
		appendExType = 0;
		format = new AppendInfoFormat();
		data = new AppendInfoData();
		priorTableDraw = 0;
	}
	
	/**
	 * Lazily creates the part only when it has been set to null, then returns the stored instance.
	 */
	public AppendInfoFormat ensureFormat() {
		if(format == null){
			format = new AppendInfoFormat();
		}
		return format;
	}
	
	public AppendInfoData ensureData() {
		if(data == null){
			data = new AppendInfoData();
		}
		return data;
	}
	
	@Override
	public AppendInfo clone(){
		AppendInfo info = new AppendInfo();
		info.setAppendtype(new Integer(appendType.intValue()));
		info.setAppendExType(new Integer(appendExType.intValue()));
		info.setLeft(new Integer(left.intValue()));
		info.setTop(new Integer(top.intValue()));
		info.setRight(new Integer(right.intValue()));
		info.setBottom(new Integer(bottom.intValue()));
		if(format != null){
			info.setFormat(format.clone());
		}
		if(data != null){
			info.setData(data.clone());
		}
		return info;
	}
	public AppendInfoData getData() {
		return data;
	}

	public void setData(AppendInfoData data) {
		this.data = data;
	}

	public AppendInfoFormat getFormat() {
		return format;
	}

	public void setFormat(AppendInfoFormat format) {
		this.format = format;
	}

	public Integer getAppendtype() {
		return appendType;
	}

	public void setAppendtype(Integer appendType) {
		this.appendType = appendType;
	}

	public Integer getBottom() {
		return bottom;
	}

	public void setBottom(Integer bottom) {
		this.bottom = bottom;
	}

	public Integer getLeft() {
		return left;
	}

	public void setLeft(Integer left) {
		this.left = left;
	}

	public Integer getRight() {
		return right;
	}

	public void setRight(Integer right) {
		this.right = right;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}
	
	public void setAppendText(String appendText) {
		this.appendText = appendText;
	}

	public String getAppendText() {
		return appendText;
	}

	public void setPriortabledraw(Integer priorTableDraw) {
		this.priorTableDraw = priorTableDraw;
	}

	public Integer getPriortabledraw() {
		return this.priorTableDraw;
	}
	
	public void setAppendExType(Integer appendExType) {
		this.appendExType = appendExType;
	}

	public Integer getAppendExType() {
		return this.appendExType;
	}

	/**
	 * Every integer attribute is written with toString, so all seven must be non-null. appendText
	 * and wrapTextHeight are not part of the XML form.
	 */
	public boolean writeXMLElement(Document doc, Element e) {
		e.setAttribute("appendtype", this.appendType.toString());
		e.setAttribute("appendextype", this.appendExType.toString());
		e.setAttribute("left", this.left.toString());
		e.setAttribute("top", this.top.toString());
		e.setAttribute("right", this.right.toString());
		e.setAttribute("bottom", this.bottom.toString());
		e.setAttribute("priortabledraw", this.priorTableDraw.toString());
		if (this.format != null) {
			Element fe = doc.createElement("format");
			this.format.writeXMLElement(doc, fe);
			e.appendChild(fe);
		}
		if (this.data != null) {
			Element de = doc.createElement("data");
			this.data.writeXMLElement(doc, de);
			e.appendChild(de);
		}
		return true;
	}
	
	/**
	 * move the anchor(top-left) point by the specified x, y
	 * @param x
	 * @param y
	 */
	public void offsetTopLeft (int x, int y) {
		// Both corners move together, so the size is kept: (2,3)-(5,6) offset by (1,-1) becomes
		// (3,2)-(6,5).
		this.left += x;
		this.right += x;
		this.top += y;
		this.bottom += y;
	}

	/**
	 * Only appendextype and priortabledraw are optional. A missing appendextype keeps the current
	 * value, and a missing priortabledraw becomes 0. Other missing attributes come back from DOM
	 * as empty strings and make parseInt throw. format and data children replace the current
	 * parts; when absent, the existing parts are kept, and other child elements are ignored.
	 */
	public boolean readXMLElement(Document doc, Element e) {
		String sValue = e.getAttribute("appendtype");
		this.appendType =Integer.parseInt(sValue);
		String exValue = e.getAttribute("appendextype");
		if(exValue != null && !exValue.isEmpty()){
			this.appendExType = Integer.parseInt(exValue);
		}
		sValue = e.getAttribute("left");
		this.left = Integer.parseInt(sValue);
		
		sValue = e.getAttribute("top");
		this.top = Integer.parseInt(sValue);
		
		sValue = e.getAttribute("right");
		this.right = Integer.parseInt(sValue);
		
		sValue = e.getAttribute("bottom");
		this.bottom = Integer.parseInt(sValue);
		
		sValue = e.getAttribute("priortabledraw");
		if(sValue == null || sValue.isEmpty())
			this.priorTableDraw = 0;
		else
			this.priorTableDraw = Integer.parseInt(sValue);
		
		NodeList nl = e.getChildNodes();
		int count = nl.getLength();
		for (int i=0; i<count; i++) {
			Node nd = nl.item(i);
			if (nd instanceof Element) {
				Element ce = (Element)nd;
				
				if (ce.getNodeName().equals("format")) {
					this.format = new AppendInfoFormat();
					this.format.readXMLElement(doc, ce);
				} else {
					if (ce.getNodeName().equals("data")) {
						this.data = new AppendInfoData();
						this.data.readXMLElement(doc, ce);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Get the append size zero based bound, that is, 
	 * Bound.x == 0, Bound.y == 0
	 * @return
	 */
	public Rectangle getZeroBound() {
		// Corners are inclusive, so left 2 and right 5 give a width of 4.
		int xSize, ySize;
		xSize = getRight()-getLeft() + 1;
		ySize = getBottom()-getTop() + 1;
		Rectangle rc = new Rectangle(0,0, xSize, ySize);
		return rc;
	}
	
	/**
	 * Get the real position on the draw canvas
	 */
	public Rectangle getDrawBound() {
	    Rectangle bound = new Rectangle();

	    // Width and height are pixel differences between the corner values with no +1, unlike
	    // getZeroBound.
	    int x = Formatter2.toPixel(this.getLeft());
	    int width = Formatter2.toPixel(this.getRight()) - x;
	    int y = Formatter2.toPixel(this.getTop());
	    int height = Formatter2.toPixel(this.getBottom().intValue()) - y;
	    
	    bound.setBounds(x, y, width, height);

	    return bound;
    }
	
	/**
	 * This is used to paint the string of the append...
	 */
	public void paint (Graphics g) {
		// Painting is skipped entirely when the application reports it cannot paint.
		if (!App.canPaint()) {
			return;
		}

	    Rectangle bound = getDrawBound();
	    
	    // Graphics.drawString takes y as the baseline, so the font ascent is added to place the
	    // text below the top edge of the bound. A null data throws here.
	    g.drawString(this.data.getText(), bound.x, bound.y + g.getFontMetrics().getAscent());
	}
	
	public final static int 
		INVALID = -1, LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, CENTER = 4;
	
	/**
	 * The edges are tested in the order left, right, top, bottom with a 3-pixel band, so a corner
	 * point reports LEFT or RIGHT. A point left of the bound also reports LEFT, since the
	 * difference is negative. With x=10 and width=100, a pt.x of 12 gives LEFT and a pt.x of 108
	 * gives RIGHT. The final else means INVALID is never returned.
	 */
	public int hitTestArea(Point pt) {
		Rectangle bound = getDrawBound();
	    int retValue = INVALID;
	    if (pt.x - bound.x < 3) {
	        retValue = LEFT;
	    } else if (bound.x + bound.width - pt.x < 3) {
	        retValue = RIGHT;
	    } else if (pt.y - bound.y < 3) {
	        retValue = TOP;
	    } else if (bound.y + bound.height - pt.y < 3 ) {
	        retValue = BOTTOM;
	    } else {
	        retValue = CENTER;
	    }
	    return retValue;
	}

	/**
	 * Defaults to -1 and is kept only in memory: clone, XML and bytes all leave it out.
	 */
	private int wrapTextHeight = -1;
	
	public void setWrapTextHeight(int wrapTextHeight) {
		this.wrapTextHeight = wrapTextHeight;
	}
	
	public int getWrapTextHeight() {
		return this.wrapTextHeight;
	}
	
	/**
	 * The field order here is the byte format that toObject reads. format and data must be
	 * non-null, and their bytes sit between the corners and appendText.
	 */
	public void putBytes(ByteArrayOutputStream os) throws IOException {
		ByteUtils.writeInteger(os, this.appendType);
		ByteUtils.writeInteger(os, this.appendExType);
		ByteUtils.writeInteger(os, this.left);
		ByteUtils.writeInteger(os, this.top);
		ByteUtils.writeInteger(os, this.right);
		ByteUtils.writeInteger(os, this.bottom);
		this.format.putBytes(os);
		this.data.putBytes(os);
		
		ByteUtils.writeString(os, appendText);
		ByteUtils.writeInteger(os, this.priorTableDraw);
	}
	
	/**
	 * Decodes into the existing format and data objects, so both must be non-null before the call.
	 */
	public void toObject(ByteArrayInputStream is) throws IOException {
		this.appendType = ByteUtils.readInteger(is);
		this.appendExType = ByteUtils.readInteger(is);
		this.left = ByteUtils.readInteger(is);
		this.top = ByteUtils.readInteger(is);
		this.right = ByteUtils.readInteger(is);
		this.bottom = ByteUtils.readInteger(is);
		this.format.toObject(is);
		this.data.toObject(is);
		
		appendText = ByteUtils.readString(is);
		this.priorTableDraw = ByteUtils.readInteger(is);
	}
}
