/*
 * Swing panel that lists user reports from BillMeta.xml in a grid and offers toolbar actions to
 * add, copy, import, export, modify, delete and cancel. Grid row 0 is a header, and each data row
 * r corresponds to reportContext.items at index r-1. Column 0 of each row holds a checkbox plus
 * the row's LinkedTableInfo as extended data. loadReports rebuilds both the list and the grid,
 * addReport appends to both and saves, and deleteSelectedReports removes checked rows from both,
 * from the bottom up. Grid callbacks forward selection changes to selectionListener and apply
 * in-place caption edits while the editing flag is set.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JGradientToolBar;
import com.vellelia.myerp.report.IReportBridge;
import com.vellelia.myerp.report.IReportListSelectedChangeListener;
import com.vellelia.myerp.report.JDesignCmdButton;
import com.vellelia.myerp.report.NoPaintBorder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ReportManagerPanel extends JPanel implements IGridActionListener {
    private JDesignCmdButton newButton = null;

    private JDesignCmdButton modifyButton = null;

    private JDesignCmdButton deleteButton = null;

    private JDesignCmdButton cancelButton = null;

    private JDesignCmdButton copyButton = null;

    private JDesignCmdButton exportButton = null;

    private JDesignCmdButton importButton = null;

    /**
     * Column 0 holds the selection checkbox, column 1 the report key and column 2 the caption. Row
     * 0 is the fixed header.
     */
    public BillFormGrid2 grid = null;

    /**
     * Holds the loaded meta data and the items list that mirrors the grid rows. Every add or
     * delete saves through it.
     */
    public BillMetaWriter reportContext = null;

    /**
     * rowChanged calls this without a null check, so it must be assigned before the grid reports
     * its first row change.
     */
    public IReportListSelectedChangeListener selectionListener = null;

    String reportKey = null;

    IReportBridge rpBridge = null;

    private JGradientToolBar toolBar = null;

    public ReportManagerPanel(String formKey, IReportBridge temp, IFileResolver FileResolver) {
        super();
        this.rpBridge = temp;
        // The same navigation background image is used for the header panel and the toolbar.
        BufferedImage image = rpBridge.getBufferedImage("bg_nav.gif");
        BackgroundPanel bgPanel = new BackgroundPanel(image);

        // Header panel layout: a growing column for the caption label and a preferred-width column
        // for the toolbar.
        bgPanel.setLayout(new FormLayout("fill:80px:grow,fill:pref:none" /* columns */
                , "fill:20px:none" /* rows */
        ));

        // Main layout: a fixed 20px header row above a grid row that takes the remaining height.
        setLayout(new FormLayout("fill:300px:grow" /* columns */
                , "fill:20px:none,fill:0px:grow" /* rows */
        ));

        DefaultListModel<LinkedTableInfo> modelTySs = new DefaultListModel<LinkedTableInfo>();

        // 报表上下文
        reportContext = new BillMetaWriter(FileResolver);

        // 工具条
        toolBar = new JGradientToolBar("", image);
        toolBar.setFloatable(false);
        toolBar.setBorder(null);

        JLabel label = new JLabel("报表");
        label.setFont(new Font("宋体", Font.BOLD, 12));
        label.setOpaque(false);
        label.setForeground(java.awt.Color.black);
        bgPanel.add(label, new CellConstraints(1, 1, 1, 1));

        newButton = new JDesignCmdButton(rpBridge.getIcon("new_report", true),
                rpBridge.getIcon("new_report", false), 48, "新建报表");
        newButton.addActionListener(new ToolCmdButtonListener(this));
        toolBar.add(newButton);

        copyButton = new JDesignCmdButton(
                rpBridge.getIcon("copy_new_report", true), rpBridge.getIcon(
                        "copy_new_report", false), 57, "复制新增");
        copyButton.addActionListener(new RibbonButtonCmdListener(this));
        toolBar.add(copyButton);

        importButton = new JDesignCmdButton(rpBridge.getIcon("import", true),
                rpBridge.getIcon("import", false), 58, "导入");
        importButton.addActionListener(new ImportReportsListener(this));
        toolBar.add(importButton);

        exportButton = new JDesignCmdButton(rpBridge.getIcon("export", true),
                rpBridge.getIcon("export", false), 59, "导出");
        exportButton.addActionListener(new ExportReportsListener(this));
        toolBar.add(exportButton);

        modifyButton = new JDesignCmdButton(rpBridge.getIcon("modify_report",
                true), rpBridge.getIcon("modify_report", false), 50, "修改报表");
        modifyButton.addActionListener(new MenuButtonCmdListener(this));
        toolBar.add(modifyButton);

        deleteButton = new JDesignCmdButton(rpBridge.getIcon("delete_report",
                true), rpBridge.getIcon("delete_report", false), 49, "删除报表");
        deleteButton.addActionListener(new ToolbarButtonCmdListener(this));
        toolBar.add(deleteButton);

        cancelButton = new JDesignCmdButton(
                rpBridge.getIcon("cancelall", true), rpBridge.getIcon(
                        "cancelall", false), 56, "取消修改");
        cancelButton.addActionListener(new CmdButtonListener(this));
        toolBar.add(cancelButton);

        bgPanel.add(toolBar, new CellConstraints(2, 1, 1, 1));

        add(bgPanel, new CellConstraints(1, 1, 1, 1));

        // Every button starts disabled. loadReports enables new, import, export and delete only
        // after BillMeta.xml is read. Modify, copy and cancel change state only through their
        // public setters.
        newButton.setEnabled(false);
        newButton.setOpaque(false);
        applyNoBorder(newButton);
        modifyButton.setEnabled(false);
        modifyButton.setOpaque(false);
        applyNoBorder(modifyButton);
        deleteButton.setEnabled(false);
        deleteButton.setOpaque(false);
        applyNoBorder(deleteButton);
        cancelButton.setEnabled(false);
        cancelButton.setOpaque(false);
        applyNoBorder(cancelButton);
        copyButton.setEnabled(false);
        copyButton.setOpaque(false);
        applyNoBorder(copyButton);
        importButton.setEnabled(false);
        importButton.setOpaque(false);
        applyNoBorder(importButton);
        exportButton.setEnabled(false);
        exportButton.setOpaque(false);
        applyNoBorder(exportButton);

        // 选择
        ControlGrid2 cg = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 model = cg.getGrid().getModel();
        // Inserts the single header row. It is fixed by setFixedRowCount(1), and the rest of the
        // class treats it as row 0.
        model.insertRow(-1, true);
        BillFormColInfo cellInfo = new BillFormColInfo("", "",
                EControlType.etCHECKBOX, null, null);
        model.insertColumn(-1, cellInfo);
        // One BillFormColInfo is reused, with only its type changed between insertions, giving
        // checkbox, label and textbox columns in that order.
        cellInfo.columnType = EControlType.etLABEL;
        model.insertColumn(-1, cellInfo);
        cellInfo.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, cellInfo);
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);

        // 取出Grid
        grid = cg.getGrid();
        // Widths of 30, 80 and 250 pixels for the checkbox, key and caption columns.
        grid.setColumnWidth(0, 30, false);
        grid.setColumnWidth(1, 80, false);
        grid.setColumnWidth(2, 250, false);

        // Header cells are set to label type, so the checkbox and textbox types do not apply to
        // row 0.
        grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(
                EControlType.etLABEL, true, false));
        grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(
                EControlType.etLABEL, true, false));
        grid.setCellType(0, 2, UnitFactory.getInstance().newUnitType2(
                EControlType.etLABEL, true, false));

        grid.setCellValue(0, 0, "选择");
        grid.setCellValue(0, 1, "报表标识");
        grid.setCellValue(0, 2, "报表名称");

        grid.setSelectMode(1);
        // This panel receives the grid's row, cell and data callbacks, which drive selection
        // forwarding and caption edits.
        grid.addGridActionListener(this);
        grid.setEnableEnterTraversal(false);
        grid.addMouseListener(new RenamePopupListener(this));
        // 放置控件
        add(grid.toHostComponent(), new CellConstraints(1, 2, 1, 1));

        // 装载初始报表
        loadReports(formKey);
    }

    private static void applyNoBorder(JButton button) {
        // Each button gets its own NoPaintBorder instance.
        button.setBorder(new NoPaintBorder());
    }

    /**
     * Copies in 1024-byte chunks. Any failure is printed and not rethrown, so the method returns
     * normally whether or not the copy succeeded.
     */
    static void copyFile(String sourceFile, String targetFile) {
        try {
            FileInputStream fi = new FileInputStream(sourceFile);
            FileOutputStream fo = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fi.read(buffer)) > 0) {
                fo.write(buffer, 0, length);
            }
            fi.close();
            fo.close();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final void setNewButtonEnabled(boolean enabled) {
        newButton.setEnabled(enabled);
    }

    public final void setModifyButtonEnabled(boolean enabled) {
        modifyButton.setEnabled(enabled);
    }

    public final void setDeleteButtonEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    public final void setCancelButtonEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    public final void setCopyButtonEnabled(boolean enabled) {
        copyButton.setEnabled(enabled);
    }

    public final void setImportButtonEnabled(boolean enabled) {
        importButton.setEnabled(enabled);
    }

    public final void setExportButtonEnabled(boolean enabled) {
        exportButton.setEnabled(enabled);
    }

    // 加载一览表
    public final void loadReports(String stateKey) {
        // Truncates the grid to the header first, so a reload never duplicates rows.
        reportKey = stateKey;
        grid.setRowCount(1);

        // 从BillMeta.xml加载用户报表
        boolean enabled = false;
        // For a null or empty key, items is not cleared or reloaded, so the rows listed below come
        // from the previous load.
        if (reportKey != null && !reportKey.isEmpty()) {
            reportContext.items.clear();
            reportContext.metaData = new BillMetaData(reportContext.fileResolver);
            // Only tables flagged as extended user reports are kept, which keeps items index i
            // aligned with grid row i + 1.
            if (XMLPropertyBag.readProperties(reportContext.fileResolver, "BillMeta.xml",
                    "PropertyBag", "BillMetaData", reportContext.metaData, 1, 0)) {
                BillMetaTableCollection metaTables = reportContext.metaData.MetaTables;
                for (int i = 0; i < metaTables.Count(); i++) {
                    BillMetaTable mt = metaTables.Item(i);
                    if (mt.isExtUserReport()) {
                        reportContext.items.add(mt);
                    }
                }
                enabled = true;
            }
        }

        // A second truncation: the rows are rebuilt from items in full below.
        grid.setRowCount(1);
        // 加入到一览表格
        int iCount = reportContext.items.size();
        for (int i = 0; i < iCount; i++) {
            BillMetaTable mt = (BillMetaTable) reportContext.items.get(i);
            LinkedTableInfo info = new LinkedTableInfo(mt.Key2ID,
                    mt.Key, mt.Caption, mt.TableType,
                    mt.isSysUserReport());

            grid.insertRow(-1, true);
            // The grid row is i + 1 because of the header row. Column 0 extended data carries the
            // LinkedTableInfo read back by selection and rename.
            grid.setCellValue(i + 1, 1, info.key);
            grid.setCellValue(i + 1, 2, info.caption);
            grid.setCellEnabled(i + 1, 1, false);
            grid.setCellEnabled(i + 1, 2, false);
            grid.setExtendedData(info, i + 1, 0);
        }
        // 设置按钮状态
        if (enabled) {
            newButton.setEnabled(true);
            importButton.setEnabled(true);
            exportButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    public final LinkedTableInfo getSelectedReport() {
        // Row 0 is the header, so a selection there, or no selection, gives null.
        int row = grid.getSelectedRow();
        if (row <= 0)
            return null;
        Object info = grid.getExtendedData(row, 0);
        if (info == null)
            return null;
        return (LinkedTableInfo) info;
    }

    /**
     * 新增报表
     *
     * @param key
     * @param caption
     * @param tableType
     * @param selectNewRow
     * @param createFromTemplate
     * @param showMessage
     * @return 新增的报表信息, 报表标识已存在时为null
     */
    public final LinkedTableInfo addReport(String key, String caption,
            EBillTableType tableType, boolean selectNewRow,
            boolean createFromTemplate, boolean showMessage) {
        // 增加新的报表到元数据
        BillMetaTable mt = new BillMetaTable();
        mt.Key = key;
        mt.Caption = caption;
        mt.TableType = tableType;
        BillMetaWriter writer = reportContext;
        boolean addResult;
        // Rejects a duplicate key before any change, so nothing is saved or inserted and null is
        // returned.
        if (writer.metaData.MetaTables.Item(mt.Key) != null) {
            addResult = false;
        } else {
            mt.Key2ID = BillKey2ID.getBillIDByKey(mt.Key);
            // Appending to items keeps the invariant that items index r-1 matches the new grid row
            // r inserted below.
            writer.items.add(mt);
            mt.setExtUserReport(true);
            writer.metaData.addMetaTable(mt);
            // Saved before the grid row and template exist, so the meta data is persisted even if
            // template creation fails.
            writer.save();
            addResult = true;
        }

        if (addResult) {
            LinkedTableInfo info = new LinkedTableInfo(mt.Key2ID, key,
                    caption, tableType, false);
            // pending is true while the template is created. It is cleared only when no template
            // is used, so a template-created report is returned with pending still true.
            info.pending = true;
            int row = grid.insertRow(-1, true);
            grid.setExtendedData(info, row, 0);
            grid.setCellValue(row, 1, info.key);
            grid.setCellValue(row, 2, info.caption);
            grid.setCellEnabled(row, 1, false);
            grid.setCellEnabled(row, 2, false);
            if (createFromTemplate) {
                rpBridge.createDefaultReportFromTemplate(mt.Key2ID, key,
                        caption, tableType);
            }

            if (selectNewRow) {
                grid.setSelectedRow(row, true);
                grid.ensureVisible(row, 0);
                grid.redraw();
            }

            if (!createFromTemplate) {
                info.pending = false;
            }

            return info;
        } else if (showMessage) {
            // Shown only when showMessage is true. Either way the method returns null for an
            // existing key.
            JOptionPane.showMessageDialog(this.getParent(), "报表标识" + key
                    + "已经存在!", "提示", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    // 删除报表
    public final void deleteSelectedReports() {
        ArrayList<Integer> rows = new ArrayList<Integer>();
        boolean isSysRpt = false;
        int rowCount = grid.getRowCount();
        // Scans bottom-up from the last row and skips header row 0, so rows is filled in
        // descending order.
        for (int rowIndex = rowCount - 1; rowIndex > 0; rowIndex--) {
            // 单个报表处理
            LinkedTableInfo info = (LinkedTableInfo) grid.getExtendedData(rowIndex,
                    0);

            Object data = grid.getModel().getValueAt(rowIndex, 0);
            boolean temp = VariantConvertor.toBoolean(data);
            if (!temp) {
                continue;
            }
            // A checked system report stops the scan at once, and the whole deletion is cancelled
            // before any row is removed.
            if (!info.system) {
                rows.add(rowIndex);
            } else {
                // 先直接提示，中断操作
                isSysRpt = true;
                break;
            }
        }

        if (isSysRpt) {
            JOptionPane.showMessageDialog(this.getParent(),
                    "选择删除的报表中有系统报表,不能删除!", "提示", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // 确定删除操作
        if (JOptionPane.showConfirmDialog(this.getParent(), "确定删除?", "提示",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        int selectedRow = grid.getSelectedRow();
        // 元数据清掉绑定信息并删除关联文件
        for (Integer integer : rows) {
            int rowIndex = integer;
            if (rowIndex <= 0) {
                continue;
            }
            BillMetaWriter writer = reportContext;
            // Row rowIndex maps to items index rowIndex-1. Descending order makes each removal leave the next
            // index correct.
            BillMetaTable mt = (BillMetaTable) writer.items.get(rowIndex - 1);
            // The linked file name is read before the table is removed from the meta data.
            String targetFile = mt.getLinkedTableFile();

            // clear meta
            writer.items.remove(rowIndex - 1);
            writer.metaData.MetaTables.removeMetaTable(mt.Key2ID);

            // clear linked file
            writer.fileResolver.delete(targetFile, 0);

            // save
            writer.save();

            grid.removeRow(rowIndex);
        }

        // rowCount is the count from before the deletions. For example, with selectedRow 5 the new
        // selection is row 4. With selectedRow 2, 2-1 is not greater than 1, so it becomes row 3
        // if 3 is less than rowCount, otherwise row 1.
        if (rowCount > 1) {
            // 选择
            int newRow = 1;
            if (selectedRow - 1 > 1) {
                newRow = selectedRow - 1;
            } else if (selectedRow + 1 < rowCount) {
                newRow = selectedRow + 1;
            }
            grid.setSelectedRow(newRow, true);
        }
        grid.redraw();
    }

    // 格子行改变
    @Override
    public final void rowChanged(int state, int newRow) {
        // The callback arguments are ignored, and the grid's current selection is read instead.
        // Header row 0 or no selection sends null to the listener.
        LinkedTableInfo info = null;
        int row = grid.getSelectedRow();
        if (row > 0) {
            info = (LinkedTableInfo) grid.getExtendedData(row, 0);
        }
        selectionListener.SelectedChanged(info);
    }

    /**
     * Moving to another cell ends any pending caption edit, so a later data change is not treated
     * as a rename.
     */
    @Override
    public final void cellChanged(int row, int col, int newRow, int newCol) {
        editing = false;
    }

    /**
     * cellDataChanged acts only while this is true, and both cell callbacks reset it, so each time
     * it is set at most one data change is applied as a rename.
     */
    boolean editing = false;

    @Override
    public final void cellDataChanged(int row, int col) {
        if (editing) {
            // Assumes the edited row carries a LinkedTableInfo and the cell holds a String, which
            // holds for the caption column filled by loadReports and addReport.
            LinkedTableInfo info = (LinkedTableInfo) grid.getExtendedData(row,
                    0);
            // 修改
            Object data = grid.getModel().getValueAt(row, col);
            info.caption = (String) data;

            rpBridge.setReportName((String) data);

            // Locks the cell again after one edit and marks the bridge as modified, so the new
            // caption can be saved.
            grid.setCellEnabled(row, col, false);
            rpBridge.setModifiedFlag(true);
        }

        editing = false;

    }

    /**
     * Required by IGridActionListener. This callback and the ones below have no effect in this
     * panel.
     */
    @Override
    public final void formulaCellDraged(int fromRow, int fromCol, int toRow,
            int toCol, boolean isCopy) {

    }

    @Override
    public final void cellSpanChanged(int row, int col, int rowCount, int colCount) {

    }

    @Override
    public final void fireButtonClick(int row, int col) {

    }

    @Override
    public final void fireTextButtonClick(int row, int col) {

    }

    @Override
    public final void fireEmbeddableChanged(IGridEmbeddable aOldEmbeddable,
            IGridEmbeddable aNewEmbeddable) {

    }

    public final BillMetaData getBillMetaData() {
        // Null when there is no reportContext. Otherwise it returns the meta data from the last
        // successful load, which may be null.
        return reportContext != null ? reportContext.metaData : null;
    }
}
