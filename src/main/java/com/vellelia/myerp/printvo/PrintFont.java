/*
 * Holds a print font's name, style flags and point size, and converts them to and from XML
 * attributes and a byte stream. Style flags are Integer values and size is a Double in points. The
 * XML pair and the byte pair each read the fields back in the same order they were written, so a
 * font survives a round trip through either form.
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

/**
 * 打印字体对象
 */
public class PrintFont implements Serializable {
	/**
	 * Defaults describe a regular 12-point font with no decorations until a reader or setter
	 * changes them.
	 */
	private String name = "宋体"; // 字体名
	private Integer bold = 0;// 加粗
	private Integer italic = 0; // 斜体
	private Integer underline = 0; // 下划线
	private Integer strikethrough = 0;// 删除线
	/**
	 * Points are 1/72 inch; paint converts them to pixels at 96 per inch, so 12 points become 16
	 * pixels.
	 */
	private Double size = 12.0; // 此处的尺寸单位为点,72点=1英寸

	public Integer getBold() {
		return bold;
	}

	public void setBold(Integer value) {
		bold = value;
	}

	public Integer getItalic() {
		return italic;
	}

	public void setItalic(Integer value) {
		italic = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public Double getSize() {
		return size;
	}

	public void setSize(double value) {
		size = value;
	}

	public Integer getStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(Integer value) {
		strikethrough = value;
	}

	public Integer getUnderline() {
		return underline;
	}

	public void setUnderline(Integer value) {
		underline = value;
	}

	/**
	 * 写xml元素
	 */
	public boolean writeXMLElement(Document doc, Element element) {
		// Each field becomes one attribute whose name readXMLElement reads back.
		element.setAttribute("name", this.name);

		element.setAttribute("bold", this.bold.toString());
		element.setAttribute("italic", this.italic.toString());
		element.setAttribute("underline", this.underline.toString());
		element.setAttribute("strikethrough", this.strikethrough.toString());
		// Size always gets four decimals, e.g. 10.5 becomes "10.5000", with a point whatever the
		// default locale, as readXMLElement parses it.
		DecimalFormat format = new DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.applyPattern("0.0000");
		element.setAttribute("size", format.format(this.size));
		return true;
	}

	public boolean readXMLElement(Document doc, Element element) {
		// Every field is replaced from the element, so attributes the helpers cannot supply
		// override the defaults.
		this.name = Formatter2.getStringAttribute("name", element);
		this.bold = Formatter2.getIntegerAttribute("bold", element);
		this.italic = Formatter2.getIntegerAttribute("italic", element);
		this.underline = Formatter2.getIntegerAttribute("underline", element);
		this.strikethrough = Formatter2.getIntegerAttribute("strikethrough", element);
		this.size = Formatter2.getDoubleAttribute("size", element);
		return true;
	}

	/**
	 * 拷贝对象
	 */
	public void clone(PrintFont src) {
		// Copies src's values into this object instead of creating a new font, so existing
		// references to this font see the copied values.
		this.name = new String(src.getName());
		this.bold = new Integer(src.getBold());
		this.italic = new Integer(src.getItalic());
		this.underline = new Integer(src.getUnderline());
		this.strikethrough = new Integer(src.getStrikethrough());
		this.size = new Double(src.getSize());
	}

	/**
	 * Field order here must match toObject exactly, since the stream carries no field names.
	 */
	public void putBytes(ByteArrayOutputStream bos) throws IOException {
		ByteUtils.writeString(bos, this.name);
		ByteUtils.writeInteger(bos, this.bold);
		ByteUtils.writeInteger(bos, this.italic);
		ByteUtils.writeInteger(bos, this.underline);
		ByteUtils.writeInteger(bos, this.strikethrough);
		ByteUtils.writeDouble(bos, this.size);
	}

	public void toObject(ByteArrayInputStream bis) throws IOException {
		// Reads in the same order putBytes writes: name, four flags, then size.
		this.name = ByteUtils.readString(bis);
		this.bold = ByteUtils.readInteger(bis);
		this.italic = ByteUtils.readInteger(bis);
		this.underline = ByteUtils.readInteger(bis);
		this.strikethrough = ByteUtils.readInteger(bis);
		this.size = ByteUtils.readDouble(bis);
	}
}
