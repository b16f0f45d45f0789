/*
 * Reacts when another report table is picked in the report list. It may first save the current
 * table, then loads the chosen one into the design form's editor. Finally it switches the form's
 * edit state according to whether the new table is editable.
 */
package unnamed;

import com.vellelia.myerp.report.IReportBridge;
import com.vellelia.myerp.report.IReportListSelectedChangeListener;
import com.vellelia.myerp.report.ReportDesignForm;

import javax.swing.JOptionPane;

public final class ReportSelectionListener implements IReportListSelectedChangeListener {
    private ReportSelectionListener(ReportDesignForm designForm) {
       this.designForm = designForm;
    }

    public final void SelectedChanged(LinkedTableInfo info) {
       // The user is asked to save only in edit state 3 with a modified grid; answering yes saves
       // before the new table is loaded.
       if (this.designForm.editState == IReportBridge.REPORT_EDIT_STATE && this.designForm.editor.grid.isModified()
             && JOptionPane.showConfirmDialog(this.designForm, "报表已修改,是否保存?", "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          this.designForm.editor.saveTable();
       }

       this.designForm.editor.loadTable(info, this.designForm.metaData.getLoadParam());
       // A null selection or a read-only table puts the form in the initial state; only an
       // editable table turns on edit state.
       if (info != null && info.editable) {
          this.designForm.setEditState(IReportBridge.REPORT_EDIT_STATE);
       } else {
          this.designForm.setEditState(IReportBridge.REPORT_INIT_STATE);
       }
    }

    /**
     * A report is current only when both the id and the key of the editor's table match the given
     * info.
     */
    public final boolean isCurrentReport(LinkedTableInfo info) {
       BillFormEditorPanel editor = this.designForm.editor;
       if (editor.tableId.equals(info.tableId) && editor.tableKey.equals(info.tableKey)) {
          return true;
       } else {
          return false;
       }
    }

    /**
     * Public way into the private constructor; the byte argument is ignored.
     */
    public ReportSelectionListener(ReportDesignForm designForm, byte unused) {
       this(designForm);
    }

    private ReportDesignForm designForm;
 }
