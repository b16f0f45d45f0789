/*
 * Shows and edits the properties of the cells or embedded chart selected in a grid control of the
 * bill designer, through one shared property table. obtainInstance creates that single pane, and
 * setBillContext must run before any refresh, because the table type, data source model and
 * dictionary items all come from billContext. update takes a ControlGrid2, stores it with its
 * model and the normalized selected span, records whether the span holds more than one merged head
 * cell, and then calls refresh. refresh gathers property items through addProperties and
 * addProperty into four category lists plus allProperties, and then builds the title rows. It then
 * sets editability and drop-down data, fills in the values returned by getPropertyValue, and
 * restores the fold states. editPropertyValue opens the dialog that matches a property name and
 * returns the edited value.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ECellExpandType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * 单元格属性面板（单例），根据所选单元格或嵌入的图表显示并编辑相应的属性项。
 */
public final class CellPropertyPane2 extends PropertyTable implements IPropPane {
	/**
	 * Grid control last passed to update; refresh, updateCellStates, getPropertyValue and the
	 * helpers read its grid, model and selected embeddable through it.
	 */
	ControlGrid2 controlGrid = null; // 当前控件(grid container)
	/**
	 * Model of controlGrid, taken in update; every BillGridHelper used for row types and cell
	 * properties is built from it with BillGridHelper.forModel.
	 */
	private BillFormTableModel2 tableModel = null; // 当前控件的model
	/**
	 * Normalized selection; loops over it run from top to bottom and from left to right inclusive,
	 * and a negative top or left marks an empty selection.
	 */
	CellSpan2 selectedSpan = null; // 收到通知时当前所选单元格

	/**
	 * Every property accepted by addProperty, in the order it was added; updateCellStates and
	 * fillCellValues walk this list, while the four lists below split the same items by
	 * getDataType into the folding sections.
	 */
	private ArrayList allProperties = null; // 所有属性项列表
	private ArrayList commonProperties = null; // 常用属性项列表
	private ArrayList uiProperties = null; // 界面显示属性项列表
	private ArrayList controlProperties = null; // 控制属性项列表
	private ArrayList otherProperties = null; // 其它属性项列表
	/**
	 * Set by update before refresh; when true, addProperty drops field key and default value,
	 * isCellEditable locks several property codes, and isExtendableCell and isNumericDataCell
	 * return false.
	 */
	private boolean hasMultipleMergedHeads = false; // 当前选中是否包含多个合并单元格
	// 此变量存储了当前属性表各折叠行的折叠状态（收／展），
	// 在表刷新时将此状态恢复。
	private HashMap titleFoldingStates = new HashMap<String, Boolean>();

	/**
	 * Cleared at the start of refresh and set back to true only at the end of the cell/chart
	 * branch, so it stays false after the empty-selection branch.
	 */
	boolean ready = true;

	// 所从属的设计器
	BillDesignPanel2 billContext;

    /**
     * Created lazily by obtainInstance; getInstance returns it without creating it, so it is null
     * until obtainInstance has run once.
     */
    private static CellPropertyPane2 instance = null;

    /**
     * Private, so the only way to get a pane is obtainInstance.
     */
    private CellPropertyPane2() {
		super();
		allProperties = new ArrayList();
		commonProperties = new ArrayList();
		uiProperties = new ArrayList();
		controlProperties = new ArrayList();
		otherProperties = new ArrayList();

		// The adapter gets a reference back to this pane so that edits made in the table can reach
		// it.
		this.addPropListener(new PropertyTableListenerAdapter2(this));

		// 设置初始的缺省展开状态
		titleFoldingStates.put("COMMON", false);
		titleFoldingStates.put("CONTROL", false);
		// COMMON and CONTROL start as false and FORUI and OTHERS as true; refresh passes these
		// values to setTitleFolding until a refresh that finds existing rows replaces them with
		// the table's real states.
		titleFoldingStates.put("FORUI", true);
		titleFoldingStates.put("OTHERS", true);
	}
	
	/**
	 * Must be set before update triggers refresh: isReportTable, addProperties, updateCellStates
	 * and the dialogs all dereference billContext.
	 */
	public final void setBillContext(BillDesignPanel2 billContext)
	{
	    this.billContext = billContext;
	}

    /**
     * 根据当前选中的单元格，得到其对应的字段
     */
    public final KeyPairObject getSelectedField() {
        // A negative corner means nothing is selected; otherwise the field is looked up for the
        // top-left cell only, so a multi-cell span reports the field of its first cell.
        if (selectedSpan.left < 0 || selectedSpan.top < 0) {
            return null;
        }
        BillMetaField field = BillGridHelper.getFieldOf(this.controlGrid, this.selectedSpan.top, this.selectedSpan.left);
        return field;
    }

    /**
     * 返回面板自身
     */
	@Override
	public final JComponent toComponent() {
		return this;
	}

	/**
	 * 当画布控件被选中时刷新本面板.
	 */
	@Override
	public final void update(Object eleObj) {
		// eleObj must be a ControlGrid2 or null; null clears the selection and skips refresh, so
		// the table keeps its old rows.
		this.controlGrid = (ControlGrid2) eleObj;
		this.selectedSpan = null;

		if (this.controlGrid != null) {
			this.tableModel = this.controlGrid.getModel();
			this.selectedSpan = BillGridHelper.normalizeSpan(this.controlGrid.getGrid().getSelectedCellSpan());

			/**
			 * 计算选中区域中是否有多个合并头单元格
			 */
			boolean hasMultipleMergedHeads = false;
			// A single cell cannot hold two merged heads, so the scan runs only for spans wider or
			// taller than one cell. Example: a 2x3 span whose heads are at (0,0) and (0,2) makes
			// the counter reach 2 and sets the flag.
			if (this.selectedSpan.getRowCount() > 1 || this.selectedSpan.getColumnCount() > 1) {
				int mergedHeadCount = 0;
				for (int i = this.selectedSpan.top; i <= this.selectedSpan.bottom; i++) {
					for (int j = this.selectedSpan.left; j <= this.selectedSpan.right; j++) {
						if (this.tableModel.isCellMergedHead(i, j)) {
							mergedHeadCount++;
						}
						// The break leaves only the column loop; later rows are still scanned, but
						// once set the flag stays true.
						if (mergedHeadCount > 1) {
							hasMultipleMergedHeads = true;
							break;
						}
					}
				}
			}
			// Copied into the field before refresh, because addProperty, isCellEditable and the
			// other checks read the field rather than this local.
			this.hasMultipleMergedHeads = hasMultipleMergedHeads;
			refresh();
		}
	}
	
	/**
	 * True only for ebttReport; together with isMultiBillTable it picks the column options in
	 * updateCellStates and decides whether buildFieldTypeOptions offers the bill type field type.
	 */
	private boolean isReportTable()
	{
		if (this.billContext.getMetaTable().TableType == EBillTableType.ebttReport)
		{
			return true;
		}
		return false;
	}
	
	
	private boolean isMultiBillTable()
	{
	    if (this.billContext.getMetaTable().TableType == EBillTableType.ebttMultiBill)
	    {
	        return true;
	    }
	    
	    return false;
	}

	/**
	 * 根据选中单元格刷新属性表格的内容，表格根据选中单元格的不同，属性项内容也可能会不同。
	 */
	@Override
	public final void refresh() {
		// Marks the table as being rebuilt until the last step of the cell/chart branch.
		this.ready = false;

		// 选中的是单元格/统计图
		if ((this.controlGrid != null && selectedSpan.left >= 0 && selectedSpan.top >= 0) || this.controlGrid.getGrid().getSelectedEmbeddable() != null) {
			
			// Fold states are read only while the table still has rows, that is, before clear; on
			// the first refresh the constructor defaults are kept.
			if (this.getRowCount() > 0) {
				this.titleFoldingStates.put("COMMON", this.isRowFlod("COMMON"));
				this.titleFoldingStates.put("CONTROL", this.isRowFlod("CONTROL"));
				this.titleFoldingStates.put("FORUI", this.isRowFlod("FORUI"));
				this.titleFoldingStates.put("OTHERS", this.isRowFlod("OTHERS"));
			}
			
			// The table and all the lists are emptied because addProperty only appends; without
			// this, items would pile up across refreshes.
			this.clear();
			this.allProperties.clear();
			this.commonProperties.clear();
			this.uiProperties.clear();
			this.controlProperties.clear();
			this.otherProperties.clear();

			// 1、向表格中添加当前类型的所有属性项
			BillFormGrid2 readOnlyGrid = this.controlGrid.getGrid();
			// A selected chart takes precedence over cells: chart properties replace cell
			// properties, data source and field-type items are skipped, and updateCellStates makes
			// every item editable.
			IGridEmbeddable selectedChart = readOnlyGrid.getSelectedEmbeddable();

			// 常用属性项
			ArrayList commonProps = new ArrayList();

			// 添加图属性项
			if ((selectedChart = this.controlGrid.getGrid().getSelectedEmbeddable()) != null) {
				commonProps.addAll(EControlProperty.chartPropertyList);
			} else {// 添加单元格属性项
				commonProps.addAll(EControlProperty.cellPropertyList);
				// Multi-report tables get the expansion items; the dictionary item is added only
				// when the expand type that getPropertyValue reports for the selection parses to
				// etDict, so a mixed or unset type hides it.
				if (this.billContext.getMetaTable().TableType == EBillTableType.ebttMultiReport) {
					commonProps.add(EControlProperty.epExpandSource);
					commonProps.add(EControlProperty.epExpandDirection);
					commonProps.add(EControlProperty.epExpandType);
					Object expandType = this.getPropertyValue(EControlProperty.epExpandType);
					if (expandType != null) {
						ECellExpandType extType = ECellExpandType.parse((String) expandType);
						if (ECellExpandType.etDict == extType) {
							commonProps.add(EControlProperty.epExpandDict);
						}
					}
				}
				commonProps.addAll(EControlProperty.gridEditPropertyList);
			}
			// addProperties filters each item by table type and by the selected rows before it
			// reaches addProperty.
			this.addProperties(commonProps.iterator());

			// 添加数据源相关属性项
			ArrayList formulas = new ArrayList();
			// For a chart the list stays empty, so the addProperties call below adds nothing.
			if (selectedChart == null) {
				formulas.addAll(EControlProperty.dbSourcePropertyList);
			}
			this.addProperties(formulas.iterator());

			// 添加所选单元类型的公共属性项
			ArrayList cellProps = this.collectCellUnitFields();
			// Null when a chart is selected or when no merged head in the span has a unit type;
			// otherwise it holds only the properties shared by all distinct unit types in the
			// span.
			if (cellProps != null) {
				this.addProperties(cellProps.iterator());
			}

			// 根据字段类型添加属性项
			if (selectedChart == null) {
				// The field type is the value agreed by all merged heads; blank means unset or
				// mixed, and then no type-specific item is added. Example: a decimal type adds
				// precision, scale and rounding mode.
				String fieldType = (String) getPropertyValue(EControlProperty.epFieldType);
				if (!StringUtil.isBlankOrStrNull(fieldType)) {
				    EBillFieldType type = EBillFieldType.parse(fieldType);
					if (type == EBillFieldType.ebftVarchar) {
						this.addProperty(EControlProperty.epLength);
					} else if (type == EBillFieldType.ebftDecimal) {
						this.addProperty(EControlProperty.epPrecision);
						this.addProperty(EControlProperty.epScale);
						this.addProperty(EControlProperty.epRoundingMode);
					} else if (type == EBillFieldType.ebftTimeStamp || type == EBillFieldType.ebftDate) {
						this.addProperty(EControlProperty.epDateFormat);
						this.addProperty(EControlProperty.epTimeFormat);
					} else if (type == EBillFieldType.ebftRowNo) {
						this.addProperty(EControlProperty.epRowNoFormat);
					}
				}
				// 单行固定行时添加维度属性
				BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
				// The dimension item appears only for a one-row span whose row is a fixed row.
				if (selectedSpan.top == selectedSpan.bottom) {
					ERowType rowType = helper.getRowType(selectedSpan.top);
					if (rowType == ERowType.etFIXROW) {
						this.addProperty(EControlProperty.epDimension);
					}
				}
			}
			
			// 添加扩展属性项
			if (this.isExtendableCell()) {
				// isExtendableCell gates auto-extend; line break also needs the column's cell in
				// the first data row to be a numeric edit cell bound to a numeric field type.
				this.addProperty(EControlProperty.epAutoExtend);

				boolean showLineBreak = false;
                BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
				// The type checks below read the cell in the first data row of the selected
				// column, not the selected cell itself.
				int firstDataRow = helper.findFirstDataRow();
				EWrapperCellType wrapperCellType = null;
				String colType = (String) helper.getCellProperty(EControlProperty.epCellType, firstDataRow, selectedSpan.left);
				if (!StringUtil.isBlankOrStrNull(colType)) {
					wrapperCellType = EWrapperCellType.fromName(colType);
				}

				// 单元格绑定字段类型为数字类型
				EBillFieldType fieldType = null;
				String colFieldType = (String) helper.getCellProperty(EControlProperty.epFieldType, firstDataRow, selectedSpan.left);
				if (!StringUtil.isBlankOrNull(colFieldType)) {
					fieldType = EBillFieldType.parse(colFieldType);
				}
				// Both the cell type and the field type must be present; if either is blank, line
				// break stays hidden.
				if (fieldType != null && wrapperCellType != null && wrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) {
					if (fieldType.isNumericType()) {
						showLineBreak = true;
					}
				}
				if (showLineBreak) {
					this.addProperty(EControlProperty.epLineBreak);
				}
			}

			// 数字数据单元格时添加位数属性项
			if (selectedChart == null) {
				boolean showDigit = false;
				BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
				// The same test as isNumericDataCell: a data row, a numeric edit cell type with no
				// fixed field type, and a non-blank field key agreed by the selection.
				if (!hasMultipleMergedHeads && helper.getRowType(selectedSpan.top) == ERowType.etDATAROW) {
					String colType = (String) helper.getCellProperty(EControlProperty.epCellType, selectedSpan.top, selectedSpan.left);
					if (!StringUtil.isBlankOrStrNull(colType)) {

						EWrapperCellType wrapperCellType = EWrapperCellType.fromName(colType);
						if (wrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC && wrapperCellType.getFieldType() == null) {
							Object content = getPropertyValue(EControlProperty.epFieldKey);
							if (!StringUtil.isBlankOrNull(content)) {
								showDigit = true;
							}
						}
					}
				}
				if (showDigit) {
					this.addProperty(EControlProperty.epDigits);
				}
			}
			
			// 添加数字格式项
			if (selectedChart == null && this.isNumericDataCell()) {
				// Shown only for the numeric data cells that isNumericDataCell accepts.
				this.addProperty(EControlProperty.epNumberFormat);
			}
			
			// 添加千分位
			if (selectedChart == null) {
				boolean showThousandsSprator = false;
				BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
				// Thousands separator is shown only when the number format property of the
				// top-left cell converts to true, so the separator row appears once number format
				// has been switched on.
				if (this.isNumericDataCell() && VariantConvertor.toBoolean(helper.getCellProperty(EControlProperty.epNumberFormat, this.selectedSpan.top, this.selectedSpan.left))) {
					showThousandsSprator = true;
				}
				if (showThousandsSprator) {
					this.addProperty(EControlProperty.epThousandsSeparator); // 添加千分位
				}
			}

			// 2、添加各属性行到面板中(先插入折叠行，再将属性行插入到各折叠行中)
			if (this.commonProperties.size() > 0) {
				this.addTitleRow("COMMON", "常用");
				this.addPropertyRows(this.commonProperties);
			}
			if (this.controlProperties.size() > 0) {
				this.addTitleRow("CONTROL", "控制");
				this.addPropertyRows(this.controlProperties);
			}
			if (this.uiProperties.size() > 0) {
				this.addTitleRow("FORUI", "界面显示");
				this.addPropertyRows(this.uiProperties);
			}
			if (this.otherProperties.size() > 0) {
				this.addTitleRow("OTHERS", "其他");
				this.addPropertyRows(this.otherProperties);
			}

			// 3、更新各属性项编辑状态及下拉项
			this.updateCellStates();

			// 4、设置属性表各属性的值
			this.fillCellValues();

			// 5、根据之前的折叠状态恢复面板
			this.setTitleFolding("COMMON", (Boolean) this.titleFoldingStates.get("COMMON"));
			this.setTitleFolding("CONTROL", (Boolean) this.titleFoldingStates.get("CONTROL"));
			this.setTitleFolding("FORUI", (Boolean) this.titleFoldingStates.get("FORUI"));
			this.setTitleFolding("OTHERS", (Boolean) this.titleFoldingStates.get("OTHERS"));
			this.ready = true;
		}
		// 选中的是桌面
		else {
			// With no selected cell and no chart, the table is emptied and laid out again; the
			// property lists keep their old contents.
			this.clear();
			this.doLayout();
		}
	}

	/**
	 * 根据指定属性往单元格中填充相应的值
	 */
	private void fillCellValues() {
		// Each value comes from getPropertyValue, which gives the chart property, or the value
		// shared by the merged heads, or null when they differ, and it is written to the row keyed
		// by the property name.
		EControlProperty property;
		for (Iterator iter = this.allProperties.iterator(); iter.hasNext();) {
			property = (EControlProperty) iter.next();
			Object value = this.getPropertyValue(property);
			setCellValueAt(property.toString(), value);
		}
	}

	/**
	 * 得到指定序号的数据源表定义
	 */
	private ColumnLoader getDataSourceTable(int index) {
        // The index is 1-based as in the drop-down from buildTableOptions; 0, which means no data
        // source, or a negative value returns null, and index 1 maps to loader 0.
        ColumnLoader table = null;
        BillDataSourceModel dsm = this.billContext.getDataSourceModel();
        
		if (index > 0) {
			table = dsm.getLoader(index - 1);
		}
		return table;
	}

	/**
	 * 得到数据源列表
	 */
	private static PropListItem[] buildTableOptions(int tableCount) {
		// Keys run from "0" to tableCount + 1. Example: with tableCount 2 the options are "0"
		// 无数据源, "1" and "2" for the tables, and "3" *新增*.
		ArrayList options = new ArrayList();
		// 无数据源
		options.add(new PropListItem("0", "无数据源"));
		
		// 每张数据源表一项，最后一项为新增
		for (int i = 1; i <= tableCount; i++) {
			options.add(new PropListItem("" + i, "第" + i + "张表"));
		}
		options.add(new PropListItem("" + (tableCount + 1), "*新增*"));
		return (PropListItem[]) options.toArray(new PropListItem[0]);
	}    

	/**
	 * 设置属性表每一属性项的编辑状态
	 */
	private void updateCellStates() {
		BillFormGrid2 charttContainer = this.controlGrid.getGrid();
		IGridEmbeddable selectedChart = charttContainer.getSelectedEmbeddable();
		for (Iterator iter = this.allProperties.iterator(); iter.hasNext();) {
			EControlProperty property = (EControlProperty) iter.next();

			// With a chart selected every item is editable; otherwise the per-code rules of
			// isCellEditable apply.
			boolean editable = selectedChart != null ? true : isCellEditable(property);

			this.setCellEditable(property.toString(), editable);

			// 设置下拉项
			switch (property.get()) {
			// Drop-down data is chosen by the property's numeric code; this code and the one
			// further down both get the full dictionary item list from billContext.
			case 25:
				this.setCellConfigDataAt(property.toString(), billContext.getAllDictionaryItem());
				break;

			case 43:
				// Field-type choices are narrowed to the types that every unit type in the
				// selection allows.
				this.setCellConfigDataAt(property.toString(), this.buildFieldTypeOptions());
				break;

			case 53:
				// The table choices are rebuilt on each refresh from the current count in the data
				// source model.
				int tableCount = this.billContext.getDataSourceModel().getTableCount();
				PropListItem[] items = buildTableOptions(tableCount);
				this.setCellConfigDataAt(property.toString(), items);
				break;

			case 54:
				// The column choices depend on the selected table index; when the span includes
				// the first data row, the table is taken instead from the grid's relation meta
				// field and its TableIndex.
				Object tableIndex = this.getPropertyValue(EControlProperty.epTableIndex);
				if (tableIndex != null) {
					int t = VariantConvertor.toInt(tableIndex);
					ColumnLoader tableDef = null;

					if (!this.isInKeyRow()) {
						tableDef = getDataSourceTable(t);
					} else {
						// 取关联字段所在的数据源表
						BillMetaUIGrid field = (BillMetaUIGrid) controlGrid.getRelationMetaField();
						if (field != null) {
							ColumnLoader dsTable = null;
							if (field.TableIndex > 0) {
								dsTable = getDataSourceTable(field.TableIndex);
							}
							tableDef = dsTable;
						}
					}
					if (tableDef != null) {
						ColumnLoader table = tableDef;
						// One slot more than the columns: entry 0 is the empty key "*无字段*", then
						// one entry per column labelled with its name and caption. Example: 3
						// columns give an array of 4.
						LabelledValue[] fieldItems = new LabelledValue[table.columns.size() + 1];
						// 空数据项
						fieldItems[0] = new LabelledValue("", "*无字段*", "*无字段*");
						for (int i = 0; i < table.columns.size(); i++) {
							FieldDescriptor2 fd = table.getColumn(i);
							fieldItems[i + 1] = new LabelledValue(fd.name, fd.name + " " + fd.caption, fd.name + " " + fd.caption);
						}
						this.setCellConfigDataAt(property.toString(), fieldItems);
					}
				}
				break;

			case 101:
				// Report and multi-bill tables get reportColumnOptions; every other table type
				// gets defaultColumnOptions.
				if (isReportTable() || isMultiBillTable()) {
					this.setCellConfigDataAt(property.toString(), EControlProperty.reportColumnOptions);
				} else {
					this.setCellConfigDataAt(property.toString(), EControlProperty.defaultColumnOptions);
				}
				break;

			case 123:
				this.setCellConfigDataAt(property.toString(), billContext.getAllDictionaryItem());
				break;

			default:
				break;
			}

			// In an editable bill these codes are locked for both normal and internal editing,
			// which overrides the result of isCellEditable.
			if (this.billContext.isEditableBill()) {
				// 此时以下属性不可编辑
				switch (property.get()) {
				case 18:
				case 34:
				case 53:
				case 54:
					this.setCellEditable(property.toString(), false);
					this.setCellInternalEditable(property.toString(), false);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 根据当前选中的单元格判断指定属性项是否可编辑
	 */
	private boolean isCellEditable(EControlProperty property) {
		// Items are editable unless their code matches a case below.
		boolean editable = true;
		switch (property.get()) {
		case 18:
		case 25:
		case 34:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
			// These codes are locked when the span holds more than one merged head.
			editable = !this.hasMultipleMergedHeads;
			break;
		case 35: {
			// 字典表第一个表格中选中了树列的首数据行单元格时不可编辑
			BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
			boolean treeCellSelected = false;
			// Only in a dictionary table's first grid (index 0): the item is locked when the span
			// covers the cell at the first data row and the tree column.
			if (this.billContext.getMetaTable().TableType == EBillTableType.ebttDictionary && this.controlGrid.getGridIndex() == 0) {
				search:
				for (int i = this.selectedSpan.top; i <= this.selectedSpan.bottom; i++) {
					for (int j = this.selectedSpan.left; j <= this.selectedSpan.right; j++) {
						if (i == helper.findFirstDataRow() && j == this.tableModel.getTreeColumn()) {
							treeCellSelected = true;
							break search;
						}
					}
				}
			}
			editable = !treeCellSelected;
			break;
		}
		case 36:
			// Locked when any cell in the span has the label type.
			editable = !this.hasCellType(EGridColType.eGCT_LABEL);
			break;
		case 43: {
			boolean fieldTypeEditable = true;
			BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
			// Only the top-left cell decides: a cell type with a fixed field type locks the field
			// type.
			String colType = (String) helper.getCellProperty(EControlProperty.epCellType, this.selectedSpan.top, this.selectedSpan.left);
			if (!StringUtil.isBlankOrStrNull(colType) && EWrapperCellType.fromName(colType).hasFixedFieldType()) {
				fieldTypeEditable = false;
			}
			editable = fieldTypeEditable;
			break;
		}
		case 59:
			// Editable exactly when refresh would add the auto-extend item.
			editable = this.isExtendableCell();
			break;
		case 71:
			// Locked when the span contains a label, check list box or button cell.
			editable = !this.hasCellType(EGridColType.eGCT_LABEL) && !this.hasCellType(EGridColType.eGCT_CHECKLISTBOX)
					&& !this.hasCellType(EGridColType.eGCT_BUTTON);
			break;
		default:
			break;
		}
		return editable;
	}

	/**
	 * 设置选中单元格的字段类型下拉选择项
	 */
	private PropListItem[] buildFieldTypeOptions() {
		// unit types
		ArrayList unitTypes = new ArrayList();
		// field types
		ArrayList fieldTypes = new ArrayList();

		// The first unit type found supplies the starting list, and each new distinct unit type
		// intersects it, while repeated types are skipped. Example: {int, decimal, varchar} and
		// then {decimal, varchar} leave {decimal, varchar}.
		BillFormTableModel2 table = this.controlGrid.getModel();
		boolean flag = true;
		for (int i = selectedSpan.top; i <= selectedSpan.bottom; i++) {
			for (int j = selectedSpan.left; j <= selectedSpan.right; j++) {
				if (tableModel.isCellMergedHead(i, j)) {
					IUnitType unitType = table.getCellUnitType(i, j);
					if (unitType == null) {
						continue;
					}
					if (flag) {
						fieldTypes = unitType.getControlFieldType();
						unitTypes.add(Integer.valueOf(unitType.getTypeEnumValue()));
						flag = false;
					}
					// Just calculate unused unit types
					else if (!unitTypes.contains(unitType.getTypeEnumValue())) {
						unitTypes.add(Integer.valueOf(unitType.getTypeEnumValue()));
						fieldTypes = CellPropertyPane2.intersectFieldTypes(fieldTypes, unitType.getControlFieldType());
					}
				}
			}
		}

		// field types of options
		ArrayList ops = new ArrayList();
		// The bill type field type is offered only in multi-bill and report tables.
		for (int i = 0; i < fieldTypes.size(); i++) {
			EBillFieldType fType = (EBillFieldType) fieldTypes.get(i);
			if (fType == EBillFieldType.ebftBillType) {
				if (!this.isMultiBillTable() && !this.isReportTable()) {
					continue;
				}
			}
			ops.add(new PropListItem(fType.toString(), fType.toCaption()));
		}
		return (PropListItem[]) ops.toArray(new PropListItem[0]);
	}

    /**
     * 当前所选中的单元格是否是可扩展单元格
     */
	private boolean isExtendableCell() {
		boolean isExtendableCell = false;
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		helper.findFirstDataRow();

		// Fixed-row branch: column 0 is excluded (left > 0), and the cell must be a numeric edit,
		// datetime or dictionary type whose fixed field type is none or the bill type.
		if (!this.hasMultipleMergedHeads && selectedSpan.left > 0 && helper.getRowType(selectedSpan.top) == ERowType.etFIXROW) {
			String colType = (String) helper.getCellProperty(EControlProperty.epCellType, selectedSpan.top, selectedSpan.left);
			if (!StringUtil.isBlankOrStrNull(colType)) {

				EWrapperCellType wrapperCellType = EWrapperCellType.fromName(colType);
				// 数字编辑框、日期型、字典控件
				if (wrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC || wrapperCellType.getGridColType() == EGridColType.eGCT_DATETIME
						|| wrapperCellType.getGridColType() == EGridColType.eGCT_DICTIONARY) {
					if (wrapperCellType.getFieldType() == null || wrapperCellType.getFieldType() == EBillFieldType.ebftBillType) {
						isExtendableCell = true;
					}
				}
			}
		}else if (!this.hasMultipleMergedHeads && helper.getRowType(selectedSpan.top) == ERowType.etEXTENDROW) {
		    // Any cell in an extend row qualifies without a cell type check.
		    isExtendableCell = true;
		}
		return isExtendableCell;
	}

    /**
     * 是否是数字类型数据单元格
     */
	private boolean isNumericDataCell() {
		// Numeric means a data row, a numeric edit cell type with no fixed field type, and a
		// non-blank field key shared by the selection.
		boolean isNumeric = false;
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		if (!this.hasMultipleMergedHeads && helper.getRowType(selectedSpan.top) == ERowType.etDATAROW) {
			String colType = (String) helper.getCellProperty(EControlProperty.epCellType, selectedSpan.top, selectedSpan.left);
			if (!StringUtil.isBlankOrStrNull(colType)) {

				EWrapperCellType wrapperCellType = EWrapperCellType.fromName(colType);
				if (wrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC && wrapperCellType.getFieldType() == null) {
					Object key = this.getPropertyValue(EControlProperty.epFieldKey);
					if (!StringUtil.isBlankOrNull(key)) {
						isNumeric = true;
					}
				}
			}
		}
		return isNumeric;
	}

	/**
	 * 判断所选中的单元格中是否有包含指定类型的单元格
	 */
	private boolean hasCellType(EGridColType gridType) {
		// Each cell's type value is converted to a string and compared with the enum name without
		// regard to case.
		boolean result = false;
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		for (int i = selectedSpan.top; i <= selectedSpan.bottom; i++) {
			for (int j = this.selectedSpan.left; j <= this.selectedSpan.right; j++) {
				Object cellType = helper.getCellProperty(EControlProperty.epCellType, i, j);
				if (gridType.toString().equalsIgnoreCase(VariantConvertor.toString(cellType))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

    /**
     * 从当前选中空间取出对应的指定属性的值。
     */
	private Object getPropertyValue(EControlProperty property) {
		// 比较结果未被使用
		property.getDisplayName().equalsIgnoreCase("控件名称(caption)");

		// For cells only merged heads count: the first null value stops the scan with null, a
		// differing value gives null, and otherwise the shared value is returned. Example: "A","A"
		// gives "A", while "A","B" gives null; a span with no head gives null.
		Object propValue = null;
		Object previouseValue = null;
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		IGridEmbeddable selectedChart = this.controlGrid.getGrid().getSelectedEmbeddable();
		if (selectedChart == null) {
			// 判断选中多个单元格中，合并单元格中的属性值是否一致，如果不一致，则默认返回null。
			scan:
			for (int i = selectedSpan.top; i <= selectedSpan.bottom; i++) {
				for (int j = selectedSpan.left; j <= selectedSpan.right; j++) {
					if (helper.isMergedHeadCell(i, j)) {
						propValue = helper.getCellProperty(property, i, j);
						if (propValue == null) {
							break scan;
						}
						if (previouseValue == null) {
							previouseValue = propValue;
							continue;
						}
						if (!propValue.equals(previouseValue)) {
							propValue = null;
							break scan;
						}
					}
				}
			}
		} else {
			// For a chart the value is read from the chart object and the cell scan is skipped.
			propValue = BillGridHelper.getChartProperty(property, selectedChart);
		}

		return propValue;
	}

	/**
	 * 根据指定的属性数组，将相应的属性添加到属性集合中
	 */
	private void addProperties(Iterator sts) {
		// The read-only item is kept only for ebttBill tables, and the permission item is dropped
		// for dictionary tables.
		EBillTableType tableType = this.billContext.getMetaTable().TableType;

		while (sts.hasNext()) {
			EControlProperty property = (EControlProperty) sts.next();
			// 仅单据表添加此属性
			if (property == EControlProperty.epReadOnly && tableType != EBillTableType.ebttBill)
				continue;
			// 字典表不添加此属性
			if (property == EControlProperty.epPermission && tableType == EBillTableType.ebttDictionary)
				continue;

			BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
			// 控制属性：启用性、可见性----选中的单元格包含固定行时不添加
			boolean hasSelectFixRow = false;
			// Enabled-when and visible-when are dropped when any selected row is a fixed row.
			for (int i = selectedSpan.top; i <= selectedSpan.bottom; i++) {
				ERowType rowType = helper.getRowType(i);
				if (rowType == ERowType.etFIXROW) {
					hasSelectFixRow = true;
					break;
				}
			}
			if (hasSelectFixRow && (property == EControlProperty.epEnabledWhen || property == EControlProperty.epVisibleWhen)) {
				continue;
			}

			// 选中区域包含首数据行时不添加数据源属性
			if (property == EControlProperty.epTableIndex && isInKeyRow()) {
				continue;
			}

			this.addProperty(property);
		}
	}

	/**
	 * 选中的行中是否包含首数据行
	 */
	private boolean isInKeyRow() {
		// True when the first data row lies between top and bottom inclusive.
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		boolean isInKeyRowCell = false;
		for (int i = selectedSpan.top; i <= selectedSpan.bottom; i++) {
			int userKeyRow = helper.findFirstDataRow();
			if (i == userKeyRow) {
				isInKeyRowCell = true;
				break;
			}
		}
		return isInKeyRowCell;
	}

	/**
	 * 添加指定的属性到属性集合中
	 * 
	 * @param property
	 */
	private void addProperty(EControlProperty property) {
		// Items are sorted into the category lists by getDataType, from 0 to 3; any other value
		// throws a RuntimeException, and there is no duplicate check, so adding an item twice adds
		// two rows.
		boolean append = true;

		// 选中多个合并单元格时不添加这两项属性
		if (this.hasMultipleMergedHeads && (property == EControlProperty.epFieldKey || property == EControlProperty.epDefaultValue)) {
			append = false;
		}
		if (append) {
			switch (property.getDataType()) {
			case 0:
				this.commonProperties.add(property);
				break;
			case 1:
				this.controlProperties.add(property);
				break;
			case 2:
				this.uiProperties.add(property);
				break;
			case 3:
				this.otherProperties.add(property);
				break;
			default:
				throw new RuntimeException("未知类型:" + property.getDataType());
			}
			this.allProperties.add(property);
		}

	}

	/**
	 * 采集当前选中单元格所包含单元类型的公共属性
	 */
	private ArrayList collectCellUnitFields() {
		// Like buildFieldTypeOptions but for properties: the first unit type gives the full list,
		// and each new distinct type intersects it, so only shared properties remain.
		ArrayList prop = null;
		// 单元格类型id
		ArrayList cellTypeIds = new ArrayList();

		BillFormGrid2 grid = this.controlGrid.getGrid();
		IGridEmbeddable gridChart;
		if ((gridChart = grid.getSelectedEmbeddable()) == null) {
			for (int i = this.selectedSpan.top; i <= this.selectedSpan.bottom; i++) {
				for (int j = this.selectedSpan.left; j <= this.selectedSpan.right; j++) {
					if (grid.getCell(i, j).isMergedHead()) {
						IUnitType unitType = this.tableModel.getCellUnitType(i, j);

						if (unitType == null) {
							continue;
						}
						if (prop == null) {
							prop = ControlPropertyUtil2.getAllProperties(unitType);
							cellTypeIds.add(Integer.valueOf(unitType.getTypeEnumValue()));
						}
						// Just calculate unused unit types
						else if (!cellTypeIds.contains(unitType.getTypeEnumValue())) {
							cellTypeIds.add(Integer.valueOf(unitType.getTypeEnumValue()));
							ArrayList pp = ControlPropertyUtil2.getAllProperties(unitType);
							prop = CellPropertyPane2.intersectProperties(prop, pp);
						}
					}
				}
			}
		}

		return prop;
	}

	/**
	 * 计算两个字段类型集合的交集
	 */
	private static ArrayList intersectFieldTypes(ArrayList fieldTypes1, ArrayList ArrayList) {
		// Keeps the order of the first list. Example: [a, b, c] with [c, a] gives [a, c].
		ArrayList result = new ArrayList();
		for (int i = 0; i < fieldTypes1.size(); i++) {
			EBillFieldType fType = (EBillFieldType) fieldTypes1.get(i);
			if (ArrayList.contains(fType)) {
				result.add(fType);
			}
		}
		return result;
	}

	/**
	 * 计算两个属性列表的交集
	 */
	private static ArrayList intersectProperties(ArrayList properties1, ArrayList ArrayList) {
		// Same order-keeping intersection as intersectFieldTypes, applied to property items.
		ArrayList result = new ArrayList();
		for (int i = 0; i < properties1.size(); i++) {
			EControlProperty property = (EControlProperty) properties1.get(i);
			if (ArrayList.contains(property)) {
				result.add(property);
			}
		}
		return result;
	}

	/**
	 * 向属性表中添加相应的属性项
	 */
	private void addPropertyRows(ArrayList props) {
		for (Iterator iter = props.iterator(); iter.hasNext();) {
			EControlProperty property = (EControlProperty) iter.next();
			// Each row is keyed by property.toString(), which fillCellValues, updateCellStates and
			// editPropertyValue use to find it again.
			this.addPropertyRow(property.toString(), property.getDisplayName(), CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
		}
	}


	/**
	 * Created on first request by getCellPropTab and reused afterwards.
	 */
	private AbstractDesignChildPane cellPropTab;
	
	public static CellPropertyPane2 getInstance()
	{
		return instance;
	}
	
	/**
	 * Creates the pane on the first call; later calls return the same object.
	 */
	public static CellPropertyPane2 obtainInstance() {
		if (instance == null)
		{
		    instance = new CellPropertyPane2();
		}
        return instance;
    }
	
	public final AbstractDesignChildPane getCellPropTab()
	{
		if (this.cellPropTab == null)
		{
			// Wraps this pane once in a ScrollPaneTab with its title and icon.
			this.cellPropTab = new ScrollPaneTab(this, "单元格属性", "cellProp.gif");
		}
		return this.cellPropTab;
	}

	/**
	 * 打开指定属性的编辑对话框，返回编辑后的值
	 */
	Object editPropertyValue(String propertyName, JTable table, Object value) {
		// The owner frame is found among the table's ancestors; property names are matched without
		// regard to case, and each dialog's result field is read right after setVisible(true)
		// returns.
		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
		if (propertyName.equalsIgnoreCase(EControlProperty.epComboItems.toString())) {
			DropDownItemDialog dialog = new DropDownItemDialog(owner, (DropValuePair2) value);
			dialog.setVisible(true);
			return dialog.source;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epEvents.toString())) {
			// The event and formula dialogs receive the field bound to the top-left selected cell.
			EventEditDialog dialog = new EventEditDialog(this.billContext, owner, (EventDefinition) value, this.getSelectedField(), EControlProperty.epEvents);
			dialog.setVisible(true);
			return dialog.result;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epTriggers.toString())) {
			FieldTriggerDialog dialog = new FieldTriggerDialog(this.billContext, owner, VariantConvertor.toString(value), "联动公式", this.getSelectedField(),
					EControlProperty.epTriggers);
			dialog.setVisible(true);
			return dialog.triggerText;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epCheckRule.toString())) {
			FieldTriggerDialog dialog = new FieldTriggerDialog(this.billContext, owner, VariantConvertor.toString(value), "检查公式", this.getSelectedField(),
					EControlProperty.epCheckRule);
			dialog.setVisible(true);
			return dialog.triggerText;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epFormula.toString())) {
			ExpressionDialog dialog = new ExpressionDialog(this.billContext, owner, VariantConvertor.toString(value), this.getSelectedField(), EControlProperty.epFormula);
			dialog.setVisible(true);
			return dialog.result;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epDefaultSource.toString())) {
			DataSourceSettingDialog dialog = new DataSourceSettingDialog(this.billContext, owner, value, false);
			dialog.initAndShow();
			return dialog.getSettings();
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epComment.toString())) {
			TextEditDialog dialog = new TextEditDialog(owner, "注释", (String) value);
			dialog.setVisible(true);
			return dialog.text;
		}
		if (propertyName.equalsIgnoreCase(EControlProperty.epDimension.toString())) {
			TextEditDialog dialog = new TextEditDialog(owner, "维度", (String) value);
			dialog.setVisible(true);
			return dialog.text;
		}
		int tableIndex;
		// For the table index with a value of 1 or more, the name of table value - 1 is shown in a
		// TextViewDialog, and that table definition's TableName is then set to the dialog's text.
		if (EControlProperty.fromName(propertyName) == EControlProperty.epTableIndex && (tableIndex = VariantConvertor.toInt(value) - 1) >= 0) {
			String tableName = this.billContext.getDataSourceModel().getTableDefinition(tableIndex).TableName;
			TextViewDialog dialog = new TextViewDialog(tableName, "数据源定义");
			this.billContext.getDataSourceModel().getTableDefinition(tableIndex).TableName = dialog.text;
		}
		// Names that match none of the cases above, and the table-index path, return null.
		return null;
	}
}
