package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 控件字体属性. An empty Name means the control keeps the default font.
 */
public class BillMetaUIFont extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaUIFont";

	/**
	 * 字体名称
	 */
	public String Name = "";
	private int size = 0;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public boolean strikethrough = false;

	public BillMetaUIFont() {
	}

	public BillMetaUIFont(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * The font described here, or null when no font name is set.
	 */
	public Font getFont() {
		return getFont(false);
	}

	/**
	 * With ignoreEmpty, a font is built even when no name is set (the dialog font).
	 */
	public Font getFont(boolean ignoreEmpty) {
		if (!ignoreEmpty && (Name == null || Name.isEmpty())) {
			return null;
		}
		int style = Font.PLAIN;
		if (bold) {
			style |= Font.BOLD;
		}
		if (italic) {
			style |= Font.ITALIC;
		}
		String name = (Name == null || Name.isEmpty()) ? Font.DIALOG : Name;
		return new Font(name, style, size > 0 ? size : 12);
	}

	/**
	 * The font described here, or defaultFont when no font name is set.
	 */
	public Font getDefaultFont(Font defaultFont) {
		Font font = getFont();
		return font == null ? defaultFont : font;
	}

	public void setFont(Font font) {
		if (font == null) {
			Name = "";
			size = 0;
			bold = false;
			italic = false;
			return;
		}
		Name = font.getName();
		size = font.getSize();
		bold = font.isBold();
		italic = font.isItalic();
	}

	public Map<String, Object> toAttributeMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("FontName", this.Name);
		map.put("FontSize", Integer.toString(this.size));
		map.put("Bold", Boolean.toString(this.bold));
		map.put("Italic", Boolean.toString(this.italic));
		map.put("Underline", Boolean.toString(this.underline));
		map.put("Strikethrough", Boolean.toString(this.strikethrough));
		return map;
	}

	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("FontName")) {
			this.Name = map.get("FontName");
		}
		if (map.containsKey("FontSize")) {
			this.size = Integer.parseInt(map.get("FontSize"));
		}
		if (map.containsKey("Bold")) {
			this.bold = Boolean.parseBoolean(map.get("Bold"));
		}
		if (map.containsKey("Italic")) {
			this.italic = Boolean.parseBoolean(map.get("Italic"));
		}
		if (map.containsKey("Underline")) {
			this.underline = Boolean.parseBoolean(map.get("Underline"));
		}
		if (map.containsKey("Strikethrough")) {
			this.strikethrough = Boolean.parseBoolean(map.get("Strikethrough"));
		}
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Name = XMLPropertyBag.readAttribute(element, "Name", "");
		this.size = XMLPropertyBag.readAttributeInt(element, "Size", 0);
		this.bold = XMLPropertyBag.readAttribute(element, "Bold", false);
		this.italic = XMLPropertyBag.readAttribute(element, "Italic", false);
		this.underline = XMLPropertyBag.readAttribute(element, "Underline", false);
		this.strikethrough = XMLPropertyBag.readAttribute(element, "Strikethrough", false);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Name", this.Name, "");
		XMLPropertyBag.writeAttribute(element, "Size", Integer.valueOf(this.size), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Bold", Boolean.valueOf(this.bold), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Italic", Boolean.valueOf(this.italic), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Underline", Boolean.valueOf(this.underline), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Strikethrough", Boolean.valueOf(this.strikethrough), Boolean.FALSE);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Name = StringUtil.readUTF(in);
		this.size = in.readInt();
		this.bold = in.readBoolean();
		this.italic = in.readBoolean();
		this.underline = in.readBoolean();
		this.strikethrough = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Name);
		out.writeInt(this.size);
		out.writeBoolean(this.bold);
		out.writeBoolean(this.italic);
		out.writeBoolean(this.underline);
		out.writeBoolean(this.strikethrough);
	}
}
