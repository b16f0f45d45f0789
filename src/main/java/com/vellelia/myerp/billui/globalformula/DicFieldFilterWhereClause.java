/*
 * Works out and caches, for each dictionary field, the filter and where-clause condition strings
 * that limit which dictionary items the field may hold, and removes stored values that no longer
 * pass them. On first use it builds reverse links from each referenced field to the dictionary
 * fields whose conditions read it. When a referenced field changes, the set…NeedReCalc methods
 * mark those dependents dirty, and check…AndUpdate or the get… readers recompute them lazily. A
 * result and its dirty flag live in the field's UnitDict for head fields or values shared by all
 * lines, and in grid cell parameters for per-line values. A mirror field reads and writes this
 * state on its mirrorSourceField.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWhereClauses;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.dependence.ParsedExp;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 存储和提供字典类型字段的Filters/WhereClauses设置值的信息。
 * 
 * 值存储在字典控件或表格单元格的参数中。
 */
public class DicFieldFilterWhereClause {
    /**
     * Every piece of state this class reads or writes is reached through this viewer: meta table,
     * bill form, dictionaries, expression evaluator and the active grid and row.
     */
    private BillViewer viewer = null;

    /**
     * Only stores the viewer; the dependency links are built later, on the first public call that
     * needs them.
     */
    public DicFieldFilterWhereClause(BillViewer viewer) throws Throwable {
	this.viewer = viewer;
    }

    /**
     * 初始化字段之间的依赖关系
     */
    private void initFieldDependencies() {
	// Any Throwable is rethrown unchanged through sneakyThrow, so this method needs no throws
	// clause.
	try {
	    BillMetaLinkedTable metaTable = this.viewer.getMetaTable();
	    // Double-checked on the shared meta table, so the dependency links are built once per
	    // table rather than once per viewer, and concurrent viewers of one table do not add links
	    // twice.
	    if (metaTable.isFieldFilterWhereClauseCalcDepend == false) {
		synchronized (metaTable) {
		    if (metaTable.isFieldFilterWhereClauseCalcDepend == false) {
			// 增加字段之间的之间的依赖关系
			GlobalFormulaManager globalFormulaManager = this.viewer.getGlobalFormulaManager();
			// For each dictionary field with filters or where clauses, every field its conditions
			// reference gets a back link to it; addFilterField and addWhereClauseField fill the
			// FilterFields and whereClauseFields maps that the set…NeedReCalc and check…AndUpdate
			// methods walk.
			for (BillMetaField metaField : metaTable.MetaFields.values()) {
			    BillMetaFilters filters = metaField.Filters;
			    BillMetaWhereClauses whereClauses = metaField.whereClauses;
			    // A field with neither filters nor where clauses depends on nothing and needs no
			    // links.
			    if ((filters == null || filters.Count == 0) && (whereClauses == null || whereClauses.Count == 0))
				continue;

			    BillMetaFieldCollection fields = this.viewer.getMetaTable().MetaFields;
			    if (filters != null) {
				if (filters.Filter != null) {
				    for (String filter : filters.Filter) {
					// The parsed formula lists the fields it reads; each of them must trigger a
					// recompute of this field's filter when its value changes.
					ParsedExp parsedExp = globalFormulaManager.preprocessFieldGlobalFormula(metaField, filter);
					List<BillMetaField> dependencies = parsedExp.getFields();
					if (dependencies != null && dependencies.size() > 0) {
					    for (BillMetaField dependField : dependencies) {
						dependField.addFilterField(metaField);
					    }
					}
					// 判断是否有函数activeRow,没有则可以不需要逐行监控
					if (parsedExp.hasFunction("activeRow")) {
					    // A formula that calls activeRow can give a different result on each line,
					    // so the filter is then stored per cell instead of once in the column's
					    // UnitDict.
					    filters.isValueSameInAllLines = false;
					}
				    }
				}
				// The plain key list is linked too, because getDictFldFilter reads each key
				// field's value to choose between the null and the normal condition.
				if (filters.Key != null) {
				    for (String key : filters.Key) {
					// A key that names no field in the table returns null here and is skipped.
					BillMetaField dependField = fields.Item(key);
					if (dependField != null) {
					    dependField.addFilterField(metaField);
					}
				    }
				}
			    }

			    if (whereClauses != null) {
				for (int i = 0, len = whereClauses.Count; i < len; i++) {
				    // Same linking as for filters, but each where clause also links its own key
				    // field, since getDictFldWhereClause reads that field's value for the null
				    // check.
				    ParsedExp parsedExp = globalFormulaManager.preprocessFieldGlobalFormula(metaField, whereClauses.getWhereClause(i));
				    List<BillMetaField> dependencies = parsedExp.getFields();
				    if (dependencies != null && dependencies.size() > 0) {
					for (BillMetaField dependField : dependencies) {
					    dependField.addWhereClauseField(metaField);
					}
				    }

				    BillMetaField dependField = fields.Item(whereClauses.getKey(i));
				    if (dependField != null) {
					dependField.addWhereClauseField(metaField);
				    }

				    // 判断是否有函数activeRow,没有则可以不需要逐行监控
				    if (parsedExp.hasFunction("activeRow")) {
					// As with filters, an activeRow reference moves where-clause storage into
					// per-cell parameters.
					whereClauses.isValueSameInAllLines = false;
				    }
				}
			    }
			}
		    }
		}
		// Set after the loop so later calls skip the whole pass.
		metaTable.isFieldFilterWhereClauseCalcDepend = true;
	    }
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * 获取字段上实际使用的Filter条件.
     * 
     * @throws Throwable
     *             参见getDictFldFilter()
     */
    public String getFilter(BillMetaField metaField) throws Throwable {
	// Integer.MIN_VALUE is the viewer's marker for no valid row for this field, and it yields an
	// empty filter.
	int rowIndex = this.viewer.getValidRowIndex(metaField);
	if (rowIndex == Integer.MIN_VALUE)
	    return "";
	return this.getFilter(metaField, rowIndex);
    }

    /**
     * 读取字段的过滤条件
     */
    private String readFilter(BillMetaField metaField, int rowIndex) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    // A mirror field keeps no filter of its own; the string is read from its source field at
	    // that field's current valid row.
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return "";
	}

	BillMetaFilters filters = metaField.Filters;
	if (filters == null || filters.Count == 0) {
	    return "";
	}
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	// Head fields and filters shared by all lines keep the string in the UnitDict's
	// defaultCaption; per-line filters keep it in the cell's "Filter" parameter at the
	// expanded-grid column.
	if (gridIndex < 0 || filters.isValueSameInAllLines) {
	    return getUnitDict(metaField, rowIndex).defaultCaption;
	}
	int colIndex = metaField.getColIndexInExpandedGrid();
	return billForm.getGrid(gridIndex).getCell(rowIndex, colIndex).getParam("Filter");
    }

    /**
     * 获得字段上实际使用的Filter的定义,如果需要则会重新计算一下Filter
     * 
     * @throws Throwable
     *             参见getDictFldFilter()
     */
    public String getFilter(BillMetaField metaField, int rowIndex) throws Throwable {
	// The links must exist before the dirty flags mean anything, so every public entry point calls
	// this first.
	this.initFieldDependencies();
	// Recomputes only when the stored dirty flag is set; otherwise the cached string is returned
	// as is.
	if (this.isFilterNeedReCalc(metaField, rowIndex)) {
	    this.applyFilterToValue(metaField, rowIndex);
	}
	return this.readFilter(metaField, rowIndex);
    }

    /**
     * 计算字段的新Filter的设置, 返回Filter是否发生了变化
     */
    private boolean updateDictFilter(BillMetaField metaField, int rowIndex) {
	try {
	    // The old string is read first so the return value can report whether the recompute
	    // changed anything.
	    String oriFilter = this.readFilter(metaField, rowIndex);
	    String filter = null;
	    // 按字段所在行计算
	    GridAndRows gridAndLines = null;
	    if (metaField.GridIndex >= 0) {
		// The formula is evaluated against the field's own row, so that row is made active and the
		// previous grid and rows are restored right after.
		gridAndLines = this.viewer.setActiveGridAndRow(metaField.GridIndex, rowIndex);
	    }
	    filter = DicFieldFilterWhereClause.getDictFldFilter(this.viewer, metaField);
	    if (metaField.GridIndex >= 0) {
		this.viewer.restoreActiveGridAndRows(gridAndLines);
	    }

	    // 镜像标记为数据源字段
	    String filterEF = filter;
	    BillMetaField sourceField = metaField;
	    int sourceRowIndex = rowIndex;
	    boolean sourceExists = true;
	    if (sourceField.mirrorSourceField != null) {
		sourceField = sourceField.mirrorSourceField;
		sourceRowIndex = this.viewer.getValidRowIndex(sourceField);
		sourceExists = sourceRowIndex != Integer.MIN_VALUE;
	    }

	    if (sourceExists) {
		BillMetaFilters filters = sourceField.Filters;
		if (filters == null || filters.Count == 0) {
		    // Reaching a store with no filter configuration is treated as an error rather than
		    // silently ignored.
		    throw new BKError("字典没有Filter的配置,不能设置值.");
		}
		BillForm billForm = this.viewer.getBillForm();
		int gridIndex = sourceField.GridIndex;
		if (gridIndex < 0 || filters.isValueSameInAllLines) {
		    this.getUnitDict(sourceField, sourceRowIndex).defaultCaption = filterEF;
		} else {
		    int colIndex = sourceField.getColIndexInExpandedGrid();
		    BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(sourceRowIndex, colIndex);
		    cell.setParam("Filter", filterEF);
		}
	    }

	    // Clearing the flag before returning means the getFilter call made by applyFilterToValue
	    // right after reads this cached value without a second recompute.
	    this.setFilterNeedReCalc(metaField, rowIndex, false);
	    // 主要是为了String的判断，不能直接用 != 来判断字符串
	    if (!StringUtils.equals(oriFilter, filter)) {
		return true;
	    }
	    return false;
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * 设置字段的Filter需要再计算。
     */
    private void setFilterNeedReCalc(BillMetaField metaField, int rowIndex, boolean needReCalc) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return;
	}
	BillMetaFilters filters = metaField.Filters;
	if (filters == null || filters.Count == 0) {
	    // Marking a field without filters dirty throws, so callers only reach this for fields that
	    // have them, as the FilterFields links ensure.
	    throw new BKError("字典没有Filter的配置,不能设置值.");
	}
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0 || filters.isValueSameInAllLines) {
	    // The UnitDict's autoCompleteEnabled field holds the dirty flag for head and shared
	    // filters; per-line flags are stored as the text "true" or "false" in the cell's
	    // "FilterNeedReCalc" parameter.
	    this.getUnitDict(metaField, rowIndex).autoCompleteEnabled = needReCalc;
	} else {
	    int colIndex = metaField.getColIndexInExpandedGrid();
	    BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(rowIndex, colIndex);
	    cell.setParam("FilterNeedReCalc", Boolean.toString(needReCalc));
	}
    }

    /**
     * 判断字段的Filter是否需要再计算
     */
    private boolean isFilterNeedReCalc(BillMetaField metaField, int rowIndex) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return false;
	}
	BillMetaFilters filters = metaField.Filters;
	if (filters == null || filters.Count == 0) {
	    // Without filters there is nothing to compute, so the field is never dirty.
	    return false;
	}
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0 || filters.isValueSameInAllLines) {
	    return this.getUnitDict(metaField, rowIndex).autoCompleteEnabled;
	}
	int colIndex = metaField.getColIndexInExpandedGrid();
	BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(rowIndex, colIndex);
	String needReCalc = cell.getParam("FilterNeedReCalc");
	// A cell that has never been computed, or whose parameters were removed by
	// clearLineFilterWhereClause, counts as dirty.
	if (needReCalc == null) {
	    // 还没有设置过，所以必须要重算
	    return true;
	}
	// Boolean.parseBoolean gives true only for "true" ignoring case; any other text reads as
	// clean.
	return Boolean.parseBoolean(needReCalc);
    }

    /**
     * 按字段的Filter配置检查当前的值,不符合条件的值会被清除
     */
    private void applyFilterToValue(BillMetaField metaField, int rowIndex) {
	try {
	    // The field's own filter configuration is checked, not the mirror source's, so a mirror
	    // field with no filters of its own is left alone.
	    BillMetaFilters filters = metaField.Filters;
	    if (filters == null || filters.Count == 0) {
		return;
	    }
	    IDictionary dic = this.viewer.getDictionary(metaField);
	    BillForm billForm = this.viewer.getBillForm();

	    int gridIndex = metaField.GridIndex;
	    if (gridIndex < 0) { // 表头字段
		// Head path: recompute, stop if the string is unchanged, clear the value if the item key
		// changed, otherwise drop the items the new filter rejects.
		if (this.isFilterNeedReCalc(metaField, -1)) {
		    // If the filter text did not change, values that passed before still pass, so no
		    // checking is done.
		    if (!this.updateDictFilter(metaField, -1))
			return;

		    // 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
		    if (this.isItemKeyChanged(metaField)) {
			// When a formula item key now differs from the dictionary's, old IDs belong to another
			// dictionary, so the value is cleared to -1 instead of being checked.
			this.setFieldValue(metaField, -1, -1);
			return;
		    }

		    // The flag was cleared by updateDictFilter, so this only reads the stored string;
		    // dic.newFilter turns it into the check object used per ID.
		    String filter = this.getFilter(metaField, -1);
		    IFilterData filterData = dic.newFilter(filter, true);
		    Object oldValue = billForm.getValue(metaField.Key);
		    Object newValue = filterValueByFilter(oldValue, filterData);
		    // filterValueByFilter returns the same object when nothing was removed, so an identity
		    // test is enough to detect a change and avoids setting the value needlessly.
		    if (newValue != oldValue) {
			this.setFieldValue(metaField, -1, newValue);
		    }
		}
	    } else { // 表格字段
		int colIndex = metaField.getColIndexInExpandedGrid();
		// For a filter shared by all lines one recompute covers the column, so every row holding
		// this field is checked against the same filter object.
		if (filters.isValueSameInAllLines) { // 值对于所有行都相同,那么处理所有行的值
		    if (this.isFilterNeedReCalc(metaField, rowIndex)) {
			if (!this.updateDictFilter(metaField, rowIndex))
			    return;

			BillFormGrid2 grid = billForm.getGrid(gridIndex);
			// Rows are looked up by field key because a grid can hold rows where the field is not
			// present.
			int[] filedRowIndexes = grid.getModel().getRowIndexesByKey(metaField.Key);
			if (filedRowIndexes == null)
			    return;

			// 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
			if (this.isItemKeyChanged(metaField)) {
			    // Rows whose data is not loaded are skipped both when clearing and when filtering.
			    for (int curRowIndex : filedRowIndexes) {
				if (grid.isDataLoaded(curRowIndex))
				    this.setFieldValue(metaField, curRowIndex, -1);
			    }
			    return;
			}

			String formatedFilter = this.getFilter(metaField, rowIndex);
			IFilterData filterData = dic.newFilter(formatedFilter, true);
			for (int curRowIndex : filedRowIndexes) {
			    // 未加载数据的行不需要设置值
			    if (!grid.isDataLoaded(curRowIndex))
				continue;

			    Object oldValue = billForm.getCellValue(gridIndex, curRowIndex, colIndex);
			    Object newValue = filterValueByFilter(oldValue, filterData);
			    if (newValue != oldValue) {
				this.setFieldValue(metaField, curRowIndex, newValue);
			    }
			}
		    }
		} else {
		    // Per-line filter: only the given row is recomputed and checked.
		    if (this.isFilterNeedReCalc(metaField, rowIndex)) {
			if (!this.updateDictFilter(metaField, rowIndex))
			    return;
			// 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
			if (this.isItemKeyChanged(metaField)) {
			    this.setFieldValue(metaField, rowIndex, -1);
			    return;
			}

			String filter = this.getFilter(metaField, rowIndex);
			IFilterData filterData = dic.newFilter(filter, true);
			Object oldValue = billForm.getCellValue(gridIndex, rowIndex, colIndex);
			Object newValue = filterValueByFilter(oldValue, filterData);
			if (newValue != oldValue) {
			    this.setFieldValue(metaField, rowIndex, newValue);
			}
		    }
		}
	    }
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * 判断字段的ItemKey是否发生过变化,用于判断字典的清空和Filter/ItemKey的处理逻辑
     */
    private boolean isItemKeyChanged(BillMetaField metaField) {
	try {
	    // 没有使用公式
	    if (!metaField.isHasFormulaItemKey())
		return false;

	    String service_itemKey = this.viewer.getDictionary(metaField).getItemKey();
	    String ui_itemKey = this.viewer.getItemKey(metaField);
	    // 计算出来的itemKey是否与字典的一致
	    if (!StringUtils.equalsIgnoreCase(service_itemKey, ui_itemKey)) {
		return true;
	    }
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
	return false;
    }

    /**
     * 通过Filter策略类,过滤值.会移除不符合条件的值
     */
    private static Object filterValueByFilter(Object value, IFilterData filterData) {
	// With no filter object or no value there is nothing to drop, and the value comes back
	// unchanged.
	if (filterData == null) {
	    return value;
	}
	if (value == null) {
	    return value;
	}

	// A single ID that fails checkByID becomes -1, the value the empty-value test treats as empty;
	// -1 and -5 themselves are never checked and always kept.
	if (value instanceof Integer) {
	    int ivalue = ((Integer) value).intValue();
	    if ((ivalue != -1) && (ivalue != -5)) {
		if (!filterData.checkByID(ivalue)) {
		    return -1;
		}
	    }
	    return value;
	}
	if (value instanceof String) {
	    boolean bChanged = false;
	    List<Integer> newList = new ArrayList<Integer>();
	    // Multi-value strings are semicolon-separated IDs. Example: "3;-1;7" where 7 fails the
	    // check becomes "3;-1"; if none fail the original string object is returned. A non-numeric
	    // part makes Integer.parseInt throw NumberFormatException.
	    String[] valueStrs = StringUtils.split(value.toString(), ";");
	    for (String valueStr : valueStrs) {
		Integer tmpValue = Integer.parseInt(valueStr);
		if ((tmpValue.intValue() != -1) && (tmpValue.intValue() != -5)) {
		    if (!filterData.checkByID(tmpValue)) {
			bChanged = true;
			continue;
		    }
		}
		newList.add(tmpValue);
	    }
	    if (bChanged) {
		return StringUtils.join(newList, ";");
	    }
	    return value;
	}
	// Integer arrays follow the same rule and return a new, shorter array only when something was
	// removed; a null element would throw on intValue.
	if (value instanceof Integer[]) {
	    boolean bChanged = false;
	    Integer[] ids = (Integer[]) value;
	    List<Integer> newList = new ArrayList<Integer>();
	    for (Integer curID : ids) {
		if ((curID.intValue() != -1) && (curID.intValue() != -5)) {
		    if (!filterData.checkByID(curID)) {
			bChanged = true;
			continue;
		    }
		}
		newList.add(curID);
	    }
	    if (bChanged) {
		return newList.toArray(new Integer[0]);
	    }
	    return value;
	}
	// Any other value type is rejected with an error.
	throw new BKError("checkDicValueByFilter()方法中出现了不可预见的类型.");
    }

    /**
     * 设置字段的字典Filter引用字段需要重新计算
     * 
     * @throws Throwable
     */
    public void setDicFilterNeedReCalc(BillMetaField metaField, int rowIndex) throws Throwable {
	// Called with the field whose value changed; walks the dictionary fields whose filters read it
	// and marks their cached filters dirty without recomputing them.
	this.initFieldDependencies();
	if (metaField.FilterFields == null)
	    return;
	for (BillMetaField fldFilter : metaField.FilterFields.values()) {
	    int fldGridIndex = fldFilter.GridIndex;
	    // A head dependent has one filter, so it is marked at row -1.
	    if (fldGridIndex < 0) {
		this.setFilterNeedReCalc(fldFilter, -1, true);
	    } else {
		// Same grid means the dependent lies in the changed field's grid and the given row is
		// valid for it, so only that row's filter can be affected.
		boolean isSameGrid = (metaField.GridIndex == fldGridIndex && this.viewer.isValidRowIndex(fldFilter, rowIndex));
		// A per-line filter in another grid, or on a row not valid for it, cannot be tied to one
		// row, so every row holding the dependent is marked.
		if (!fldFilter.Filters.isValueSameInAllLines && !isSameGrid) {
		    BillForm billForm = this.viewer.getBillForm();
		    int[] filedRowIndexes = billForm.getGrid(fldGridIndex).getModel().getRowIndexesByKey(fldFilter.Key);
		    if (filedRowIndexes != null) {
			for (int curRowIndex : filedRowIndexes) {
			    this.setFilterNeedReCalc(fldFilter, curRowIndex, true);
			}
		    }
		} else {
		    // Otherwise one mark suffices: the given row for the same grid, or the dependent's
		    // current valid row for a shared filter; Integer.MIN_VALUE means the dependent has no
		    // row and is skipped.
		    int curRowIndex = isSameGrid ? rowIndex : this.viewer.getValidRowIndex(fldFilter);
		    if (curRowIndex != Integer.MIN_VALUE) { // 做为过滤字段还存在时
			this.setFilterNeedReCalc(fldFilter, curRowIndex, true);
		    }
		}
	    }
	}
    }

    /**
     * 对字典Filter引用字段中有值的字段重新计算Filter并检查其值
     * 
     * @throws Throwable
     */
    public void checkReCalcFilterAndUpdate(BillMetaField metaField, int rowIndex) throws Throwable {
	// Unlike setDicFilterNeedReCalc, this recomputes at once, and only for dependents that
	// currently hold a value; empty fields have nothing to drop.
	this.initFieldDependencies();
	if (metaField.FilterFields == null)
	    return;
	BillForm billForm = this.viewer.getBillForm();
	for (BillMetaField fldFilter : metaField.FilterFields.values()) {
	    int fldGridIndex = fldFilter.GridIndex;
	    if (fldGridIndex < 0) {
		Object tmpValue = billForm.getValue(fldFilter.Key);
		if (!getDictFldFilter_IsEmptyValue(tmpValue))
		    this.applyFilterToValue(fldFilter, -1);
	    } else {
		boolean isSameGrid = (metaField.GridIndex == fldGridIndex && this.viewer.isValidRowIndex(fldFilter, rowIndex));
		// A per-line dependent on the same valid row is checked for that row only.
		if (!fldFilter.Filters.isValueSameInAllLines && isSameGrid) {
		    Object tmpValue = billForm.getCellValue(fldGridIndex, rowIndex, fldFilter.getColIndexInExpandedGrid());
		    if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
			this.applyFilterToValue(fldFilter, rowIndex);
		    }
		} else {
		    // Remaining cases are a per-line dependent elsewhere, checked row by row, or a shared
		    // dependent, checked once if any row holds a value.
		    int[] filedRowIndexes = billForm.getGrid(fldGridIndex).getModel().getRowIndexesByKey(fldFilter.Key);
		    if (filedRowIndexes == null) // 明细行都没有
			continue;
		    int colIndex = fldFilter.getColIndexInExpandedGrid();
		    if (!fldFilter.Filters.isValueSameInAllLines && !isSameGrid) {
			for (int curRowIndex : filedRowIndexes) {
			    Object tmpValue = billForm.getCellValue(fldGridIndex, curRowIndex, colIndex);
			    if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
				this.applyFilterToValue(fldFilter, curRowIndex);
			    }
			}
		    } else {
			int curRowIndex = isSameGrid ? rowIndex : this.viewer.getValidRowIndex(fldFilter);
			if (curRowIndex != Integer.MIN_VALUE) {// 做为过滤字段还存在时
			    // Example: rows with values -1, "" and 5 give needClear false because of the 5, so
			    // applyFilterToValue runs once and then checks all loaded rows itself.
			    boolean needClear = true;
			    for (int curIndex : filedRowIndexes) {
				Object tmpValue = billForm.getCellValue(fldGridIndex, curIndex, colIndex);
				if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
				    needClear = false;
				}
			    }
			    // 只要有一行有值就重新计算
			    if (!needClear) {
				this.applyFilterToValue(fldFilter, curRowIndex);
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * 读取字段的WhereClause
     */
    private String readWhereClause(BillMetaField metaField, int rowIndex) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return "";
	}
	BillMetaWhereClauses whereClauses = metaField.whereClauses;
	if (whereClauses == null || whereClauses.Count == 0)
	    return "";

	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0 || whereClauses.isValueSameInAllLines) {
	    return this.getUnitDict(metaField, rowIndex).lastCaption;
	}
	int colIndex = metaField.getColIndexInExpandedGrid();
	BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(rowIndex, colIndex);
	return cell.getParam("WhereClause");
    }

    /**
     * 获得字段上实际使用的WhereClause定义内容,如果需要则会重新计算一下whereClause
     * 
     * @throws Throwable
     */
    public String getWhereClause(BillMetaField metaField, int rowIndex) throws Throwable {
	// Same lazy pattern as getFilter, but the caller passes the row and there is no
	// Integer.MIN_VALUE check here.
	this.initFieldDependencies();

	if (this.isWhereClauseNeedReCalc(metaField, rowIndex)) {
	    this.applyWhereClauseToValue(metaField, rowIndex);
	}
	return this.readWhereClause(metaField, rowIndex);
    }

    /**
     * 计算字段的新WhereClause的设置, 返回WhereClause是否发生了变化
     */
    private boolean updateDictWhereClause(BillMetaField metaField, int rowIndex) {
	try {
	    String oriWhereClause = this.readWhereClause(metaField, rowIndex);
	    String whereClause = null;
	    // 按字段所在行计算
	    GridAndRows gridAndLines = null;
	    if (metaField.GridIndex >= 0) {
		// The where clause is evaluated with the field's row active, and the previous grid and
		// rows are restored afterwards.
		gridAndLines = this.viewer.setActiveGridAndRow(metaField.GridIndex, rowIndex);
	    }
	    whereClause = DicFieldFilterWhereClause.getDictFldWhereClause(this.viewer, metaField);
	    if (metaField.GridIndex >= 0) {
		this.viewer.restoreActiveGridAndRows(gridAndLines);
	    }

	    // 镜像标记为数据源字段
	    String whereClauseEF = whereClause;
	    BillMetaField sourceField = metaField;
	    int sourceRowIndex = rowIndex;
	    boolean sourceExists = true;
	    if (sourceField.mirrorSourceField != null) {
		sourceField = sourceField.mirrorSourceField;
		sourceRowIndex = this.viewer.getValidRowIndex(sourceField);
		sourceExists = sourceRowIndex != Integer.MIN_VALUE;
	    }

	    if (sourceExists) {
		BillMetaWhereClauses whereClauses = sourceField.whereClauses;
		if (whereClauses == null || whereClauses.Count == 0) {
		    throw new BKError("字典没有WhereClause的配置,不能设置值.");
		}
		BillForm billForm = this.viewer.getBillForm();
		int gridIndex = sourceField.GridIndex;
		if (gridIndex < 0 || whereClauses.isValueSameInAllLines) {
		    this.getUnitDict(sourceField, sourceRowIndex).lastCaption = whereClauseEF;
		} else {
		    int colIndex = sourceField.getColIndexInExpandedGrid();
		    BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(sourceRowIndex, colIndex);
		    cell.setParam("WhereClause", whereClauseEF);
		}
	    }
	    // Cleared before returning so the later read by applyWhereClauseToValue does not
	    // recompute.
	    this.setWhereClauseNeedReCalc(metaField, rowIndex, false);
	    // 主要是为了String的判断，不能直接用 != 来判断字符串
	    if (!StringUtils.equals(oriWhereClause, whereClause)) {
		return true;
	    }
	    return false;
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * 设置字段的WhereClause需要再计算。
     */
    private void setWhereClauseNeedReCalc(BillMetaField metaField, int rowIndex, boolean needReCalc) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return;
	}
	BillMetaWhereClauses whereClauses = metaField.whereClauses;
	if (whereClauses == null || whereClauses.Count == 0) {
	    throw new BKError("字典没有WhereClause的配置,不能设置值.");
	}
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0 || whereClauses.isValueSameInAllLines) {
	    // showPromptEnabled on the UnitDict holds the where-clause dirty flag for head and shared
	    // values; per-line flags use the "WhereClauseNeedReCalc" cell parameter.
	    this.getUnitDict(metaField, rowIndex).showPromptEnabled = needReCalc;
	} else {
	    int colIndex = metaField.getColIndexInExpandedGrid();
	    BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(rowIndex, colIndex);
	    cell.setParam("WhereClauseNeedReCalc", Boolean.toString(needReCalc));
	}
    }

    /**
     * 判断字段的WhereClause是否需要再计算
     */
    private boolean isWhereClauseNeedReCalc(BillMetaField metaField, int rowIndex) {
	// 镜像标记为数据源字段
	if (metaField.mirrorSourceField != null) {
	    metaField = metaField.mirrorSourceField;
	    rowIndex = this.viewer.getValidRowIndex(metaField);
	    if (rowIndex == Integer.MIN_VALUE)
		return false;
	}
	BillMetaWhereClauses whereClauses = metaField.whereClauses;
	if (whereClauses == null || whereClauses.Count == 0) {
	    return false;
	}
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0 || whereClauses.isValueSameInAllLines) {
	    return this.getUnitDict(metaField, rowIndex).showPromptEnabled;
	}
	int colIndex = metaField.getColIndexInExpandedGrid();
	BillFormCell2 cell = billForm.getGrid(gridIndex).getCell(rowIndex, colIndex);
	String needReCalc = cell.getParam("WhereClauseNeedReCalc");
	// A missing parameter means this cell was never computed or was cleared, so it is dirty.
	if (needReCalc == null) {
	    // 还没有设置过，所以必须要重算一下
	    return true;
	}
	return Boolean.parseBoolean(needReCalc);
    }

    /**
     * 按字段的WhereClause配置检查当前的值,不符合条件的值会被清除
     */
    private void applyWhereClauseToValue(BillMetaField metaField, int rowIndex) {
	try {
	    // Follows applyFilterToValue step for step, except that values are checked against the UI
	    // dictionary itself rather than a filter object.
	    BillMetaWhereClauses whereClauses = metaField.whereClauses;
	    if (whereClauses == null || whereClauses.Count == 0) {
		return;
	    }
	    BillForm billForm = this.viewer.getBillForm();

	    int gridIndex = metaField.GridIndex;
	    if (gridIndex < 0) { // 表头字段
		if (this.isWhereClauseNeedReCalc(metaField, -1)) {
		    if (!this.updateDictWhereClause(metaField, -1))
			return;

		    // 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
		    if (this.isItemKeyChanged(metaField)) {
			this.setFieldValue(metaField, -1, -1);
			return;
		    }

		    // The UI dictionary is fetched after updateDictWhereClause stored the new clause, and
		    // existsItem decides which IDs remain.
		    IDictionary dictionary = this.viewer.getBillUIForm().getUIDictionary(metaField);
		    Object oldValue = billForm.getValue(metaField.Key);
		    Object newValue = filterValueByDictionary(oldValue, dictionary);
		    if (newValue != oldValue) {
			this.setFieldValue(metaField, -1, newValue);
		    }
		}
	    } else { // 表格字段
		int colIndex = metaField.getColIndexInExpandedGrid();
		// A shared where clause is recomputed once and every loaded row holding the field is
		// checked.
		if (whereClauses.isValueSameInAllLines) { // 值对于所有行都相同,那么处理所有行的值
		    if (this.isWhereClauseNeedReCalc(metaField, rowIndex)) {
			if (!this.updateDictWhereClause(metaField, rowIndex))
			    return;

			BillFormGrid2 grid = billForm.getGrid(gridIndex);
			int[] filedRowIndexes = grid.getModel().getRowIndexesByKey(metaField.Key);
			if (filedRowIndexes == null)
			    return;

			// 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
			if (this.isItemKeyChanged(metaField)) {
			    for (int curRowIndex : filedRowIndexes) {
				if (grid.isDataLoaded(curRowIndex))
				    this.setFieldValue(metaField, curRowIndex, -1);
			    }
			    return;
			}

			// One dictionary lookup serves all rows, since the clause is the same for each of
			// them.
			IDictionary dictionary = this.viewer.getBillUIForm().getUIDictionary(metaField);
			for (int curRowIndex : filedRowIndexes) {
			    // 未加载数据的行不需要设置值
			    if (!grid.isDataLoaded(curRowIndex))
				continue;

			    Object oldValue = billForm.getCellValue(gridIndex, curRowIndex, colIndex);
			    Object newValue = filterValueByDictionary(oldValue, dictionary);
			    if (newValue != oldValue) {
				this.setFieldValue(metaField, curRowIndex, newValue);
			    }
			}
		    }
		} else {
		    if (this.isWhereClauseNeedReCalc(metaField, rowIndex)) {
			if (!this.updateDictWhereClause(metaField, rowIndex))
			    return;
			// 判断ItemKey是否变化了，如果变化了，那么直接设置值就可以了
			if (this.isItemKeyChanged(metaField)) {
			    this.setFieldValue(metaField, rowIndex, -1);
			    return;
			}

			IDictionary dictionary = this.viewer.getBillUIForm().getUIDictionary(metaField);
			Object oldValue = billForm.getCellValue(gridIndex, rowIndex, colIndex);
			Object newValue = filterValueByDictionary(oldValue, dictionary);
			if (newValue != oldValue) {
			    this.setFieldValue(metaField, rowIndex, newValue);
			}
		    }
		}
	    }
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * 通过字典策略类,过滤值.会移除不符合条件的值
     */
    private static Object filterValueByDictionary(Object value, IDictionary dictionary) {
	// Same rules as filterValueByFilter: a missing single ID becomes -1, missing entries are
	// removed from "a;b" strings and Integer arrays, -1 and -5 are always kept, and the original
	// object is returned when nothing changed.
	if (value == null) {
	    return null;
	}
	if (value instanceof Integer) {
	    int ivalue = ((Integer) value).intValue();
	    if ((ivalue != -1) && (ivalue != -5)) {
		if (!dictionary.existsItem(ivalue)) {
		    return -1;
		}
	    }
	    return value;
	}
	if (value instanceof String) {
	    boolean bChanged = false;
	    List<Integer> newList = new ArrayList<Integer>();
	    String[] valueStrs = StringUtils.split(value.toString(), ";");
	    for (String valueStr : valueStrs) {
		Integer tmpValue = Integer.parseInt(valueStr);
		if ((tmpValue.intValue() != -1) && (tmpValue.intValue() != -5)) {
		    if (!dictionary.existsItem(tmpValue.intValue())) {
			bChanged = true;
			continue;
		    }
		}
		newList.add(tmpValue);
	    }
	    if (bChanged) {
		return StringUtils.join(newList, ";");
	    }
	    return value;
	}
	if (value instanceof Integer[]) {
	    boolean bChanged = false;
	    Integer[] ids = (Integer[]) value;
	    List<Integer> newList = new ArrayList<Integer>();
	    for (Integer curID : ids) {
		if ((curID.intValue() != -1) && (curID.intValue() != -5)) {
		    if (!dictionary.existsItem(curID.intValue())) {
			bChanged = true;
			continue;
		    }
		}
		newList.add(curID);
	    }
	    if (bChanged) {
		return newList.toArray(new Integer[0]);
	    }
	    return value;
	}
	// Unknown value types are rejected with an error.
	throw new BKError("checkDicValueByWhereClause()方法中出现了不可预见的类型.");
    }

    /**
     * 设置字段的字典WhereClause引用字段需要重新计算
     * 
     * @throws Throwable
     */
    public void setDicWhereClauseNeedReCalc(BillMetaField metaField, int rowIndex) throws Throwable {
	// Marks dirty the where clauses that read the changed field, using the same row selection as
	// setDicFilterNeedReCalc.
	this.initFieldDependencies();
	if (metaField.whereClauseFields == null)
	    return;
	for (BillMetaField fldWhereClause : metaField.whereClauseFields.values()) {
	    int fldGridIndex = fldWhereClause.GridIndex;
	    if (fldGridIndex < 0) {
		this.setWhereClauseNeedReCalc(fldWhereClause, -1, true);
	    } else {
		// True only when the dependent is in the changed field's grid and the given row is valid
		// for it.
		boolean isSameGrid = (metaField.GridIndex == fldGridIndex && this.viewer.isValidRowIndex(fldWhereClause, rowIndex));
		if (!fldWhereClause.whereClauses.isValueSameInAllLines && !isSameGrid) {
		    BillForm billForm = this.viewer.getBillForm();
		    int[] filedRowIndexes = billForm.getGrid(fldGridIndex).getModel().getRowIndexesByKey(fldWhereClause.Key);
		    if (filedRowIndexes != null) {
			for (int curRowIndex : filedRowIndexes) {
			    this.setWhereClauseNeedReCalc(fldWhereClause, curRowIndex, true);
			}
		    }
		} else {
		    // Shared clause or same-grid row: one mark at the given row or the dependent's valid
		    // row, skipped when there is no valid row.
		    int curRowIndex = isSameGrid ? rowIndex : this.viewer.getValidRowIndex(fldWhereClause);
		    if (curRowIndex != Integer.MIN_VALUE) { // 做为过滤字段还存在时
			this.setWhereClauseNeedReCalc(fldWhereClause, curRowIndex, true);
		    }
		}
	    }
	}
    }

    /**
     * 对字典WhereClause引用字段中有值的字段重新计算WhereClause并检查其值
     * 
     * @throws Throwable
     */
    public void checkReCalcWhereClauseAndUpdate(BillMetaField metaField, int rowIndex) throws Throwable {
	// Recomputes the where clauses that read the changed field, but only for dependents that hold
	// a value, following the same cases as checkReCalcFilterAndUpdate.
	this.initFieldDependencies();
	if (metaField.whereClauseFields == null)
	    return;
	BillForm billForm = this.viewer.getBillForm();
	for (BillMetaField fldWhereClause : metaField.whereClauseFields.values()) {
	    int fldGridIndex = fldWhereClause.GridIndex;
	    if (fldGridIndex < 0) {
		Object tmpValue = billForm.getValue(fldWhereClause.Key);
		if (!getDictFldFilter_IsEmptyValue(tmpValue))
		    this.applyWhereClauseToValue(fldWhereClause, -1);
	    } else {
		boolean isSameGrid = (metaField.GridIndex == fldGridIndex && this.viewer.isValidRowIndex(fldWhereClause, rowIndex));
		if (!fldWhereClause.whereClauses.isValueSameInAllLines && isSameGrid) {
		    Object tmpValue = billForm.getCellValue(fldGridIndex, rowIndex, fldWhereClause.getColIndexInExpandedGrid());
		    if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
			this.applyWhereClauseToValue(fldWhereClause, rowIndex);
		    }
		} else {
		    int[] filedRowIndexes = billForm.getGrid(fldGridIndex).getModel().getRowIndexesByKey(fldWhereClause.Key);
		    if (filedRowIndexes == null) // 明细行都没有
			continue;
		    int colIndex = fldWhereClause.getColIndexInExpandedGrid();
		    if (!fldWhereClause.whereClauses.isValueSameInAllLines && !isSameGrid) {
			for (int curRowIndex : filedRowIndexes) {
			    Object tmpValue = billForm.getCellValue(fldGridIndex, curRowIndex, colIndex);
			    if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
				this.applyWhereClauseToValue(fldWhereClause, curRowIndex);
			    }
			}
		    } else {
			// For a shared clause one non-empty row is enough; applyWhereClauseToValue then checks
			// every loaded row.
			int curRowIndex = isSameGrid ? rowIndex : this.viewer.getValidRowIndex(fldWhereClause);
			if (curRowIndex != Integer.MIN_VALUE) {// 做为过滤字段还存在时
			    boolean needClear = true;
			    for (int curIndex : filedRowIndexes) {
				Object tmpValue = billForm.getCellValue(fldGridIndex, curIndex, colIndex);
				if (!getDictFldFilter_IsEmptyValue(tmpValue)) {
				    needClear = false;
				}
			    }
			    // 只要有一行有值就重新计算
			    if (!needClear) {
				this.applyWhereClauseToValue(fldWhereClause, curRowIndex);
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Empty means null, the Integer -1 or the empty string; equals(-1) matches only an Integer, so
     * a Long -1 or the string "-1" counts as a value.
     */
    private static boolean getDictFldFilter_IsEmptyValue(Object value) {
	if (value == null || value.equals(-1) || value.equals(""))
	    return true;
	return false;
    }

    /**
     * Removes a row's per-line filter and where-clause state; since a missing flag reads as dirty,
     * each cell is recomputed the next time it is read. A null row, a null cell list or null cells
     * are skipped.
     */
    public void clearLineFilterWhereClause(BillFormRow2 row) {
	if (row == null)
	    return;
	ArrayList<BillFormCell2> cells = row.getCells();
	if (cells == null)
	    return;
	for (BillFormCell2 cell : cells) {
	    if (cell == null)
		continue;
	    cell.removeParam("Filter");
	    cell.removeParam("FilterNeedReCalc");
	    cell.removeParam("WhereClause");
	    cell.removeParam("WhereClauseNeedReCalc");
	}
    }

    /**
     * 清空所有的filter和whereClause内容
     */
    public void clearFilterWhereClause() {
	// With no bill form there is nothing to reset.
	BillForm billForm = this.viewer.getBillForm();
	if (billForm == null)
	    return;
	// 表头字段
	Iterator it = billForm.getElementContainer().controlIterator();
	while (it.hasNext()) {
	    IBillFormControl control = (IBillFormControl) it.next();
	    IUnitType unitType = control.getType();
	    if (unitType instanceof UnitDict) {
		UnitDict unitDict = (UnitDict) unitType;
		unitDict.defaultCaption = null;
		unitDict.autoCompleteEnabled = true;
		unitDict.setWhereClause(null);
		unitDict.showPromptEnabled = true;
	    }
	}
	// 所有的表格
	int gridCount = billForm.getGridCount();
	// Each grid's column-level state is then reset through the single-grid overload.
	for (int i = 0; i < gridCount; i++) {
	    this.clearFilterWhereClause(i);
	}
    }

    /**
     * Resets the shared state kept in each dictionary column's internal UnitDict; per-cell
     * parameters are left to clearLineFilterWhereClause.
     */
    public void clearFilterWhereClause(int gridIndex) {
	BillForm billForm = this.viewer.getBillForm();
	if (billForm == null)
	    return;
	BillFormTableModel2 tableModel = billForm.getGridModel(gridIndex);
	int colCount = tableModel.getColumnCount();
	for (int colIndex = 0; colIndex < colCount; colIndex++) {
	    IUnitType unitType = tableModel.getColumnByIndex(colIndex).getInternalType();
	    if (unitType instanceof UnitDict) {
		UnitDict unitDict = (UnitDict) unitType;
		unitDict.defaultCaption = null;
		unitDict.autoCompleteEnabled = true;
		unitDict.setWhereClause(null);
		unitDict.showPromptEnabled = true;
	    }
	}
    }

    /**
     * Builds the filter string from the field's Filters entries, using the current values of the
     * fields they reference. Each entry names a key field; the null or normal condition is chosen
     * from that field's value and evaluated as a formula.
     */
    public static String getDictFldFilter(BillViewer billViewer, BillMetaField metaField) throws Throwable {
	String ret = "";
	BillMetaFilters filters = metaField.Filters;
	// A field with no Filters yields the empty string.
	if (filters == null) {
	    return ret;
	}
	BillUIExp uiExp = billViewer.getUIExp();
	String key = null;

	BillMetaLinkedTable table = billViewer.getBillDoc().getMetaTable();
	BillMetaField fldMeta = null;
	BillMetaField dataFldMeta = metaField.getLinkDataFld();
	for (int i = 0; i <= filters.Count - 1; i++) {
	    key = filters.getKey(i);
	    fldMeta = table.MetaFields.Item(key);

	    // An entry whose key is the field's linked data field is treated as a reference to the
	    // field itself.
	    if (dataFldMeta != null && key.equalsIgnoreCase(dataFldMeta.Key)) {
		key = metaField.Key;
		fldMeta = metaField;
	    }

	    String condition;
	    // An entry keyed on the field itself always uses its normal condition; other keys choose
	    // by whether their current value is empty.
	    if (!metaField.Key.equalsIgnoreCase(key)) {
		Object fldValue = billViewer.getValue(key);
		boolean bNull = false;
		// Item IDs count as empty when null, blank, numeric and zero or below, or when the first
		// part from getItemInfos is blank or zero or below. Example: 0 or "0" is empty, so
		// getNullFilter supplies the condition.
		if (fldMeta.FieldType == EBillFieldType.ebftItemID || fldMeta.FieldType == EBillFieldType.ebftDynamicItemID) {
		    if (fldValue == null) {
			bNull = true;
		    } else if (StringUtil.isNumeric(fldValue)) {
			bNull = VarUtil.toInt(fldValue) <= 0;
		    } else if (StringUtil.isBlankOrNull(fldValue)) {
			bNull = true;
		    } else {
			String[] itemStrs = BillUIHelp.getItemInfos(fldValue);
			bNull = StringUtil.isBlankOrNull(itemStrs[0]) || VarUtil.toInt(itemStrs[0]) <= 0;
		    }
		} else if (fldMeta.FieldType == EBillFieldType.ebftVarchar) {
		    // Varchar is empty only at length zero; multi-ID fields when the array has no elements
		    // or the text is empty. Other field types never count as empty.
		    bNull = StringUtil.len(StringUtil.CStr(fldValue)) == 0;
		} else if (fldMeta.FieldType == EBillFieldType.ebftMultiItemID) {
		    if (fldValue instanceof Integer[]) {
			bNull = ((Integer[]) fldValue).length == 0;
		    } else {
			bNull = StringUtil.len(StringUtil.CStr(fldValue)) == 0;
		    }
		}
		condition = bNull ? filters.getNullFilter(key) : filters.getFilter(key);
	    } else {
		condition = filters.getFilter(key);
	    }
	    // Blank conditions add nothing; the last argument to evaluate is a description of the
	    // calculation built from the table and field captions.
	    if (!StringUtil.isBlankOrNull(condition)) {
		ret = ret + " and " + uiExp.evaluate(metaField, EControlProperty.filters, condition, "计算 "
			+ billViewer.getBillDoc().getMetaTable().Caption + " " + metaField.Caption + "的过滤条件");
	    }

	    // With FiltersVer 0 only the first entry is used, even when more are configured.
	    if (filters.FiltersVer == 0) { // FiltersVer为0时只处理第一个
		break;
	    }
	}

	// 去掉第1个" and "
	if (StringUtil.len(ret) > 0 && ret.length() >= 5) {
	    ret = ret.substring(5);
	} else {
	    ret = "";
	}
	return ret;
    }
    
    /**
     * Same construction as getDictFldFilter, but every where-clause entry is used, since there is
     * no FiltersVer cut-off.
     */
    public static String getDictFldWhereClause(BillViewer billViewer, BillMetaField metaField) throws Throwable {
	String ret = "";
	BillMetaWhereClauses whereClause = metaField.whereClauses;
	if (whereClause == null) {
	    return ret;
	}
	BillUIExp uiExp = billViewer.getUIExp();
	String key = null;
	BillMetaLinkedTable table = billViewer.getBillDoc().getMetaTable();
	BillMetaField fldMeta = null;
	BillMetaField dataFldMeta = metaField.getLinkDataFld();
	for (int i = 0; i <= whereClause.Count - 1; i++) {
	    key = whereClause.getKey(i);
	    fldMeta = table.MetaFields.Item(key);

	    if (dataFldMeta != null && key.equalsIgnoreCase(dataFldMeta.Key)) {
		key = metaField.Key;
		fldMeta = metaField;
	    }

	    String condition;
	    if (!metaField.Key.equalsIgnoreCase(key)) {
		Object fldValue = billViewer.getValue(key);
		boolean bNull = false;
		if (fldMeta.FieldType == EBillFieldType.ebftItemID || fldMeta.FieldType == EBillFieldType.ebftDynamicItemID) {
		    if (fldValue == null) {
			bNull = true;
		    } else if (StringUtil.isNumeric(fldValue)) {
			bNull = VarUtil.toInt(fldValue) <= 0;
		    } else if (StringUtil.isBlankOrNull(fldValue)) {
			bNull = true;
		    } else {
			String[] itemStrs = BillUIHelp.getItemInfos(fldValue);
			bNull = StringUtil.isBlankOrNull(itemStrs[0]) || VarUtil.toInt(itemStrs[0]) <= 0;
		    }
		} else if (fldMeta.FieldType == EBillFieldType.ebftVarchar) {
		    bNull = StringUtil.len(StringUtil.CStr(fldValue)) == 0;
		} else if (fldMeta.FieldType == EBillFieldType.ebftMultiItemID) {
		    if (fldValue instanceof Integer[]) {
			bNull = ((Integer[]) fldValue).length == 0;
		    } else {
			bNull = StringUtil.len(StringUtil.CStr(fldValue)) == 0;
		    }
		}
		// The value test matches getDictFldFilter: an empty value picks getNullWhereClause,
		// otherwise getWhereClause.
		condition = bNull ? whereClause.getNullWhereClause(key) : whereClause.getWhereClause(key);
	    } else {
		condition = whereClause.getWhereClause(key);
	    }
	    if (!StringUtil.isBlankOrNull(condition)) {
		ret = ret + " and " + uiExp.evaluate(metaField, EControlProperty.whereClauses, condition, "计算 "
			+ billViewer.getBillDoc().getMetaTable().Caption + " " + metaField.Caption + "的字典条件");
	    }
	}

	// 去掉第1个" and "
	if (StringUtil.len(ret) > 0 && ret.length() >= 5) {
	    ret = ret.substring(5);
	} else {
	    ret = "";
	}
	return ret;
    }

    /**
     * Head fields use the control's unit type by key; grid fields use the cell's unit type at the
     * expanded-grid column. The cast assumes a dictionary field and throws ClassCastException for
     * any other type.
     */
    private UnitDict getUnitDict(BillMetaField metaField, int rowIndex) {
	BillForm billForm = this.viewer.getBillForm();
	int gridIndex = metaField.GridIndex;
	if (gridIndex < 0) {
	    return (UnitDict) billForm.getHeadUnitType(metaField.Key);
	}
	int colIndex = metaField.getColIndexInExpandedGrid();
	return (UnitDict) billForm.getCellUnitType(gridIndex, rowIndex, colIndex);
    }

    private void setFieldValue(BillMetaField metaField, int rowIndex, Object value) {
	try {
	    BillUIForm billUIForm = this.viewer.getBillUIForm();

	    // UI加载时直接设置值,不产生业务事件
	    int gridIndex = metaField.GridIndex;
	    // While the UI form is loading, values are written straight into the form, so no business
	    // events fire.
	    if (billUIForm != null && billUIForm.mbLoading) {
		if (gridIndex < 0) {
		    billUIForm.getBillForm().setValue(metaField.Key, value);
		    return;
		}

		billUIForm.getBillForm().setCellValue(gridIndex, rowIndex, metaField.getColIndexInExpandedGrid(), value);
		return;
	    }

	    // UI加载后,更新字段,产生相关的业务事件.
	    GridAndRows gridAndLines = this.viewer.setActiveGridAndRow(gridIndex, rowIndex);
	    // 清空值时，如果字段定义了默认值则取默认值
	    if (value.equals(-1) && metaField.getParentMetaData().globalFormulaPropertyAsERP && billUIForm != null) {
		if (billUIForm.hasFldDefaultValue(metaField)) {
		    value = billUIForm.getFldDefaultValue(metaField, rowIndex);
		}
	    }
	    this.viewer.setValue(metaField.Key, true, false, value);
	    this.viewer.restoreActiveGridAndRows(gridAndLines);
	} catch (Throwable e) {
	    throw sneakyThrow(e);
	}
    }

    // 原样抛出异常,不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// T is inferred as RuntimeException at each call site, so checked exceptions pass through
	// unwrapped. The RuntimeException return type lets callers write throw sneakyThrow(e), so the
	// calling method needs nothing after that statement.
	throw (T) thrown;
    }
}
