/*
 * Holds every row template of a bill grid in one keyed collection and derives views from it.
 * afterRead runs after each load, from XML or the binary stream, and after clearSubTotalRows. It
 * rebuilds the cached data row, expand row, subtotal collection and fixed-row collection, then
 * pads all rows to the same column count. getFixRows, getExpandRows and getSubtotalRows instead
 * build new collections on each call. Merge and group keys use the same in-memory form, lowered by
 * 2, as BillMetaUIGridFixRows.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaUIGridRows extends GenericKeyCollection<BillMetaUIGridRow> implements java.io.Externalizable {
	private static String METANAME = "BillMetaUIGridRows";

	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridRows() {
		super(BillMetaUIGridRow.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridRows(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridRow.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	/**
	 * Maps the element names of the four concrete row classes to those classes. ReadProperties
	 * passes it to the inherited reader.
	 */
	private static HashMapKeyIgnoreCase<Class> rowMetaNameToClass;
	static {
		rowMetaNameToClass = new HashMapKeyIgnoreCase<Class>();
		rowMetaNameToClass.put("BillMetaUIGridFixRow", BillMetaUIGridFixRow.class);
		rowMetaNameToClass.put("BillMetaUIGridDataRow", BillMetaUIGridDataRow.class);
		rowMetaNameToClass.put("BillMetaUIGridExpandRow", BillMetaUIGridExpandRow.class);
		rowMetaNameToClass.put("BillMetaSubtotal", BillMetaSubtotal.class);
	}

	@Override
	public void ReadProperties(org.w3c.dom.Document doc, org.w3c.dom.Element element, int flag) {
		super.ReadProperties(doc, element, rowMetaNameToClass, flag);
		this.MergeFieldKeys = XMLPropertyBag.readAttribute(element, "MergeFieldKeys", "");
		this.GroupFieldKeys = XMLPropertyBag.readAttribute(element, "GroupFieldKeys", "");
		this.showFixRow = XMLPropertyBag.readAttribute(element, "showFixRow", Boolean.valueOf(false));
		// The length checks keep empty values away from the shift, where an empty entry would
		// throw.
		if (MergeFieldKeys.length() > 0) {
			MergeFieldKeys = pReCalculateMergeFieldKeys(MergeFieldKeys);
		}
		if (GroupFieldKeys.length() > 0) {
			GroupFieldKeys = pReCalculateMergeFieldKeys(GroupFieldKeys);
		}
		// Derived views depend on the rows just read, so this call comes last.
		afterRead();
	}

	/**
	 * 初始化一些属性
	 */
	public void afterRead() {
		this.dataRow = null;
		this.expandRow = null;
		this.subTotalRows = new BillMetaSubtotalCollection(this);
		this.fixRows = new BillMetaUIGridFixRows(this);
		// Fixed rows before the first data or expand row get their 1-based position. Fixed rows
		// after it get position minus row count, a negative number. Example: fix, fix, data, fix,
		// fix gives 1, 2, -2, -1. If several data or expand rows exist, the last one met is
		// cached.
		int rowIndex = 0;
		int rowCount = Count();
		boolean isFixRowAfterDataRowOrExpandRow = false;
		for (BillMetaUIGridRow row : this.Elements.values()) {
			if (row.isDataRow()) {
				dataRow = (BillMetaUIGridDataRow) row;
				isFixRowAfterDataRowOrExpandRow = true;
			} else if (row.isExpandRow()) {
				expandRow = (BillMetaUIGridExpandRow) row;
				isFixRowAfterDataRowOrExpandRow = true;
			} else if (row.isFixedRow()) {
				BillMetaUIGridFixRow fixRow = (BillMetaUIGridFixRow) row;
				fixRow.setRowIndex(!isFixRowAfterDataRowOrExpandRow ? (rowIndex + 1) : (rowIndex - rowCount));
				fixRows.Add(fixRow);
			} else if (row.isSubTotalRow()) {
				this.subTotalRows.Add((BillMetaSubtotal) row);
			}
			rowIndex++;
		}
		sureAllRowHasSameColCount();
	}

	/**
	 * 防止有的行没有了列字段对象
	 */
	private void sureAllRowHasSameColCount() {
		// Pads each row's field list with nulls up to the longest list. Example: sizes 3 and 5
		// leave the first list with two trailing nulls. If any row or its list is null, it returns
		// before padding anything.
		int maxColCount = 0;
		for (BillMetaUIGridRow row : this.Elements.values()) {
			if (row == null || row.getColFields() == null)
				return;
			maxColCount = Math.max(maxColCount, row.getColFields().size());
		}
		for (BillMetaUIGridRow row : this.Elements.values()) {
			while (row.getColFields().size() < maxColCount)
				row.getColFields().add(null);
		}
	}

	/**
	 * Removing through the iterator and then calling afterRead keeps the cached subtotal
	 * collection from holding removed rows.
	 */
	public void clearSubTotalRows() {
		Iterator<BillMetaUIGridRow> it = iterator();
		while (it.hasNext()) {
			if (it.next().isSubTotalRow())
				it.remove();
		}
		afterRead();
	}

	private BillMetaUIGridDataRow dataRow = null;

	/**
	 * 获取或设置表体数据行模板，当ExpandRow为空时有效
	 * 
	 * @return
	 */
	public BillMetaUIGridDataRow getDataRow() {
		return dataRow;
	}

	/**
	 * 获取或设置表体数据行模板，当ExpandRow为空时有效
	 */
	public void setDataRow(BillMetaUIGridDataRow value) {
		dataRow = value;
	}

	private BillMetaUIGridExpandRow expandRow = null;

	/**
	 * 获得数据区域模板，即可扩展的数据行模板
	 */
	public BillMetaUIGridExpandRow getExpandRow() {
		return expandRow;
	}

	/**
	 * 获得数据区域模板，即可扩展的数据行模板
	 */
	public BillMetaUIGridRow getMetaDataRow() {
		// The expand row wins; the data row is returned only when no expand row was found.
		return expandRow == null ? dataRow : expandRow;
	}

	private BillMetaUIGridFixRows fixRows = null;

	/**
	 * 固定行。不参与表体的行定义
	 */
	public BillMetaUIGridFixRows getFixRowCol() {
		return fixRows;
	}

	private BillMetaSubtotalCollection subTotalRows = null;

	/**
	 * 获取业务移对应的小计行集合
	 */
	public BillMetaSubtotalCollection getSubTotalRows() {
		return subTotalRows;
	}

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
		XMLPropertyBag.writeAttribute(element, "GroupFieldKeys", pUnReCalculateMergeFieldKeys(GroupFieldKeys), "");
		XMLPropertyBag.writeAttribute(element, "showFixRow", Boolean.valueOf(this.showFixRow), Boolean.valueOf(false));
	}

	/**
	 * 获取数据区域之前的固定区域的行数
	 * 
	 * @return
	 */
	public int preFixRowCount() {
		int lPreCount = 0;
		for (BillMetaUIGridRow o : this.values()) {
			// Counts only the leading run of fixed rows. The loop stops at the first non-fixed
			// row, so later fixed rows are not counted, and an empty collection gives 0.
			if (!o.isFixedRow())
				break;
			lPreCount++;
		}
		return lPreCount;
	}

	/**
	 * 获取数据区域之后的固定区域的行数
	 * 
	 * @return
	 */
	public int postFixRowCount() {
		int lPostCount = 0;
		for (BillMetaUIGridRow o : this.values()) {
			// Counts fixed rows with a negative index wherever they stand. && short-circuits, so
			// only fixed rows are cast.
			if (o.isFixedRow() && ((BillMetaUIGridFixRow) o).getRowIndex() < 0)
				lPostCount++;
		}
		return lPostCount;
	}

	/**
	 * 获取定义固定行的数量
	 * 
	 * @return
	 */
	public int fixRowCount() {
		int count = 0;
		for (BillMetaUIGridRow o : this.values()) {
			if (o.isFixedRow())
				count++;
		}
		return count;
	}

	/**
	 * 获得指定绑定行对应的对象
	 * 
	 * @param index
	 *            绑定行
	 */
	public BillMetaUIGridFixRow getFixRowByRow(int index) {
		for (BillMetaUIGridRow o : this.values()) {
			// Returns the first matching fixed row, or null when none has that index.
			if (o.isFixedRow() && ((BillMetaUIGridFixRow) o).getRowIndex() == index)
				return (BillMetaUIGridFixRow) o;
		}
		return null;
	}

	static {
		// The later declaration has no initializer, so this assignment stands and constructors see
		// it.
		XML_ELEMENTKEY = "BillMetaUIGridFixRow";
	}

	private static String XML_ELEMENTKEY;
	public String MergeFieldKeys = "";
	public String GroupFieldKeys = "";
	/**
	 * 展开执行自动合并的字段
	 */
	public String ExpandMergeFieldKeys = "";

	/**
	 * 是否固定显示
	 */
	public boolean showFixRow;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaUIGridRow o = null;
			// writeExternal puts each row's type before the row, and that type picks the class to
			// construct. Any value other than 1, 3, 4 or 5 throws RuntimeException.
			int metaRowType = in.readInt();
			switch (metaRowType) {
			case 1:
				o = new BillMetaUIGridFixRow(this);
				break;
			case 3:
				o = new BillMetaUIGridDataRow(this);
				break;
			case 4:
				o = new BillMetaSubtotal(this);
				break;
			case 5:
				o = new BillMetaUIGridExpandRow(this);
				break;
			default:
				throw new RuntimeException("不应该出现的行类型:" + metaRowType);
			}
			o.readExternal(in);
			this.Add(o);
		}
		this.MergeFieldKeys = StringUtil.readUTF(in);
		this.GroupFieldKeys = StringUtil.readUTF(in);
		this.showFixRow = in.readBoolean();
		// Rows added here have no derived views yet, so they are rebuilt.
		afterRead();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (BillMetaUIGridRow o : this.values()) {
			out.writeInt(o.getMetaRowType());
			o.writeExternal(out);
		}
		StringUtil.writeUTF(out, this.MergeFieldKeys);
		StringUtil.writeUTF(out, this.GroupFieldKeys);
		out.writeBoolean(this.showFixRow);
	}

	// 获取表头
	BillMetaUIGridFixRows getFixRows() {
		ArrayList<BillMetaUIGridFixRow> fixRowArray = new ArrayList<BillMetaUIGridFixRow>();
		Iterator<BillMetaUIGridRow> it = this.iterator();
		while (it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isFixedRow() && (!isExpandRow(row)))
				fixRowArray.add((BillMetaUIGridFixRow) row);
		}
		BillMetaUIGridFixRows fixRows = new BillMetaUIGridFixRows(parentItem);
		fixRows.MergeFieldKeys = this.MergeFieldKeys;
		int count = fixRowArray.size();
		for (int i = 0; i < count; i++) {
			BillMetaUIGridFixRow fixRow = fixRowArray.get(i);
			// Rows already at their 1-based position keep it; any other gets position minus count
			// and a matching key. Example: four fixed rows indexed 1, 2, -2, -1 keep 1 and 2, and
			// the last two get -2 and -1 with keys R-2 and R-1. The row objects in this collection
			// are changed in place.
			if (fixRow.getRowIndex() != i + 1) {
				fixRow.setRowIndex(i - count);
				fixRow.Key = "R" + (i - count);
			}
			fixRows.Add(fixRow);
		}
		return fixRows;
	}

	// 获取表格扩展行
	BillMetaUIGridExpandRows getExpandRows() {
		BillMetaUIGridExpandRows expandRows = new BillMetaUIGridExpandRows(parentItem);
		Iterator<BillMetaUIGridRow> it = this.iterator();
		while (it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (isExpandRow(row)) {
				// A new row object is built for each match, but through setColFields it shares the
				// source row's field list.
				BillMetaUIGridExpandRow expandRow = new BillMetaUIGridExpandRow(expandRows);
				expandRow.Key = row.Key;
				expandRow.setColFields(row.getColFields());
				expandRow.RowHeight = row.RowHeight;
				expandRows.Add(expandRow);
			}
		}
		return expandRows;
	}

	private boolean isExpandRow(BillMetaUIGridRow row) {
		// Matches only a fixed row at index 4 whose parent linked table has key GLInit and whose
		// first field has key AccountId. Each test runs only if the previous one holds, so the
		// cast and get(0) are reached only for fixed rows.
		return row.isFixedRow() && (((BillMetaUIGridFixRow) row).getRowIndex() == 4)
				&& (row.getParentLinkedTable() != null) && row.getParentLinkedTable().Key.equals("GLInit")
				&& (row.getColFields().get(0) != null) && row.getColFields().get(0).Key.equals("AccountId");
	}

	BillMetaSubtotalCollection getSubtotalRows() {
		// Unlike getSubTotalRows, which returns the collection cached by afterRead, this builds a
		// new one on each call and copies MergeFieldKeys into it.
		BillMetaSubtotalCollection subtotalRows = new BillMetaSubtotalCollection(parentItem);
		subtotalRows.MergeFieldKeys = this.MergeFieldKeys;
		Iterator<BillMetaUIGridRow> it = this.iterator();
		while (it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isSubTotalRow())
				subtotalRows.Add((BillMetaSubtotal) row);
		}
		return subtotalRows;
	}
}
