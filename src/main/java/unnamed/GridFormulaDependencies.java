/*
 * Collects the formula dependencies of one bill form viewer's grids, fields and tabs, and uses the
 * grid filter ones to follow parent-child grid links. buildDependencies scans the form metadata
 * once and caches one updater object per formula that reads other fields, keeping grid filter
 * entries in a second list. getGridDependencies uses that list to find which filtered grids depend
 * on a given grid's columns. deleteDtlRow, exportRows and importRows recurse along those links to
 * delete, serialise or paste a row together with its child grids' rows, moving the viewer's active
 * row as they go.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITabs;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.dev.ui.IActiveRowChangedListener;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public final class GridFormulaDependencies {
    /**
     * Source of metadata, expression parsing and cell access for every method, so it must be set
     * before any call.
     */
    public IViewer viewer;
    /**
     * Told of each row removed by deleteDtlRow, right after the form deletes it.
     */
    public IActiveRowChangedListener activeRowListener;
    public boolean                  active;
    /**
     * GridFilterExp entries only, filled by buildDependencies. It stays null when no grid has a
     * field-dependent filter, and getGridDependencies then returns an empty list.
     */
    public List                     gridDependencies;
    boolean                         dirty;
    /**
     * Cache of every dependency object. Once built, it is returned as is, even if the metadata
     * changes later.
     */
    private List                    dependencies;

    public GridFormulaDependencies() {
        dirty = false;
        active = false;
    }

    /**
     * 该类的核心方法:构建表单各个控件之间的依赖关系
     */
    public List buildDependencies() throws Throwable {
        // Built only on the first call. A formula is registered only when the viewer returns a
        // non-null list of the field keys it reads.
        if (dependencies == null) {
            dependencies = new ArrayList();
            BillMetaLinkedTable doc = viewer.getDocument().getMetaTable();
            for (BillMetaUIGrid billMetaUIGrid : doc.MetaGrids.values()) {
                // Only filters written as a formula starting with '=' count, and the '=' is
                // stripped before parsing. Unlike the others apart from the check rule, a filter
                // needs at least one key; it goes into both lists so child grids can be found
                // later.
                if (billMetaUIGrid.Filter != null && billMetaUIGrid.Filter.length() > 0 && billMetaUIGrid.Filter.startsWith("=")) {
                    String exp = billMetaUIGrid.Filter.substring(1);
                    List key = viewer.getExpDependentFieldKeys(exp);
                    if (null != key && key.size() > 0) {
                        GridFilterExp exps = new GridFilterExp(this, viewer, billMetaUIGrid, key);
                        dependencies.add(exps);
                        if (gridDependencies == null) {
                            gridDependencies = new ArrayList();
                        }
                        gridDependencies.add(exps);
                    }
                }
                if (billMetaUIGrid.VisibleWhen != null && billMetaUIGrid.VisibleWhen.length() > 0) {
                    List key = viewer.getExpDependentFieldKeys(billMetaUIGrid.VisibleWhen);
                    if (null != key) {
                        GridVisibilityExp exps = new GridVisibilityExp(this, viewer, billMetaUIGrid, key);
                        dependencies.add(exps);
                    }
                }
            }

            /** 以下构建控件与字段元素间的依赖关系 */
            for (BillMetaField metaField : doc.MetaFields.values()) {
                String exp;
                List key;

                /** 字段的使能公式 */
                exp = metaField.getEnabledWhen();
                if (exp != null && exp.length() > 0) {
                    key = viewer.getExpDependentFieldKeys(exp);
                    if (null != key) {
                        FieldEnableUpdater tmp = new FieldEnableUpdater(this, viewer, metaField, key);
                        dependencies.add(tmp);
                    }
                }

                /** 字段的可见性公式 */
                exp = metaField.getVisibleWhen();
                if (exp != null && exp.length() > 0) {
                    key = viewer.getExpDependentFieldKeys(exp);
                    if (null != key) {
                        FieldVisibleUpdater tmp = new FieldVisibleUpdater(this, viewer, metaField, key);
                        dependencies.add(tmp);
                    }
                }

                /** 字段的验证公式 */
                exp = metaField.CheckRule;
                if (exp != null && exp.length() > 0) {
                    key = viewer.getExpDependentFieldKeys(exp);
                    if (null != key) {
                        // A check rule reading its own field is not a dependency on itself.
                        // Example: a rule on Qty reading Qty and Price keeps only Price; a rule
                        // reading only Qty registers nothing.
                        key.remove(metaField.Key);
                        if (key.size() > 0) {
                            FieldCheckRule tmp = new FieldCheckRule(this, viewer, metaField, key);
                            dependencies.add(tmp);
                        }
                    }
                }

                /** 字典字段的公式 */
                exp = DropDownValuesUpdater.getDropFormula(metaField);
                if (exp != null && exp.length() > 0) {
                    key = viewer.getExpDependentFieldKeys(exp);
                    if (null != key) {
                        DropDownValuesUpdater tmp = new DropDownValuesUpdater(this, viewer, metaField, key);
                        dependencies.add(tmp);
                    }
                }

                /** 表格中的单元格相关公式 */
                if (metaField.GridIndex >= 0) {
                    /** 表格中的单元格使能公式 */
                    exp = metaField.getMetaUIGridCell().CellEnabledWhen;
                    // Cell formulas are read only for fields placed in a grid (GridIndex of 0 or
                    // more).
                    if (exp != null && exp.length() > 0) {
                        key = viewer.getExpDependentFieldKeys(exp);
                        if (null != key) {
                            FieldCellEnabled tmp = new FieldCellEnabled(this, viewer, metaField, key);
                            dependencies.add(tmp);
                        }
                    }
                    // <子表的缺省值处理>
                    exp = metaField.DefaultFormulaValue;
                    if (exp != null && exp.length() > 0) {
                        // Global default formulas get no BlankLineDefaultExp; continue just moves
                        // on to the next field.
                        if (metaField.GlobalFormula)
                            continue;
                        key = viewer.getExpDependentFieldKeys(exp);
                        if (null != key) {
                            BlankLineDefaultExp tmp = new BlankLineDefaultExp(this, viewer, metaField, key);
                            dependencies.add(tmp);
                        }
                    }
                }

            }

            for (BillMetaUIPanel metaUIPanel : doc.PanelDic.values()) {
                BillMetaUITabs tabs = metaUIPanel.Tabs;
                if (tabs != null && tabs.Count() > 0)
                    for (BillMetaUITab billMetaUITab : tabs.values()) {
                        // Null tabs and tabs without a visibility formula are skipped. The updater
                        // is built on the tab's panel.
                        if ((billMetaUITab == null) || (billMetaUITab.VisibleWhen == null) || (billMetaUITab.VisibleWhen.length() <= 0)) {
                            continue;
                        }

                        List key = viewer.getExpDependentFieldKeys(billMetaUITab.VisibleWhen);
                        if (null != key) {
                            TabVisibilityExp tmp = new TabVisibilityExp(this, viewer, billMetaUITab.Panel, key);
                            dependencies.add(tmp);
                        }
                    }
            }
        }
        return dependencies;
    }

    /**
     * Copies a grid cell's state at the given row to each head field mirroring that grid field:
     * value (not for buttons), enabled and visible flags when the head field's formula is the
     * literal "True", and the cell error text. Any throwable is rethrown unchecked.
     */
    public final void refreshMirrorFields(BillMetaField key, int row) {
        try {
            IViewer viewer = this.viewer;
            int gridIndex = key.GridIndex;
            IGrid grid = viewer.getGrid(key.GridIndex);
            List mirrorFields = key.mirrorFields;
            // Returns before the active row is touched when there are no mirrors.
            if (mirrorFields == null) {
                return;
            }
            int activeGrid = viewer.getActiveGrid();
            int oldRow = viewer.getActiveRow(gridIndex);
            // Cells are read with the target row active; the grid's earlier row is put back after
            // the loop.
            viewer.setActiveGridRow(gridIndex, row);
            for (Object obj : mirrorFields) {
                BillMetaField metaField = (BillMetaField) obj;
                String mirrorField = metaField.Key;
                if (metaField.ControlType != EControlType.etBUTTON) { // 按钮字段不同步值
                    viewer.setHeadFieldValue(mirrorField, viewer.getCellValue(key.Key, row), true);
                }
                BillMetaUICommon cmtUICommon = metaField.getUICommon();
                if(StringUtils.equals(cmtUICommon.EnabledWhen, "True")){
                    viewer.setHeadFieldEnable(mirrorField, viewer.getCellEnable(key.Key, row));
                }
                if(StringUtils.equals(cmtUICommon.VisibleWhen, "True")){
                    viewer.setHeadFieldVisible(mirrorField, viewer.getColumnVisible(key.Key));
                }
                viewer.setHeadFieldErrorInfo(mirrorField, grid.getCellErrorInfo(key.Key, row));
            }
            viewer.setActiveGridRow(gridIndex, oldRow);
            // When a different grid was active on entry, its current row is set again so that grid
            // ends up active again.
            if (activeGrid != gridIndex) {
                viewer.setActiveGridRow(activeGrid, viewer.getActiveRow(activeGrid));
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * 获取子控件的filterExps
     */
    public final List getGridDependencies(final int gridIndex) throws Throwable {
        // Returns the filters that read any column field of the given grid, i.e. its child grids,
        // each once, ordered by the grid's columns and then by gridDependencies. It never returns
        // null; buildDependencies must run first or the list is empty.
        final List list = new ArrayList();
        if (gridDependencies == null) {
            return list;
        }
        final IViewer v = viewer;
        final BillMetaLinkedTable doc = v.getDocument().getMetaTable();
        final BillMetaUIGrid grid = doc.getUIGrid(gridIndex);
        final List<BillMetaField> flds = grid.getColFields();
        for (BillMetaField headOrDtlField : flds) {
            for (Object object : gridDependencies) {
                final GridFilterExp filterExp = (GridFilterExp) object;
                // Example: a filter on grid 1 reading grid 0's columns Code and Date still appears
                // once for grid 0.
                if (filterExp.fields.contains(headOrDtlField) && !list.contains(filterExp)) {
                    list.add(filterExp);
                }
            }
        }
        return list;
    }

    /**
     * 删除明细行:先递归删除依赖本表格的子表格中的所有行,
     * 再删除本行并通知活动行变化
     */
    public final void deleteDtlRow(int gridIndex, int row) throws Throwable {
        final IViewer v = viewer;
        // Making the row active lets each child grid's filter select this row's children, and the
        // refresh below shows exactly those rows.
        v.setActiveGridRow(gridIndex, row);
        List list = getGridDependencies(gridIndex);
        if (list != null) {
            for (Object object : list) {
                final GridFilterExp gridFilter = (GridFilterExp) object;
                final int childGridIndex = gridFilter.gridIndex;
                final IGrid childGrid = v.getGrid(childGridIndex);
                childGrid.refresh(false);
                // Child rows are deleted from the last down, so each deletion leaves the indices
                // still to visit unchanged; each call first clears that child's own children.
                for (int childRow = childGrid.getLastDataRow(); childRow >= childGrid.getFirstDataRow(); childRow--) {
                    deleteDtlRow(childGridIndex, childRow);
                }
            }
        }
        // The recursive calls moved the active row, so it is set again before the form deletes it.
        v.setActiveGridRow(gridIndex, row);
        ((Viewer) v).getBillViewer().getBillUIForm().deleteDtl(gridIndex, row);
        activeRowListener.activeRowChanged(gridIndex, row);
    }

    /**
     * 将指定行(含子表格的行)导出为json对象,子表格递归处理
     */
    public JSONObject exportRows(int gridIndex, int[] rows) {
        // Output: {__MetaKey, __GridIndex, __Rows: one object per row mapping field key to cell
        // value, plus __sonGrids}. The active row is left on the last exported row, and errors are
        // rethrown unchecked.
        try {
            JSONObject jsonObject = new JSONObject();
            BillMetaLinkedTable metaForm = viewer.getDocument().getMetaTable();
            jsonObject.put("__MetaKey", metaForm.Key);
            jsonObject.put("__GridIndex", gridIndex);
            JSONArray jsonArray = new JSONArray();
            for (int row : rows) {
                viewer.setActiveGridRow(gridIndex, row);
                JSONObject jsonSubObj = new JSONObject();
                Collection<BillMetaField> dtlFields = metaForm.getDtlFields(gridIndex).values();
                for (BillMetaField billMetaField : dtlFields) {

                    // Material extended property fields and expanded fields with no linked data
                    // field are skipped, matching importRows.
                    if (billMetaField.FieldType == EBillFieldType.ebftMtlExProp)// 忽略物料扩展属性字段
                    {
                        continue;
                    }

                    if (billMetaField.Expand && billMetaField.getLinkDataFldKey().length() == 0) {// 忽略没有关联数据字段的展开字段
                        continue;
                    }

                    String key = billMetaField.Key;
                    Object cellValue = viewer.getCellValue(key, row);
                    jsonSubObj.put(key, cellValue);
                }
                // getGridDependencies always returns a list, so __sonGrids is always written,
                // empty when no child grid has rows.
                List subGridFilterExps = getGridDependencies(gridIndex);
                if (subGridFilterExps != null) {
                    JSONArray sonJsonArr = new JSONArray();
                    for (Object object : subGridFilterExps) {
                        GridFilterExp subGridFilterExp = (GridFilterExp) object;
                        int sonGridIndex = subGridFilterExp.gridIndex;
                        IGrid sonGrid = viewer.getGrid(sonGridIndex);
                        sonGrid.refresh(false);
                        int sonGridLastRow = sonGrid.getLastDataRow();
                        int sonGridFirstRow = sonGrid.getFirstDataRow();
                        // Child grids with no data rows (last below first) add nothing. Example:
                        // first 2, last 4 exports rows 2, 3 and 4 recursively.
                        if (sonGridLastRow >= sonGridFirstRow) {
                            IntArrayList rowLst = new IntArrayList();
                            for (int i = sonGridFirstRow; i <= sonGridLastRow; i++) {
                                rowLst.add(i);
                            }
                            JSONObject sonGridObj = exportRows(sonGridIndex, rowLst.toIntArray());
                            sonJsonArr.add(sonGridObj);
                        }
                    }
                    jsonSubObj.put("__sonGrids", sonJsonArr);
                }
                jsonArray.add(jsonSubObj);
            }
            jsonObject.put("__Rows", jsonArray);
            return jsonObject;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Writes rows from exportRows into consecutive rows of the named grid, starting at the blank
     * row when whitespace is true, else overwriting from the first data row. Child grids are
     * always imported with false. A form key that differs, ignoring case, raises BKError; all
     * errors are rethrown unchecked.
     */
    public void importRows(JSONObject jsonObj, boolean whitespace) {
        try {
            BillMetaLinkedTable docForm = viewer.getDocument().getMetaTable();
            String metaKey = jsonObj.getString("__MetaKey");
            if (!docForm.Key.equalsIgnoreCase(metaKey)) {
                throw new BKError("表单Key不一致.");
            }
            int gridIndex = jsonObj.getInt("__GridIndex");
            JSONArray rowArr = jsonObj.getJSONArray("__Rows");
            int rowCount = rowArr.size();
            IGrid grid = viewer.getGrid(gridIndex);
            int firstRow = whitespace ? grid.getBlankRow() : grid.getFirstDataRow();
            BillMetaField metaField = null;
            for (int curRowCount = 0; curRowCount < rowCount; curRowCount++) {
                JSONObject rowObj = rowArr.getJSONObject(curRowCount);
                // The target row is made active so default formulas and child grid filters see it.
                viewer.setActiveGridRow(gridIndex, firstRow);
                Collection<BillMetaField> dtlFields = viewer.getDocument().getMetaTable().getDtlFields(gridIndex).values();
                for (Object object : dtlFields) {
                    // changed stays false when no source applies, leaving the cell as it was.
                    Object value = null;
                    boolean changed = false;
                    metaField = (BillMetaField) object;
                    if (metaField.FieldType == EBillFieldType.ebftMtlExProp)// 忽略物料扩展属性字段
                    {
                        continue;
                    }

                    if (metaField.Expand && metaField.getLinkDataFldKey().length() == 0) {// 忽略没有关联数据字段的展开字段
                        continue;
                    }

                    // 可粘贴的字段优先取粘贴的值,其次取缺省值,再次取缺省值公式
                    if (metaField.CanPaste) {
                        value = rowObj.get(metaField.Key);
                        changed = true;
                    } else if (metaField.HasDefaultValue) {
                        value = metaField.DefaultValue;
                        changed = true;
                    } else if (metaField.DefaultFormulaValue.length() > 0) {
                        // The second argument is a label built from the form and field captions.
                        value = viewer.evaluate(metaField.DefaultFormulaValue, "计算 " + docForm.Caption + "的" + metaField.Caption + "默认值");
                        changed = true;
                    }
                    // 按钮类型的单元格不设置值
                    if (changed && (((BillMetaUIGridCell) metaField.ControlObj).CellType != EGridColType.eGCT_BUTTON)) {
                        viewer.setCellValue(metaField.Key, firstRow, value, true);
                    }
                }
                // 子表行复制后特殊处理
                ((Viewer) viewer).getBillViewer().getBillUIForm().processRow();
                // Child grids are imported after processRow, while this row is still active.
                JSONArray sonJsonArr = rowObj.getJSONArray("__sonGrids");
                if (sonJsonArr != null) {
                    for (int j = 0, size = sonJsonArr.size(); j < size; j++) {
                        JSONObject sonGridObj = sonJsonArr.getJSONObject(j);
                        importRows(sonGridObj, false);
                    }
                }
                // Example: blank row 5 and three JSON rows fill rows 5, 6 and 7.
                firstRow += 1;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads the form's isGridLoadData entry for the given grid index. The viewer must be a Viewer.
     */
    public static boolean isGridLoaded(IViewer viewer, int lstGridIdxs) {
        return (((Viewer) (viewer)).getBillViewer().getBillUIForm().isGridLoadData.get(lstGridIdxs));
    }

    /**
     * 不经包装地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables pass without
        // being declared or wrapped. The return type lets callers write throw rethrow(t), though
        // the method never returns.
        throw (T) thrown;
    }

}
