/*
 * Dialog for picking one flow node key as a property value. The constructor builds a two-column
 * grid with a fixed header row. setContext adds a no-node row plus the model's nodes sorted by key
 * and preselects the current value. OK stores the selected row's key and sets the modified flag;
 * cancel changes neither, and callers read getValue and isModifiy afterwards.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.EControlType;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * 节点选择对话框
 */
public final class NodeSelectDialog extends PropertyEditorBase {
	private boolean m_modified = false;

	private String value = null;

	private BillFormGrid2 grid = null;

	public NodeSelectDialog(Window window, Dialog.ModalityType modalityType) {
		super(window, modalityType);
		setTitle("选择节点");
		// Double-clicking a cell goes through OkOnCellDoubleClick, which is given this dialog.
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, new OkOnCellDoubleClick(this), null);
		controlGrid.gridIndex = 1;

		BillFormTableModel2 billModel = null;
		BillFormColInfo colInfo = null;

		billModel = controlGrid.getGrid().getModel();
		grid = controlGrid.getGrid();

		colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		// The same column info is inserted twice, which gives the key column and the name column.
		billModel.insertColumn(-1, colInfo);
		billModel.insertColumn(-1, colInfo);
		billModel.insertRow(-1, true);  // 表头行
		// Row 0 is a fixed header, so data rows start at index 1.
		billModel.setFixedRowCount(1);
		billModel.setValueAt("节点KEY", 0, 0);
		billModel.setValueAt("名称", 0, 1);

		grid.setSelectMode(1);

		// Columns are a 5px margin, the growing grid area, the 70px OK button, a 2px gap, the 70px
		// cancel button and a 5px margin. Rows are a margin, the growing grid, a gap, a 20px
		// button row and a margin.
		setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));

		CellConstraints cc = new CellConstraints(1, 1, 1, 1);

		add(grid.toHostComponent(), cc.xywh(2, 2, 4, 1));
		add(okButton, cc.xywh(3, 4, 1, 1));
		add(cancelButton, cc.xywh(5, 4, 1, 1));
	}
	
	@Override
	public final void setContext(GraphModel model, DiagramElement ele, PropertyHolder holder, Property property) {
		super.setContext(model, ele, holder, property);
		
		this.value = (String) property.value;
		
		BillFormTableModel2 billModel = grid.getModel();
		
		// Keys go through a HashMap, so nodes with the same key collapse into one row showing the
		// last caption put.
		HashMap map = new HashMap();
		ArrayList nodes = model.getNodes();
		Iterator iter = nodes.iterator();
		while (iter.hasNext()) {
			FlowNode node = (FlowNode) iter.next();
			map.put(node.getKey(), node.getCaption());
		}
		// Row 1 always means no node and holds the empty key, so choosing it sets the value to the
		// empty string. The fixed index assumes setContext runs once on the freshly built grid.
		billModel.insertRow(-1, true);  // 第一行为空行，表示不选取
		billModel.setValueAt("", 1, 0);
		billModel.setValueAt("无节点", 1, 1);
		
		if ("".equals(this.value)) {
			grid.setSelectedRow(1);
		}
		ArrayList keys = new ArrayList(map.keySet());
		WorkflowUtil2.sortIgnoreCase(keys);
        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
        	String key = (String)iterator.next();
        	        	
        	// Sorted keys are appended from row 2 on, and the row whose key equals the current
        	// value is selected.
        	int row = billModel.insertRow(-1, true);
        	billModel.setValueAt(key, row, 0);
        	billModel.setValueAt(map.get(key), row, 1);
        	if (key.equals(this.value)) grid.setSelectedRow(row);
        }

		grid.autoFitColumnWidth();
		int w1 = grid.getColumnWidth(0);
		int w2 = grid.getColumnWidth(1);
		// After auto-fit, each column is widened to at least 222 if it is narrower.
		grid.setColumnWidth(0, Math.max(w1, 222), true);
		grid.setColumnWidth(1, Math.max(w2, 222), true);
	}
	
	@Override
	public final Object getValue() {
		return value;
	}
	
	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		dispose();
	}
	
    @Override
    public final void okButtonActionPerformed(ActionEvent e)
    {
    	int selectedRow = grid.getSelectedRow();
    	// Row 0 is the header, so a selection at or below it means no data row was picked and the
    	// dialog stays open.
    	if (selectedRow <= 0) {
    		JOptionPane.showMessageDialog(this, "结果不能为空！");
    		return;
    	}
    	value = grid.getValueAt(grid.getSelectedRow(), 0).toString();
        super.okButtonActionPerformed(e);
        m_modified = true;
        dispose();
    }

	@Override
	public final boolean isModifiy() {
		return m_modified;
	}

}
