/*
 * Describes the font of an appended block: a name, style flags stored as Integers, and a double
 * size. A new instance has all fields null until createDefaultFont, readXMLElemnt or toObject
 * fills them. The XML and byte forms both carry all six fields, and toObject reads them in the
 * order putBytes writes them.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.Formatter2;

public class AppendInfoFont implements Serializable {
	private String name;
	private Integer bold;
	private Integer italic;
	private Integer underline;
	private Integer strikethrough;
	private Double size;
	
	/**
	 * Sets the regular, unstyled defaults at size 10; this is the only way to get non-null values
	 * without reading stored data.
	 */
	public void createDefaultFont(){
		this.name="宋体";
		this.bold=0;
		this.italic=0;
		this.underline=0;
		this.strikethrough=0;
		this.size=10d;
	}
	
	@Override
	public AppendInfoFont clone(){
		AppendInfoFont font = new AppendInfoFont();
		if(name != null){
			font.setName(new String(name));
		}
		if(bold != null){
			font.setBold(new Integer(bold.intValue()));
		}
		if(italic != null){
			font.setItalic(new Integer(italic.intValue()));
		}
		if(underline != null){
			font.setUnderline(new Integer(underline.intValue()));
		}
		if(strikethrough != null){
			font.setStrikethrough(new Integer(strikethrough.intValue()));
		}
		if(size != null){
			font.setSize(new Double(size.doubleValue()));
		}
		return font;
	}
	
	public Integer getBold() {
		return bold;
	}

	public void setBold(Integer bold) {
		this.bold = bold;
	}

	public Integer getItalic() {
		return italic;
	}

	public void setItalic(Integer italic) {
		this.italic = italic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getSize() {
		return this.size;
	}

	/**
	 * Takes a primitive, so it always stores a non-null size, while getSize can still return null
	 * before any size is set.
	 */
	public void setSize(double size) {
		this.size = size;
	}

	public Integer getStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(Integer strikethrough) {
		this.strikethrough = strikethrough;
	}

	public Integer getUnderline() {
		return underline;
	}

	public void setUnderline(Integer underline) {
		this.underline = underline;
	}

	/**
	 * The four style flags and size are unboxed or converted here, so they must be non-null; the
	 * decimal symbols come from Locale.ROOT, so the default locale does not change the text.
	 */
	public boolean writeXMLElement(Document doc, Element e) {
		e.setAttribute("name", name);
		e.setAttribute("bold", bold.toString());
		e.setAttribute("italic", italic.toString());
		e.setAttribute("underline", underline.toString());
		e.setAttribute("strikethrough", strikethrough.toString());
	    // The size is written with four decimals and a point, so 10.5 becomes "10.5000".
	    DecimalFormat df = new DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.ROOT));
	    df.applyPattern ( "0.0000" );
	    String value = df.format(this.size);
		e.setAttribute("size", value);
		return true;
	}

	/**
	 * Each attribute is read through the Formatter2 helpers, which decide the value used when an
	 * attribute is missing.
	 */
	public boolean readXMLElemnt(Document doc, Element e) {
		this.name = Formatter2.readStringAttribute("name", e);
		this.bold = Formatter2.readIntAttribute("bold", e);
		this.italic = Formatter2.readIntAttribute("italic", e);
		this.underline = Formatter2.readIntAttribute("underline", e);
		this.strikethrough = Formatter2.readIntAttribute("strikethrough", e);
		this.size = Formatter2.readDoubleAttribute("size", e);
		return true;
	}
	
	/**
	 * The byte order here must match toObject field for field, with size written last as a double.
	 */
	public void putBytes(ByteArrayOutputStream os) throws IOException {
		ByteUtils.writeString(os, this.name);
		ByteUtils.writeInteger(os, this.bold);
		ByteUtils.writeInteger(os, this.italic);
		ByteUtils.writeInteger(os, this.underline);
		ByteUtils.writeInteger(os, this.strikethrough);
		ByteUtils.writeDouble(os, size);
	}
	
	public void toObject(ByteArrayInputStream is) throws IOException {
		this.name = ByteUtils.readString(is);
		this.bold = ByteUtils.readInteger(is);
		this.italic = ByteUtils.readInteger(is);
		this.underline = ByteUtils.readInteger(is);
		this.strikethrough = ByteUtils.readInteger(is);
		this.size = ByteUtils.readDouble(is);
	}
}
