/*
 * Shows workflow instance history as a two-column grid of instance names and creation times below
 * the filter pane. The constructor builds HistoryInstanceCommandPane and hands it this pane.
 * refresh takes the date array from that pane's getFilter and queries the instance list through
 * BKMWorkflowRequest. It then refills the grid from the returned row set.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

public class HistoryInstanceWorkspacePane extends JPanel {

    private HistoryInstanceCommandPane commandPane = null;
    private EventProcessor processor = null;

    private BillFormGrid2 grid = null;

    public HistoryInstanceWorkspacePane(IWorkflowClientPipeLine pipeLine, EventProcessor processor) {

        this.processor = processor;
        this.commandPane = new HistoryInstanceCommandPane(this.processor, this);
        this.setLayout(new FormLayout("fill:300px:none,fill:0px:grow", "fill:pref:none,fill:0px:grow"));
        this.add(this.commandPane, new CellConstraints(1, 1, 1, 1));

        // Only the grid inside this control wrapper is used. Its model gets two label columns and
        // one row that becomes the header.
        ControlGrid2 nagrid = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 tabModel = nagrid.getGrid().getModel();

        this.grid = nagrid.getGrid();

        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);

        tabModel.insertColumn(-1, colInfo);
        tabModel.insertColumn(-1, colInfo);
        tabModel.insertRow(-1, true);

        tabModel.setValueAt(App.translate("流程事务名称"), 0, 0);
        tabModel.setValueAt(App.translate("流程事务创建时间"), 0, 1);

        // Marking row 0 as fixed keeps the header row, which refresh relies on when it cuts the
        // grid back to one row.
        tabModel.setFixedRowCount(1);
        this.grid.setFixedRowHeadEnabled(false);
        this.grid.setSelectMode(1);
        double[] layout = {0.45, 0.45};

        this.grid.setColumnLayout(layout);
        this.add(this.grid.toHostComponent(), new CellConstraints(1, 2, 2, 1));

    }

    /**
     * objs must be non-null. Its first two elements are added in order under key 7, and any
     * further elements are ignored. Each record in row set 0 becomes one grid row. Any Throwable
     * is printed and swallowed, leaving the header plus the rows added before the failure.
     */
    public void refresh(Object[] objs) {

        // Removes every data row and keeps only the fixed header row.
        this.grid.setRowCount(1);

        WorkflowDocument doc = new WorkflowDocument();
        ArrayList<Integer> ls = new ArrayList<Integer>();
        ls.add(1);
        doc.addData(10, ls);
        int length = objs.length;

        if (length > 0) {
            doc.addData(7, objs[0]);
        }
        if (length > 1) {
            doc.addData(7, objs[1]);
        }
        doc.setCmdID(WorkflowDocument.queryInstanceList);
        BKRowSet brs = null;
        try {
            doc = BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
            brs = doc.getRowSet(0);
            if (brs.bkSize() > 0) {
                brs.bkFirst();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (!brs.bkIsAfterLast()) {

                    String instanceName = brs.bkGetString("InstanceName");
                    Date startDate = brs.bkGetDate("StartTime");
                    int index = this.grid.insertRow(-1, true);

                    this.grid.setCellValue(index, 0, instanceName);

                    // A null StartTime leaves the time cell blank; other values show to the
                    // second, as yyyy-MM-dd HH:mm:ss.
                    if (startDate != null) {
                        this.grid.setCellValue(index, 1, sf.format(startDate));
                    }

                    brs.bkNext();
                }
            }
            brs.close();
        } catch (Throwable e) {
            e.printStackTrace();

        }

    }
}
