/*
 * Holds the metadata of one bill grid control: position, colours, events, selection and paging
 * options, plus its rows, columns and embeddables. It loads from and saves to an XML element, and
 * it also serializes to a binary stream. On XML load with SplitRowWhenSave true, it reads the
 * split fixed-row, subtotal and expand-row sections. It then lets expandFixedRows add a default
 * header row and merges everything into the single `rows` collection through updateToRowList.
 * WriteProperties splits `rows` back out the same way. The column helpers translate between UI
 * column positions and metadata positions through rowAfterColAdjust, and readExternal must consume
 * fields in exactly the order writeExternal emits them.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.expand.Column;
import com.vellelia.myerp.expand.FieldMatrix;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Both constructors run init, which creates rows, CheckRules, MetaUIGridColumns and
 * MetaUIGridEmbeddables. ReadProperties (in its non-split branch) and readExternal fill these
 * existing objects rather than creating them, so an instance must come from one of these
 * constructors.
 */
public class BillMetaUIGrid extends KeyPairObject
{

	private static final long serialVersionUID = 1L;
	/**
	 * Returned by getMetaName as the metadata type name of this object.
	 */
	public static final String METANAME = "BillMetaUIGrid";

	//成员字段
	public int TableIndex;
	public String PanelKey;
	public int Left;
	public int Top;
	public int Width;
	public int Height;
	public String Color;
	public String Background;
	public String EnabledWhen;
	public String VisibleWhen;
	public int TabIndex;
	public Boolean TabStop;
	public Boolean MergeDataRow; 
	public String EventExpand;
	public String EventClick;
	public String EventCellClick;
	public String EventDBlClick;
	/**
	 * Read and written with a default of 1, matching this initializer.
	 */
	public int LockRowCount = 1;
	//表头列数量，从左侧开始
	public int LockColumnCount = 0;

	private ArrayList<String> CheckRules;

	/**
	 * Set only by parsing a string through BillHelper (setTriggers, ReadProperties, readExternal),
	 * and turned back into a string when written. init leaves it null.
	 */
	private TBillFieldTrigger[] Triggers;

	/**
	 * Filled by setExpandColKeys and joined back with ";" by getExpandColKeys. No other method of
	 * this class reads it.
	 */
	private String[] m_asExpandColKeys;
	//描述：列字段
	public BillMetaUIGridColumns MetaUIGridColumns;
	//描述：嵌入式字段
	public BillMetaUIGridEmbeddables MetaUIGridEmbeddables;
	//表体(单据体)生成数据时仅生成指定方向的表体数据
	public EBillTransDirection DtlDirection;
	public String OrderBy; //排序字段
	public String Filter;
	public Boolean IsTriggerChecked;

	/**
	 * Transient, and neither readExternal nor writeExternal touches it, so it is lost on any
	 * serialization round trip.
	 */
	public transient BillMetaField GridTreeField;
	/**
	 * isExpand is true only when this is above 0. This class never reads it from XML or the
	 * stream.
	 */
	public int ExpandTblIndex;
	public String FreezeKeys;
	public String RowBackColor;
	public String RowForeColor;
	public boolean SpreadFormat = false;
	public int SpreadVersion = 1;
	
	/**
	 * 是否使用交替背景色，默认使用
	 */
	public boolean UseAltBackColor = true;
	
	/**
	 * 是否使用最新的缓存方式，即通过isDataValueChanged来逐个判断小单元格是否有更改，来决定是否<br/>
	 * 写出该单元格的值到单据对象；在单据体表格非常大<br/>
	 * 或者小单元格对是否更改有严格要求时，需要设置为true<br/>
	 */
	public boolean UseCache = false;

	/**
	 * 是否反转shift选择<br/>
	 */
	public boolean ReverseShiftSelect = true;
	/**
	 * 扩展页签中对分组字段进行处理(冗余设计，为了兼容老版本，已废弃)
	 * first fld: 缺省分组字段，类似于特殊页签中的主关联字段
	 * Later flds: 缺省选项字段，类似于特殊页签中的夹层字段
	 */
	public @Deprecated String ExpandRowGroupFldKeys;
	
	//附加在每个给UI选择的条件上的固定条件
	public int CondGroup;
	
	//对应庞大单据体中的所有itemKey的汇总，在数据源中做最后配置
	public String itemKey;
	public String ItemParam = null; //附带参数 多数为状态、单据值切分等
	
	//描述：后台过滤(VCode)代码
	public String PageLoad = null;
	//公共表达式字段
	public String FormulaColKeys;
	
	//是否使用动态加载
	public boolean DynamicLoad = true;
	
	//选择模式，若为0,则为单选;若为1,则为多选,类似于Windows中的shift选择.
	//      若为2,则表示多选，类似于Windows中的ctrl选择
	public int SelectModel = 0;
	/**
	 * 是否可以切换、移动UI表格的列顺序，由UI界面决定具体实现方式
	 */
	public boolean EnableSwapColumn = false;
	/**
	 * 是否可以隐藏、还原列标题，由UI界面决定具体实现方式
	 */
	public boolean EnableHideColumn = false;

	public String SortColumns = "";

	public boolean EditWhenSort;
	
	public boolean TreeHasCheck = false;
	
	public String CheckChangEvent = "";
	
	public BillMetaDimension dimension = null;
	
	public boolean isGantt = false;
	
	//表格配置默认数据源
	public String GridDBSource = "";
	
	//除了SplitRowWhenSave，其它所有rows相关数据都是为了老版本中的表头、表体、展开行准备的
	public Boolean SplitRowWhenSave = true;
	
	//是否允许增加新行
	public boolean allowAddNewRow = true;

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	public String getXattr() {
		return xattr;
	}

	public void setXattr(String xattr) {
		this.xattr = xattr;
	}

	// 表格控件类型
	private String xtype = null;

	// 除了xtype，如果还需要更多的配置信息，用这里
	private String xattr = null;

	/**
	 * 单元格的值改变才会提交
	 */
	public boolean isCellActivePost() {
		return cellActivePost;
	}

	public void setCellActivePost(boolean cellActivePost) {
		this.cellActivePost = cellActivePost;
	}

	/**
	 * 行的值改变之后再提交
	 */
	public boolean isRowActivePost() {
		return rowActivePost;
	}

	public void setRowActivePost(boolean rowActivePost) {
		this.rowActivePost = rowActivePost;
	}

	/**
	 * Round-tripped under "CellActivePost" with default false. The paired rowActivePost uses
	 * "RowActivePost" with default true.
	 */
	private boolean cellActivePost = false;

	private boolean rowActivePost = true;

	public boolean isAutoHeight() {
		return autoHeight;
	}

	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
	} // 是否自动调整高度

	private boolean autoHeight = true;

	public TBillFieldTrigger[] GetTriggers()
	{
		return Triggers;
	}
	
	/**
	 * Replaces the whole trigger array with the parsed result of the string instead of merging
	 * into it.
	 */
	public void setTriggers(String str)
	{
		this.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(str);
	}
	
	public BillMetaUIGrid()
	{
		super();
		init();
	}
	
	/**
	 * Sets the parent before init builds the child collections. getParentLinkedTable, used by
	 * expandFixedRows and the expand-field setters, depends on this parent, so the no-argument
	 * form needs setParentItem before those run.
	 */
	public BillMetaUIGrid(XMLPropertyBagBaseObject parentItem)
	{
		super();
		this.setParentItem(parentItem);
		init();
	}
	
	/**
	 * Uses "True" for EnabledWhen and VisibleWhen, the same default WriteProperties passes, so a
	 * grid with unchanged conditions matches the write default. Collections are created fresh, so
	 * calling init again would drop existing rows and columns.
	 */
	private void init()
	{
		this.EnabledWhen = "True";
		this.VisibleWhen = "True";
		this.TabStop = true;
		this.MergeDataRow = false;
		this.rows = new BillMetaUIGridRows(this);
		this.CheckRules = new ArrayList<String>();
		this.MetaUIGridColumns = new BillMetaUIGridColumns(this);
		this.MetaUIGridEmbeddables = new BillMetaUIGridEmbeddables(this);
		Triggers = null;
		IsTriggerChecked = false;

		this.FormulaColKeys = "";

		//默认使用动态加载
		this.DynamicLoad = true;
		this.SelectModel = 0;

		//表体生成数据时仅生成指定方向的数据，默认为全部
		this.DtlDirection = EBillTransDirection.ebtdAll;
	}
	/**
	 * Empties the four collections in place but keeps the same objects, and leaves scalar fields
	 * and Triggers unchanged.
	 */
	public void clearCollections()
	{
		rows.Clear();
		this.CheckRules.clear();
		this.MetaUIGridColumns.Clear();
		this.MetaUIGridEmbeddables.Clear();
	}

	@Override
	public void ReadProperties(Document doc, Element xmlElem, int options)
	{
		// A local constant set to true, so the colkeys, RowHeight and updateToRowList steps below
		// always run.
		boolean isVersionBeforeRowList = true;

		this.Key = XMLPropertyBag.readAttribute(xmlElem, "Key", "");
		if (isVersionBeforeRowList) {
			this.setColFieldKeys(XMLPropertyBag.readAttribute(xmlElem, "colkeys", ""));
		}
		this.TableIndex = XMLPropertyBag.readAttributeInt(xmlElem,"TableIndex", 0);
		this.SpreadFormat = XMLPropertyBag.readAttribute(xmlElem,"SpreadFormat", false);
		this.SpreadVersion = XMLPropertyBag.readAttributeInt(xmlElem, "SpreadVersion", 1);
		this.PanelKey = XMLPropertyBag.readAttribute(xmlElem,"PanelKey", "");
		this.Left = XMLPropertyBag.readAttributeInt(xmlElem, "left", 0);
		this.Top = XMLPropertyBag.readAttributeInt(xmlElem, "top", 0);
		this.Width = XMLPropertyBag.readAttributeInt(xmlElem, "width", 0);
		// A width or height of 0 (missing or explicit) becomes 1, so width="0" loads as 1.
		// Negative values pass through unchanged.
		this.Width = (this.Width == 0 ? 1 : this.Width);
		this.Height = XMLPropertyBag.readAttributeInt(xmlElem, "height", 0);
		this.Height = (this.Height == 0 ? 1 : this.Height);
		this.Color = XMLPropertyBag.readAttribute(xmlElem, "color", "");
		this.Background = XMLPropertyBag.readAttribute(xmlElem,"background", "");
		this.EnabledWhen = XMLPropertyBag.readAttribute(xmlElem,"EnabledWhen", "true");
		this.VisibleWhen = XMLPropertyBag.readAttribute(xmlElem,"VisibleWhen", "true");
		this.TabIndex = XMLPropertyBag.readAttributeInt(xmlElem,"tabindex", 0);
		// A missing tabstop attribute loads as false, even though init sets TabStop to true.
		this.TabStop = XMLPropertyBag.readAttribute(xmlElem, "tabstop", false);
		this.MergeDataRow = XMLPropertyBag.readAttribute(xmlElem, "MergeDataRow", false);
		this.EventExpand = XMLPropertyBag.readAttribute(xmlElem, "EventExpand", "");
		this.EventClick = XMLPropertyBag.readAttribute(xmlElem, "EventClick", "");
		this.EventDBlClick = XMLPropertyBag.readAttribute(xmlElem, "EventDBlClick", "");
		this.CondGroup = XMLPropertyBag.readAttributeInt(xmlElem, "CondGroup", 0);
		this.LockRowCount = XMLPropertyBag.readAttributeInt(xmlElem,"LockRowCount", 1);
		this.LockColumnCount = XMLPropertyBag.readAttributeInt(xmlElem,"LockColumnCount", 0);
		if (isVersionBeforeRowList) {
			this.RowHeight = XMLPropertyBag.readAttribute(xmlElem,"RowHeight", "-1");
		}
		this.isGantt = XMLPropertyBag.readAttribute(xmlElem, "isGantt", false);
		
		this.OrderBy = XMLPropertyBag.readAttribute(xmlElem, "OrderBy", "");
		this.Filter = XMLPropertyBag.readAttribute(xmlElem, "Filter", "");
		
		//表体生成数据时仅生成指定方向的数据，缺省值为全部
		String sDtlDirection = XMLPropertyBag.readAttribute(xmlElem, "DtlDirection", EBillTransDirection.ebtdAll.toString());
		// A missing DtlDirection attribute falls back to the string form of ebtdAll before
		// parsing, so the parse always receives a value.
		this.DtlDirection = EBillTransDirection.parse(sDtlDirection);
		
		String sCheckRules = XMLPropertyBag.readAttribute(xmlElem, "CheckRules", "");
		// The "" default keeps the attribute read from yielding null when absent, and the check
		// guards the helper call.
		if(sCheckRules!=null)
		{
			BillHelper.GetStringArrayFromStr(sCheckRules, this.CheckRules);
		}

		
		String sTriggers = XMLPropertyBag.readAttribute(xmlElem, "Triggers", "");
		this.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(sTriggers);
		
		this.itemKey = XMLPropertyBag.readAttribute(xmlElem, "ItemKey", (String)null);
		// Selects the XML layout. True reads three legacy sections (fixed rows, subtotals, expand
		// rows), false reads one BillMetaUIGridRows section, and WriteProperties mirrors the same
		// choice.
		SplitRowWhenSave = XMLPropertyBag.readAttribute(xmlElem, "SplitRowWhenSave", true);
		if (SplitRowWhenSave && isVersionBeforeRowList) {
			// Fresh legacy collections are made on every read. expandFixedRows must come after all
			// three sections are read, because it tests FixRows.Count before adding a default
			// header row.
			this.FixRows     = new BillMetaUIGridFixRows(this);
			this.SubTotals   = new BillMetaSubtotalCollection(this);
			this.ExpandRows  = new BillMetaUIGridExpandRows(this);
			XMLPropertyBag.readProperties(doc, "BillMetaUIGridFixRows", xmlElem, this.FixRows, options);
			XMLPropertyBag.readProperties(doc, "BillMetaSubtotalCollection", xmlElem, this.SubTotals, options);
			XMLPropertyBag.readProperties(doc, "BillMetaUIGridExpandRows", xmlElem, this.ExpandRows, options);
			// 除了FixRow，其他Rows必须把X行填过后才能初始化
			expandFixedRows();
		} else {
			// Reads into the rows collection created by init, so no legacy holders exist on this
			// path.
			XMLPropertyBag.readProperties(doc, "BillMetaUIGridRows", xmlElem, this.rows, options);
		}
		XMLPropertyBag.readProperties(doc, "BillMetaUIGridColumns", xmlElem, this.MetaUIGridColumns, options);
		XMLPropertyBag.readProperties(doc, "BillMetaUIGridEmbeddables", xmlElem, this.MetaUIGridEmbeddables, options);
		this.ItemParam = XMLPropertyBag.readAttribute(xmlElem, "ItemParam", (String)null);
		this.FreezeKeys = XMLPropertyBag.readAttribute(xmlElem, "FreezeKeys", "");
		this.RowBackColor = XMLPropertyBag.readAttribute(xmlElem, "RowBackColor", "");
		this.RowForeColor = XMLPropertyBag.readAttribute(xmlElem, "RowForeColor", "");
		this.UseAltBackColor = XMLPropertyBag.readAttribute(xmlElem, "UseAltBackColor", true);
		
		this.bMultiPages = XMLPropertyBag.readAttribute(xmlElem, "MultiPages", false);
		// A missing ShowRowCount takes the shared DefaultShowPageCount, which is 500 unless
		// another caller changes the static value.
		this.nShowRowCount = XMLPropertyBag.readAttributeInt(xmlElem, "ShowRowCount", BillMetaUIGrid.DefaultShowPageCount);
		
		this.PageLoad = XMLPropertyBag.readAttribute(xmlElem, "PageLoad", "");
		this.RowLayout = XMLPropertyBag.readAttribute(xmlElem, "RowLayout", "");
		this.FormulaColKeys = XMLPropertyBag.readAttribute(xmlElem, "FormulaColKeys", "");
		this.UseCache = XMLPropertyBag.readAttribute(xmlElem, "UseCache", false);
		this.ReverseShiftSelect = XMLPropertyBag.readAttribute(xmlElem, "ReverseShiftSelect", true);
		this.DynamicLoad = XMLPropertyBag.readAttribute(xmlElem, "DynamicLoad", true);
		this.SelectModel = XMLPropertyBag.readAttributeInt(xmlElem, "SelectModel", 0);
		this.EnableSwapColumn = XMLPropertyBag.readAttribute(xmlElem, "EnableSwapColumn", false);
		this.EnableHideColumn = XMLPropertyBag.readAttribute(xmlElem, "EnableHideColumn", false);
		this.SortColumns = XMLPropertyBag.readAttribute(xmlElem, "SortColumns", "");
		this.EditWhenSort = XMLPropertyBag.readAttribute(xmlElem, "EditWhenSort", false);
		this.TreeHasCheck = XMLPropertyBag.readAttribute(xmlElem, "TreeHasCheck", false);
		this.CheckChangEvent = XMLPropertyBag.readAttribute(xmlElem, "CheckChangEvent", "");
		
		// -1 is both the read default and the write default, meaning no explicit default row
		// height.
		this.DefaultRowHeight = XMLPropertyBag.readAttributeInt(xmlElem, "DefaultRowHeight", -1);
		
		if (isVersionBeforeRowList) {
			// Runs after RowBackColor, RowForeColor and RowHeight are read, because the data row
			// built from colkeys copies them. Afterwards the legacy holders and colFieldKeys are
			// null when SplitRowWhenSave is true.
			updateToRowList();
		}
		
		// The dimension section is created by class, with this grid passed as its parent.
		this.dimension = (BillMetaDimension) XMLPropertyBag.readProperties(doc, "BillMetaDimension", xmlElem, BillMetaDimension.class, this, options);
		this.GridDBSource = XMLPropertyBag.readAttribute(xmlElem, "GridDBSource", "");
		this.GridKey = XMLPropertyBag.readAttribute(xmlElem, "GridKey", "");
		this.EventCellClick = XMLPropertyBag.readAttribute(xmlElem, "EventCellClick", "");
		
		this.allowAddNewRow = XMLPropertyBag.readAttribute(xmlElem, "AllowAddNewRow", true);
		// spread控件的属性
		this.xtype = XMLPropertyBag.readAttribute(xmlElem, "xtype", (String)null);
		this.xattr = XMLPropertyBag.readAttribute(xmlElem, "xattr", (String)null);
		this.bWebMultiPages = XMLPropertyBag.readAttribute(xmlElem, "WebMultiPages", true);
		
		this.cellActivePost = XMLPropertyBag.readAttribute(xmlElem, "CellActivePost", false);
		this.rowActivePost = XMLPropertyBag.readAttribute(xmlElem, "RowActivePost", true);
		this.autoHeight = XMLPropertyBag.readAttribute(xmlElem, "AutoHeight", true);
	}

	/**
	 * Merges the legacy holders into `rows` in display order: leading fixed rows, one data row,
	 * subtotal rows, trailing fixed rows. For example, preCount 2, postCount 1, one expand row and
	 * two subtotals give fix0, fix1, the converted expand row, sub0, sub1, fix2. When
	 * SplitRowWhenSave is false, nothing happens.
	 */
	private void updateToRowList()
	{
		if (SplitRowWhenSave) {
			this.rows = new BillMetaUIGridRows(this);
			// 把 FixRows取出来
			for (int i=0; i<FixRows.preCount(); i++) {
				this.rows.Add(FixRows.Item(i));
			}
			// 把非组头行的Expand取一行当dataRow
			if (ExpandRows.Count() > 0) {
				BillMetaUIGridExpandRow expRow = ExpandRows.Item(0);
				this.rows.Add(updateExpandRowToFixRow(expRow));
			} else if (this.colFieldKeys != null && this.colFieldKeys.length() > 0){
				// 把colKeys拿出来
				BillMetaUIGridDataRow dataRow = new BillMetaUIGridDataRow(this.rows);
				dataRow.setColFieldKeys(this.colFieldKeys);
				dataRow.RowHeight = this.RowHeight;
				dataRow.BackColor = this.RowBackColor;
				dataRow.ForeColor = this.RowForeColor;
				this.rows.Add(dataRow);
			}
			//组头行的SubTotal（组尾行）都是from SubTotals
			for (BillMetaSubtotal subTotal : this.SubTotals.values()) {
				this.rows.Add(subTotal);
			}
			for (int i=0; i<FixRows.postCount(); i++) {
				// Trailing fixed rows are stored after the leading ones in FixRows, hence the
				// offset by preCount.
				this.rows.Add(FixRows.Item(FixRows.preCount() + i));
			}
			// Copies the merge keys across, then drops the legacy holders and colkeys and resets
			// RowHeight to "-1", so later code sees only `rows`. afterRead runs last, once every
			// row has been added.
			this.rows.MergeFieldKeys = FixRows.MergeFieldKeys;
			this.FixRows = null;
			this.ExpandRows = null;
			this.colFieldKeys = null;
			this.RowHeight = "-1";
			this.rows.afterRead();
		}
	}
	
	/**
	 * Converts an expand row into a fixed row that keeps its key, fields and height but takes the
	 * grid-level row colours. Any expand field in it is switched to "DicTree_Row" mode with all
	 * tree nodes expanded.
	 */
	private BillMetaUIGridFixRow updateExpandRowToFixRow(BillMetaUIGridExpandRow expRow)
	{
		updateVchOutPutSelectField(expRow);
		BillMetaUIGridFixRow fixRow = new BillMetaUIGridFixRow(this.rows);
		fixRow.Key = expRow.Key;
		fixRow.setColFields(expRow.getColFields());
		fixRow.RowHeight = expRow.RowHeight;
		fixRow.BackColor = this.RowBackColor;
		fixRow.ForeColor = this.RowForeColor;
		//字典树展开字段改为按行展开
		for (BillMetaField field : expRow.getColFields()) {
			if (field.isExpandField()) {
				field.expandMode = "DicTree_Row";
				field.setExpandAllDicTree(true);
			}
		}
		return fixRow;
	}
	
	/**
	 * Only for a parent table keyed "VchOutPut": if that table has a "select" field, its
	 * showModeAfterExpand becomes "all". Other tables are left untouched.
	 */
	private void updateVchOutPutSelectField(BillMetaUIGridExpandRow expRow)
	{
		if (expRow.getParentLinkedTable().Key.equals("VchOutPut")) {
			BillMetaField fld = expRow.getParentLinkedTable().MetaFields.Item("select");
			if (fld != null) {
				fld.showModeAfterExpand = "all";
			}
		}
	}
	/**
	 * Adds a header row "R1" when the XML defined no fixed rows. Each data column gets one label
	 * cell showing the column caption. For colkeys "Qty;Price" it creates fields FixCell_Qty and
	 * FixCell_Price, and the row keys become "FixCell_Qty;FixCell_Price". A dictionary table whose
	 * PanelKey is "dic" gets no such row.
	 */
	private void expandFixedRows()
	{
		BillMetaLinkedTable metaTable = this.getParentLinkedTable();
		ArrayList<BillMetaField> dataColKey = new ArrayList<BillMetaField>();
		// Parses the data columns against the parent table's fields before the early-return test.
		// This uses colFieldKeys, which ReadProperties sets from the colkeys attribute.
		BillHelper.GetFieldArrayFromStr(colFieldKeys, metaTable.MetaFields, dataColKey);
		//字典树无X行不增加X行(字典树X行为硬编码)
		if (FixRows.Count() > 0 || (metaTable.TableType == EBillTableType.ebttDictionary && this.PanelKey.equalsIgnoreCase("dic")))
			return;
		else {//省去用户平时多加一行
			BillMetaUIGridFixRow fixedRow = new BillMetaUIGridFixRow(FixRows);
			fixedRow.Key = "R1";
			fixedRow.setRowIndex(1);
			
			String fieldColKeys = "";
			String fixedColKey = ""; 
			
			int count = dataColKey.size();
			// The ";" separator goes only between keys, so a single column yields "FixCell_Qty"
			// with no trailing separator.
			for (int i = 0 ; i < count ; i++) {
				BillMetaField dataField = dataColKey.get(i);
				fixedColKey = "FixCell_" + dataField.Key;
				if (i == 0) {
					fieldColKeys += fixedColKey;
				} else {
					fieldColKeys += ";" + fixedColKey;
				}
				BillMetaField fixedField = new BillMetaField(metaTable.MetaFields);
				fixedField.Key = fixedColKey;
				// The caption prefix is applied only when the data field has a caption, otherwise
				// the header field keeps no caption.
				if (dataField.Caption != null) {
					fixedField.Caption = "列标题_"+dataField.Caption;
				}
				fixedField.setDBLocation(0);
				fixedField.FieldType = EBillFieldType.ebftVarchar;
				fixedField.CharLen = 255;
				fixedField.HasDefaultValue = true;
				// A column keyed "DicTree" (case-insensitive) shows the table caption as its
				// header text. Every other column shows its own caption.
				if (dataField.Key.equalsIgnoreCase("DicTree")) {
					fixedField.DefaultValue = metaTable.Caption;
				} else {
					fixedField.DefaultValue = dataField.Caption;
				}
				fixedField.ControlType = EControlType.etGRID;
				// The cell settings are copied from the data column first, and then overridden to
				// a disabled label. Reversing the order would let the copied settings replace
				// these overrides. The cast expects CloneGridCell to have set a BillMetaUIGridCell
				// as ControlObj.
				fixedField.CloneGridCell(dataField);
				BillMetaUIGridCell fixedCell = (BillMetaUIGridCell) fixedField.ControlObj;
				fixedCell.EnabledWhen = "False";
				fixedCell.CellType = EGridColType.eGCT_LABEL;
				// The synthesized header field is added to the table's own MetaFields next to the
				// real fields.
				metaTable.MetaFields.Add(fixedField);
			}
			fixedRow.setColFieldKeys(fieldColKeys);
			FixRows.Add(fixedRow);
		}
	}
	
	@Override
	public void WriteProperties(Document doc, Element xmlElem, int options) 
	{
		XMLPropertyBag.writeAttribute(xmlElem, "Key", Key, null);
		// colkeys and RowHeight are taken from the current data row in `rows`, not from the legacy
		// fields, which are null after loading. With no data row, neither attribute is written.
		BillMetaUIGridDataRow dataRow = getDataRow();
		if (dataRow != null) {
			XMLPropertyBag.writeAttribute(xmlElem, "colkeys", dataRow.getColFieldKeys(), "");
		}
		XMLPropertyBag.writeAttribute(xmlElem,"TableIndex", TableIndex, 0);
		XMLPropertyBag.writeAttribute(xmlElem,"SpreadFormat", SpreadFormat, false);
		XMLPropertyBag.writeAttribute(xmlElem,"SpreadVersion", SpreadVersion, 1);
		XMLPropertyBag.writeAttribute(xmlElem,"PanelKey", PanelKey, "");
		XMLPropertyBag.writeAttribute(xmlElem, "left", Left, null);
		XMLPropertyBag.writeAttribute(xmlElem, "top", Top, null);
		XMLPropertyBag.writeAttribute(xmlElem, "width", Width, 0);
		XMLPropertyBag.writeAttribute(xmlElem, "height", Height, 0);
		XMLPropertyBag.writeAttribute(xmlElem, "color", Color, "");
		XMLPropertyBag.writeAttribute(xmlElem, "background", Background, "");
		XMLPropertyBag.writeAttribute(xmlElem, "EnabledWhen", EnabledWhen, "True");
		XMLPropertyBag.writeAttribute(xmlElem, "VisibleWhen", VisibleWhen, "True");
		XMLPropertyBag.writeAttribute(xmlElem, "tabindex", TabIndex, null);
		XMLPropertyBag.writeAttribute(xmlElem, "tabstop", TabStop, false);
		XMLPropertyBag.writeAttribute(xmlElem, "CheckRules", BillHelper.GetStringArrayStr(this.CheckRules), "");
		XMLPropertyBag.writeAttribute(xmlElem, "Triggers", BillHelper.GetTBillFieldtriggerArrayStr(Triggers), "");
		XMLPropertyBag.writeAttribute(xmlElem, "MergeDataRow", MergeDataRow, false);
		XMLPropertyBag.writeAttribute(xmlElem, "EventExpand", EventExpand, "");
		XMLPropertyBag.writeAttribute(xmlElem, "EventClick", EventClick, "");
		XMLPropertyBag.writeAttribute(xmlElem, "EventDBlClick", EventDBlClick, "");
		XMLPropertyBag.writeAttribute(xmlElem, "CondGroup", CondGroup, 0);
		XMLPropertyBag.writeAttribute(xmlElem, "LockRowCount", LockRowCount, 1);
		XMLPropertyBag.writeAttribute(xmlElem, "LockColumnCount", LockColumnCount, 0);
		XMLPropertyBag.writeAttribute(xmlElem, "isGantt", isGantt, false);
		
		XMLPropertyBag.writeAttribute(xmlElem, "OrderBy", OrderBy, "");
		XMLPropertyBag.writeAttribute(xmlElem, "Filter", Filter, "");
		// The null check skips the attribute entirely when no direction is set.
		if (DtlDirection != null) {
			XMLPropertyBag.writeAttribute(xmlElem, "DtlDirection", DtlDirection.toString(), EBillTransDirection.ebtdAll.toString());
		}
		
		XMLPropertyBag.writeAttribute(xmlElem, "ItemKey", this.itemKey, (String)null);
		
		// Copies the data row's colours back into RowBackColor and RowForeColor before writing, so
		// colour edits made on the row persist. This changes the grid fields as a side effect.
		if (this.rows.getMetaDataRow() != null) {
	       this.RowBackColor = this.rows.getMetaDataRow().BackColor;
	       this.RowForeColor = this.rows.getMetaDataRow().ForeColor;
		}
		XMLPropertyBag.writeAttribute(xmlElem, "SplitRowWhenSave", this.SplitRowWhenSave, true);
		// Splits `rows` back into the three legacy sections, so a file saved this way is re-read
		// through expandFixedRows and updateToRowList.
		if (this.SplitRowWhenSave) {
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridFixRows", xmlElem, this.rows.getFixRows(), options);
			XMLPropertyBag.writeProperties(doc, "BillMetaSubtotalCollection", xmlElem, this.rows.getSubtotalRows(), options);
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridExpandRows", xmlElem, this.rows.getExpandRows(), options);
		} else {
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridRows", xmlElem, this.rows, options);
		}
		// Columns and embeddables sections are written only when non-empty.
		if (MetaUIGridColumns != null && MetaUIGridColumns.Count()!=0) {
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridColumns", xmlElem, MetaUIGridColumns, options);
		}
		if (MetaUIGridEmbeddables != null && MetaUIGridEmbeddables.Count()!=0)
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridEmbeddables", xmlElem, MetaUIGridEmbeddables, options);
		// ItemParam is written only when non-null, with no default, so an empty string is still
		// written.
		if (this.ItemParam != null) {
			XMLPropertyBag.writeAttribute(xmlElem, "ItemParam", this.ItemParam);
		}
		XMLPropertyBag.writeAttribute(xmlElem, "FreezeKeys", FreezeKeys, "");
		XMLPropertyBag.writeAttribute(xmlElem, "RowBackColor", RowBackColor, "");
		XMLPropertyBag.writeAttribute(xmlElem, "RowForeColor", RowForeColor, "");
		XMLPropertyBag.writeAttribute(xmlElem, "UseAltBackColor", UseAltBackColor, true);
		if (dataRow != null) {
			XMLPropertyBag.writeAttribute(xmlElem, "RowHeight", dataRow.RowHeight, "-1");
		}
		XMLPropertyBag.writeAttribute(xmlElem, "MultiPages", this.bMultiPages, false);
		XMLPropertyBag.writeAttribute(xmlElem, "ShowRowCount", this.nShowRowCount, BillMetaUIGrid.DefaultShowPageCount);
		XMLPropertyBag.writeAttribute(xmlElem, "PageLoad", PageLoad, "");
		XMLPropertyBag.writeAttribute(xmlElem, "RowLayout", RowLayout, "");
		XMLPropertyBag.writeAttribute(xmlElem, "FormulaColKeys", FormulaColKeys, "");
		XMLPropertyBag.writeAttribute(xmlElem, "UseCache", UseCache, false);
		XMLPropertyBag.writeAttribute(xmlElem, "ReverseShiftSelect", ReverseShiftSelect, true);
		XMLPropertyBag.writeAttribute(xmlElem, "DynamicLoad", DynamicLoad, true);
		XMLPropertyBag.writeAttribute(xmlElem, "SelectModel", SelectModel, 0);
		XMLPropertyBag.writeAttribute(xmlElem, "EnableSwapColumn", EnableSwapColumn, false);
		XMLPropertyBag.writeAttribute(xmlElem, "EnableHideColumn", EnableHideColumn, false);
		XMLPropertyBag.writeAttribute(xmlElem, "SortColumns", SortColumns, "");
		XMLPropertyBag.writeAttribute(xmlElem, "EditWhenSort", EditWhenSort, false);
		XMLPropertyBag.writeAttribute(xmlElem, "TreeHasCheck", TreeHasCheck, false);
		XMLPropertyBag.writeAttribute(xmlElem, "CheckChangEvent", CheckChangEvent, "");
		XMLPropertyBag.writeAttribute(xmlElem, "DefaultRowHeight", DefaultRowHeight, -1);
		
		XMLPropertyBag.writeProperties(doc, "BillMetaDimension", xmlElem, dimension, options);
		// VirtualKey is written only under the new-designer flag, and ReadProperties never reads
		// it back.
		if(DataConstant.isNewDesigner){
			XMLPropertyBag.writeAttribute(xmlElem, "VirtualKey", this.VirtualKey, "");
		}
		
		XMLPropertyBag.writeAttribute(xmlElem, "GridDBSource", this.GridDBSource, "");
		XMLPropertyBag.writeAttribute(xmlElem, "GridKey", this.GridKey, "");
		XMLPropertyBag.writeAttribute(xmlElem, "EventCellClick", this.EventCellClick, "");
		
		XMLPropertyBag.writeAttribute(xmlElem, "AllowAddNewRow", allowAddNewRow, true);
		
		XMLPropertyBag.writeAttribute(xmlElem, "xtype", xtype, (String)null);
		XMLPropertyBag.writeAttribute(xmlElem, "xattr", xattr, (String)null);
		XMLPropertyBag.writeAttribute(xmlElem, "WebMultiPages", this.bWebMultiPages, true);
		XMLPropertyBag.writeAttribute(xmlElem, "CellActivePost", this.cellActivePost, false);
		XMLPropertyBag.writeAttribute(xmlElem, "RowActivePost", this.rowActivePost, true);
		XMLPropertyBag.writeAttribute(xmlElem, "AutoHeight", this.autoHeight, true);
	}

	/**
	 * Appends this grid's rules to the caller's list and returns this grid's rule count, not the
	 * size of the caller's list.
	 */
	public int getCheckRules(ArrayList<String> vCheckRules)
	{
		vCheckRules.addAll(CheckRules);
		return CheckRules.size();
	}

	/**
	 * 设置校验规则
	 * @param _strNewRules 校验规则字符串
	 */
	public void setCheckRules(String _strNewRules)
	{
		// Parses the string into the existing CheckRules list through BillHelper.
		BillHelper.GetStringArrayFromStr(_strNewRules, this.CheckRules);
	}

	public String getCheckRules()
	{
		// Joins the rules with ";", the same separator used when reading them from a single
		// string.
		return StringUtil.join(CheckRules,";");
	}

	/**
	 * Transient and not serialized by readExternal or writeExternal, so both lists start empty
	 * after deserialization.
	 */
	private transient ArrayList<BillMetaField> ExpandSrcFldKeys = new ArrayList<BillMetaField>(); //来源字段，表身(通常也是表头)
	private transient ArrayList<BillMetaField> ExpandTarFldKeys = new ArrayList<BillMetaField>(); //缺省分组字段，扩展页签(通常是字典)
	/**
	 * Resolves keys against the parent table's fields, so the parent item must be set first.
	 */
	public void setExpandSrcFldKeys(String str)
	{
		BillHelper.GetFieldArrayFromStr(str, getParentLinkedTable().MetaFields, ExpandSrcFldKeys);
	}
	public ArrayList<BillMetaField> getExpandSrcFlds()
	{
		return ExpandSrcFldKeys;
	}
	@Deprecated
	public String getExpandSrcFldKeys()
	{
		return BillHelper.GetFieldArrayStr(ExpandSrcFldKeys);
	}
	public void setExpandTarFldKeys(String str)
	{
		BillHelper.GetFieldArrayFromStr(str, getParentLinkedTable().MetaFields, ExpandTarFldKeys);
	}
	public ArrayList<BillMetaField> getExpandTarFlds()
	{
		return ExpandTarFldKeys;
	}
	@Deprecated
	public String getExpandTarFldKeys()
	{
		return BillHelper.GetFieldArrayStr(ExpandTarFldKeys);
	}
	
	public BillMetaField getExpandRowFld()
	{
		// Returns null when `rows` has no expand row.
		return this.rows.getExpandRow() != null ? this.rows.getExpandRow().getExpandFld() : null;
	}
	
	public boolean isExpand()
	{
		return this.ExpandTblIndex > 0;
	}

	public BillMetaUIGridRow getMetaDataRow()
	{
		return this.rows.getMetaDataRow();
	}

	/**
	 * When set, gives the UI column order after columns have been moved. While null, UI positions
	 * equal positions in the metadata data row.
	 */
	private BillMetaUIGridRow rowAfterColAdjust = null;
	public BillMetaUIGridRow getRowAfterColAdjust() {
		return rowAfterColAdjust;
	}

	public void setRowAfterColAdjust(BillMetaUIGridRow rowAfterColAdjust) {
		this.rowAfterColAdjust = rowAfterColAdjust;
	}

	/**
	 * Reads by UI position: it uses the adjusted row when present, otherwise the metadata data
	 * row.
	 */
	public BillMetaField getDataRowField(int index) {
		if (rowAfterColAdjust != null) {
			return rowAfterColAdjust.getField(index);
		} else {
			return getMetaDataRow().getField(index);
		}
	}
	public int getDataRowIndex(BillMetaField metaFld) {
		if (rowAfterColAdjust != null) {
			return rowAfterColAdjust.indexOfField(metaFld);
		} else {
			return getMetaDataRow().indexOfField(metaFld);
		}
	}

	//Fix行可能被调整更新字段 ， 找不到则返回-1
	public int getFixCellPos(BillMetaField metaFixFld)
	{
		Iterator<BillMetaUIGridRow> it = this.rows.iterator();
		while(it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isFixedRow() && row.getColFields().contains(metaFixFld)) {
				return row.indexOfField(metaFixFld);
			}
		}
		return -1;
	}

	/**
	 * Returns that fixed row's row index, and Integer.MIN_VALUE instead of -1 when not found, so
	 * callers must test for that value.
	 */
	public int getFixCellRow(BillMetaField metaFixFld)
	{
		Iterator<BillMetaUIGridRow> it = this.rows.iterator();
		while(it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isFixedRow() && row.getColFields().contains(metaFixFld)) {
				return ((BillMetaUIGridFixRow)row).getRowIndex();
			}
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * 获取元数据列顺序
	 * 当后台调整列之后，需要用这个方法获取最新的列的位置
	 * @param uiColIndex
	 * @return
	 */
	private int getMetaColIndexFromUIColIndex(int uiColIndex)
	{
		if (rowAfterColAdjust == null) {
			return uiColIndex;
		}
		BillMetaField metaFld = getDataRowField(uiColIndex);
		return getMetaDataRow().indexOfField(metaFld);
	}

	//上面的方法考虑了调整列之后的情况
	public BillMetaField getFixCellField(int lCol,int lRow)
	{
		// The UI column is converted first because fixed rows keep metadata order. The result is
		// null when no fixed row has that row number.
		int orgColIndex = getMetaColIndexFromUIColIndex(lCol);
		if (this.rows.getFixRowByRow(lRow) != null) {
			return this.rows.getFixRowByRow(lRow).getField(orgColIndex);
		}
		return null;
		
	}
	
	/**
	 * 获取UI的列顺序
	 * 当后台调整列之后，需要用这个方法获取最新的列的位置
	 */
	private int getUIColIndexFormMetaColIndex(int metaColIndex) {
		if (rowAfterColAdjust == null) {
			return metaColIndex;
		}
		BillMetaField metaFld = getMetaDataRow().getField(metaColIndex);
		return this.getDataRowIndex(metaFld);
	}

	//返回组头行X的K列
	//如果单据有调节列的情况，返回的是调节之后的列位置
	public int getGroupFixCellPos(BillMetaField metaFld)
	{
		// Finds the subtotal level that contains the field. Column 1 is the fallback when that
		// level has no subtotal row, and the result is converted to UI order.
		int nGroupRowIndex = this.getGroupFixCellLevel(metaFld);
		int nCol = 1; //默认第一列是分组字段
		if (this.getSubTotals() != null && this.getSubTotals().Item(nGroupRowIndex) != null) {
			nCol = getGroupFixColIndex(nGroupRowIndex, metaFld);
		}
		return getUIColIndexFormMetaColIndex(nCol);
	}

	/**
	 * Matches fields by Key, case-insensitively, skips null slots, and returns the first subtotal
	 * level found, or -1 when none matches.
	 */
	public int getGroupFixCellLevel(BillMetaField metaFld)
	{
		for(int nRow = 0; nRow < this.getSubTotals().Count(); nRow++) {
			BillMetaUIGridRow subRow = this.getSubTotals().Item(nRow);
			System.out.print(subRow.toString());
			for (BillMetaField oFld : subRow.getColFields()) {
				if (oFld == null) continue;
				if (oFld.Key.equalsIgnoreCase(metaFld.Key)) {
					return nRow;//找到了根据分组号判断它属于哪一行
				}
			}
		}
		return -1;
	}

	public int getGroupFixColIndex(int nLevel, BillMetaField metaFld)
	{
		// Scans that level's ColFieldKeys with the same case-insensitive key match and returns -1
		// when the field is absent.
		for (int nCol = 0; nCol < this.getSubTotals().Item(nLevel).ColFieldKeys.size(); nCol++) {
			BillMetaField oFld = this.getSubTotals().Item(nLevel).ColFieldKeys.get(nCol);
			if (oFld == null) continue;
			if (oFld.Key.equalsIgnoreCase(metaFld.Key)) {
				return nCol;
			}
		}
		return -1;
	}
	public BillMetaField getGroupFixCellField(int lCol,int lLevel)
	{
		// The UI column is converted to a metadata position before indexing the subtotal row at
		// that level.
		int orgColIndex = getMetaColIndexFromUIColIndex(lCol);
		return this.getSubTotals().Item(lLevel).getField(orgColIndex);
		
	}
	
	public void setExpandColKeys(String colKeys)
	{
		m_asExpandColKeys = BillHelper.GetStringArrayFromStr(colKeys);
	}
	
	public String getExpandColKeys()
	{
		return StringUtil.join(m_asExpandColKeys, ";");
	}

	
	/**
	 * 判断是否存在数据行或展开行
	 */
	public boolean existDataRowORExpandRow()
	{
		// True only when `rows` has a metadata data row, which updateToRowList builds from either
		// an expand row or colkeys.
		return this.rows.getMetaDataRow() != null;
	}

	public boolean isFixRowHasBookmark()
	{
		// True for an expanding grid (ExpandTblIndex above 0) that has no data row.
		return isExpand() && !existDataRowORExpandRow();
	}
	
	public ArrayList<BillMetaField> getColFields()
	{
		BillMetaUIGridRow dataRow = this.rows.getMetaDataRow();
		// Returns a new empty list when no data row exists, so callers can iterate without a null
		// check. Changes to that empty list are not kept.
		return dataRow != null ? dataRow.getColFields() : new ArrayList<>();
	}

	/**
	 * The read order must match writeExternal field for field, because the stream carries no
	 * names. The first strings go through readInternUTF and the later ones through readUTF. rows,
	 * columns and embeddables are filled in place, so the constructor must already have created
	 * them.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readInternUTF(in);
		this.TableIndex = in.readInt();
		this.SpreadFormat = in.readBoolean();
		this.SpreadVersion = in.readInt();
		this.PanelKey = StringUtil.readInternUTF(in);
		this.Left = in.readInt();
		this.Top = in.readInt();
		this.Width = in.readInt();
		this.Height = in.readInt();
		this.Color = StringUtil.readInternUTF(in);
		this.Background = StringUtil.readInternUTF(in);
		this.EnabledWhen = StringUtil.readInternUTF(in);
		this.VisibleWhen = StringUtil.readInternUTF(in);
		this.TabIndex = in.readInt();
		this.TabStop = in.readBoolean();
		this.MergeDataRow = in.readBoolean();
		this.EventExpand = StringUtil.readInternUTF(in);
		this.EventClick = StringUtil.readInternUTF(in);
		this.EventDBlClick = StringUtil.readInternUTF(in);
		this.CondGroup = in.readInt();
		this.LockRowCount = in.readInt();
		this.LockColumnCount = in.readInt();
		this.OrderBy = StringUtil.readUTF(in);
		this.Filter = StringUtil.readUTF(in);
		// The direction travels as the integer code from DtlDirection.get() and is mapped back
		// with getObject.
		this.DtlDirection = EBillTransDirection.getObject(in.readInt());
		String sCheckRules = StringUtil.readUTF(in);
		// A null string leaves CheckRules unchanged, and a null trigger string leaves Triggers as
		// it was.
		if(sCheckRules!=null)
		{
			BillHelper.GetStringArrayFromStr(sCheckRules, this.CheckRules);
		}
		
		String sTriggers = StringUtil.readUTF(in);
		if(sTriggers!=null)
		{
			this.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(sTriggers);
		}
		
		this.itemKey = StringUtil.readUTF(in);
		this.rows.readExternal(in);
		this.MetaUIGridColumns.readExternal(in);
		this.MetaUIGridEmbeddables.readExternal(in);
		this.ItemParam = StringUtil.readUTF(in);
		this.FreezeKeys = StringUtil.readUTF(in);
		this.RowBackColor = StringUtil.readUTF(in);
		this.RowForeColor = StringUtil.readUTF(in);
		this.UseAltBackColor = in.readBoolean();
		this.bMultiPages = in.readBoolean();
		this.nShowRowCount = in.readInt();
		this.PageLoad = StringUtil.readUTF(in);
		this.RowLayout = StringUtil.readUTF(in);
		this.FormulaColKeys = StringUtil.readUTF(in);
		this.UseCache = in.readBoolean();
		this.ReverseShiftSelect = in.readBoolean();
		this.DynamicLoad = in.readBoolean();
		this.SelectModel = in.readInt();
		this.EnableSwapColumn = in.readBoolean();
		this.EnableHideColumn =  in.readBoolean();
		this.SortColumns = StringUtil.readUTF(in);
		this.EditWhenSort = in.readBoolean();
		this.TreeHasCheck = in.readBoolean();
		this.CheckChangEvent = StringUtil.readUTF(in);
		this.DefaultRowHeight = in.readInt();
		// The dimension is rebuilt with this grid as its parent, mirroring
		// SerializeUtil.writeObject on the write side.
		this.dimension = SerializeUtil.readDimension(in,this);
		this.isGantt = in.readBoolean();
		this.GridDBSource = StringUtil.readUTF(in);
		this.GridKey = StringUtil.readUTF(in);
		this.EventCellClick = StringUtil.readUTF(in);
		this.allowAddNewRow = in.readBoolean();
		this.xtype = StringUtil.readUTF(in);
		this.xattr = StringUtil.readUTF(in);
		this.bWebMultiPages = in.readBoolean();
		this.cellActivePost = in.readBoolean();
		this.rowActivePost = in.readBoolean();
		this.autoHeight = in.readBoolean();
	}

	/**
	 * Writes the same fields, in the same order, that readExternal reads. Adding a field means
	 * inserting it at the matching position in both methods. DtlDirection must be non-null here,
	 * because its integer code is written without a check.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.TableIndex);
		out.writeBoolean(this.SpreadFormat);
		out.writeInt(this.SpreadVersion);
		StringUtil.writeUTF(out, this.PanelKey);
		out.writeInt(this.Left);
		out.writeInt(this.Top);
		out.writeInt(this.Width);
		out.writeInt(this.Height);
		StringUtil.writeUTF(out, this.Color);
		StringUtil.writeUTF(out, this.Background);
		StringUtil.writeUTF(out, this.EnabledWhen);
		StringUtil.writeUTF(out, this.VisibleWhen);
		out.writeInt(this.TabIndex);
		out.writeBoolean(TabStop);
		out.writeBoolean(this.MergeDataRow);
		StringUtil.writeUTF(out, this.EventExpand);
		StringUtil.writeUTF(out, this.EventClick);
		StringUtil.writeUTF(out, this.EventDBlClick);
		out.writeInt(this.CondGroup);
		out.writeInt(this.LockRowCount);
		out.writeInt(this.LockColumnCount);
		StringUtil.writeUTF(out, this.OrderBy);
		StringUtil.writeUTF(out, this.Filter);
		out.writeInt(this.DtlDirection.get());
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(this.CheckRules));
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(Triggers));
		StringUtil.writeUTF(out, this.itemKey);
		// Child collections are written inline at this point, so readExternal must read them at
		// the same position.
		this.rows.writeExternal(out);
		this.MetaUIGridColumns.writeExternal(out);
		this.MetaUIGridEmbeddables.writeExternal(out);
		StringUtil.writeUTF(out, this.ItemParam);
		StringUtil.writeUTF(out, this.FreezeKeys);
		StringUtil.writeUTF(out, this.RowBackColor);
		StringUtil.writeUTF(out, this.RowForeColor);
		out.writeBoolean(UseAltBackColor);
		out.writeBoolean(this.bMultiPages);
		out.writeInt(this.nShowRowCount);
		StringUtil.writeUTF(out, this.PageLoad);
		StringUtil.writeUTF(out, this.RowLayout);
		StringUtil.writeUTF(out, this.FormulaColKeys);
		out.writeBoolean(this.UseCache);
		out.writeBoolean(this.ReverseShiftSelect);
		out.writeBoolean(this.DynamicLoad);
		out.writeInt(this.SelectModel);
		out.writeBoolean(this.EnableSwapColumn);
		out.writeBoolean(this.EnableHideColumn);
		StringUtil.writeUTF(out, this.SortColumns);
		out.writeBoolean(this.EditWhenSort);
		out.writeBoolean(this.TreeHasCheck);
		StringUtil.writeUTF(out, this.CheckChangEvent);
		out.writeInt(this.DefaultRowHeight);
		SerializeUtil.writeObject(out,this.dimension);
		out.writeBoolean(this.isGantt);
		StringUtil.writeUTF(out, this.GridDBSource);
		StringUtil.writeUTF(out, this.GridKey);
		StringUtil.writeUTF(out, this.EventCellClick);
		out.writeBoolean(this.allowAddNewRow);
		StringUtil.writeUTF(out,this.xtype);
		StringUtil.writeUTF(out,this.xattr);
		out.writeBoolean(this.bWebMultiPages);
		out.writeBoolean(this.cellActivePost);
		out.writeBoolean(this.rowActivePost);
		out.writeBoolean(this.autoHeight);
	}


	/**
	 * A shared, mutable default used for ShowRowCount on both XML read and write, so changing it
	 * affects every grid.
	 */
	public static int DefaultShowPageCount = 500;
	public boolean isWebMultiPages() {
		return bWebMultiPages;
	}

	public void setWebMultiPages(boolean bWebMultiPages) {
		this.bWebMultiPages = bWebMultiPages;
	}

	/**
	 * Defaults to true both here and when the WebMultiPages attribute is missing.
	 */
	private boolean bWebMultiPages = true;
	
	public boolean isMultiPages() {
		return bMultiPages;
	}

	public void setMultiPages(boolean bMultiPages) {
		this.bMultiPages = bMultiPages;
	}

	public int getShowRowCount() {
		return nShowRowCount;
	}

	public void setShowRowCount(int nShowRowCount) {
		this.nShowRowCount = nShowRowCount;
	}

	private boolean bMultiPages;
	/**
	 * Has no initializer, so it stays 0 until ReadProperties, readExternal or setShowRowCount sets
	 * it.
	 */
	private int nShowRowCount;

	@Override
	public String getKey() {
		return Key;
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}
	
	/**
	 * 在省略字段的时候，标识一下页面结构的排列字段是哪些
	 */
	public String RowLayout = "";

	public String Key;
	
	public String GridKey = "";

	//新设计器下写出的原始key
	public String VirtualKey;

	/**
	 * The single row list that every lookup in this class uses. After loading it holds fixed,
	 * data, subtotal and expand rows together.
	 */
	public BillMetaUIGridRows rows;
	/**
	 * Set only through setMatrix. getMatrixCol needs it to have been set.
	 */
	private FieldMatrix matrix;
	/**
	 * Used only during a legacy XML read and cleared by updateToRowList when SplitRowWhenSave is
	 * true. Current column keys live on the data row.
	 */
	private String colFieldKeys;
	/**
	 * Copied into the built data row during loading and reset to "-1" afterwards.
	 */
	private String RowHeight;

	public BillMetaUIGridDataRow getDataRow()
	{
		return this.rows.getDataRow();
	}
	public BillMetaUIGridExpandRow getExpandRow()
	{
		return this.rows.getExpandRow();
	}
	public BillMetaSubtotalCollection getSubTotals()
	{
		// Reads subtotals from `rows`, not from the private SubTotals field, which is used only
		// while merging rows during a read.
		return this.rows.getSubTotalRows();
	}
	public void setMatrix(FieldMatrix matrix) {
		this.matrix = matrix;
	}
	public FieldMatrix getMatrix() {
		return matrix;
	}
	public Column getMatrixCol(int colIndex)
	{
		// Delegates to the matrix set through setMatrix for the column at colIndex.
		return this.matrix.getCol(colIndex);
	}
	public String getColFieldKeys() {
		return colFieldKeys;
	}

	public void setColFieldKeys(String colFieldKeys) {
		this.colFieldKeys = colFieldKeys;
	}

	public int DefaultRowHeight = -1;


	/**
	 * 除了SplitRowWhenSave，其它所有rows相关数据都是为了老版本中的表头、表体、展开行准备的
	 * 所以把它们都设成私有，不建议再用
	 */
	private BillMetaUIGridFixRows FixRows;

	/**
	 * Filled only during ReadProperties and read by updateToRowList when it appends subtotal rows.
	 * Other lookups go through `rows`.
	 */
	private BillMetaSubtotalCollection SubTotals;
	private BillMetaUIGridExpandRows ExpandRows;
}
