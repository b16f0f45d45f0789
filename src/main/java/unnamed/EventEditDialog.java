package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Modal editor of a cell's events: one row per event with its formula. result keeps the events
 * passed in unless OK is pressed.
 */
public final class EventEditDialog extends JCentererDialog {
	public EventDefinition result;

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "事件", "公式" }, 0);

	private final JTable table = new JTable(this.model);

	private BillDesignPanel2 owner;

	private KeyPairObject keyPair;

	private EProperty property;

	public EventEditDialog(BillDesignPanel2 owner, Frame frame, EventDefinition events, KeyPairObject keyPair, EProperty property) {
		super(frame, "事件", true);
		this.owner = owner;
		this.keyPair = keyPair;
		this.property = property;
		this.result = events;
		if (events != null) {
			for (Iterator<Map.Entry<String, String>> it = events.getFormulas().entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				this.model.addRow(new Object[] { entry.getKey(), entry.getValue() });
			}
		}

		this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		this.add(new JScrollPane(this.table), new CellConstraints(2, 2, 1, 1));

		JPanel buttonPanel = new JPanel(new FormLayout(
				"fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none",
				"fill:pref:none"));
		JButton addButton = new JButton("行新增");
		addButton.addActionListener(e -> this.model.addRow(new Object[] { "", "" }));
		buttonPanel.add(addButton, new CellConstraints(1, 1, 1, 1));
		JButton deleteButton = new JButton("行删除");
		deleteButton.addActionListener(e -> this.deleteSelectedRow());
		buttonPanel.add(deleteButton, new CellConstraints(3, 1, 1, 1));
		JButton formulaButton = new JButton("公式输入");
		formulaButton.addActionListener(e -> this.editFormula());
		buttonPanel.add(formulaButton, new CellConstraints(5, 1, 1, 1));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(e -> {
			this.result = this.collect();
			this.dispose();
		});
		buttonPanel.add(okButton, new CellConstraints(7, 1, 1, 1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(e -> this.dispose());
		buttonPanel.add(cancelButton, new CellConstraints(9, 1, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
		this.setSize(600, 400);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	private void deleteSelectedRow() {
		int row = this.table.getSelectedRow();
		if (row >= 0) {
			this.stopEditing();
			this.model.removeRow(row);
		}
	}

	private void stopEditing() {
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}
	}

	/** The rows as events; rows without an event name are left out. */
	private EventDefinition collect() {
		this.stopEditing();
		EventDefinition events = new EventDefinition();
		for (int row = 0; row < this.model.getRowCount(); row++) {
			Object name = this.model.getValueAt(row, 0);
			Object formula = this.model.getValueAt(row, 1);
			if (name != null && name.toString().trim().length() > 0) {
				events.setFormula(name.toString().trim(), formula == null ? "" : formula.toString());
			}
		}
		return events;
	}

	/** Builds the formula of the selected row with the formula editor. */
	private void editFormula() {
		int row = this.table.getSelectedRow();
		if (row < 0) {
			return;
		}
		this.stopEditing();
		Object value = this.model.getValueAt(row, 1);
		String formula = value == null ? "" : value.toString();
		IFormulaEdit formulaEdit = CommonImplements.getFormulaEditor();
		try {
			if (formulaEdit instanceof IFormulaEdit2) {
				CommonImplements.getFormulaEdit2().show(this, this.owner != null ? this.owner.getMetaTable().Key : "", this.keyPair,
						this.property, this.owner != null ? this.owner.getMetaFields() : null, formula);
			} else {
				formulaEdit.show(null, this.owner.getMetaTable().Key, null, null, this.owner.getMetaFields(), formula);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (formulaEdit.isAffirm()) {
			this.model.setValueAt(formulaEdit.getFormula(), row, 1);
		}
	}
}
