/*
 * Holds the drawing style of one print cell and moves it between memory, XML and a byte stream.
 * Colors are kept as "red,green,blue" text, and border, padding and borderStyle as four
 * comma-separated values. Formatter2.parseColor turns the color text into Color objects only when
 * drawing asks for them. writeXMLElement/readXMLElement use attributes plus a child <font>
 * element, putBytes/toObject use a fixed field order, and clone copies field by field. The nested
 * PrintFont takes part in each of these through its own methods of the same names, and textFormat
 * takes part in none of them.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Formatter2;

public class PrintFormat implements Serializable 
{
	
	/**
	 * Kept as comma-separated red,green,blue text; the constructor starts it at white,
	 * "255,255,255".
	 */
	private String backcolor; // 0,0,0
	/**
	 * Same red,green,blue text form; the constructor starts it at black, "0,0,0".
	 */
	private String textcolor; // 0,0,0
	/**
	 * Field initializers run before the constructor body, so a new instance ends up with "1,1,1,1"
	 * here, not "0,0,0,0".
	 */
	private String border = "0,0,0,0";
	/**
	 * Four comma-separated values, each 1 by default; the same four-value form is used by
	 * borderStyle.
	 */
	private String padding = "1,1,1,1";
	private String borderStyle = "1,1,1,1";
	private Integer valign = 0;
	private Integer halign = 1;
	private Integer diagonal = 0;
	/**
	 * Created here so readXMLElement and clone can fill an existing font in place instead of
	 * needing one assigned first.
	 */
	private PrintFont font = new PrintFont();
	
	public final static int Default = 0;
	public final static int Number = 1;
	public final static int Dict = 2;
	public final static int Date = 3;
	
	public String getBackcolor() {
		return backcolor;
	}


	public void setBackcolor(String backcolor)
	{
		this.backcolor = backcolor;
	}
	
	/**
	 * Builds the stored text from the RGB parts only; for example, new Color(255,128,0) becomes
	 * "255,128,0", and any alpha is dropped.
	 */
	public void setBackcolor(Color select) 
	{
		this.backcolor = select.getRed() + "," + select.getGreen() + "," + select.getBlue();
	}
	
	/**
	 * Parses the stored text back into a Color on each call, so the result follows whatever string
	 * setBackcolor or readXMLElement last stored.
	 */
	public Color getdrawBackColor()
	{
		Color color = Formatter2.parseColor(getBackcolor());
		return color;
	}


	public String getBorder() {
		return border;
	}


	public void setBorder(String border) {
		this.border = border;
	}


	/**
	 * The "Diagnoal" spelling also matches the XML attribute key used by writeXMLElement and
	 * readXMLElement.
	 */
	public Integer getDiagnoal() {
		return diagonal;
	}


	public void setDiagnoal(Integer diagnoal) {
		this.diagonal = diagnoal;
	}


	public Integer getHalign() {
		return halign;
	}


	public void setHalign(Integer halign) {
		this.halign = halign;
	}


	public String getPadding() {
		return padding;
	}


	public void setPadding(String padding) {
		this.padding = padding;
	}
	
	public Color getDrawTextColor()
	{
		Color color = Formatter2.parseColor(getTextcolor());
		return color;
	}
	
	public String getTextcolor() 
	{
		return textcolor;
	}


	public void setTextcolor(Color textcolor) 
	{
		this.textcolor = textcolor.getRed() + "," + textcolor.getGreen() + "," + textcolor.getBlue();
	}


	public void setTextcolor(String textcolor) 
	{
		this.textcolor = textcolor;
	}


	public Integer getValign() 
	{
		return valign;
	}


	public void setValign(Integer valign) {
		this.valign = valign;
	}

	/**
	 * Resulting defaults: white background, black text and all four border values 1; padding,
	 * borderStyle, alignments and the font keep their field initializers.
	 */
	public PrintFormat() 
	{
		this.backcolor = "255,255,255";
		this.textcolor = "0,0,0";
		this.border = "1,1,1,1";
	}

	public PrintFont getFont() 
	{
		return font;
	}

	public void setFont(PrintFont font) 
	{
		this.font = font;
	}

	public String getBorderStyle()
	{
		return borderStyle;
	}
	
	public void setBorderStyle(String borderStyle) 
	{
		this.borderStyle = borderStyle;
	}

	/**
	 * Integer fields are written with toString, so valign, halign and diagonal must be non-null
	 * here or a NullPointerException is thrown.
	 */
	public boolean writeXMLElement(Document doc, Element root) 
	{
		root.setAttribute("backcolor", backcolor);
		root.setAttribute("textcolor", textcolor);
		root.setAttribute("border", border);
		root.setAttribute("padding", padding);
		root.setAttribute("valign", valign.toString());
		root.setAttribute("halign", halign.toString());
		root.setAttribute("diagnoal", diagonal.toString());
		root.setAttribute("borderStyle", borderStyle);
		
		// The font becomes a child <font> element of root, and readXMLElement looks for that same
		// element name.
		if (font != null)
		{
			Element ele = doc.createElement("font");
			font.writeXMLElement(doc, ele);
			root.appendChild(ele);
		}
		
		return true;
	}

	/**
	 * Overwrites every styling field from root's attributes; what a missing attribute yields
	 * depends on Formatter2's getters, except for borderStyle, which has its own fallback below.
	 */
	public boolean readXMLElement(Document doc, Element root)
	{
		backcolor = Formatter2.getStringAttribute("backcolor", root);
		textcolor = Formatter2.getStringAttribute("textcolor", root);
		border = Formatter2.getStringAttribute("border", root);
		padding = Formatter2.getStringAttribute("padding", root);
		valign = Formatter2.getIntegerAttribute("valign", root);
		halign = Formatter2.getIntegerAttribute("halign", root);
		diagonal = Formatter2.getIntegerAttribute("diagnoal", root);
		borderStyle = Formatter2.getStringAttribute("borderStyle", root);
		
		// A missing or empty borderStyle falls back to "1,1,1,1", the same value as the field
		// initializer.
		if (borderStyle == null || (borderStyle != null && borderStyle.isEmpty()))
		{
			borderStyle = "1,1,1,1";
		}
		
		// Text and whitespace nodes between elements are skipped; each <font> element found is
		// read into the current font object rather than into a new one.
		NodeList childs = root.getChildNodes();
		Node child;
		int ll = childs.getLength();
		for (int jj=0; jj<ll; jj++)
		{
			child = childs.item(jj);
			if (!(child instanceof Element)) 
				continue;
			
			Element ele = (Element)child;
			if (ele.getNodeName().equals("font"))
				font.readXMLElement(doc, ele);
		}

		return true;
	}
	
	/**
	 * srcobj's string and Integer fields must be non-null, because new String and new Integer
	 * throw NullPointerException on null.
	 */
	public void clone(PrintFormat srcobj) 
	{
		this.backcolor = new String(srcobj.getBackcolor());
		this.textcolor = new String(srcobj.getTextcolor());
		this.border = new String(srcobj.getBorder());
		this.padding = new String(srcobj.getPadding());
		this.valign = new Integer(srcobj.getValign());
		this.halign = new Integer(srcobj.getHalign());
		this.diagonal = new Integer(srcobj.getDiagnoal());
		this.borderStyle = new String(srcobj.getBorderStyle());
		// The font is filled in place through PrintFont.clone rather than by sharing srcobj's font
		// reference.
		this.font.clone(srcobj.getFont());
		
	}

	/**
	 * Fixed order: four strings, three integers, borderStyle, then the font; toObject must read in
	 * exactly this order or every later value is misread.
	 */
	public void putBytes(ByteArrayOutputStream baos) throws IOException
	{
		ByteUtils.writeString(baos, backcolor);
		ByteUtils.writeString(baos, textcolor);
		ByteUtils.writeString(baos, border);
		ByteUtils.writeString(baos, padding);
		ByteUtils.writeInteger(baos, valign);
		ByteUtils.writeInteger(baos, halign);
		ByteUtils.writeInteger(baos, diagonal);
		ByteUtils.writeString(baos, borderStyle);	

		font.putBytes(baos);
	}

	/**
	 * Reads in the order putBytes writes.
	 */
	public void toObject(ByteArrayInputStream bais) throws IOException 
	{
		backcolor =  ByteUtils.readString(bais);
		textcolor = ByteUtils.readString(bais);
		border = ByteUtils.readString(bais);
		padding = ByteUtils.readString(bais);
		valign = ByteUtils.readInteger(bais);
		halign = ByteUtils.readInteger(bais);
		diagonal = ByteUtils.readInteger(bais);
		borderStyle = ByteUtils.readString(bais);
		
		// A fresh font is created before reading, so a PrintFont object previously returned by
		// getFont is not changed.
		font = new PrintFont();
		font.toObject(bais);
	}


    /**
     * Starts empty and is only set or read through its accessors.
     */
    private String textFormat = "";


	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}

	public String getTextFormat() {
		return textFormat;
	}
}
