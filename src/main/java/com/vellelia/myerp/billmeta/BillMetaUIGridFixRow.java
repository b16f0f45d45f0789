package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 表格固定行：位于数据行之前或之后的标题、合计等行，以 RowIndex 定位
 */
public class BillMetaUIGridFixRow extends BillMetaUIGridRow {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaUIGridFixRow";

	/**
	 * 行号，从1开始；负数为数据行之后的行
	 */
	private int rowIndex = 0;

	/**
	 * 行可见条件
	 */
	private String visibleWhen = "True";

	/**
	 * 维度
	 */
	public BillMetaDimension dimension = null;

	/**
	 * Whether entering data in this row appends a new line after it
	 */
	private boolean appendNewLine = false;

	public BillMetaUIGridFixRow() {
	}

	public BillMetaUIGridFixRow(XMLPropertyBagBaseObject parent) {
		super(parent);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	@Override
	public int getMetaRowType() {
		return 1;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getVisibleWhen() {
		return visibleWhen;
	}

	/**
	 * A row whose visible condition is the constant false is always hidden.
	 */
	public boolean isRowHide() {
		return "false".equalsIgnoreCase(visibleWhen == null ? "" : visibleWhen.trim());
	}

	/**
	 * Hiding sets the visible condition to the constant false; showing a hidden row sets it to True.
	 */
	public void setRowHide(boolean hide) {
		if (hide) {
			this.visibleWhen = "false";
		} else if (isRowHide()) {
			this.visibleWhen = "True";
		}
	}

	public boolean isAppendNewLine() {
		return appendNewLine;
	}

	public void setAppendNewLine(boolean appendNewLine) {
		this.appendNewLine = appendNewLine;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		super.ReadProperties(doc, element, flag);
		this.rowIndex = XMLPropertyBag.readAttributeInt(element, "RowIndex", 0);
		this.visibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", "True");
		this.appendNewLine = XMLPropertyBag.readAttribute(element, "AppendNewLine", false);
		this.dimension = (BillMetaDimension) XMLPropertyBag.readProperties(doc, "BillMetaDimension", element, BillMetaDimension.class, this, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		super.WriteProperties(doc, element, flag);
		XMLPropertyBag.writeAttribute(element, "RowIndex", Integer.valueOf(this.rowIndex), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", this.visibleWhen, "True");
		XMLPropertyBag.writeAttribute(element, "AppendNewLine", Boolean.valueOf(this.appendNewLine), Boolean.FALSE);
		XMLPropertyBag.writeProperties(doc, "BillMetaDimension", element, this.dimension, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.rowIndex = in.readInt();
		this.visibleWhen = StringUtil.readUTF(in);
		this.appendNewLine = in.readBoolean();
		this.dimension = SerializeUtil.readDimension(in, this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(this.rowIndex);
		StringUtil.writeUTF(out, this.visibleWhen);
		out.writeBoolean(this.appendNewLine);
		SerializeUtil.writeObject(out, this.dimension);
	}
}
