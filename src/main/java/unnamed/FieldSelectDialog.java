/*
 * Builds a dialog that lists target-table items the source table does not yet map, so that one can
 * be picked. With a grid key it lists that grid's column fields missing from the source grid;
 * without one it lists head-located fields and grids missing from the source table. Each item
 * wraps its metadata object with a "key,caption" label in a filterable list model behind an
 * AutoSearchCombo. The confirm and cancel listeners are given the dialog itself, and result and
 * confirmed start as null and false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 字段选择对话框。
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class FieldSelectDialog extends JCentererDialog {

    /**
	 * 原始表。
	 */
    private BillMetaLinkedTable sourceTable = null;
    /**
	 * 目标表。
	 */
    private BillMetaLinkedTable targetTable = null;
    /**
	 * 字段列表。
	 */
    AutoSearchCombo fieldList = null;
    /**
     * 返回结果。
     */
	public Object result = null;
    /**
     * 所选表格键。
     */
    private String gridKey = null;
    /**
     * 是否点击确定。
     */
    public boolean confirmed = false;

    /**
     * 构造函数。
     *
     * @param owner
     *            Frame
     * @param title
     *            String
     * @param sourceTable
     *            BillMetaLinkedTable
     * @param targetTable
     *            BillMetaLinkedTable
     * @param gridKey
     *            String
     * @param appendPanel
     *            boolean
     */
    public FieldSelectDialog(Frame owner, String title,
                             BillMetaLinkedTable sourceTable,
                             BillMetaLinkedTable targetTable, String gridKey,
                             boolean appendPanel) {
        super(owner, title, true);
        viewermgr = null;
        this.sourceTable = sourceTable;
        this.targetTable = targetTable;
        // Must be set before the branch below, which picks the listing from it.
        this.gridKey = gridKey;
        JPanel topPanel = new JPanel();
        // Five columns put 4px gutters around a 100px label column and a 120px combo column; the
        // rows alternate 4px gutters with preferred-height rows.
        topPanel.setLayout(new FormLayout(
            "fill:4px:none,fill:100px:none,fill:4px:none,fill:120px:none,fill:4px:none",
            "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
        topPanel.add(new JLabel("\u5b57\u6bb5\u5217\u8868"), new CellConstraints(2, 2, 1, 1));
        FilterableListModel filterListModel = new FilterableListModel();
        fieldList = new AutoSearchCombo(null, false);
        // Items are added to the model after it is attached to the combo.
        fieldList.setItemSource(filterListModel);
        // A null or empty key selects the whole-table listing; any other key lists only that
        // grid's fields.
        if (this.gridKey != null && this.gridKey.length() != 0) {
            addGridFields(filterListModel, this.gridKey);
        } else {
            addUnmappedItems(filterListModel);
        }
        topPanel.add(fieldList, new CellConstraints(4, 2, 1, 1));
        JPanel rightPanel = new JPanel();
        // The leading growing column pushes both buttons to the right edge.
        rightPanel.setLayout(new FormLayout(
            "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
            "fill:pref:none,fill:4px:none"));
        JButton confirmButton = new JButton("\u786e\u5b9a");
        rightPanel.add(confirmButton, new CellConstraints(2, 1, 1, 1));
        // Both listeners receive the dialog so they can act on it when clicked.
        confirmButton.addActionListener(new DialogConfirmListener(this));
        JButton cancelButton = new JButton("\u53d6\u6d88");
        rightPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));
        cancelButton.addActionListener(new DialogCancelListener3(this));
        // One column and two rows put the field row above the button row.
        this.setLayout(new FormLayout("fill:pref:none",
                                      "fill:pref:none,fill:pref:none"));
        this.add(topPanel, new CellConstraints(1, 1, 1, 1));
        this.add(rightPanel, new CellConstraints(1, 2, 1, 1));
        // Closing through the window frame disposes the dialog without going through either button
        // listener.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Sizes the dialog to the preferred size of its contents.
        pack();
    }

    /**
     * 添加未映射的表头域和表格到列表中
     * @param filterList
     *          FilterableListModel
     */
    private void addUnmappedItems(FilterableListModel filterList) {
        BillMetaField field;
        String fieldKey, fieldCaption;
        BillMetaUIGrid grid;
        String gridKey;
        int i = 0;

        // Only fields placed in the head are considered; one counts as unmapped when the source
        // table has no field with the same key.
        for (Iterator it = targetTable.MetaFields.values().iterator(); it.hasNext();) {
            field = (BillMetaField)it.next();
            if (field.getUILocation() != EBillFieldLocation.ebflHead) { continue; }
            if (!sourceTable.MetaFields.exists(field.Key)) { // not mapping
                fieldKey = field.Key;
                fieldCaption = field.Caption;
                // The value is the field object and both label strings join key and caption with a
                // comma, e.g. key amt with caption Amount gives "amt,Amount".
                filterList.addItem(new LabelledValue(field,
                                                     fieldKey + "," +
                                                     fieldCaption,
                                                     fieldKey + "," +
                                                     fieldCaption));
            }
        }
        // i counts every target grid, mapped or not, so a caption shows the grid's position in the
        // target table: if only the second grid (i = 1) is unmapped, its caption is the fixed
        // prefix followed by 1.
        for (Iterator it = targetTable.MetaGrids.values().iterator(); it.hasNext(); ++i) {
            grid = (BillMetaUIGrid)it.next();
            // Grids are matched by key against the source table's grids.
            if (!sourceTable.MetaGrids.exists(grid.getKey())) {
                gridKey = grid.Key;
                fieldCaption = "\u8868\u683c" + i;
                filterList.addItem(new LabelledValue(grid,
                                                     gridKey + "," +
                                                     fieldCaption,
                                                     gridKey + "," +
                                                     fieldCaption));
            }
        }
    }

    /**
     * 添加表格域到列表中
     * @param filterList  FilterableListModel
     * @param gridKey String
     */
    private void addGridFields(FilterableListModel filterList, String gridKey) {
        BillMetaField field;
        String fieldKey, fieldCaption;
        // A grid missing from either table leaves that key list empty: no target grid means
        // nothing is listed, no source grid means every matching target column is listed.
        BillMetaUIGrid grid = targetTable.MetaGrids.getMetaUIGrid(gridKey);
        String targetFieldKeys = "";
        if (grid != null) {
            targetFieldKeys = grid.getDataRow().getColFieldKeys();
        }
        // get the source table's field keys
        String sourceFieldKeys = "";
        grid = sourceTable.MetaGrids.getMetaUIGrid(gridKey);
        if (grid != null) {
            sourceFieldKeys = grid.getDataRow().getColFieldKeys();
        }
        for (Iterator it = targetTable.MetaFields.values().iterator(); it.hasNext();) {
            field = (BillMetaField)it.next();
            // Candidates are grid-type fields whose key appears in the target grid's ';'-separated
            // column list.
            if (field.ControlType != EControlType.etGRID) { continue; } // skip non-grid
            if (!StringUtil.instr(targetFieldKeys, field.Key, ";")) { // skip unmatched grid
                continue;
            }
            // A candidate is listed when the source grid's list lacks its key, e.g. target "a;b;c"
            // and source "a;c" leaves only b.
            if (!StringUtil.instr(sourceFieldKeys, field.Key, ";")) { // not mapping
                fieldKey = field.Key;
                fieldCaption = field.Caption;
                // Fields with a blank caption are skipped even when unmapped.
                if (!StringUtil.isBlankOrNull(fieldCaption)) {
                    filterList.addItem(new LabelledValue(field,
                                                         fieldKey + "," +
                                                         fieldCaption,
                                                         fieldKey + "," +
                                                         fieldCaption));
                }
            }
        }
    }
}
