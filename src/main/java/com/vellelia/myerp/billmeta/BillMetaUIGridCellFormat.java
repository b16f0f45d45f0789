package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.datatype.ColorUtil;
import java.awt.Color;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.common.EnumAlignment;

/**
 * The format of one cell (ColumnIndex) of a grid row: text, font, colours, alignment, borders and
 * merged span. Colours are stored as "#rrggbb".
 */
public class BillMetaUIGridCellFormat extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridCellFormat() {
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIGridCellFormat(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public Color BackColor;
	public int BottomBorder;
	public int ColumnIndex;
	public Color ForeColor;
	public EnumAlignment HAlign;
	public int LeftBorder;
	public int MergedColumnSpan;
	public int MergedRowSpan;
	public int RightBorder;
	public String Text;
	public int TopBorder;
	public BillMetaUIFont UIFont;
	public EnumAlignment VAlign;
	public boolean VerticalText;

	/**
	 * A row holds one format per column.
	 */
	public String getKey() {
		return String.valueOf(ColumnIndex);
	}

	private static Color readColor(String text) {
		return StringUtil.isBlankOrNull(text) ? null : ColorUtil.toColor(text);
	}

	private static String colorText(Color color) {
		return color == null ? null : ColorUtil.toString(color);
	}

	@Override
	public String getMetaName() {
		return "BillMetaUIGridCellFormat";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.BackColor = readColor(XMLPropertyBag.readAttribute(element, "BackColor", (String) null));
		this.BottomBorder = XMLPropertyBag.readAttributeInt(element, "BottomBorder", 0);
		this.ColumnIndex = XMLPropertyBag.readAttributeInt(element, "ColumnIndex", 0);
		this.ForeColor = readColor(XMLPropertyBag.readAttribute(element, "ForeColor", (String) null));
		String sHAlign = XMLPropertyBag.readAttribute(element, "HAlign", (String) null);
		this.HAlign = sHAlign == null ? null : EnumAlignment.parse(sHAlign);
		this.LeftBorder = XMLPropertyBag.readAttributeInt(element, "LeftBorder", 0);
		this.MergedColumnSpan = XMLPropertyBag.readAttributeInt(element, "MergedColumnSpan", 0);
		this.MergedRowSpan = XMLPropertyBag.readAttributeInt(element, "MergedRowSpan", 0);
		this.RightBorder = XMLPropertyBag.readAttributeInt(element, "RightBorder", 0);
		this.Text = XMLPropertyBag.readAttribute(element, "Text", (String) null);
		this.TopBorder = XMLPropertyBag.readAttributeInt(element, "TopBorder", 0);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		String sVAlign = XMLPropertyBag.readAttribute(element, "VAlign", (String) null);
		this.VAlign = sVAlign == null ? null : EnumAlignment.parse(sVAlign);
		this.VerticalText = XMLPropertyBag.readAttribute(element, "VerticalText", false);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "BackColor", colorText(this.BackColor), (String) null);
		XMLPropertyBag.writeAttribute(element, "BottomBorder", Integer.valueOf(this.BottomBorder), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "ColumnIndex", Integer.valueOf(this.ColumnIndex), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "ForeColor", colorText(this.ForeColor), (String) null);
		if (this.HAlign != null) {
			XMLPropertyBag.writeAttribute(element, "HAlign", this.HAlign.toString());
		}
		XMLPropertyBag.writeAttribute(element, "LeftBorder", Integer.valueOf(this.LeftBorder), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MergedColumnSpan", Integer.valueOf(this.MergedColumnSpan), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MergedRowSpan", Integer.valueOf(this.MergedRowSpan), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "RightBorder", Integer.valueOf(this.RightBorder), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Text", this.Text, (String) null);
		XMLPropertyBag.writeAttribute(element, "TopBorder", Integer.valueOf(this.TopBorder), Integer.valueOf(0));
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		if (this.VAlign != null) {
			XMLPropertyBag.writeAttribute(element, "VAlign", this.VAlign.toString());
		}
		XMLPropertyBag.writeAttribute(element, "VerticalText", Boolean.valueOf(this.VerticalText), Boolean.FALSE);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.BackColor = readColor(StringUtil.readUTF(in));
		this.BottomBorder = in.readInt();
		this.ColumnIndex = in.readInt();
		this.ForeColor = readColor(StringUtil.readUTF(in));
		int iHAlign = in.readInt();
		this.HAlign = iHAlign == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iHAlign);
		this.LeftBorder = in.readInt();
		this.MergedColumnSpan = in.readInt();
		this.MergedRowSpan = in.readInt();
		this.RightBorder = in.readInt();
		this.Text = StringUtil.readUTF(in);
		this.TopBorder = in.readInt();
		this.UIFont.readExternal(in);
		int iVAlign = in.readInt();
		this.VAlign = iVAlign == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlign);
		this.VerticalText = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, colorText(this.BackColor));
		out.writeInt(this.BottomBorder);
		out.writeInt(this.ColumnIndex);
		StringUtil.writeUTF(out, colorText(this.ForeColor));
		out.writeInt(this.HAlign == null ? Integer.MIN_VALUE : this.HAlign.get());
		out.writeInt(this.LeftBorder);
		out.writeInt(this.MergedColumnSpan);
		out.writeInt(this.MergedRowSpan);
		out.writeInt(this.RightBorder);
		StringUtil.writeUTF(out, this.Text);
		out.writeInt(this.TopBorder);
		this.UIFont.writeExternal(out);
		out.writeInt(this.VAlign == null ? Integer.MIN_VALUE : this.VAlign.get());
		out.writeBoolean(this.VerticalText);
	}
}
