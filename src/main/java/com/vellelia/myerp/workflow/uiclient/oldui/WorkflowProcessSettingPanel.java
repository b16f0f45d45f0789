package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.ProcessType;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import unnamed.CellPosition3;
import unnamed.ItemRegistry2;
import unnamed.KeyedRegistry;
import unnamed.WorkflowNodeSaveListener;
import unnamed.WorkflowReturnListener;

/**
 * 个人设置: the operator's task processing type per workflow node (table WF_WorkflowProcess),
 * read with command 7 and written back with command 8.
 */
public class WorkflowProcessSettingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] PROCESS_TYPE_NAMES = { "普通处理", "连续处理", "批量处理", "连续及批量处理" };

	public int userId;
	/** Null when the panel is not hosted by a pane that can be returned from. */
	public IWorkflowPanelCallback returnHandler = null;
	public JTable table;
	/** The reply of the last query; its rowset 0 is rewritten and sent back on save. */
	public WorkflowDocument request = null;
	/** Workflow ID to its ItemRegistry2, which maps node ID to the setting. */
	public KeyedRegistry registry = new KeyedRegistry();

	private boolean initialized = false;
	private final ArrayList<CellPosition3> rows = new ArrayList<CellPosition3>();
	private final SettingTableModel model = new SettingTableModel();

	/**
	 * Loads the settings at once.
	 */
	public WorkflowProcessSettingPanel(int userId) {
		this(userId, null);
		try {
			refreshData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings are loaded by refreshData, when the host first shows the panel.
	 */
	public WorkflowProcessSettingPanel(int userId, IWorkflowPanelCallback returnHandler) {
		super(new BorderLayout());
		this.userId = userId;
		this.returnHandler = returnHandler;

		this.table = new JTable(this.model);
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.add(new JScrollPane(this.table), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton addButton = new JButton("新增");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (addSetting()) {
					// With no selection the save listener removes nothing and writes every setting.
					table.clearSelection();
					new WorkflowNodeSaveListener(WorkflowProcessSettingPanel.this).actionPerformed(e);
				}
			}
		});
		buttons.add(addButton);
		JButton deleteButton = new JButton("删除");
		deleteButton.addActionListener(new WorkflowNodeSaveListener(this));
		buttons.add(deleteButton);
		if (returnHandler != null) {
			JButton returnButton = new JButton("返回");
			returnButton.addActionListener(new WorkflowReturnListener(this));
			buttons.add(returnButton);
		}
		this.add(buttons, BorderLayout.SOUTH);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Reads the operator's settings from the server into the registry and the table.
	 */
	public void refreshData() throws Throwable {
		WorkflowDocument query = new WorkflowDocument();
		query.setCmdID(WorkflowDocument.queryWorkflowProcess);
		query.addData(1, this.userId);
		this.request = BKMWorkflowRequest.invokeService(query, App.getEnv(null));

		this.registry = new KeyedRegistry();
		if (this.request.getRowSetCount() > 0) {
			BKRowSet rs = this.request.getRowSet(0);
			rs.bkFirst();
			while (!rs.bkIsAfterLast()) {
				putSetting(rs.bkGetInt("WorkflowID"), rs.bkGetInt("NodeID"), rs.bkGetInt("ProcessType"));
				rs.bkNext();
			}
		}
		reloadRows();
		this.initialized = true;
	}

	/**
	 * Drops the setting shown in the given table row from the registry and the table.
	 */
	public void removeRow(int row) {
		if (row < 0 || row >= this.rows.size()) {
			return;
		}
		CellPosition3 cp3 = this.rows.get(row);
		ItemRegistry2 item2 = this.registry.getItem(cp3.selectedRow);
		if (item2 != null) {
			item2.items.remove(cp3.selectedCol);
			if (item2.items.isEmpty()) {
				this.registry.items.remove(cp3.selectedRow);
			}
		}
		reloadRows();
	}

	private void putSetting(int workflowID, int nodeID, int processType) {
		ItemRegistry2 item2 = this.registry.getItem(workflowID);
		if (item2 == null) {
			item2 = new ItemRegistry2();
			item2.selectedIndex = workflowID;
			this.registry.putItem(item2);
		}
		item2.addItem(new CellPosition3(workflowID, nodeID, processType));
	}

	@SuppressWarnings("unchecked")
	private void reloadRows() {
		this.rows.clear();
		Collection<ItemRegistry2> item2s = this.registry.items.values();
		for (ItemRegistry2 item2 : item2s) {
			this.rows.addAll(item2.items.values());
		}
		this.model.fireTableDataChanged();
	}

	/**
	 * Asks for a workflow ID, node ID and process type; false when cancelled or not a number.
	 */
	private boolean addSetting() {
		JTextField workflowField = new JTextField();
		JTextField nodeField = new JTextField();
		JComboBox<String> typeBox = new JComboBox<String>(PROCESS_TYPE_NAMES);
		JPanel form = new JPanel(new GridLayout(3, 2, 4, 4));
		form.add(new JLabel("流程ID"));
		form.add(workflowField);
		form.add(new JLabel("节点ID"));
		form.add(nodeField);
		form.add(new JLabel("处理方式"));
		form.add(typeBox);
		if (JOptionPane.showConfirmDialog(this, form, "新增处理方式", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return false;
		}
		try {
			putSetting(Integer.parseInt(workflowField.getText().trim()), Integer.parseInt(nodeField.getText().trim()),
					typeBox.getSelectedIndex());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "流程ID和节点ID必须是数字");
			return false;
		}
		reloadRows();
		return true;
	}

	private class SettingTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final String[] columns = { "流程ID", "节点ID", "处理方式" };

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			CellPosition3 cp3 = rows.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return cp3.selectedRow;
			case 1:
				return cp3.selectedCol;
			default:
				return cp3.flags >= ProcessType.NORMAL && cp3.flags <= ProcessType.BOTH ? PROCESS_TYPE_NAMES[cp3.flags]
						: String.valueOf(cp3.flags);
			}
		}
	}
}
