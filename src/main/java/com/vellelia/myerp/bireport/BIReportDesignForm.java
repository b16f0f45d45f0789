/*
 * Builds a Swing panel for managing BI reports, with a toolbar of command buttons on top and a
 * split pane below that holds a report grid on the left and an embedded browser on the right. The
 * constructor reads the report group from BIReports.xml under the config path and fills the grid
 * with one row per report, below a fixed header row. Selecting a row makes rowChanged load that
 * report's analysis URL into the browser. performAction runs the toolbar commands: creating a
 * report adds it to the in-memory group and the grid, deleting removes the checked rows, and
 * saving writes the group back to BIReports.xml. The report group and the grid rows are changed
 * together by create and delete, so they stay in step between saves.
 */
package com.vellelia.myerp.bireport;

import com.vellelia.myerp.BI.BIAnalysisPage;
import com.vellelia.myerp.BI.BIAnalysisView;
import com.vellelia.myerp.BI.BILocalFileResolver;
import com.vellelia.myerp.BI.BIReportGroup;
import com.vellelia.myerp.BI.BISchema;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.tool.EditorBrowser;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JGradientToolBar;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.report.IReportDesignerCallback;
import com.vellelia.myerp.report.JDesignCmdButton;
import com.vellelia.myerp.report.NoPaintBorder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import unnamed.NewBiReportDialog;
import unnamed.ReportRenameMouseListener;
import unnamed.DesignCmdButtonListener;
import lombok.SneakyThrows;

public class BIReportDesignForm extends JPanel implements IGridActionListener
{
    private JSplitPane splitPane = null;
    private BillFormGrid2 grid = null;
    private EditorBrowser editorBrowser = null;

    /**
     * In-memory list of report codes and names; the grid shows it and case 3 of performAction
     * writes it back to BIReports.xml.
     */
    private BIReportGroup reportGroup = null;

    /**
     * Resolves BIReports.xml relative to configPath; the same resolver is used for both reading in
     * the constructor and writing on save.
     */
    private IFileResolver fileResolver = null;
    private String configPath = "";

    public String getConfigPath()
    {
        return configPath;
    }

    private IReportDesignerCallback callback = null;

    public BIReportDesignForm(String configPath, IReportDesignerCallback callback)
    {
        this.callback = callback;
        this.configPath = configPath;

        // Three columns and two rows: the toolbar spans all columns of row 1, and row 2 takes the
        // remaining height.
        this.setLayout(new FormLayout("fill:pref:grow,fill:pref:none,fill:pref:grow", // columns
                "fill:pref:none,fill:pref:grow")); // rows

        BufferedImage backgroundImg = this.callback.loadBufferedImage("bg_toolbar.gif");
        toolBar = new JGradientToolBar("general", backgroundImg);
        toolBar.setFloatable(false);
        toolBar.setBorder(null);

        this.add(toolBar, new CellConstraints(1, 1, 3, 1));

        JDesignCmdButton button;
        // Each button gets a highlighted and a plain icon and a command number; performAction's
        // cases use the same numbers.
        button = new JDesignCmdButton(this.loadIcon("new_report", true),
                this.loadIcon("new_report", false), 1, "新建报表");
        this.addToolBarButton(toolBar, button);

        button = new JDesignCmdButton(this.loadIcon("modify_report", true),
                this.loadIcon("modify_report", false), 2, "修改报表");
        this.addToolBarButton(toolBar, button);

        button = new JDesignCmdButton(this.loadIcon("delete_report", true),
                this.loadIcon("delete_report", false), 4, "删除报表");
        this.addToolBarButton(toolBar, button);

        button = new JDesignCmdButton(this.loadIcon("save_report", true),
                this.loadIcon("save_report", false), 3, "保存报表");
        this.addToolBarButton(toolBar, button);


        // The grid has three columns: a checkbox column of ints for marking rows to delete, a
        // read-only code label, and a name text box. Row 0 is a fixed header, so report data
        // always starts at row 1.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 model = controlGrid.getGrid().getModel();
        model.insertRow(-1, true);
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX,
                EBillFieldType.ebftInt, null);
        model.insertColumn(-1, colInfo);
        // The same column info object is changed and passed again, so each insertColumn call gets
        // a different control and field type.
        colInfo.columnType = EControlType.etLABEL;
        colInfo.fieldType = EBillFieldType.ebftVarchar;
        model.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, colInfo);
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);

        grid = controlGrid.getGrid();
        grid.setColumnWidth(0, 30, false);
        grid.setColumnWidth(1, 80, false);
        grid.setColumnWidth(2, 250, false);
        
        // Header cells are turned into labels so the captions in row 0 show as plain text.
        grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
        grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
        grid.setCellType(0, 2, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));

        grid.setCellValue(0, 0, "选择");
        grid.setCellValue(0, 1, "报表标识");
        grid.setCellValue(0, 2, "报表名称");

        grid.setSelectMode(1);
        grid.addGridActionListener(this);
        grid.setEnableEnterTraversal(false);
        grid.addMouseListener(new ReportRenameMouseListener(this));
        
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new FormLayout("fill:300px:grow", // columns
                "fill:0px:grow")); // rows
        leftPanel.add(grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        this.add(leftPanel, new CellConstraints(1, 2, 1, 1));

        editorBrowser = new EditorBrowser(null);
        if (editorBrowser.browserImpl != null)
            editorBrowser.browserImpl.setEditable(false);
        
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new FormLayout("fill:0px:grow", // columns
                "fill:0px:grow")); // rows

        rightPanel.add(editorBrowser.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        this.add(rightPanel, new CellConstraints(3, 2, 1, 1));

        // JSplitPane takes both panels as its children, which moves them out of this form; row 2
        // then holds only the split pane, spanning all three columns.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPanel, rightPanel);
        splitPane.setDividerLocation(0.4);
        splitPane.setDividerSize(10);
        splitPane.setOneTouchExpandable(true);
        
        this.add(splitPane, new CellConstraints(1, 2, 3, 1));

        // 加载报表
        this.grid.setRowCount(1);
        this.reportGroup = new BIReportGroup();
        this.fileResolver = new BILocalFileResolver(this.configPath);
        // If the file cannot be read the constructor throws, so a form is never built without its
        // report group.
        if (!XMLPropertyBag.readProperties(this.fileResolver, "BIReports.xml", "PropertyBag", "BIReportGroup", this.reportGroup, 1, 0))
            throw new BKError(12345, null, "读取配置文件BIReports.xml出错!");
        this.loadReports();
    }

    /**
     * Clears back to the header row and then appends one row per report code, writing to row i + 1
     * to skip the header. The code and name cells are disabled so they cannot be edited in the
     * grid.
     */
    private void loadReports()
    {
        this.grid.setRowCount(1);

        ArrayList reports = this.reportGroup.getReportsList();
        for (int i = 0; i < reports.size(); i++)
        {
            String reportCode = (String) reports.get(i);
            this.grid.insertRow(-1, true);
            this.grid.setCellValue(i + 1, 1, reportCode);
            this.grid.setCellValue(i + 1, 2, this.reportGroup.getReportName(reportCode));
            this.grid.setCellEnabled(i+1, 1, false);
            this.grid.setCellEnabled(i+1, 2, false);
        }
    }

    /**
     * Loaded the first time a report is created and reused after that, so the BI configuration is
     * read at most once per successful load.
     */
    private BISchema schema;

    private JToolBar toolBar = null;

    /**
     * Lombok's SneakyThrows lets checked exceptions from image loading pass through without being
     * declared. Without a callback the icon comes from resources/images/<name>.gif, and the
     * highlight flag is used only by the callback.
     */
    @SneakyThrows
    private Icon loadIcon(String imageName, boolean highlight)
    {
        ImageIcon icon;
        if (this.callback == null)
            icon = new ImageIcon(ImageLoader.loadImage("resources/images/" + imageName + ".gif"));
        else
            icon = this.callback.loadImage(imageName, highlight);
        return icon;
    }

    /**
     * Drops the button's opaque background and border so it blends into the gradient toolbar, and
     * attaches a listener that holds a reference to this form.
     */
    private void addToolBarButton(JToolBar toolBar, JDesignCmdButton button)
    {
        toolBar.add(button);
        button.setOpaque(false);
        button.setBorder(new NoPaintBorder());
        button.addActionListener(new DesignCmdButtonListener(this));
    }

    /**
     * Numbers with no case here do nothing.
     */
    public final void performAction(int actionType)
    {
        switch (actionType)
        {
        case 4: // 删除报表
            deleteReports();
            break;
            
        case 1: // 新建报表
        {
        	// The schema is needed to list the cubes in the dialog and to read a cube's dimensions
        	// and measures.
        	if(this.schema == null)
        	{
	            this.schema = new BISchema(this.configPath);
	            if (!this.schema.load())
	                throw new BKError(12345, null, "读取BI配置文件出错！");
        	}

            Frame frm = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
            NewBiReportDialog dlg = new NewBiReportDialog(frm, this.schema);
            dlg.setVisible(true);
            // The values are read right after the dialog returns. If any of the three is blank,
            // for example because the dialog was cancelled, nothing changes.
            String reportCode = dlg.reportCode;
            String reportName = dlg.reportName;
            String cubeCode = dlg.cubeName;
            if (StringUtil.isBlankOrStrNull(reportCode) || StringUtil.isBlankOrStrNull(reportName)
                    || StringUtil.isBlankOrStrNull(cubeCode))
                return;

            // Report codes must be unique within the group; a duplicate is refused with a message
            // and the group stays unchanged.
            if (this.reportGroup.isReportExists(reportCode))
            {
                JOptionPane.showMessageDialog(this.getParent(), "BI报表标识" + reportCode + "已经存在!", "提示",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The report is only added in memory here; it reaches BIReports.xml when the save
            // command runs.
            this.reportGroup.addReport(reportCode, reportName);

            ArrayList dims = this.schema.getCubeDimensions(cubeCode);
            ArrayList mets = this.schema.getCubeMeasures(cubeCode);

            String query = buildQuery(cubeCode, dims, mets);

            BIAnalysisView bian = new BIAnalysisView(this.configPath);
            bian.setKey(reportCode);
            bian.setName(reportName);
            // An empty query, which happens when the cube has no dimensions or no measures, leaves
            // the analysis view unsaved while the report is still added to the group and the grid.
            if (!StringUtil.isBlankOrStrNull(query))
            {
                bian.addParameter("Query", query);
                bian.save(reportCode);
            }

            // The new row is appended below the existing ones, then selected and scrolled into
            // view so the user sees it at once.
            int rowIndex = this.grid.insertRow(-1, true);
            this.grid.setCellValue(rowIndex, 1, reportCode);
            this.grid.setCellValue(rowIndex, 2, reportName);
            this.grid.setCellEnabled(rowIndex, 1, false);
            this.grid.setCellEnabled(rowIndex, 2, false);
            this.grid.setSelectedRow(rowIndex, true);
            this.grid.ensureVisible(rowIndex, 0);
            this.grid.redraw();

            break;
        }
        case 3: // 保存报表
            //保存BI配置文件
            if (!XMLPropertyBag.writeProperties(this.fileResolver, "BIReports.xml", "PropertyBag", "BIReportGroup", this.reportGroup, 1, 0))
                throw new BKError(12345, null, "读取配置文件BIReports.xml出错!");
            try
            {
                // After the group is saved, the browser is pointed at the save URL of the analysis
                // page, and any error is shown in a dialog instead of being thrown.
                String uri = BIAnalysisPage.getInstance().getSaveAnalysisURL();
                this.editorBrowser.setUrl(uri);
            } 
            catch (Throwable t) 
            {
                App.showErrorBox(t);
            }
            break;
        }
    }

    /**
     * Returns "" unless there is at least one dimension, at least one measure and a non-blank
     * cube. For example, measures [Amount], dimensions [Region] and cube Sales give "select NON
     * EMPTY {[Measures].[Amount]} ON columns, NON EMPTY  ([Region].[All Region]) ON rows  from
     * Sales".
     */
    private static String buildQuery(String cubeCode, ArrayList dims, ArrayList mets)
    {
        String query = "";
        if (dims.size() > 0 && mets.size() > 0 && !StringUtil.isBlankOrStrNull(cubeCode))
        {
            query = "select NON EMPTY ";
            query += "{";
            for (int i = 0; i < mets.size(); i++)
            {
                query += ("[Measures].[" + (String) mets.get(i) + "]");
                query += ", ";
            }                
            // Strips the trailing ", " that the loop leaves after the last item; the same trim is
            // done after the dimension loop.
            query = query.substring(0, query.length() - 2);
            query += "} ON columns, NON EMPTY ";
            query += " (";
            for (int i = 0; i < dims.size(); i++)
            {
                query += ("[" + (String) dims.get(i) + "].[All " + (String) dims.get(i) + "]");
                query += ", ";
            }
            query = query.substring(0, query.length() - 2);
            query += ") ON rows ";
            query += (" from " + cubeCode);

        }
        return query;
    }

    // 删除多张表
    private void deleteReports()
    { 
        ArrayList<Integer> listCheckRow = new ArrayList<Integer>();
        int rowCount = grid.getRowCount();
        // Scans from the bottom up and skips header row 0, so the list holds checked rows in
        // descending order. Removing rows in that order keeps the indices of rows not yet removed
        // valid.
        for (int i = rowCount - 1; i > 0; i--)
        {
           Object ck = grid.getModel().getValueAt(i, 0); 
           boolean check = VariantConvertor.toBoolean(ck); 
           if(check)
           {
               listCheckRow.add(i);
           }
        }
        if (listCheckRow.size() == 0)
        {
           return;
        }
        int n = JOptionPane.showConfirmDialog(this.getParent(), "确定删除?", "提示",
                JOptionPane.YES_NO_OPTION);
        // 0 is the YES option; any other answer, including closing the dialog, cancels the delete.
        if (n != 0)
           return;
        
        int selRow = this.grid.getSelectedRow();
        for (int i : listCheckRow)
        {
            if (i <= 0)
               continue;
              //删除表格行
           String code = (String) this.grid.getModel().getValueAt(i, 1);
           // The report is removed from the group before its row is removed, and the code is read
           // from column 1 while the index still points at the right row.
           this.reportGroup.removeReport(code);
           this.grid.removeRow(i);
        }
        
        // Picks a new selection based on the old selected row and the row count from before the
        // delete. With 5 rows and row 4 selected, row 3 is chosen. With row 2 selected, 2 - 1 is
        // not above 1 and 3 is below 5, so row 3 is chosen. Otherwise row 1 is chosen.
        if (rowCount > 1)
        { 
           int toRow = 1; 
           if (selRow - 1 > 1)
           { 
               toRow = selRow - 1;
           }
           else if (selRow + 1 < rowCount)
           {
               toRow = selRow + 1;
           }
           this.grid.setSelectedRow(toRow, true);
        }
        this.grid.redraw();
    }

    /**
     * This and the following grid callbacks, down to formulaCellDraged, do nothing; only
     * rowChanged reacts to grid events.
     */
    @Override
    public void cellChanged(int row, int column, int oldRow, int oldColumn)
    {
    }

    @Override
    public void cellDataChanged(int row, int column)
    {
    }

    @Override
    public void cellSpanChanged(int topRow, int leftColumn, int bottomRow, int rightColumn)
    {
    }

    @Override
    public void fireButtonClick(int row, int column)
    {
    }

    @Override
    public void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable)
    {
    }

    @Override
    public void fireTextButtonClick(int row, int column)
    {
    }

    @Override
    public void formulaCellDraged(int row, int column, int rowEnd, int columnEnd, boolean copyFormula)
    {
    }

    /**
     * Ignores its arguments and reads the grid's current selection. Row 0 is the header, so only
     * data rows load that report's analysis URL into the browser, and a failure to load it is only
     * printed.
     */
    @Override
    public void rowChanged(int rowIndex, int action)
    {
        int row = this.grid.getSelectedRow();
        if (row > 0)
        {
            String reportCode = (String) this.grid.getModel().getValueAt(row, 1);
            String uri = BIAnalysisPage.getInstance().getAnalysisURL(reportCode);
            System.out.println("Open URL: " + uri);
            try
            {
                this.editorBrowser.setUrl(uri);
            } 
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives code outside this class access to the given form's private grid.
     */
    public static BillFormGrid2 getGrid2(BIReportDesignForm pOGridChooseForm)
    {
        return pOGridChooseForm.grid;
    }
}
