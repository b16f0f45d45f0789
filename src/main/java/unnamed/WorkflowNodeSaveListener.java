/*
 * Save handler for the workflow process settings panel. It removes the selected table row, deletes
 * the rows of the request's first rowset, then refills it from the panel's registry and sends the
 * request as updateWorkflowProcess. Each CellPosition3 in each registry item becomes one row, with
 * selectedRow as WorkflowID, selectedCol as NodeID, flags as ProcessType and the panel's userId as
 * UserID. Any failure is printed and shown in an error dialog.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowProcessSettingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JOptionPane;

public final class WorkflowNodeSaveListener implements ActionListener {

	private WorkflowProcessSettingPanel panel = null;
	
	public WorkflowNodeSaveListener(WorkflowProcessSettingPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		// 清空 rowset 后重新写入当前设置并提交
		int selectedRow = this.panel.table.getSelectedRow();
		// A selected row of -1 means nothing is selected, so no row is removed.
		if (selectedRow >= 0) {
			this.panel.removeRow(selectedRow);
		}
		BKRowSet rowset = this.panel.request.getRowSet(0);
		try {
			rowset.bkFirst();
			while (rowset.bkIsAfterLast() == false) {
				rowset.bkDeleteRow();
				rowset.bkNext();
			}
			// The deletions go out in one batch before any insert, so the second batch carries
			// only the rebuilt rows.
			rowset.bkUpdateBatch();

			// 插入用户的数据
			KeyedRegistry registry = this.panel.registry;
			
			Collection<ItemRegistry2> item2s = registry.items.values();
			for (ItemRegistry2 item2 : item2s) {
				Collection<CellPosition3> cellPositions = item2.items.values();
				for (CellPosition3 cp3 : cellPositions) {
					rowset.bkInsertRow();
					rowset.bkUpdateInt("WorkflowID", cp3.selectedRow);
					rowset.bkUpdateInt("UserID", this.panel.userId);
					rowset.bkUpdateInt("NodeID", cp3.selectedCol);
					rowset.bkUpdateInt("ProcessType", cp3.flags);
				}
			}
			
			rowset.bkUpdateBatch();
			
			this.panel.request.setCmdID(WorkflowDocument.updateWorkflowProcess);
			// The user ID is added as extra request data before the service call.
			this.panel.request.addData(1, this.panel.userId);
			BKMWorkflowRequest.invokeService(this.panel.request, App.getEnv(null));

		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(this.panel, t.toString(), "错误", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

}
