/*
 * Derives query-condition metadata from a bill's table definitions. buildQueryTable clones the
 * stored source table down to its plain fields. buildConditionFields classifies a source field
 * with getConditionType, gets one or two keys from buildConditionKeys, and hands each key to
 * addConditionField once for a report table and once for a form table. For a key not yet present,
 * addConditionField builds a control through convertControl (which calls copyFilters for
 * dictionaries) and fits the field into the condition panel's rows. createCondTable and
 * createCondTableFromLinked clone a dialog template into a "Cond_" table, and the remaining static
 * helpers edit grid columns or inspect table types and joins in place on the objects passed in.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.ControlInitSetting;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

// 处理查询界面的单据
public final class CondTableBuilder
{
    // 查询览表界面
    private static final String COND_SOL_TABLE_VIEW = "Cond_BillModuleView";

    // 源表
    private BillMetaLinkedTable table = null;

    /**
     * Keeps the source table for buildQueryTable, which reads it and works on a deep clone instead
     * of changing it.
     */
    public CondTableBuilder(BillMetaLinkedTable _table)
    {
        this.table = _table;
    }

    /**
     * 返回查询用的表
     * 
     * @return
     */
    public final BillMetaLinkedTable buildQueryTable()
    {
        // Working on a deep clone leaves the source table's fields, grids and panel intact, and
        // the source's fields are still read below to filter and refresh the clone's fields.
        BillMetaLinkedTable reVal = (BillMetaLinkedTable) this.table.deepClone();
        // 复制所属面板，清空面板对象
        BillMetaUIPanel __panel = reVal.Panel;
        // The cloned panel is detached from its parent and dropped from the result, so the
        // returned table carries no panel.
        __panel.setParentItem(null);
        reVal.Panel = null;
        {
            // 只保留无界面位置且在源表中存在的字段
            LinkedList<BillMetaField> _fields = new LinkedList<BillMetaField>();

            // Kept fields are gathered in a separate list first, so the collection is only cleared
            // and refilled after the loop over it has ended.
            BillMetaFieldCollection _fieldCollc = reVal.MetaFields;
            for (Object item : _fieldCollc)
            {
                BillMetaField _field = (BillMetaField) item;
                // A field survives only if it has no UI location and a field with the same key
                // exists in the source table; every other field, including those placed on the UI,
                // is dropped.
                if (_field.getUILocation() == EBillFieldLocation.ebflNone && this.table.MetaFields.Item(_field.Key) != null)
                {
                    // The query and view flags are copied from the source field with the same key,
                    // so the clone reflects the source's current flags.
                    _field.IsQueryField = this.table.MetaFields.Item(_field.Key).IsQueryField;
                    _field.IsViewField = this.table.MetaFields.Item(_field.Key).IsViewField;
                    _fields.add(_field);
                }
            }
            // Clearing and re-adding through AddSetParent sets each kept field's parent to this
            // collection again.
            _fieldCollc.Clear();

            for (BillMetaField item : _fields)
                _fieldCollc.AddSetParent(item);
        }
        // Grids, property items and the table count are reset, so the query table holds only the
        // filtered fields.
        reVal.MetaGrids.Clear();
        reVal.PropItems.Clear();
        reVal.SetTableCount(0);

        // popSize is copied from the source table onto the clone.
        reVal.popSize = this.table.popSize;

        // 设置父项为源表的父项
        reVal.setParentItem(this.table.getParentItem());

        return reVal;
    }

    /**
     * 创建栏位对象及其配套工作完成处理
     * 
     * @param _key
     * @param _fldType
     * @param _table
     * @return
     */
    public static BillMetaField createField(String _key, EWrapperCellType _fldType, BillMetaLinkedTable _table)
    {
        // 生成新的字段信息
        BillMetaField fld = ControlInitSetting.getInstance().createCellField(_key, _fldType);
        // Only the parent link is set here; the field is not put into the collection, so the
        // caller must still add it.
        fld.setParentItem(_table.MetaFields);

        // 如果是查询对象，禁用所有栏位,本步骤之前确保 fld.ControlObj存在
        if (_table.TableType == EBillTableType.ebttReport)
        {
            // For report tables the control object is cast to a grid cell and disabled with the
            // formula "false"; the cast relies on createCellField having built a grid-cell
            // control.
            BillMetaUIGridCell cellInfo = (BillMetaUIGridCell) fld.ControlObj;
            cellInfo.setEnabledWhen("false");
        }

        // 返回
        return fld;
    }

    /**
     * 该类型控件类型是否支持以指定字段类型
     */
    public static boolean supportsFieldType(IUnitType _unitType, EBillFieldType _fieldType)
    {
        // Gives true only when the unit type is non-null, its field-type list is non-null, and
        // that list contains the type; any null along the way gives false.
        ArrayList<EBillFieldType> typeArr = null;
        if (_unitType != null)
        {
            typeArr = _unitType.getControlFieldType();
        }
        if (typeArr != null)
        {
            if (typeArr.contains(_fieldType))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建一个新的Tab对象并初始化基本信息.
     */
    public static BillMetaUITab createTab(String _currentTabKey)
    {
        // The caption is the key passed in, and both When properties get the formula text "True"
        // so the tab starts enabled and visible.
        BillMetaUITab reVal = new BillMetaUITab();
        {
            reVal.Caption = _currentTabKey;
            reVal.EnabledWhen = "True";
            reVal.VisibleWhen = "True";
        }

        return reVal;
    }

    /**
     * 删除栏位，表格栏位同时删除各行中对应的列
     * 
     * @param _table
     * @param _fieldKey
     */
    public static void removeField(BillMetaLinkedTable _table, String _fieldKey)
    {
        // A null table or a key that is not in the table leaves everything unchanged.
        if (_table == null)
            return;

        if (_table.MetaFields.exists(_fieldKey))
        {
            // Only the first grid is consulted, so grid columns are assumed to belong to grid 0.
            BillMetaUIGrid gridInfo = _table.getUIGrid(0);
            BillMetaField field = _table.MetaFields.Item(_fieldKey);
            // For grid (non-head) fields, the field's position in grid 0's column list is used to
            // remove the entry at the same index from every row, keeping the rows aligned; head
            // controls skip this step.
            if (field.ControlObj != null && !field.ControlObj.isHeadControl())
            {// 表格栏位
                int Index = -1;
                if ((Index = gridInfo.getColFields().indexOf(field)) >= 0)
                {
                    for (BillMetaUIGridRow metaUIGridRow : gridInfo.rows.values())
                    {
                        metaUIGridRow.getColFields().remove(Index);
                    }
                }
            }

            // The field itself leaves the field collection after the row entries are handled.
            _table.MetaFields.Remove(_fieldKey);
        }
    }

    /**
     * 创建一个Grid对应的字段并加访到表的结构中,只有Fixrow.
     * 
     * @param _table
     * @param _sourceField
     */
    public static void addGridField(BillMetaLinkedTable _table, BillMetaField _sourceField)
    {
        // A null table or a key that already exists makes this a no-op, so a key is never added
        // twice.
        if (_table == null)
            return;
        if (_table.MetaFields.exists(_sourceField.Key))
            return;

        BillMetaField headField = null;

        // 头控件: 以HeadField2Dtl转换
        if (_sourceField.ControlType != null && _sourceField.ControlType != EControlType.etGRID)
        {
            // Head controls (any control type other than grid) are converted by HeadField2Dtl;
            // sources with no control object get a new hidden edit cell; other grid fields are
            // deep-cloned.
            headField = BillUIHelp.HeadField2Dtl(_sourceField);
        }
        // 没有控件对象: 新建表格字段
        else if (_sourceField.ControlObj == null)
        {
            // The new grid field takes the source's key, default formula and field type; its cell
            // becomes an edit cell, is hidden with the formula "False", and takes the source's DB
            // column.
            headField = BillMetaField.newGridFieldInfo(_sourceField.Key, _sourceField.DefaultFormulaValue, _sourceField.FieldType, false, "false");
            // 单元格类型[文本框]
            BillMetaUIGridCell cellInfo = headField.getMetaUIGridCell();
            cellInfo.CellType = EGridColType.eGCT_EDIT;
            // 可视When:False
            headField.ControlObj.setVisibleWhen("False");

            // db columns
            headField.DBColumnName = _sourceField.DBColumnName;
        }
        else
        {// 表格字段，克隆
            headField = (BillMetaField) _sourceField.deepClone();
        }

        // The column belongs to grid 0, matching the grid it is appended to below.
        headField.GridIndex = 0;

        // 设定字段位置
        // 有数据库列的定义为明细表字段，否则为非数据库字段
        if (StringUtil.isBlankOrNull(headField.DBColumnName))
        {
            // A blank DB column gives DB location 0 (not a database field); a non-blank one gives
            // location 2, which the comment above calls the detail table.
            headField.setDBLocation(0);
        }
        else
        {
            headField.setDBLocation(2);
        }
        // Every field added here is placed in the detail area of the UI.
        headField.setUILocation(EBillFieldLocation.ebflDtl);

        // 新增列
        _table.getUIGrid(0).getColFields().add(headField);

        // Row 0 of grid 0 is cast to a fixed row, so this method needs that row to be a fixed row.
        BillMetaUIGridFixRow fixRowInfo = (BillMetaUIGridFixRow) _table.MetaGrids.Item(0).rows.Item(0);

        // A fixed-row cell derived from the source is appended to row 0 in the same position as
        // the new column.
        BillMetaField createFld = BillUIHelp.CreateFixCellFld(_sourceField);
        fixRowInfo.getColFields().add(createFld);

        // 小计区域
        BillMetaSubtotalCollection subTotalInfos = _table.MetaGrids.Item(0).getSubTotals();
        // Each subtotal row gets a null entry so its column list stays as long as the grid's
        // column list.
        for (int i = 0; i < subTotalInfos.Count(); i++)
        {
            subTotalInfos.Item(i).getColFields().add(null);
        }

        // 注册表格栏位
        _table.MetaFields.AddSetParent(headField);
        // Both the column field and the fixed-row cell field are registered in the table's field
        // collection.
        _table.MetaFields.AddSetParent(createFld);
    }

    /**
     * 以指定字段生成查询字段，把本栏位分为两个栏位+多个辅助栏位进行查询.
     * 
     * @param _metaData
     * @param _sourceTable
     * @param _qryFromTable
     * @param _qryReportsTable
     * @param _sourceField
     */
    public static void buildConditionFields(BillMetaData _metaData, BillMetaLinkedTable _sourceTable, BillMetaLinkedTable _qryFromTable,
            BillMetaLinkedTable _qryReportsTable, BillMetaField _sourceField)
    {
        // The condition type chooses the operator: text uses Like, numeric and date use Between,
        // checkbox and listbox use Equal, and a dictionary uses one key; for "unkown" none of the
        // branches match and nothing is added.
        String __conditionType = CondTableBuilder.getConditionType(_sourceField);
        // 根据类型,把本栏位分为若干个栏位
        if ("text".equals(__conditionType))
        {
            // 文本框[模糊匹配]
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoLike);
            // Each key goes to the report table with _isGroupOne true and to the form table with
            // it false; the second key (i == 1) gets the "到" caption and the first key's row, e.g.
            // numeric "Amount" gives Amount@One and Amount@Two side by side.
            for (int i = 0; i < __keys.length; i++)
            {
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[i], EConditionOperator.ecoLike, true, i == 1);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[i], EConditionOperator.ecoLike, false, i == 1);
            }
        }
        else if ("numeric".equals(__conditionType))
        {
            // 数值[之间]
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoBetween);
            // Between gives two keys, so both the lower bound (@One) and the upper bound (@Two)
            // are added to each table.
            for (int i = 0; i < __keys.length; i++)
            {
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[i], EConditionOperator.ecoBetween, true, i == 1);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[i], EConditionOperator.ecoBetween, false, i == 1);
            }
        }
        else if ("date".equals(__conditionType))
        {
            // 日期[之间]
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoBetween);
            for (int i = 0; i < __keys.length; i++)
            {
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[i], EConditionOperator.ecoBetween, true, i == 1);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[i], EConditionOperator.ecoBetween, false, i == 1);
            }
        }
        else if ("checkbox".equals(__conditionType))
        {
            // 复选框,一个栏位,相等
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoEqual);
            // Equal gives the second key as "", and addConditionField returns at once for an empty
            // key, so only the @One field is created.
            for (int i = 0; i < __keys.length; i++)
            {
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[i], EConditionOperator.ecoEqual, true, i == 1);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[i], EConditionOperator.ecoEqual, false, i == 1);
            }
        }
        else if ("listbox".equals(__conditionType))
        {
            // 下拉列表,一个栏位,相等
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoEqual);
            for (int i = 0; i < __keys.length; i++)
            {
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[i], EConditionOperator.ecoEqual, true, i == 1);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[i], EConditionOperator.ecoEqual, false, i == 1);
            }
        }
        else if ("dic".equals(__conditionType))
        {
            // 字典类型,一个栏位
            String[] __keys = buildConditionKeys(_sourceField, EConditionOperator.ecoEqual);
            {
                // Keys are built for Equal, so only @One exists, but the stored default sign for
                // the dictionary condition is Between.
                addConditionField(_metaData, _sourceTable, _qryReportsTable, _sourceField, __keys[0], EConditionOperator.ecoBetween, true, false);
                addConditionField(_metaData, _sourceTable, _qryFromTable, _sourceField, __keys[0], EConditionOperator.ecoBetween, false, false);
            }
        }
    }

    /**
     * 通过源栏位相关的查询类型生成控件信息.
     */
    private static void convertControl(BillMetaField _field, BillMetaField _sourceCol)
    {
        // The control is chosen from the source's condition type; for "unkown" no branch runs and
        // the field's control stays as it was.
        String __newControlType = CondTableBuilder.getConditionType(_sourceCol);

        if ("text".equals(__newControlType))
        {
            // 文本框
            BillMetaUITextBox controlInfo = new BillMetaUITextBox(_field);
            // Any earlier control object on the field is replaced by a new text box.
            _field.ControlObj = controlInfo;

            // 获取原控件的信息属性,复制数值
            if (_sourceCol.ControlType != EControlType.etGRID)
            {
                // 头部字段
                BillMetaUITextBox sourceInfo = _sourceCol.getMetaUITextBox();
                // Head text boxes also pass their maximum length; grid cells pass only case,
                // invalid characters and alignment.
                controlInfo.MaxLenth = sourceInfo.MaxLenth;
                controlInfo.UpperCase = sourceInfo.UpperCase;
                controlInfo.InvalidChars = sourceInfo.InvalidChars;
                controlInfo.Alignment = sourceInfo.Alignment;
            }
            else
            {
                // 表格字段
                BillMetaUIGridCell sourceInfo = _sourceCol.getMetaUIGridCell();
                controlInfo.UpperCase = sourceInfo.UpperCase;
                controlInfo.InvalidChars = sourceInfo.InvalidChars;
                controlInfo.Alignment = sourceInfo.Alignment;
            }

            // 控件类型变更
            _field.ControlType = EControlType.etTEXTBOX;
        }
        else if ("numeric".equals(__newControlType))
        {
            // 文本框
            BillMetaUITextBox controlInfo = new BillMetaUITextBox(_field);
            // Numeric conditions get a plain text box that takes only the source's alignment.
            _field.ControlObj = controlInfo;

            // 获取原控件的信息属性,复制数值
            if (_sourceCol.ControlType != EControlType.etGRID)
                controlInfo.Alignment = _sourceCol.getMetaUITextBox().Alignment;
            else
                controlInfo.Alignment = _sourceCol.getMetaUIGridCell().Alignment;

            // 控件类型变更
            _field.ControlType = EControlType.etTEXTBOX;
        }
        else if ("date".equals(__newControlType))
        {
            // 日期控件
            BillMetaUIDateTime controlInfo = new BillMetaUIDateTime(_field);
            // Date settings are copied only when the source's date or grid-cell info is non-null;
            // otherwise the new control keeps its own defaults.
            _field.ControlObj = controlInfo;

            // 获取原控件的信息属性,复制数值
            if (_sourceCol.ControlType != EControlType.etGRID)
            {
                BillMetaUIDateTime sourceInfo = _sourceCol.getMetaUIDateTime();
                if (sourceInfo != null)
                {
                    controlInfo.DateTimeFormat = sourceInfo.DateTimeFormat;
                    controlInfo.DateTimeIsNull = sourceInfo.DateTimeIsNull;
                }
            }
            else
            {
                BillMetaUIGridCell sourceInfo = _sourceCol.getMetaUIGridCell();
                if (sourceInfo != null)
                {
                    controlInfo.DateTimeFormat = sourceInfo.DateTimeFormat;
                    controlInfo.DateTimeIsNull = sourceInfo.DateTimeIsNull;
                }
            }

            // 默认值,今天

            _field.DefaultFormulaValue = "Date()";

            // 控件类型变更
            _field.ControlType = EControlType.etDATETIME;
        }
        else if ("checkbox".equals(__newControlType))
        {
            // 复选框
            BillMetaUIComboBox controlInfo = new BillMetaUIComboBox(_field);
            // Checkbox conditions become a combo box with two fixed items, and NullAllowed lets
            // the condition stay empty so no filter applies.
            _field.ControlObj = controlInfo;

            // 固定项目
            controlInfo.InitFormula = "{否,0;是,1}";
            controlInfo.NullAllowed = true;

            // 控件类型变更
            _field.ControlType = EControlType.etCOMBOBOX;

        }
        else if ("listbox".equals(__newControlType))
        {
            // 可多选的下拉框
            BillMetaUICheckListBox controlInfo = new BillMetaUICheckListBox();
            // Listbox conditions become a multi-select check-list box aligned left or top; head
            // sources pass InitFormula, Caption and Value unchanged from their combo box.
            controlInfo.Alignment = EnumAlignment.eaLEFTORTOP;
            _field.ControlObj = controlInfo;

            // 获取原控件的信息属性,复制数值
            if (_sourceCol.ControlType != EControlType.etGRID)
            {
                BillMetaUIComboBox sourceInfo = _sourceCol.getMetaUIComboBox();
                controlInfo.InitFormula = sourceInfo.InitFormula;
                controlInfo.Caption = sourceInfo.Caption;
                controlInfo.Value = sourceInfo.Value;
            }
            else
            {
                // 表格字段
                BillMetaUIGridCell sourceInfo = _sourceCol.getMetaUIGridCell();
                if (sourceInfo != null)
                {
                    // Grid-cell item lists are read from the cell's Value; a null or empty Value
                    // leaves Caption and Value empty.
                    String __value = sourceInfo.Value;
                    if (__value != null && __value.length() > 0)
                    {
                        
                        String __key = "";
                        String __caption = "";
                        
                        // 偶数项为标题，奇数项为值
                        String [] values = StringUtil.split(__value, ";,");
                        // Parts at even indexes are appended to __key and odd ones to __caption,
                        // each after a ";"; with parts A, 1, B, 2 the loop builds ";A;B" and
                        // ";1;2" before mid is applied.
                        for (int i=0; i<values.length; i++)
                        {
                            if (i % 2 == 0)
                            {
                                __key = __key + ";" + values[i];
                            }
                            else
                            {
                                __caption = __caption + ";" + values[i];
                            }
                        }
                        __key = StringUtil.mid(__key, 1);
                        __caption = StringUtil.mid(__caption, 1);
                        
                        // As the names stand, __key is stored as the Caption and __caption as the
                        // Value.
                        controlInfo.Caption = __key;
                        controlInfo.Value = __caption;
                        
                    }
                    else
                    {
                        controlInfo.Caption = "";
                        controlInfo.Value = "";
                    }
                }
            }
            // 控件类型变更
            _field.CharLen = 255;
            // Whatever the source's type, the listbox condition is stored as varchar with length
            // 255.
            _field.FieldType = EBillFieldType.ebftVarchar;
            _field.ControlType = EControlType.etCHECKLISTBOX;
        }
        else if ("dic".equals(__newControlType))
        {
            // 字典控件,可多选
            _field.FieldType = EBillFieldType.ebftMultiItemID;
            // Dictionary conditions become multi-item IDs of length 1000 and take the source's
            // item match mask.
            _field.CharLen = 1000;

            _field.setItemMatchMask(_sourceCol.getItemMatchMask());

            // 字典控件
            BillMetaUIDictionary controlInfo = new BillMetaUIDictionary();
            _field.ControlObj = controlInfo;
            // Multi-selection is switched on, and copyFilters below may replace the field's
            // Filters with the source's own filter entries.
            controlInfo.MultiSelected = true;

            // 复制Filters的值
            copyFilters(_sourceCol, _field);

            // 控件类型变更
            _field.ControlType = EControlType.etDICTIONARY;
        }
    }

    /**
     * 追加对应的字段
     * 
     * @param _metaData
     * @param _sourceTable
     * @param _table
     * @param _sourceCol
     * @param _fieldKey
     * @param _oper
     * @param _isGroupOne
     * @param _isDispWave
     */
    private static void addConditionField(BillMetaData _metaData, BillMetaLinkedTable _sourceTable, BillMetaLinkedTable _table, BillMetaField _sourceCol,
            String _fieldKey, EConditionOperator _oper, boolean _isGroupOne, boolean _isDispWave)
    {
        // Set only when the key is absent; just new fields get a converted control and a layout
        // position, while existing fields only have their attributes refreshed.
        boolean fromDefaultIsNew = false;

        // An empty key (the unused second key of Like or Equal conditions) or a missing table adds
        // nothing.
        if (_fieldKey.length() == 0 || _table == null)
        {
            return;
        }

        // 构建新的或者引用已有的字段数据
        BillMetaField temp;
        if (!_table.MetaFields.exists(_fieldKey))
        {
            fromDefaultIsNew = true;
            temp = new BillMetaField();
        }
        else
        {
            temp = _table.MetaFields.Item(_fieldKey);
        }

        temp.Key = _fieldKey;
        // The second field of a range shows "到" and the first shows the source caption.
        temp.Caption = _isDispWave ? "到" : _sourceCol.Caption;
        // Item IDs become multi-item IDs so several items can be picked; status fields become
        // varchar with a default formula that reads the first checked value of Status@One.
        if (_sourceCol.FieldType == EBillFieldType.ebftItemID)
        {
            temp.FieldType = EBillFieldType.ebftMultiItemID;
        }
        else
        {
            if (_sourceCol.FieldType == EBillFieldType.ebftStatus)
            {
                temp.FieldType = EBillFieldType.ebftVarchar;
                temp.CharLen = 255;
                temp.DefaultFormulaValue = "if(if(HasParent(),\"false\",\"true\"),\"\",GetFirstCheckListBoxValue(Status@One))";
            }
            else
            {
                temp.FieldType = _sourceCol.FieldType;
            }
        }

        // Length, precision and scale are taken from the source field at this point.
        temp.CharLen = _sourceCol.CharLen;
        temp.DecPrecision = _sourceCol.DecPrecision;
        temp.DecScale = _sourceCol.DecScale;

        // FieldType为ItemID或ItemMultiID时，设置ItemKey和ItemPropKey为Name属性
        if (_sourceCol.FieldType == EBillFieldType.ebftItemID || _sourceCol.FieldType == EBillFieldType.ebftMultiItemID)
        {
            // For item ID types the item key comes from the source and the property key is always
            // "Name".
            temp.setItemKey(_sourceCol.getItemKey());
            temp.setItemPropKey("Name");
        }

        // 直接设置ItemKey和ItemPropKey
        if (_sourceCol.FieldType == EBillFieldType.ebftItemProp)
        {
            temp.setItemKey(_sourceCol.getItemKey());
            temp.setItemPropKey(_sourceCol.getItemPropKey());
        }

        // convertControl runs only for new fields, so a field that already exists keeps the
        // control it has.
        if (fromDefaultIsNew)
        {
            // 根据数据处理设置新控件相关属性
            CondTableBuilder.convertControl(temp, _sourceCol);
        }

        // Group：
        if (_isGroupOne)
        {

            // Report tables (_isGroupOne) use location 2 when the source has any nonzero DB
            // location and 0 otherwise, and always condition group 2.
            if (_sourceCol.getDBLocation() != 0)
            {// 数据库字段
                temp.setDBLocation(2);
            }
            else
            {
                // 非数据库栏位
                temp.setDBLocation(0);
            }
            temp.CondGroup = 2;
        }
        else
        {
            // Form tables keep the source's DB location and column; bill sources use condition
            // group 1 and other table types copy the source's group.
            temp.setDBLocation(_sourceCol.getDBLocation());
            temp.DBColumnName = _sourceCol.getDBColumnName();
            if (_sourceTable.TableType == EBillTableType.ebttBill)
            {
                temp.CondGroup = 1;
            }
            else
            {
                temp.CondGroup = _sourceCol.CondGroup;
            }
        }

        // The DB column is set from the source field again after either branch.
        temp.DBColumnName = _sourceCol.DBColumnName;

        // 条件操作类型,默认值
        temp.CondDefaultSign = _oper;

        // The default formula is not copied for status fields, so the Status@One formula set above
        // stays; for others it replaces what convertControl set, including the date branch's
        // "Date()".
        temp.HasDefaultValue = _sourceCol.HasDefaultValue;
        if (_sourceCol.FieldType != EBillFieldType.ebftStatus)
        {
            temp.DefaultFormulaValue = _sourceCol.DefaultFormulaValue;
        }
        temp.DefaultValue = _sourceCol.DefaultValue;

        // 当栏位类型为ebftMtlExProp或ebftItemProp时，根据属性字段的类型进行区别处理
        if (_sourceCol.FieldType == EBillFieldType.ebftMtlExProp || _sourceCol.FieldType == EBillFieldType.ebftItemProp)
        {
            // 查找相应的元数据
            BillMetaData metaData = _metaData;
            // Property fields are resolved through the item's own table: ItemKey names the meta
            // table, its linked table is resolved, and ItemPropKey names the property field there.
            BillMetaTable __metaTable = metaData.MetaTables.Item(_sourceCol.getItemKey());
            BillMetaLinkedTable linkedTable = __metaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
            BillMetaField __sourceField = linkedTable.MetaFields.Item(_sourceCol.getItemPropKey());
            // A missing property falls back to a left-aligned varchar(255) text box with precision
            // 12 and scale 6.
            if (__sourceField == null)
            {
                // 属性不存在，按varchar 255处理
                temp.FieldType = EBillFieldType.ebftVarchar;
                temp.CharLen = 255;
                temp.DecPrecision = 12;
                temp.DecScale = 6;
                BillMetaUITextBox controlInfo = new BillMetaUITextBox(temp);
                controlInfo.Alignment = EnumAlignment.eaLEFTORTOP;
                temp.ControlObj = controlInfo;

                temp.ControlType = EControlType.etTEXTBOX;
            }
            else
            {
                // Otherwise the property field's type is used and the control is rebuilt from it,
                // for new and existing fields alike.
                temp.CharLen = _sourceCol.CharLen;
                temp.DecPrecision = _sourceCol.DecPrecision;
                temp.DecScale = _sourceCol.DecScale;
                temp.FieldType = __sourceField.FieldType;
                // 以属性字段为准进行查询控件定义
                CondTableBuilder.convertControl(temp, __sourceField);
            }
        }

        // 新字段: 计算布局位置并追加
        if (fromDefaultIsNew)
        {

            // The scan over non-grid fields finds the lowest used row, the rows of OK and
            // bShowCodition, and the panel of the first field that is none of OK, Cancel or
            // bShowCodition; each stays -1 or "" when not found.
            int maxRow = -1;
            int okRow = -1;
            int showConditionRow = -1;
            String __destPanelKey = "";
            for (int i = 0; i < _table.MetaFields.Count(); i++)
            {
                BillMetaField field = _table.MetaFields.Item(i);
                if (field.ControlType != EControlType.etGRID)
                {
                    // 求出最大行
                    if (field.getUICommon().top > maxRow)
                    {
                        maxRow = field.getUICommon().top;
                    }
                    if ("OK".equalsIgnoreCase(field.Key))
                    {
                        okRow = field.getUICommon().top;
                    }
                    else if ("bShowCodition".equalsIgnoreCase(field.Key))
                    {
                        showConditionRow = field.getUICommon().top;
                    }
                    else if (!("Cancel".equalsIgnoreCase(field.Key)))
                    {
                        if (__destPanelKey.length() == 0)
                        {
                            __destPanelKey = field.getUICommon().PanelKey;
                        }
                    }

                }
            }
            if (__destPanelKey.length() == 0)
            {
                // With no placed field found, the new field goes into "main_container".
                __destPanelKey = "main_container";
            }

            // 字段不在主容器时，查找所在的面板
            boolean __useMainPanel = !("main_container".equals(__destPanelKey));
            // __useMainPanel is true when the target key differs from "main_container", and only
            // then is the panel looked up with findPanel.
            BillMetaUIPanel __tmpPanel = _table.Panel;
            if (__useMainPanel)
                __tmpPanel = findPanel(_table.Panel, __destPanelKey);
            int __destTop;
            int __destLeft = 5;
            // OK and Cancel count as being at the top when the OK row is 3 or less, which includes
            // -1 when there is no OK field.
            boolean okAndCancelAtTop = (okRow <= 3) ? true : false;

            // 自动添加行列
            if (__tmpPanel.Cols < 6)
            {
                // Panels with fewer than 6 columns get widths added for indexes Cols through 6, 20
                // for even and 60 for odd; with Cols 2 that adds 20, 60, 20, 60, 20, and Cols
                // becomes 6.
                for (int i = __tmpPanel.Cols; i <= 6; i++)
                {
                    if (i % 2 == 0)
                    {
                        __tmpPanel.ColWidth.add(Float.valueOf(20));
                    }
                    else
                    {
                        __tmpPanel.ColWidth.add(Float.valueOf(60));
                    }
                }
                __tmpPanel.Cols = 6;
            }
            // Only the first key of a pair looks for a free row; the second key shares the row of
            // its @One partner.
            if (!_isDispWave)
            {
                float __width = 25;
                // When the panel has fewer than maxRow + 3 rows, a spacer row of 5 and a normal
                // row of 25 are added; with maxRow 5 and 7 rows, both are appended.
                if (!(__tmpPanel.Rows >= (maxRow + 3)))
                {
                    __tmpPanel.RowHeight.add(Float.valueOf(__width / 5));
                    __tmpPanel.RowHeight.add(Float.valueOf(__width));
                }
                // The first row after maxRow taller than 10 takes the field; if the last row is a
                // spacer under 10, it is first replaced by a row of 25 so a usable row exists.
                for (int i = maxRow + 1; i < __tmpPanel.RowHeight.size(); i++)
                {
                    __width = __tmpPanel.RowHeight.get(i).floatValue();
                    // 最后一行是间隔行时，改为普通行
                    if ((__width < 10) && (i == (__tmpPanel.RowHeight.size() - 1)))
                    {
                        __tmpPanel.RowHeight.remove((__tmpPanel.RowHeight.size() - 1));
                        __tmpPanel.RowHeight.add(Float.valueOf(25));
                        __width = 25;
                    }
                    if (__width > 10)
                    {
                        // 把确定与取消按钮的位置改一下
                        if (!okAndCancelAtTop && !__useMainPanel)
                        {
                            // When the buttons are not at the top and the field goes into
                            // main_container, the buttons move down and the new field takes the
                            // old OK row; if OK sits above bShowCodition, the buttons take its row
                            // and bShowCodition moves to the free row.
                            if (okRow < showConditionRow)
                            {
                                _table.MetaFields.Item("OK").getUICommon().top = showConditionRow;
                                _table.MetaFields.Item("Cancel").getUICommon().top = showConditionRow;
                                _table.MetaFields.Item("bShowCodition").getUICommon().top = i;
                            }
                            else
                            {
                                _table.MetaFields.Item("OK").getUICommon().top = i;
                                _table.MetaFields.Item("Cancel").getUICommon().top = i;
                            }
                            temp.getUICommon().top = okRow;
                        }
                        else
                        // 放在本行
                        {
                            // Otherwise the free row itself holds the new field.
                            temp.getUICommon().top = i;
                        }
                        break;
                    }
                }
                // The first key of a pair always starts in column 2.
                temp.getUICommon().left = 2;
            }
            else
            {
                // 与源字段的显示位置一致
                BillMetaField __oldField = _table.MetaFields.Item(StringUtil.replaceAll(temp.Key, "@Two", "@One"));
                __destTop = __oldField.getUICommon().top;
                temp.getUICommon().top = __destTop;
                temp.getUICommon().left = __destLeft;

            }

            // panel的行
            __tmpPanel.Rows = __tmpPanel.RowHeight.size();

            {
                // The second field of a pair spans 2 columns and others span 1; an inner label,
                // when present, sits one column to the left on the same row.
                temp.getUICommon().width = _isDispWave ? 2 : 1;
                temp.getUICommon().height = 1;
                temp.getUICommon().PanelKey = __destPanelKey;

                // Inner Label
                if (temp.GetUIInnerLabel() != null)
                {
                    temp.GetUIInnerLabel().PanelKey = __destPanelKey;
                    temp.GetUIInnerLabel().top = temp.getUICommon().top;
                    temp.GetUIInnerLabel().left = temp.getUICommon().left - 1;
                    temp.GetUIInnerLabel().width = 1;
                    temp.GetUIInnerLabel().height = 1;
                }
            }

            // 追加字段
            _table.MetaFields.AddSetParent(temp);

            // 如果是字典控件,追加字典高级查询按钮字段
            if ("dic".equals(CondTableBuilder.getConditionType(_sourceCol)))
            {
                // Dictionary conditions also get a button field next to them that opens the
                // dictionary's advanced query.
                BillMetaField condField = temp;
                // 字段
                BillMetaField advanceField = new BillMetaField();
                // The last 4 characters (the "@One" suffix) are cut from the key, so
                // "Customer@One" gives "DicAdvance_Customer_Item@One".
                advanceField.Key = "DicAdvance_" + StringUtil.left(condField.Key, (condField.Key.length() - 4)) + "_Item@One";
                advanceField.Caption = condField.Caption + "字典高级查询";
                advanceField.setDBLocation(condField.getDBLocation());
                advanceField.DBColumnName = condField.DBColumnName;
                advanceField.FieldType = EBillFieldType.ebftVarchar;
                advanceField.UseUserCfg = false;
                advanceField.CharLen = 255;

                // An inner caption starting with "=" (and longer than one character) becomes a
                // formula made of the rest; any other caption is quoted as a literal; with no
                // inner caption, the button's own caption is quoted.
                if (condField.getUICommon() != null && condField.getUICommon().InnerCaption.length() > 0)
                {
                    String __sign = condField.getUICommon().InnerCaption;
                    if (__sign.length() > 1 && StringUtil.left(__sign, 1).equals("="))
                    {
                        advanceField.DefaultFormulaValue = StringUtil.mid(__sign, 1);
                    }
                    else
                    {
                        advanceField.DefaultFormulaValue = "\"" + __sign + "\"";
                    }
                }
                else
                {
                    advanceField.DefaultFormulaValue = "\"" + advanceField.Caption + "\"";
                }

                advanceField.CondGroup = condField.CondGroup;

                // 控件
                advanceField.ControlType = EControlType.etBUTTON;
                advanceField.createControlObject();
                BillMetaUIButton controlInfo = advanceField.getMetaUIButton();

                // The click trigger passes the item key and the button's key; the button sits in
                // column 4 of the condition's row and spans 2 columns.
                controlInfo.ButtonClickTrg = "ShowDicAdvanceCodition(" + condField.getItemKey() + "," + advanceField.Key + ")";
                controlInfo.UICommon.left = 4;
                controlInfo.UICommon.top = condField.getUICommon().top;
                controlInfo.UICommon.width = 2;
                controlInfo.UICommon.height = 1;
                controlInfo.UICommon.PanelKey = condField.getUICommon().PanelKey;

                if (condField.getUICommon() != null)
                    controlInfo.UICommon.InnerCaption = condField.getUICommon().InnerCaption;

                // 添加辅助的字典查询字段
                _table.MetaFields.AddSetParent(advanceField);
            }
        }
    }

    /**
     * 与自由查询类型中追加的栏位标识一致.
     * 
     * @param _sourceCol
     * @param _oper
     * @return
     */
    private static String[] buildConditionKeys(BillMetaField _sourceCol, EConditionOperator _oper)
    {
        // The array always has two entries; Between gives "Key@One" and "Key@Two", any other
        // operator gives "Key@One" and "".
        String[] reVal = new String[2];
        // 一个关键字,两个关键字
        if (_oper == EConditionOperator.ecoBetween)
        {
            // 两个关键字
            reVal[0] = _sourceCol.Key + "@One";
            reVal[1] = _sourceCol.Key + "@Two";
        }
        else
        {
            // 一个关键字
            reVal[0] = _sourceCol.Key + "@One";
            reVal[1] = "";
        }
        return reVal;
    }

    /**
     * 拷贝字段的Filters的设置
     * 
     * @param _sourceCol
     * @param _newCol
     */
    private static void copyFilters(BillMetaField _sourceCol, BillMetaField _newCol)
    {
        // A source with no Filters leaves the target's Filters unchanged.
        if (_sourceCol.Filters == null)
            return;
        // 生成新的Filters
        BillMetaFilters destFilters = new BillMetaFilters();
        // 迭代并进行复制
        BillMetaFilters sourceFilters = _sourceCol.Filters;
        for (int i = 0; i < sourceFilters.Count.intValue(); i++)
        {
            String key = sourceFilters.Key.get(i);
            // Only entries whose key equals the source field's key (ignoring case) are copied, and
            // Filter or NullFilter texts containing "&" are skipped as dependent conditions.
            if (key.equalsIgnoreCase(_sourceCol.Key))
            {
                // 旧的条件有依赖项目时不进行转载。
                if (sourceFilters.Filter != null && !StringUtil.instr(sourceFilters.Filter.get(i), "&", ""))
                    destFilters.Filter.add(sourceFilters.Filter.get(i));
                if (sourceFilters.NullFilter != null && !StringUtil.instr(sourceFilters.NullFilter.get(i), "&", ""))
                    destFilters.NullFilter.add(sourceFilters.NullFilter.get(i));
            }
        }
        // 把Filters给处理的目标字段赋予
        if (destFilters.Count > 0)
            _newCol.Filters = destFilters;
    }

    /**
     * 返回字段的转化类型
     * 
     * @param _field
     * @return
     */
    private static String getConditionType(BillMetaField _field)
    {
        // 文本类型[文本控件,标签]
        if (_field.ControlType == EControlType.etTEXTBOX
                || _field.ControlType == EControlType.etLABEL
                || (_field.ControlType == EControlType.etGRID && _field.getGridColType() == EGridColType.eGCT_EDIT)
                || (_field.ControlType == EControlType.etGRID && _field.getGridColType() == EGridColType.eGCT_LABEL))
        {
            // Checks run in order and the first match wins, so a decimal or date field shown in a
            // text box or edit cell counts as "text", not "numeric" or "date".
            return "text";
        }
        // 数值类型
        else if (_field.isDecimal())
        {
            return "numeric";
        }
        // 日期类型
        else if (_field.FieldType == EBillFieldType.ebftDate || _field.FieldType == EBillFieldType.ebftTimeStamp)
        {
            return "date";
        }
        // 复选框
        else if (_field.isCheckBox())
        {
            return "checkbox";
        }
        // 下拉列表
        else if (_field.ControlType == EControlType.etCOMBOBOX
                || (_field.ControlType == EControlType.etGRID && _field.getGridColType() == EGridColType.eGCT_COMBOLIST)
                || (_field.ControlType == EControlType.etGRID && _field.getGridColType() == EGridColType.eGCT_COMBOEDIT))
        {
            return "listbox";
        }
        // 字典控件
        else if (_field.FieldType == EBillFieldType.ebftItemID || _field.FieldType == EBillFieldType.ebftMultiItemID)
        {
            return "dic";
        }
        else
        {
            // Unmatched fields give "unkown", which makes buildConditionFields and convertControl
            // do nothing.
            return "unkown";
        }
    }

    /**
     * 判断表格是否是需要查询窗口的表格.
     * 
     * @param _table
     * @return
     */
    public static boolean isQueryTable(BillMetaTable _table)
    {
        // Report, bill and view tables qualify, and so do multi-bill tables whose key does not
        // start with "Cond_" (ignoring case).
        boolean isBillMulti = (_table.TableType == EBillTableType.ebttReport || _table.TableType == EBillTableType.ebttBill
                || _table.TableType == EBillTableType.ebttView || (_table.TableType == EBillTableType.ebttMultiBill && !"Cond_".equalsIgnoreCase(StringUtil
                .left(_table.Key, 5))));

        String __exceptTables = ";BillModule;BillModuleWithoutView;DicTreeBrowse;DicTreeFind;Login;MsgManage;MsgOperate;AttachMent;SetPassWord;SortView;MultiBillModule;DicTreeBlur;DicTreeBlurConfig;";
        // Any qualifying table whose key appears in the semicolon-delimited exclusion string still
        // gives false.
        if (isBillMulti && !(StringUtil.instr(__exceptTables, _table.Key, ";")))
        {
            return true;
        }

        return false;
    }

    // 根据某个Key来寻找指定的Panel
    private static BillMetaUIPanel findPanel(BillMetaUIPanel _ownPanel, String _PanelKey)
    {
        // The search walks one chain down the panel tree, taking the first child when there is one
        // and the second child only when there is no first child.
        BillMetaUIPanel ret = _ownPanel;
        for (;;)
        {
            BillMetaUIPanel firstSon = ret.FirstSonPanel;
            BillMetaUIPanel secondSon = ret.SecondSonPanel;
            if (firstSon != null)
            {
                // 第一子面板
                if (_PanelKey.equals(firstSon.Key))
                {
                    return firstSon;
                }
                else
                {
                    ret = firstSon;
                }
            }
            else if (secondSon != null)
            {
                // 第二子面板
                if (_PanelKey.equals(secondSon.Key))
                {
                    return secondSon;
                }
                else
                {
                    ret = secondSon;
                }
            }
            else
            {
                break;
            }
        }
        // With no match, the deepest panel reached is returned rather than null.
        return ret;
    }

    /**
     * 判断两个表是否连接
     */
    public static boolean isJoinedToTable(BillMetaLinkedTable _sourceTable, BillMetaLinkedTable _table)
    {
        boolean isJoined = false;
        // The join check reads the name of property item 2, upper-cased and trimmed; formulas and
        // texts containing SELECT are skipped.
        String __sql = _table.getTablePropItem(2).TableName;
        ArrayList<String> __list = null;
        __sql = __sql.toUpperCase().trim();
        if (!BillNormal.IsFormula(__sql) && __sql.indexOf("SELECT") < 0)
        {
            if (StringUtil.instr(__sql, " JOIN ", ""))
            {
                // Splitting on " JOIN " and keeping the first word of each part gives table names;
                // "A JOIN B ON A.ID=B.ID" yields A and B.
                String[] __split = __sql.split(" JOIN ");
                if (__split != null && __split.length > 0)
                {
                    __list = new ArrayList<String>();
                    for (int i = 0; i < __split.length; i++)
                    {
                        String __item = __split[i];
                        __item = __item.trim();
                        String[] __itemSplitArr = __item.split(" ");
                        if (__itemSplitArr != null && __itemSplitArr.length > 0)
                        {
                            __list.add(__itemSplitArr[0]);
                        }
                    }
                }
            }
        }
        if (__list != null && __list.size() > 0)
        {
            for (int i = 0; i < __list.size(); i++)
            {
                int tableIndex = _sourceTable.getTableIndexByName(__list.get(i));
                // Names whose index in the source table is not a multi-table location are skipped.
                if (!(CondTableBuilder.isMultiTableLocation(_sourceTable, tableIndex)))
                {
                    continue;
                }

                // 查看是否有实际的关联字段存在
                boolean isExsitsFieldMapping = CondTableBuilder.hasExternalDbField(_sourceTable, _table);
                // hasExternalDbField does not depend on the name being checked, so the first name
                // that qualifies decides the result.
                if (isExsitsFieldMapping)// 有对应关联字段存在
                {
                    isJoined = true;
                    break;
                }
            }
        }
        return isJoined;
    }

    /**
     * 判断_joinedTable中是否有db定义的字段，并且该字段在_sourceTable中也存在且位于其他表
     */
    private static boolean hasExternalDbField(BillMetaLinkedTable _sourceTable, BillMetaLinkedTable _joinedTable)
    {
        // True when a field of the joined table with a positive DB location also exists in the
        // source table and its source DB location is a multi-table location.
        boolean hasExternal = false;
        for (int i = 0, j = _joinedTable.MetaFields.Count(); i < j; i++)
        {
            BillMetaField _joinedField = _joinedTable.MetaFields.Item(i);
            if (_joinedField.getDBLocation() > 0 && _sourceTable.MetaFields.exists(_joinedField.Key))
            {
                int tableIndex = _sourceTable.MetaFields.Item(_joinedField.Key).getDBLocation();
                if (isMultiTableLocation(_sourceTable, tableIndex))
                {
                    hasExternal = true;
                    break;
                }
            }
        }

        return hasExternal;
    }

    /**
     * _dblocation中明确指定了其他表
     */
    private static boolean isMultiTableLocation(BillMetaLinkedTable _sourceTable, int _dbLocation)
    {
        // Zero or negative locations, and locations the source table calls single tables, give
        // false.
        if (_dbLocation > 0 && !(_sourceTable.IsSingleTable(_dbLocation)))
        {
            return true;
        }
        return false;
    }

    public static BillMetaTable createCondTable(BillMetaTable sourceTable, String _quydialog)
    {
        // Multi-bill and report tables use the shorter view layout; every other type uses the full
        // layout.
        boolean isView = (sourceTable.TableType == EBillTableType.ebttMultiBill || sourceTable.TableType == EBillTableType.ebttReport);
        return buildCondTable(sourceTable.Key, sourceTable.Caption, _quydialog, isView);
    }

    public static BillMetaTable createCondTableFromLinked(BillMetaLinkedTable sourceTable, String _quydialog)
    {
        // Same rule as createCondTable, applied to a linked table's key, caption and type.
        boolean isView = (sourceTable.TableType == EBillTableType.ebttMultiBill || sourceTable.TableType == EBillTableType.ebttReport);
        return buildCondTable(sourceTable.Key, sourceTable.Caption, _quydialog, isView);
    }

    /**
     * 以查询界面模板生成源表的查询界面表
     */
    private static BillMetaTable buildCondTable(String sourceTableKey, String sourceTableCaption, String _quydialog, boolean _isView)
    {
        String quydialog = _quydialog;
        // A null or empty dialog name falls back to the default condition template.
        if (quydialog == null || quydialog.length() == 0)
            quydialog = CondTableBuilder.COND_SOL_TABLE_VIEW;
        // 生成并重命名表
        BillMetaData metaData = BillDesignSetting.getMetaData();
        BillMetaTable metaTable = metaData.MetaTables.Item(quydialog);
        // Both the template table and its resolved linked table are deep-cloned, so the stored
        // template is never changed.
        BillMetaTable tempMetaTable = (BillMetaTable) metaTable.deepClone();
        BillMetaLinkedTable cond_linkedTable = (BillMetaLinkedTable) metaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone();
        tempMetaTable.setLinkedTable(cond_linkedTable);

        {
            // Both copies get the "Cond_" key prefix and the query-screen caption, and their
            // Key2ID is reset to 0.
            tempMetaTable.Key = "Cond_" + sourceTableKey;
            cond_linkedTable.Key = "Cond_" + sourceTableKey;
            tempMetaTable.Caption = sourceTableCaption + "查询界面";
            cond_linkedTable.Caption = sourceTableCaption + "查询界面";
            tempMetaTable.Key2ID = 0;
            cond_linkedTable.Key2ID = 0;

            int maxRow = 10;

            // 扩充行
            int oldRows = cond_linkedTable.Panel.Rows;
            // 追加行

            if (_isView)
            {
                maxRow = 4;
            }

            // Row heights are appended for indexes oldRows through maxRow, 5 for even and 25 for
            // odd; a non-view template with 4 rows gets 7 heights for indexes 4 to 10.
            for (int i = oldRows; i <= maxRow; i++)
            {
                if (i % 2 == 0)
                {
                    cond_linkedTable.Panel.RowHeight.add(Float.valueOf(5));
                }
                else
                {
                    cond_linkedTable.Panel.RowHeight.add(Float.valueOf(25));
                }
            }

            // Rows is raised to maxRow (10, or 4 for views) only when the template had fewer rows.
            if (oldRows < maxRow)
                cond_linkedTable.Panel.Rows = maxRow;

            // Ok
            if (cond_linkedTable.MetaFields.exists("OK"))
            {
                // OK and Cancel left at row 0 move to row 9 in the full layout or row 3 in the
                // view layout; any other row is kept.
                if (cond_linkedTable.MetaFields.Item("OK").getUICommon().top == 0)
                {
                    if (!_isView)
                    {
                        cond_linkedTable.MetaFields.Item("OK").getUICommon().top = 9;
                    }
                    else
                    {
                        cond_linkedTable.MetaFields.Item("OK").getUICommon().top = 3;
                    }
                }
            }
            // Cancel
            if (cond_linkedTable.MetaFields.exists("Cancel"))
            {
                if (cond_linkedTable.MetaFields.Item("Cancel").getUICommon().top == 0)
                {
                    if (!_isView)
                    {
                        cond_linkedTable.MetaFields.Item("Cancel").getUICommon().top = 9;
                    }
                    else
                    {
                        cond_linkedTable.MetaFields.Item("Cancel").getUICommon().top = 3;
                    }
                }
            }
            // bShowCodition
            if (cond_linkedTable.MetaFields.exists("bShowCodition"))
            {
                // In the full layout, an unplaced bShowCodition gets two more rows (25 and 5),
                // Rows becomes 12 and it sits on row 11; in the view layout it goes to row 1.
                if (cond_linkedTable.MetaFields.Item("bShowCodition").getUICommon().top == 0)
                {
                    if (!_isView)
                    {
                        cond_linkedTable.Panel.RowHeight.add(Float.valueOf(25));
                        cond_linkedTable.Panel.RowHeight.add(Float.valueOf(5));
                        cond_linkedTable.Panel.Rows = 12;
                        cond_linkedTable.MetaFields.Item("bShowCodition").getUICommon().top = 11;
                    }
                    else
                    {
                        cond_linkedTable.MetaFields.Item("bShowCodition").getUICommon().top = 1;
                    }
                }
            }
        }

        // The returned table already has the renamed linked table attached through setLinkedTable.
        return tempMetaTable;

    }
}
