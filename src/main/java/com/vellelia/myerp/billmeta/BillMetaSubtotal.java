/*
 * Holds one subtotal row definition of a bill grid: its grouping field, sort direction, visibility
 * expression, merge keys and colours. ReadProperties and WriteProperties move these values to and
 * from XML attributes after the inherited row data, and readExternal and writeExternal do the same
 * for a binary stream. BillMetaSubtotalCollection links its subtotals through NextSub and
 * ParentSub in list order. getGroupField resolves the group key against the parent linked table.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaSubtotal extends BillMetaUIGridRow implements Externalizable
{
	private static String	METANAME	= "BillMetaSubtotal";
	/**
	 * 序列化版本号
	 */
	private static final long	serialVersionUID	= 1L;

	@Override
	public String getMetaName()
	{
		return METANAME;
	}

	public BillMetaSubtotal()
	{
		super();
	}

	public BillMetaSubtotal(XMLPropertyBagBaseObject oParentItem)
	{
		super(oParentItem);
	}

	@Override
	public void ReadProperties(Document Doc, Element Element, int RecursionBits)
	{
		// The inherited row attributes are read first. Each subtotal attribute then gets the
		// default passed as its last argument, such as "True" for VisibleWhen and "25" for
		// RowHeight.
		super.ReadProperties(Doc, Element, RecursionBits);
		Desc = XMLPropertyBag.readAttribute(Element, "Desc", false);
		GroupFieldKeys = XMLPropertyBag.readAttribute(Element, "GroupFieldKeys", "");
		GroupUp = XMLPropertyBag.readAttribute(Element, "GroupUp", false);
		VisibleWhen = XMLPropertyBag.readAttribute(Element, "VisibleWhen", "True");
		MergeFieldKeys = XMLPropertyBag.readAttribute(Element, "MergeFieldKeys", "");
		ForeColor = XMLPropertyBag.readAttribute(Element, "ForeColor", (String) null);
		BackColor = XMLPropertyBag.readAttribute(Element, "BackColor", (String) null);
		RowHeight = XMLPropertyBag.readAttribute(Element, "RowHeight", "25");
	}

	@Override
	public void WriteProperties(Document Doc, Element Element, int RecursionBits)
	{
		// Mirrors ReadProperties attribute for attribute, after writing the inherited row data.
		super.WriteProperties(Doc, Element, RecursionBits);
		XMLPropertyBag.writeAttribute(Element, "Desc", Desc, null);
		XMLPropertyBag.writeAttribute(Element, "GroupFieldKeys", GroupFieldKeys, "");
		XMLPropertyBag.writeAttribute(Element, "GroupUp", GroupUp, false);
		XMLPropertyBag.writeAttribute(Element, "VisibleWhen", VisibleWhen, "True");
		XMLPropertyBag.writeAttribute(Element, "MergeFieldKeys", MergeFieldKeys, "");
		XMLPropertyBag.writeAttribute(Element, "ForeColor", ForeColor, (String) null);
		XMLPropertyBag.writeAttribute(Element, "BackColor", BackColor, (String) null);
		XMLPropertyBag.writeAttribute(Element, "RowHeight", RowHeight, "25");
	}

	@Override
	public String toString()
	{
		String s = Key;
		s += ":" + this.getColFieldKeys();
		return s;
	}

	public BillMetaField getGroupField()
	{
		// A null or blank key means no grouping, so null is returned without touching the parent
		// table.
		if (StringUtil.isBlankOrNull(GroupFieldKeys))
		{
			return null;
		}
		BillMetaLinkedTable table = this.getParentLinkedTable();
		// The key is looked up as one single field key in the owning linked table's MetaFields.
		return table.MetaFields.Item(GroupFieldKeys);
	}

	public void setGroupField(BillMetaField metaFld)
	{
		// Passing null clears the grouping. Otherwise only the field's Key is kept, so
		// getGroupField resolves the field again on each call.
		if (metaFld == null)
		{
			GroupFieldKeys = null;
		}
		else
		{
			GroupFieldKeys = metaFld.Key;
		}
	}

	/**
	 * When true, BillMetaSubtotalCollection.sort appends " Desc" after this subtotal's group
	 * column.
	 */
	public Boolean			Desc					= false;
	public BillMetaSubtotal	NextSub;		// 下一个小计
	public BillMetaSubtotal	ParentSub;		// 父亲小计

	public String			GroupFieldKeys;			// 用于单一小计记录所以分组字段
	public Boolean			GroupUp					= false;
	public String			VisibleWhen;
	public String			MergeFieldKeys;
	public String			ForeColor;
	public String			BackColor;
	public String			RowHeight;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Field order must match writeExternal exactly: inherited data, Desc, GroupFieldKeys,
		// GroupUp, VisibleWhen, ForeColor, BackColor, RowHeight. MergeFieldKeys is not part of
		// this stream.
		super.readExternal(in);
		Desc = in.readBoolean();
		GroupFieldKeys = StringUtil.readUTF(in);
		GroupUp = in.readBoolean();
		VisibleWhen = StringUtil.readUTF(in);
		ForeColor = StringUtil.readUTF(in);
		BackColor = StringUtil.readUTF(in);
		RowHeight = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		// Desc and GroupUp are unboxed here, so both must be non-null.
		out.writeBoolean(Desc);
		StringUtil.writeUTF(out, GroupFieldKeys);
		out.writeBoolean(GroupUp);
		StringUtil.writeUTF(out, VisibleWhen);
		StringUtil.writeUTF(out, ForeColor);
		StringUtil.writeUTF(out, BackColor);
		StringUtil.writeUTF(out, RowHeight);
	}

	@Override
	public int getMetaRowType()
	{
		return 4;
	}
}
