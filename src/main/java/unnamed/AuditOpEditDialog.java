/*
 * Modal dialog that edits the audit operation carried by a connection line in the workflow
 * designer. startNew or refresh reloads the UI operation collection, builds the form on the first
 * call, then fills it from a new line at the last mouse point or from the canvas's selected line.
 * The user either picks an existing operation from the grid (search, then select) or copies the
 * "LastAudit" template under a new key. OK writes the fields back through an undoable edit pushed
 * on the owner, and a template copy also adds a cloned operation to the collection. owner must be
 * assigned before refresh runs, since refresh reads owner.canvas.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class AuditOpEditDialog extends CenteredDialog implements
		ActionListener {
	public WorkFlowDesigner3 owner;
	private ConnectionLine current;

	private JLabel descLabel;
	private JTextField descField;
	private JLabel idLabel;
	private JTextField idField;
	private JLabel conditionLabel;
	private JTextField conditionField;
	private JButton formulaButton;
	private JCheckBox cancellableBox;
	private JCheckBox copyFromTemplateBox;
	private JTextField searchField;
	private JButton searchButton;
	private JButton selectButton;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Row 0 is a fixed header, and rows 1 to count hold the caption and key of each UI operation.
	 */
	BillFormGrid2 opGrid;

	private BillMetaUIOptCollection opCollection;
	private boolean initialized = false;
	private IPropertyCallBack callBack = null;
	private boolean isNew = false;
	/**
	 * Grid row of the last search hit. 0 is the header row and means there has been no hit since
	 * the last refresh.
	 */
	int searchIndex = 0;
	/**
	 * Key of the row found by the last search. Select copies it into the form and then clears it.
	 */
	String pendingKey = null;

	/**
	 * Only stores the callback; every control is created lazily by the first refresh.
	 */
	public AuditOpEditDialog(Frame frame, IPropertyCallBack callBack, boolean flag) {
		super(frame, "审批操作设置", true, new Dimension(620, 512));
		this.callBack = callBack;
	}

	/**
	 * Gray text on the dialog's own background marks a field as read-only.
	 */
	private void setFieldEditable(JTextField field, boolean editable) {
		field.setEditable(editable);
		field.setForeground(editable ? Color.black : Color.gray);
		field.setBackground(editable ? Color.white : getBackground());
	}

	/**
	 * Marks the dialog for a new line, so refresh creates one instead of editing the selection.
	 * hideDialog clears the flag.
	 */
	protected final void startNew() {
		this.isNew = true;
		refresh();
	}

	protected final void refresh() {
		// Re-read on each show, before refreshOpGrid and the template lookups use it.
		opCollection = BillDesignSetting.getMetaData().getUIOptCollection();

		// Controls, listeners and layout are built only once; later calls just reset their
		// contents.
		if (!initialized) {
			descField = new JTextField();
			idField = new JTextField();
			conditionField = new JTextField();
			searchField = new JTextField();
			descLabel = new JLabel("审批操作描述");
			idLabel = new JLabel("审批操作标识");
			conditionLabel = new JLabel("审批执行条件");
			cancellableBox = new JCheckBox("操作执行后能否被取消");
			copyFromTemplateBox = new JCheckBox("审批操作是否从审批操作模板复制新增");
			copyFromTemplateBox.addActionListener(this);
			formulaButton = new JButton("公式");
			searchButton = new JButton("查询");
			selectButton = new JButton("选择");
			okButton = new JButton("确认");
			cancelButton = new JButton("取消");

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			formulaButton.addActionListener(this);
			selectButton.addActionListener(this);
			searchButton.addActionListener(this);

			// A control grid supplies the table. One header row and two label columns are inserted
			// here, and the data rows are sized later by refreshOpGrid.
			ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
			BillFormTableModel2 tableModel = grid.getGrid().getModel();
			tableModel.insertRow(-1, true);
			BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
			tableModel.insertColumn(-1, colInfo);
			tableModel.insertColumn(-1, colInfo);
			tableModel.setColumnWidth(0, 280);
			tableModel.setColumnWidth(1, 284);

			tableModel.setFixedRowCount(1);
			tableModel.setFixedColumnCount(0);

			opGrid = grid.getGrid();
			opGrid.setCellValue(0, 0, "操作名称");
			opGrid.setCellValue(0, 1, "操作标识");
			opGrid.setSelectMode(1);
			opGrid.setEnableEnterTraversal(false);
			opGrid.addMouseListener(new TableRowTracker(this));

			// Most odd columns and rows are 10px gaps, so components sit in even cells. Row 12 is
			// the only growing row, so the grid takes the spare height, and the last column
			// absorbs extra width.
			setLayout(new FormLayout("fill:10px:none,fill:100px:none,fill:10px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:100px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow", "fill:25px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:10px:grow,fill:10px:none,fill:25px:none,fill:10px:none"));
			add(descLabel, new CellConstraints(2, 2, 1, 1));
			add(descField, new CellConstraints(4, 2, 7, 1));
			add(idLabel, new CellConstraints(2, 4, 1, 1));
			add(idField, new CellConstraints(4, 4, 7, 1));
			add(conditionLabel, new CellConstraints(2, 6, 1, 1));
			add(conditionField, new CellConstraints(4, 6, 7, 1));
			add(formulaButton, new CellConstraints(12, 6, 1, 1));
			add(cancellableBox, new CellConstraints(2, 8, 3, 1));
			add(copyFromTemplateBox, new CellConstraints(6, 8, 5, 1));
			add(searchField, new CellConstraints(2, 10, 3, 1));
			add(searchButton, new CellConstraints(6, 10, 1, 1));
			add(selectButton, new CellConstraints(8, 10, 1, 1));
			add(opGrid.toHostComponent(), new CellConstraints(2, 12, 11, 1));
			add(okButton, new CellConstraints(10, 14, 1, 1));
			add(cancelButton, new CellConstraints(12, 14, 1, 1));
			initialized = true;
		}
		// Description and key start read-only; they become editable only while the template box is
		// ticked.
		setFieldEditable(descField, false);
		setFieldEditable(idField, false);
		selectButton.setEnabled(true);
		searchIndex = 0;
		// A new line is placed at the canvas's last mouse position. Otherwise the canvas selection
		// is cast to ConnectionLine and edited in place.
		if (isNew) {
			current = new ConnectionLine("审批", new Point(owner.canvas.lastMouse), null);
		} else
			current = (ConnectionLine) owner.canvas.selected;
		conditionField.setText(current.text2);
		descField.setText(current.text);
		idField.setText(current.name);
		// The line's enabled flag is shown as the cancellable option, locked until a template copy
		// is chosen.
		cancellableBox.setSelected(current.enabled);
		cancellableBox.setEnabled(false);
		copyFromTemplateBox.setSelected(false);
		refreshOpGrid();
		pendingKey = null;
		searchField.setText("");
		setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// OK: a new line with no key and no template copy is added as it is. Every other case
		// needs a key, and a template copy also needs a key not yet in the collection.
		if (event.getSource() == okButton) {
			String opKey = idField.getText();
			boolean copyFromTemplate = copyFromTemplateBox.isSelected();
			if (isNew && !copyFromTemplate && opKey.length() == 0) {
				owner.addAction(current);
			} else {
				if (opKey.length() == 0) {
					WorkFlowDesigner3.showError("未选择界面操作");
					return;
				}
				if ((copyFromTemplate) && (opCollection.Item(opKey) != null)) {
					WorkFlowDesigner3.showError("审批操作标示已经被使用，请重新命名");
					return;
				}
				if (isNew) {
					owner.addAction(current);
				}
				// The line is updated only when the key or condition differ, so a changed
				// description or cancellable flag alone is not written back.
				boolean keyChanged = !idField.getText().equals(current.name);
				boolean conditionChanged = !conditionField.getText().equals(current.text2);
				if ((keyChanged) || (conditionChanged)) {
					current.reversed = true;
					// The edit is created before the fields are assigned, and captureRedoState is
					// called after them. Keep this order so the edit sees both states.
					RepaintUndoableEdit edit = new RepaintUndoableEdit(this, current);
					current.text = descField.getText();
					current.name = idField.getText();
					current.enabled = cancellableBox.isSelected();
					current.text2 = conditionField.getText();
					edit.captureRedoState();
					owner.pushOperation(edit);
					owner.canvas.repaint();
					owner.onNodeSelected(current);
				}
				if (copyFromTemplate) {
					// Clones the "LastAudit" operation and gives it the line's key, caption and
					// cancellable flag before adding it to the collection.
					BillMetaUIOpt opt = (BillMetaUIOpt) opCollection.Item("LastAudit").deepClone();
					opt.CanBeReserve = current.enabled;
					opt.Key = current.name;
					opt.Caption = current.text;
					opCollection.Add(opt);
				}
			}
			hideDialog();
		} else if (event.getSource() == cancelButton) {
			hideDialog();
		} else if (event.getSource() == formulaButton) {
			// Opens the owner's formula editor on the condition text, using the callback's table
			// key and fields. The text is replaced only when the editor reports it was confirmed.
			try {
				Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
				owner.formulaEditor.show(frame, callBack.getMetaTable().Key, null, null, callBack.getMetaFields(),conditionField.getText());
				if (owner.formulaEditor.isAffirm())
					conditionField.setText(owner.formulaEditor.getFormula());
			} catch (IOException e) {
				App.showErrorBox(e);
			}
		} else if (event.getSource() == selectButton) {
			// Applies only after a search hit. It fills key, description and cancellable from that
			// operation, then clears the pending key so a second press does nothing.
			if ((pendingKey != null) && (searchIndex != 0)) {
				BillMetaUIOpt opt = opCollection.Item(pendingKey);
				idField.setText(opt.Key);
				descField.setText(opt.Caption);
				cancellableBox.setSelected(opt.CanBeReserve);
				pendingKey = null;
			}
		} else if (event.getSource() == searchButton) {
			// Search resumes after the previous hit and wraps from the last row to row 1, skipping
			// header row 0. It visits at most rowCount-1 rows, matching the caption
			// case-sensitively or the key case-insensitively. Example: with data rows 1 to 3 and
			// the last hit on 3, the index becomes 4, reaches rowCount, and restarts at 1.
			String key = searchField.getText();
			if (key.length() != 0) {
				int rowCount = opGrid.getRowCount();
				searchIndex += 1;
				if (searchIndex >= rowCount)
					searchIndex = 1;
				for (int i = 1; i < rowCount; i++) {
					String caption = (String) opGrid.getValueAt(searchIndex, 0);
					String optKey = (String) opGrid.getValueAt(searchIndex, 1);
					if ((caption.indexOf(key) == -1) && (optKey.toLowerCase().indexOf(key.toLowerCase()) == -1)) {
						if (searchIndex == rowCount - 1)
							searchIndex = 1;
						else
							searchIndex += 1;
					} else {
						pendingKey = (String) opGrid.getValueAt(searchIndex, 1);
						opGrid.ensureVisible(searchIndex, 0);
						opGrid.setSelectedRow(searchIndex);
						return;
					}
				}
			}
		} else if (event.getSource() == copyFromTemplateBox) {
			// Ticking unlocks description, key and cancellable, disables select, and preloads the
			// "LastAudit" operation. Unticking restores the line's own values.
			boolean selected = copyFromTemplateBox.isSelected();

			cancellableBox.setEnabled(selected);

			setFieldEditable(descField, selected);
			setFieldEditable(idField, selected);
			selectButton.setEnabled(!selected);
			if (selected) {
				BillMetaUIOpt opt = opCollection.Item("LastAudit");
				idField.setText(opt.Key);
				descField.setText(opt.Caption);
				cancellableBox.setSelected(opt.CanBeReserve);
				return;
			}

			conditionField.setText(current.text2);
			descField.setText(current.text);
			idField.setText(current.name);
			cancellableBox.setSelected(current.enabled);
		}
	}

	/**
	 * Clearing isNew makes the next refresh edit the selection unless startNew is called again.
	 */
	private void hideDialog() {
		isNew = false;
		setVisible(false);
	}

	/**
	 * Sizes the grid to one header row plus one row per operation, in collection order, then
	 * clears any selection. Example: with 5 operations the model gets 6 rows.
	 */
	private void refreshOpGrid() {
		int cnt = opCollection.Count();
		BillFormTableModel2 model = opGrid.getModel();
		model.setRowColumnCount(cnt + 1, 2);
		for (int i = 0; i < cnt; i++) {
			model.setValueAt(opCollection.<BillMetaUIOpt>Item(i).Caption, i + 1, 0);
			model.setValueAt(opCollection.<BillMetaUIOpt>Item(i).Key, i + 1, 1);
		}
		opGrid.clearAllSelection();
	}

}
