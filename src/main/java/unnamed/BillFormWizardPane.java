/*
 * A wizard page collects a form's caption, key and kind, then builds new bill metadata tables by
 * cloning a template table or creating blank ones. validateInput checks the entries and
 * createMetaTables calls it first, then reserves numeric IDs through BillKey2ID and renames the
 * clones to the new key. createMetaTables also adds every table it builds both to this pane's
 * metaTables list and to the global metadata from BillUIHelp. For the report kind,
 * fillFieldsFromSql turns the SQL typed into the pane into the report's data source and fields.
 * Bills that keep a journal view also get a view table and a condition table for that view.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayerCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaWhereClauses;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.autoconfigbysql.SelectTable;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

public final class BillFormWizardPane extends JPanel implements IWizardPane {
    /**
     * Supplies the template tables by key. Its MetaTables are also checked for duplicate keys
     * during validation.
     */
    private BillMetaData metaData = null;
    JTextField captionField = null;
    JTextField keyField = null;
    JComboBox typeComboBox = null;
    JCheckBox withoutViewCheckBox = null;
    JCheckBox noTotalCheckBox = null;
    JLabel sqlHintLabel = null;
    JTextField sqlTextField = null;
    /**
     * createMetaTables switches on the selected index, not the text. Index 0 uses the DicModule
     * template and index 1 uses BillModule or BillModuleWithoutView. Index 2 uses ReportModule, 3
     * uses MultiBillModule, and 4 uses DicModule, which is then cleared into a multi-level
     * dictionary. Index 5 has no template, so blank tables typed ebttMultiReport are built.
     */
    private String[] typeNames = new String[]{"字典", "单据", "报表", "多样式表单", "多层字典", "多样式报表"};
    /**
     * Created lazily on the first build. Each later call to createMetaTables appends to it and
     * never clears it, in the order main table, condition table, view table, view condition table.
     */
    ArrayList metaTables = null;
    /**
     * The main table from the latest build. It is reassigned before the per-kind edits, and the
     * view table's key, caption and source table name are all derived from it.
     */
    private BillMetaTable currentTable = null;

    public BillFormWizardPane(BillMetaData metaData) {
        this.metaData = metaData;
        // Three columns put the 472px content between 10px margins. The base panel goes in row 2
        // and the options panel in row 5.
        FormLayout layout = new FormLayout("fill:10px:none,fill:472px:none,fill:10px:none", "fill:10px:none,fill:76px:none,fill:2px:none,fill:2px:none,fill:72px:none");
        this.setLayout(layout);
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new FormLayout("fill:pref:none,fill:150px:grow,fill:35px:none,fill:pref:none,fill:175px:grow", "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none"));
        JLabel label = new JLabel("表单名称");
        this.captionField = new JTextField("");
        JLabel keyLabel = new JLabel("表单标识");
        this.keyField = new JTextField("");
        JLabel typeLable = new JLabel("表单种类");
        this.typeComboBox = new JComboBox(this.typeNames);
        this.withoutViewCheckBox = new JCheckBox("无序时簿单据");
        // Both check boxes start disabled, and the SQL hint and text field start hidden. Only the
        // listeners attached below can change them.
        this.withoutViewCheckBox.setEnabled(false);
        this.noTotalCheckBox = new JCheckBox("序时簿无汇总行");
        this.noTotalCheckBox.setEnabled(false);
        this.withoutViewCheckBox.setOpaque(false);
        this.noTotalCheckBox.setOpaque(false);
        basePanel.add(label, new CellConstraints(1, 1, 1, 1));
        basePanel.add(this.captionField, new CellConstraints(2, 1, 1, 1));
        this.captionField.addFocusListener(new FocusPinyinListener(this));
        basePanel.add(typeLable, new CellConstraints(4, 1, 1, 1));
        basePanel.add(this.typeComboBox, new CellConstraints(5, 1, 1, 1));
        basePanel.add(keyLabel, new CellConstraints(1, 3, 1, 1));
        basePanel.add(this.keyField, new CellConstraints(2, 3, 1, 1));
        this.typeComboBox.addItemListener(new ComboStateListener2(this));
        this.withoutViewCheckBox.addChangeListener(new EnableSyncListener(this));
        JPanel optionsPanel = new JPanel();
        // Both the hint and the SQL field span columns 1 to 5, so they use the full width of the
        // options panel.
        optionsPanel.setLayout(new FormLayout("fill:150px:grow,fill:150px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:5px:none,", "fill:20px:none,fill:4px:none,fill:20px:none,fill:4px:none,fill:20px:none,fill:4px:none"));
        optionsPanel.add(this.withoutViewCheckBox, new CellConstraints(1, 1, 1, 1));
        optionsPanel.add(this.noTotalCheckBox, new CellConstraints(2, 1, 1, 1));
        this.sqlHintLabel = new JLabel("根据如下SQL语句生成报表初始字段:");
        this.sqlHintLabel.setVisible(false);
        optionsPanel.add(this.sqlHintLabel, new CellConstraints(1, 3, 5, 1));
        this.sqlTextField = new JTextField("");
        this.sqlTextField.setVisible(false);
        optionsPanel.add(this.sqlTextField, new CellConstraints(1, 5, 5, 1));
        JSeparator separator = new JSeparator();
        optionsPanel.add(separator, new CellConstraints(1, 6, 5, 1));
        this.add(basePanel, new CellConstraints(2, 2, 1, 1));
        this.add(optionsPanel, new CellConstraints(2, 5, 1, 1));
    }

    /**
     * Returns false, and builds nothing, when validation fails or an ID cannot be reserved. It
     * throws BKError when a required template key is missing from metaData. Each later step reads
     * the type combo's current selection again, so the selection must not change during the call.
     */
    boolean createMetaTables() {
        if (!this.validateInput()) {
            return false;
        } else {
            int typeIndex = this.typeComboBox.getSelectedIndex();
            String key = this.keyField.getText().trim();
            String caption = this.captionField.getText().trim();
            if (this.metaTables == null) {
                this.metaTables = new ArrayList();
            }

            String baseBillKey = null;
            String condKey = null;
            // A zero means no ID is reserved yet. The catch block relies on this so that it
            // releases only the IDs actually obtained.
            int billID = 0;
            int billViewID = 0;
            int condID = 0;
            String condVKey = "";

            try {
                billID = BillKey2ID.getBillIDByKey(key);
                // A bill with a journal view reserves three IDs. For key "Sale" they are "Sale",
                // "SaleView" and "Cond_SaleView". Every other kind reserves only the main ID.
                if (this.typeComboBox.getSelectedIndex() == 1 && !this.withoutViewCheckBox.isSelected()) {
                    billViewID = BillKey2ID.getBillIDByKey(key + "View");
                    condVKey = "Cond_" + key + "View";
                    condID = BillKey2ID.getBillIDByKey(condVKey);
                }
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "提示信息", JOptionPane.INFORMATION_MESSAGE);
                if (billID > 0) {
                    BillKey2ID.releaseBillIDByKey(key);
                }

                if (billViewID > 0) {
                    BillKey2ID.releaseBillIDByKey(key + "View");
                }

                if (condID > 0) {
                    BillKey2ID.releaseBillIDByKey(condVKey);
                }

                return false;
            }

            switch(this.typeComboBox.getSelectedIndex()) {
                case 0:
                    baseBillKey = "DicModule";
                    break;
                case 1:
                    if (this.withoutViewCheckBox.isSelected()) {
                        baseBillKey = "BillModuleWithoutView";
                        condKey = "Cond_BillModuleWithoutView";
                    } else {
                        baseBillKey = "BillModule";
                        // An empty condKey means no condition table is built for the main bill;
                        // its view gets one further down instead.
                        condKey = "";
                    }
                    break;
                case 2:
                    baseBillKey = "ReportModule";
                    condKey = "Cond_ReportModule";
                    break;
                case 3:
                    baseBillKey = "MultiBillModule";
                    condKey = "Cond_MultiBillModule";
                    break;
                case 4:
                    baseBillKey = "DicModule";
                    break;
                default:
                    break;
            }

            BillMetaTableCollection metaTables = this.metaData.MetaTables;
            // This check runs only when there is a template key. Bills also need the matching
            // "View" template, which is checked just below.
            if (baseBillKey != null && !metaTables.exists(baseBillKey)) {
                throw new BKError(this.typeComboBox.getSelectedItem() + "模板 " + baseBillKey + "获取失败，请检查配置！");
            } else {
                if (this.typeComboBox.getSelectedIndex() == 1) {
                    String baseViewKey = baseBillKey + "View";
                    if (!metaTables.exists(baseViewKey)) {
                        throw new BKError(this.typeComboBox.getSelectedItem() + "模板 " + baseBillKey + "View" + "获取失败，请检查配置！");
                    }
                }

                BillMetaTable base;
                BillMetaLinkedTable baseLT;
                if (baseBillKey != null) {
                    base = metaTables.Item(baseBillKey);
                    BillMetaLinkedTable mt2 = base.getLinkedTable();
                    // If the template carries embedded configuration, it is registered under the
                    // new key, caption and ID before cloning.
                    if (mt2.hasEmbedConfig()) {
                        DesignerMetaData.registerCopiedMetaTable(base.getLinkedTable(), key, caption, billID);
                    }

                    // The later edits change these clones, not the template stored in metaData.
                    // The linked table is taken through the resolver for the template's key.
                    this.currentTable = (BillMetaTable)base.deepClone();
                    baseLT = (BillMetaLinkedTable)base.getLinkedTableEx(BillDesignSetting.getResolverByBillKey(baseBillKey)).deepClone();
                } else {
                    // Only index 5, or any index without a template, gets here. This inner switch
                    // therefore assigns a type only in the ebttMultiReport case.
                    this.currentTable = new BillMetaTable(this.metaData);
                    baseLT = new BillMetaLinkedTable(this.metaData);
                    EBillTableType tableType = null;
                    switch(typeIndex) {
                        case 0:
                            tableType = EBillTableType.ebttDictionary;
                            break;
                        case 1:
                            tableType = EBillTableType.ebttBill;
                            break;
                        case 2:
                            tableType = EBillTableType.ebttReport;
                            break;
                        case 3:
                            tableType = EBillTableType.ebttMultiBill;
                            break;
                        case 4:
                            tableType = EBillTableType.ebttMultiDictionary;
                            break;
                        case 5:
                            tableType = EBillTableType.ebttMultiReport;
                            break;
                        default:
                            break;
                    }

                    this.currentTable.TableType = tableType;
                    baseLT.TableType = tableType;
                }

                // Applied to every kind: the main table and its linked table both take the new
                // key, caption and ID.
                base = this.currentTable;
                base.setLinkedTable(baseLT);
                base.setFileResolver(this.metaData.getFileResolver());
                base.Key = key;
                baseLT.Key = key;
                base.Caption = caption;
                baseLT.Caption = caption;
                base.Key2ID = billID;
                baseLT.Key2ID = billID;
                switch(this.typeComboBox.getSelectedIndex()) {
                    case 0:
                        // For key "Area", the dictionary's table name becomes "CP_Area". The
                        // DicTree field and the matching grid column both take the form caption.
                        baseLT.getTablePropItem(1).TableName = "CP_" + baseLT.Key;
                        BillMetaUIGrid mg2 = baseLT.getUIGrid(0);
                        mg2.Key = "DicTreeGrid";
                        if (baseLT.MetaFields.exists("DicTree")) {
                            BillMetaField field = baseLT.MetaFields.Item("DicTree");
                            field.Caption = caption;
                            mg2 = baseLT.MetaGrids.Item(0);
                            for (BillMetaField cell : mg2.getMetaDataRow().getColFields()) {
                                if (cell != null && "DicTree".equalsIgnoreCase(cell.Key)) {
                                    cell.Caption = caption;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (this.withoutViewCheckBox.isSelected()) {
                            // For key "Sale" without a view, prop item 1 becomes "SCM_SaleHead h"
                            // and prop item 2 becomes "SCM_SaleHead". With a view, only item 1 is
                            // set, to "SCM_SaleHead".
                            baseLT.getTablePropItem(1).TableName = "SCM_" + baseLT.Key + "Head h";
                            baseLT.getTablePropItem(2).TableName = "SCM_" + baseLT.Key + "Head";
                        } else {
                            baseLT.getTablePropItem(1).TableName = "SCM_" + baseLT.Key + "Head";
                        }
                        break;
                    case 2:
                        // The report template must contain a ShowTitle field, which shows the form
                        // caption. Its fields then come from the SQL entered in the pane.
                        BillMetaField fld3 = baseLT.MetaFields.Item("ShowTitle");
                        fld3.Caption = baseLT.Caption;
                        this.fillFieldsFromSql(baseLT);

                        for(int i = 0; i < baseLT.GetGridCount(); ++i) {
                        }
                        break;
                    case 3:
                        for(int i = 0; i < baseLT.GetGridCount(); ++i) {
                        }
                        break;
                    case 4:
                        // The dictionary template is stripped of fields, grids, panel and tasks.
                        // The table is retyped as a multi-level dictionary with an empty layer
                        // collection.
                        baseLT.clearDicTreeField();
                        baseLT.MetaFields.Clear();
                        baseLT.MetaGrids.Clear();
                        baseLT.MetaTimerTasks = null;
                        baseLT.Panel = null;
                        baseLT.MetaAscends = null;
                        baseLT.expFunctions = null;
                        this.currentTable.TableType = EBillTableType.ebttMultiDictionary;
                        baseLT.TableType = EBillTableType.ebttMultiDictionary;
                        baseLT.MetaDicLayers = new BillMetaDictionaryLayerCollection();
                        break;
                    default:
                        break;
                }

                // The main table is registered in both the local list and the global metadata
                // before any condition or view table.
                this.metaTables.add(this.currentTable);
                BillUIHelp.getBillMetaData().addMetaTable(this.currentTable);
                if (condKey != null && condKey.length() > 0) {
                    BillMetaTable condBillTable;
                    // The condition table is derived from the finished main table. It uses the ID
                    // reserved for the view's condition key, which stays 0 unless a journal view
                    // was requested.
                    condBillTable = BillDesignMetaHelper.createCondTable(this.currentTable, condKey);

                    condBillTable.Key2ID = condID;
                    condBillTable.getLinkedTable().Key2ID = condID;
                    condBillTable.setFileResolver(this.metaData.getFileResolver());
                    this.metaTables.add(condBillTable);
                    BillUIHelp.getBillMetaData().addMetaTable(condBillTable);
                }

                // a bill with a journal view also gets the view table and its condition table
                if (this.typeComboBox.getSelectedIndex() == 1 && !this.withoutViewCheckBox.isSelected()) {
                    BillMetaTable vTable = this.currentTable;
                    String baseBillKey2 = baseBillKey;
                    if (baseBillKey == null || baseBillKey.length() == 0) {
                        baseBillKey2 = "BillModule";
                    }

                    // The view template is the bill template's key plus "View", cloned in the same
                    // way as the main template.
                    BillMetaTable vBaseTable = this.metaData.MetaTables.Item(baseBillKey2 + "View");
                    BillMetaLinkedTable vBaseFileLinkedTable = (BillMetaLinkedTable)vBaseTable.getLinkedTableEx(BillDesignSetting.getResolverByBillKey(baseBillKey2 + "View")).deepClone();
                    vBaseTable = (BillMetaTable)vBaseTable.deepClone();
                    vBaseTable.setLinkedTable(vBaseFileLinkedTable);
                    vBaseTable.Key = vTable.Key + "View";
                    vBaseFileLinkedTable.Key = vTable.Key + "View";
                    vBaseTable.Caption = vTable.Caption + "序时簿";
                    vBaseFileLinkedTable.Caption = vTable.Caption + "序时簿";
                    vBaseFileLinkedTable.MetaTableKey = vTable.Key;
                    // The view reads from the bill's first table name plus an alias. For key
                    // "Sale" this gives "SCM_SaleHead h".
                    vBaseFileLinkedTable.getTablePropItem(2).TableName = vTable.getLinkedTableEx(BillDesignSetting.getResolverByBillKey(vTable.Key)).TableName(Integer.valueOf(1)) + " h";

                    BillMetaUIGrid uiGrid = vBaseFileLinkedTable.getUIGrid(0);
                    uiGrid.Key = vBaseTable.Key + "Grid";
                    // When no-total is ticked, the view grid loses its subtotal rows.
                    if (this.noTotalCheckBox.isSelected()) {
                        uiGrid.rows.clearSubTotalRows();
                    }

                    vBaseTable.Key2ID = billViewID;
                    vBaseTable.setFileResolver(this.metaData.getFileResolver());
                    vBaseTable.getLinkedTable().Key2ID = billViewID;
                    this.metaTables.add(vBaseTable);
                    // The view's condition key comes from the template key, so it is
                    // "Cond_BillModuleView" here. It receives the same condID as above.
                    BillMetaTable vCondBillTable = BillDesignMetaHelper.createCondTable(vBaseTable, "Cond_" + baseBillKey + "View");
                    vCondBillTable.Key2ID = condID;
                    vCondBillTable.setFileResolver(this.metaData.getFileResolver());
                    vCondBillTable.getLinkedTable().Key2ID = condID;
                    this.metaTables.add(vCondBillTable);
                    BillUIHelp.getBillMetaData().addMetaTable(vBaseTable);
                    BillUIHelp.getBillMetaData().addMetaTable(vCondBillTable);
                }

                return true;
            }
        }
    }

    @Override
    public final Component toComponent() {
        return this;
    }

    @Override
    public final String getWizardPaneTitle() {
        return "请填写表单属性";
    }

    /**
     * The caption is checked first, then the key. The first error is shown in a dialog and the
     * method returns false. The duplicate check uses the key after
     * PropertyTools.removeSpecialChars, not the raw text.
     */
    public final boolean validateInput() {
        String key = this.keyField.getText().trim();
        String caption = this.captionField.getText().trim();
        if (caption != null && caption.length() != 0) {
            if (key != null && key.length() != 0) {
                String errorMsg = IdentifierValidator2.validateIdentifier(key);
                if (!StringUtil.isBlankOrNull(errorMsg)) {
                    JOptionPane.showMessageDialog(this, errorMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                } else {
                    key = PropertyTools.removeSpecialChars(key);
                    if (this.metaData.MetaTables.exists(key)) {
                        JOptionPane.showMessageDialog(this, "系统中已经存在 " + key + ",请重新输入！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, "标识不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(this, "名称不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
    }

    /**
     * Does nothing when the SQL box is empty. If parsing throws, the stack trace is printed and
     * the linked table is left unchanged.
     */
    private void fillFieldsFromSql(BillMetaLinkedTable linkedTable) {
        String sql = this.sqlTextField.getText();
        if (sql != null && sql.length() != 0) {
            BillMetaFieldCollection fields;
            String newSQL;
            try {
                BillMetaData metaData = linkedTable.getParentMetaData();
                // The SQL is parsed twice. The field list comes from the first parse, while the
                // second parse's select body is the one rewritten below.
                SelectTable firstTable = SelectTable.parse(sql, metaData);
                fields = firstTable.fields;
                SelectTable selectTable = SelectTable.parse(sql, linkedTable.getParentMetaData());
                int fieldCount = selectTable.fields.Count();
                // When columnCount equals the number of parsed fields, the select body is used
                // unchanged; otherwise its items are rebuilt.
                if (selectTable.columnCount == fieldCount) {
                    newSQL = selectTable.selectBody.toString();
                } else {
                    // expand "*" and "table.*" into explicit columns, then drop repeated column names
                    PlainSelect plainSelect = (PlainSelect)selectTable.selectBody;
                    List<Object> selectItems = new ArrayList();
                    Iterator iterator = plainSelect.getSelectItems().iterator();
                    SelectTable tmpTable;
                    String x;
                    Table y;
                    while(iterator.hasNext()) {
                        Object si = iterator.next();
                        // A bare "*" expands to every field of every parsed table, using the alias
                        // when one is set and the table name otherwise. For "select * from Goods
                        // g" with fields ID and Name, the items become g.ID and g.Name.
                        if (si instanceof AllColumns) {
                            Iterator tableIterator = selectTable.tables.iterator();

                            while(tableIterator.hasNext()) {
                                tmpTable = (SelectTable)tableIterator.next();
                                Iterator<BillMetaField> ite = tmpTable.fields.values().iterator();

                                while(ite.hasNext()) {
                                    BillMetaField field = ite.next();
                                    x = tmpTable.alias != null && tmpTable.alias.length() != 0 ? tmpTable.alias : tmpTable.name;
                                    y = new Table((String)null, x);
                                    selectItems.add(new Column(y, field.getDBColumnName()));
                                }
                            }
                        } else if (si instanceof AllTableColumns) {
                            // "t.*" expands only the fields of the table that findTable matches by
                            // that name.
                            AllTableColumns columns = (AllTableColumns)si;
                            tmpTable = selectTable.findTable(columns.getTable().getName());
                            Iterator<BillMetaField> ite = tmpTable.fields.values().iterator();

                            while(ite.hasNext()) {
                                BillMetaField field = ite.next();
                                x = tmpTable.alias != null && tmpTable.alias.length() != 0 ? tmpTable.alias : tmpTable.name;
                                y = new Table((String)null, x);
                                selectItems.add(new Column(y, field.getDBColumnName()));
                            }
                        } else if (si instanceof SelectExpressionItem) {
                            selectItems.add(si);
                        } else if (si instanceof Column) {
                            selectItems.add(si);
                        }
                    }

                    // The check ignores case and keeps the first item with a given column name.
                    // For "a.ID, b.id", b.id is removed.
                    HashMapKeyIgnoreCase<Object> mapKey = new HashMapKeyIgnoreCase();
                    Iterator<Object> itemIterator = selectItems.iterator();

                    while(itemIterator.hasNext()) {
                        Object obj = itemIterator.next();
                        String key = null;
                        if (obj instanceof SelectExpressionItem) {
                            SelectExpressionItem selectExpressionItem = (SelectExpressionItem)obj;
                            Expression expression = selectExpressionItem.getExpression();
                            if (expression instanceof Column) {
                                Column column = (Column)expression;
                                key = column.getColumnName();
                            }
                        } else if (obj instanceof Column) {
                            Column column = (Column)obj;
                            key = column.getColumnName();
                        }

                        // Items without a column name, such as aggregates, are always kept.
                        if (key == null) {
                            continue;
                        }

                        if (mapKey.containsKey(key)) {
                            itemIterator.remove();
                        }

                        mapKey.put(key, obj);
                    }

                    plainSelect.setSelectItems((List) selectItems);
                    newSQL = plainSelect.toString();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

            // Prop item 1 wraps the rewritten SQL as a derived table, such as "(select g.ID from
            // Goods g) t". Its notes keep the original SQL after "autoConfig:".
            BillMetaTablePropItem msi = linkedTable.PropItems.Item(1);
            msi.Key = "1";
            msi.TableName = "(" + newSQL + ") t";
            msi.Notes = "autoConfig:" + sql;
            BillMetaUIGrid mg = linkedTable.getUIGrid(0);
            // If the first grid has no data row yet, one is added with height 20 and the grid's
            // row colours.
            if (mg.getDataRow() == null) {
                BillMetaUIGridDataRow dataRow = new BillMetaUIGridDataRow(mg.rows);
                dataRow.setColFieldKeys("");
                dataRow.RowHeight = "20";
                dataRow.BackColor = mg.RowBackColor;
                dataRow.ForeColor = mg.RowForeColor;
                mg.rows.Add(dataRow);
                mg.rows.afterRead();
            }

            // The grid is bound to table index 1, the derived SQL table set above.
            mg.TableIndex = 1;
            Iterator fieldIterator = fields.values().iterator();

            // Fields are matched by database column. Only SQL fields missing from the linked table
            // are added.
            while(fieldIterator.hasNext()) {
                BillMetaField field = (BillMetaField)fieldIterator.next();
                BillMetaField cf = linkedTable.MetaFields.GetFieldByDBColumn(field.getDBColumnName());
                if (cf == null) {
                    BillDesignMetaHelper.addMetaField(linkedTable, field);
                }
            }

            fieldIterator = linkedTable.MetaFields.values().iterator();

            // Applied to every field, including those from the template. Location 2 is moved to 1,
            // grid cells are made visible, non-empty filters and where clauses are replaced, and
            // check rules and default formulas are cleared.
            while(fieldIterator.hasNext()) {
                BillMetaField cf = (BillMetaField)fieldIterator.next();
                if (cf.getDBLocation() == 2) {
                    cf.setDBLocation(1);
                }

                if (cf.getMetaUIGridCell() != null) {
                    cf.getMetaUIGridCell().VisibleWhen = "true";
                }

                if (cf.Filters != null && cf.Filters.Count > 0) {
                    cf.Filters = new BillMetaFilters(cf);
                }

                if (cf.whereClauses != null && cf.whereClauses.Count > 0) {
                    cf.whereClauses = new BillMetaWhereClauses(cf);
                }

                cf.CheckRule = null;
                cf.DefaultFormulaValue = null;
                cf.GlobalFormula = false;
            }
        }
    }
}
