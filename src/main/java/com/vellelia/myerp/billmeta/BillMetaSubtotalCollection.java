/*
 * Keeps an ordered list of subtotal definitions for one grid and chains them as a doubly linked
 * list through NextSub and ParentSub. Add links each new subtotal after the last one added, which
 * is tracked in oParentItem. Both read paths relink neighbours in list order after loading. A
 * collection-wide MergeFieldKeys string is shifted down by 2 on XML read and back up on XML write,
 * while the binary stream carries it unshifted. sort turns the group fields into a column list for
 * ordering.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaSubtotalCollection extends GenericNoKeyCollection<BillMetaSubtotal> implements Externalizable
{
	private static String	METANAME	= "BillMetaSubtotalCollection";
	/**
	 * 序列化版本号
	 */
	private static final long	serialVersionUID	= 1L;

	@Override
	public String getMetaName()
	{
		return METANAME;
	}

	public BillMetaSubtotalCollection()
	{
		super(BillMetaSubtotal.class, XML_ELEMENTKEY);
	}

	public BillMetaSubtotalCollection(XMLPropertyBagBaseObject oParentItem)
	{
		super(BillMetaSubtotal.class, XML_ELEMENTKEY);
		setParentItem(oParentItem);
	}

	@Override
	public void Add(BillMetaSubtotal newItem)
	{
		// oParentItem holds the last subtotal added, not the owner. The first Add only records it;
		// each later Add links that subtotal and the new one both ways.
		Elements.add(newItem);
		if (oParentItem != null)
		{
			oParentItem.NextSub = newItem;
			newItem.ParentSub = oParentItem;
		}
		oParentItem = newItem;
	}

	@Override
	public void ReadProperties(Document Doc, Element Element, int RecursionBits)
	{
		super.ReadProperties(Doc, Element, RecursionBits);
		int c = Elements.size();
		int i;
		BillMetaSubtotal b, bN;

		// Links each element to its successor, so after loading the chain follows list order. With
		// zero or one element the loop does nothing.
		for (i = 0; i < c - 1; i++)
		{
			b = Elements.get(i);
			bN = Elements.get(i + 1);
			b.NextSub = bN;
			bN.ParentSub = b;
		}
		this.MergeFieldKeys = XMLPropertyBag.readAttribute(Element, "MergeFieldKeys", "");
		// Only non-empty values are converted, since pReCalculateMergeFieldKeys expects at least
		// one full group.
		if (this.MergeFieldKeys.length() > 0)//有合并设置的情况下
		{
			this.MergeFieldKeys = this.pReCalculateMergeFieldKeys(this.MergeFieldKeys);
		}
	}

	@Override
	public void WriteProperties(Document Doc, Element Element, int RecursionBits)
	{
		super.WriteProperties(Doc, Element, RecursionBits);
		XMLPropertyBag.writeAttribute(Element, "MergeFieldKeys", this.pUnReCalculateMergeFieldKeys(this.MergeFieldKeys),
				"");
	}

	/**
	 * Each ';'-separated group must have four ':' parts, with integers in the first and third.
	 * Those two drop by 2 and every group gets a trailing ';', so "4:2:5:4" becomes "2:2:3:4;".
	 */
	private String pReCalculateMergeFieldKeys(String srcKey)
	{
		String sResult = "", sField;
		String[] sTemps, sTemp;

		sTemps = srcKey.split(";");
		for (int i = 0; i < sTemps.length; i++)
		{
			sTemp = sTemps[i].split(":"); // 10001:2:10002:4;
			sField = (Integer.parseInt(sTemp[0]) - 2) + ":" + sTemp[1] + ":" + (Integer.parseInt(sTemp[2]) - 2) + ":"
					+ sTemp[3] + ";";
			sResult += sField;
		}
		return sResult;
	}

	private String pUnReCalculateMergeFieldKeys(String srcKey)
	{
		// Reverses pReCalculateMergeFieldKeys. "2:2:3:4;" splits into one group and becomes
		// ";4:2:5:4", then the leading ';' is cut to give "4:2:5:4". Null or blank input passes
		// through unchanged.
		if (StringUtil.isBlankOrNull(srcKey))
		{
			return srcKey;
		}
		String sResult = "", sField;
		String[] sTemps, sTemp;

		sTemps = srcKey.split(";");
		for (int i = 0; i < sTemps.length; i++)
		{
			sTemp = sTemps[i].split(":"); // 2:2:3:4;
			sField = ";" + (Integer.parseInt(sTemp[0]) + 2) + ":" + sTemp[1] + ":" + (Integer.parseInt(sTemp[2]) + 2)
					+ ":" + sTemp[3];
			sResult += sField;
		}
		if (sResult.length() > 0)
		{
			sResult = sResult.substring(1);
		}
		return sResult;
	}

	public String sort(BillMetaFieldCollection oFlds)
	{
		String s = "", sDBColName;
		for (int i = 0; i < Elements.size(); i++)
		{
			BillMetaSubtotal oSubTotal = Elements.get(i);
			if (oSubTotal.GroupFieldKeys != null && oSubTotal.GroupFieldKeys.length() > 0)
			{
				// Each non-empty GroupFieldKeys must name a field in oFlds. Subtotals whose column
				// name is empty are skipped.
				sDBColName = oFlds.Item(oSubTotal.GroupFieldKeys).DBColumnName;
				if (sDBColName.length() > 0)
				{
					s += "," + sDBColName + (oSubTotal.Desc ? " Desc" : "");
				}
			}
		}
		if (s.length() > 0)
		{
			// Drops the leading comma. Subtotals grouped on A ascending, then on B with Desc,
			// yield "A,B Desc"; if there are no group fields the result is "".
			s = s.substring(1);
		}
		return s;
	}

	private static String	XML_ELEMENTKEY	= "BillMetaSubtotal";
	public BillMetaSubtotal	oParentItem;	// 最后添加的小计

	public String			MergeFieldKeys;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		BillMetaSubtotal o = null;
		// Reads in writeExternal's order: MergeFieldKeys in its in-memory form, then the count,
		// then each subtotal.
		MergeFieldKeys = StringUtil.readUTF(in);
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			o = new BillMetaSubtotal(this); // 设置父亲为自己
			o.readExternal(in); // 再读取子元素
			// Add already chains the subtotals, and the loop below links the same neighbours again
			// in list order.
			this.Add(o);// 添加
		}
		int i, c = Elements.size();
		BillMetaSubtotal b, bN;
		for (i = 0; i < c - 1; i++)
		{
			b = Elements.get(i);
			bN = Elements.get(i + 1);
			b.NextSub = bN;
			bN.ParentSub = b;
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		StringUtil.writeUTF(out, MergeFieldKeys);
		out.writeInt(this.Count());
		for (BillMetaSubtotal o : this.values())
		{
			o.writeExternal(out);
		}
	}
}
