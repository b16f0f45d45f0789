/*
 * Holds the content of an appended block (text, formula, image path, fill-print flag and key)
 * together with print-time values that are set from outside: printText, printStream and a loaded
 * image. The stored fields travel through XML attributes and a byte stream. printText goes only to
 * bytes, and the stream and image go to neither.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.ImageUtil;
import unnamed.Formatter2;

public class AppendInfoData implements Serializable {
	private String formula;
	private String text;
	private String path;
	private Integer fillPrint = 0; // 1 == yes, 0 == no
	private String printText = null; // text for print data(expressin result)
	private InputStream printStream = null;
	
	private String appendKey = "";
	
	public static final int APPEND_TEXT = 1;
	public static final int APPEND_IMAGE = 2;
	public static final int APPEND_EX_PIC = 0;
	public static final int APPEND_EX_CHART = 1;
	
	/**
	 * Copies text, formula, fillPrint, path and appendKey only; printText, printStream and image
	 * start empty in the copy. A null fillPrint in the source leaves the copy at 0.
	 */
	@Override
	public AppendInfoData clone(){
		AppendInfoData obj = new AppendInfoData();
		if(text != null){
			obj.setText(new String(text));
		}
		if(formula != null){
			obj.setFormula(new String(formula));
		}
		if(fillPrint != null){
			obj.setFillprint(new Integer(fillPrint.intValue()));
		}
		if(path != null){
			obj.setPath(new String(path));
		}
		if(appendKey != null){
			obj.setAppendKey(new String(appendKey));
		}
		return obj;
	}
	public Integer getFillprint() {
		return fillPrint;
	}

	public void setFillprint(Integer fillPrint) {
		this.fillPrint = fillPrint;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Filled only by setImagePath; setPath and readXMLElement change the path without loading an
	 * image.
	 */
	private Image image = null;
	
	public Image getImage(){
		return this.image;
	}
	
	/**
	 * A null or empty path is still stored, but any previously loaded image is left in place.
	 */
	public void setImagePath(String path){
		if(path != null && !path.isEmpty()){
			this.image = ImageUtil.readImageFile(path);
		}
		this.setPath(path);
	}
	
	public void setPath(String path){
		this.path = path;
	}

	public String getPrintText() {
		return printText;
	}

	public void setPrintText(String printText) {
		this.printText = printText;
	}
	
	public InputStream getPrintStream() {
		return printStream;
	}
	
	public void setPrintStream(InputStream printStream) {
		this.printStream = printStream;
	}

	public void setAppendKey(String appendKey) {
		this.appendKey = appendKey;
	}

	public String getAppendKey() {
		return appendKey;
	}

	/**
	 * fillPrint must be non-null because it is written with toString; path and key are written
	 * only when non-null.
	 */
	public boolean writeXMLElement(Document doc, Element e) {
		e.setAttribute("text", text);
		e.setAttribute("formula", formula);
		e.setAttribute("fillprint", fillPrint.toString());
		if (this.path != null) {
			e.setAttribute("path", this.path);
		}
		if (this.appendKey != null) {
			e.setAttribute("key", this.appendKey);
		}
		return true;
	}

	/**
	 * Absent text, formula, path or key attributes come back from DOM as empty strings, not null.
	 * The image is not reloaded from the path.
	 */
	public boolean readXMLElement(Document doc, Element e) {
		this.text = e.getAttribute("text");
		this.formula = e.getAttribute("formula");
		this.fillPrint = Formatter2.readIntAttribute("fillprint", e);
		this.path = e.getAttribute("path");
		this.appendKey = e.getAttribute("key");
		return true;
	}
	
	/**
	 * The byte order here must match toObject field for field; printText is included, while the
	 * image and stream are not.
	 */
	public void putBytes(ByteArrayOutputStream os) throws IOException {
		ByteUtils.writeString(os, this.text);
		ByteUtils.writeString(os, this.formula);
		ByteUtils.writeString(os, this.path);
		ByteUtils.writeInteger(os, this.fillPrint);
		ByteUtils.writeString(os, this.printText);
		ByteUtils.writeString(os, this.appendKey);
	}
	
	public void toObject(ByteArrayInputStream is) throws IOException {
		this.text = ByteUtils.readString(is);
		this.formula = ByteUtils.readString(is);
		this.path = ByteUtils.readString(is);
		this.fillPrint = ByteUtils.readInteger(is);
		this.printText = ByteUtils.readString(is);
		this.appendKey = ByteUtils.readString(is);
	}
}
