/*
 * Holds the fixed grid rows of a bill layout as a keyed collection, saved either as XML attributes
 * through ReadProperties/WriteProperties or as a binary stream through readExternal/writeExternal.
 * In memory, merge keys keep the first and third numbers of each entry lowered by 2. They are
 * raised back only when written to XML, while the binary stream carries the in-memory form as is.
 * preCount, postCount and ItemByRow all read the row index that BillMetaUIGridRows.afterRead
 * assigns.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaUIGridFixRows extends GenericKeyCollection<BillMetaUIGridFixRow> implements
		java.io.Externalizable {
	private static String METANAME = "BillMetaUIGridFixRows";

	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridFixRows() {
		super(BillMetaUIGridFixRow.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridFixRows(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridFixRow.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		super.ReadProperties(doc, element, flag);
		MergeFieldKeys = XMLPropertyBag.readAttribute(element, "MergeFieldKeys", "");
		this.showFixRow = XMLPropertyBag.readAttribute(element, "showFixRow", Boolean.valueOf(false));
		// The guard is needed because splitting an empty string yields one empty entry, and
		// indexing its parts would throw.
		if (MergeFieldKeys.length() > 0) {
			MergeFieldKeys = pReCalculateMergeFieldKeys(MergeFieldKeys);
		}
	}

	/**
	 * Each ';'-separated entry needs at least four ':'-separated parts with numeric first and
	 * third parts, else parseInt or the array access throws. Those two numbers drop by 2 and every
	 * entry gets a trailing ';'. Example: "3:1:5:2" becomes "1:1:3:2;".
	 */
	private String pReCalculateMergeFieldKeys(String srcKey) {
		String[] fieldKeys = srcKey.split(";");
		String mergeFieldKeys = "";

		for (int i = 0; i < fieldKeys.length; i++) {
			String[] fields = fieldKeys[i].split(":");
			mergeFieldKeys += (Integer.parseInt(fields[0]) - 2 + ":" + fields[1] + ":"
					+ (Integer.parseInt(fields[2]) - 2 + ":" + fields[3] + ";"));
		}

		return mergeFieldKeys;
	}

	/**
	 * Inverse of pReCalculateMergeFieldKeys: adds 2 back and strips the leading ';' at the end.
	 * Example: "1:1:3:2;" splits to one entry because String.split drops the trailing empty piece,
	 * and "3:1:5:2" is returned. Blank or null input comes back unchanged.
	 */
	private String pUnReCalculateMergeFieldKeys(String srcKey) {
		if (StringUtil.isBlankOrNull(srcKey))
			return srcKey;

		String[] fieldKeys = srcKey.split(";");
		String mergeFieldKeys = "";

		for (int i = 0; i < fieldKeys.length; i++) {
			String[] fields = fieldKeys[i].split(":");
			mergeFieldKeys += (";" + (Integer.parseInt(fields[0]) + 2 + ":" + fields[1] + ":"
					+ (Integer.parseInt(fields[2]) + 2 + ":" + fields[3])));
		}
		if (mergeFieldKeys.length() > 0)
			mergeFieldKeys = mergeFieldKeys.substring(1);
		return mergeFieldKeys;
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		super.WriteProperties(doc, element, flag);
		XMLPropertyBag.writeAttribute(element, "MergeFieldKeys", pUnReCalculateMergeFieldKeys(MergeFieldKeys), "");
		XMLPropertyBag.writeAttribute(element, "showFixRow", Boolean.valueOf(this.showFixRow), Boolean.valueOf(false));
	}

	/**
	 * 获取数据区域之前的固定区域的行数
	 * 
	 * @return
	 */
	public int preCount() {
		int lPreCount = 0;
		for (BillMetaUIGridFixRow o : this.Elements.values()) {
			if (o.getRowIndex() >= 0)
				lPreCount++;
		}
		return lPreCount;
	}

	/**
	 * 获取数据区域之后的固定区域的行数
	 * 
	 * @return
	 */
	public int postCount() {
		int lPostCount = 0;
		for (BillMetaUIGridFixRow o : this.Elements.values()) {
			// Negative indices mark rows after the data area. Example: for rows fix, fix, data,
			// fix, fix, afterRead assigns 1, 2, -2, -1, so preCount and postCount are both 2.
			if (o.getRowIndex() < 0)
				lPostCount++;
		}
		return lPostCount;
	}

	/**
	 * 获得指定绑定行对应的对象
	 * 
	 * @param index
	 *            绑定行
	 * @return
	 */
	public BillMetaUIGridFixRow ItemByRow(int index) {
		for (BillMetaUIGridFixRow o : this.Elements.values()) {
			if (o.getRowIndex() == index)
				return o;
		}
		return null;
	}

	private static String XML_ELEMENTKEY = "BillMetaUIGridFixRow";
	public String MergeFieldKeys = "";
	public String ExpandMergeFieldKeys = "";
	public boolean showFixRow;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must read in the exact order writeExternal writes: count, each row, MergeFieldKeys,
		// showFixRow. Each row gets this collection as parent before it reads itself.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaUIGridFixRow o = new BillMetaUIGridFixRow(this);
			o.readExternal(in);
			this.Add(o);
		}
		this.MergeFieldKeys = StringUtil.readUTF(in);
		this.showFixRow = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (BillMetaUIGridFixRow o : this.values()) {
			o.writeExternal(out);
		}
		StringUtil.writeUTF(out, this.MergeFieldKeys);
		out.writeBoolean(this.showFixRow);
	}
}
