package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.bpm.workflow.setting.WFGroupHelper;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Edits the operation and field permissions of one bill of a workflow node. Row 0 of each grid
 * is the "all" row: its checkboxes set the whole column (TableCheckAllAdapter,
 * TableCheckAllColumnAdapter). OK writes the rows back into the bill info.
 */
final class BillPermissionDialog2 extends JCentererDialog {
	/** Columns: operation key, caption, enabled. */
	BillFormGrid2 optionGrid = null;

	/** Columns: field key, caption, visible, editable. */
	BillFormGrid2 fieldGrid = null;

	private TWFBillInfo billInfo;

	BillPermissionDialog2(Dialog owner, TWFBillInfo billInfo) {
		super(owner, "单据权限设置:" + billInfo.getMetaKey(), true);
		this.billInfo = billInfo;
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		ControlGrid2 optControl = new NAControlGrid2(null, null, new TableCheckAllAdapter(this), null);
		this.optionGrid = optControl.getGrid();
		BillFormTableModel2 optModel = this.optionGrid.getModel();
		optModel.insertColumn(-1, colInfo);
		optModel.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		optModel.insertColumn(-1, colInfo);
		optModel.insertRow(-1, true);
		optModel.setValueAt("全部操作", 0, 0);
		optModel.setValueAt("可用", 0, 1);
		optModel.setValueAt(Boolean.TRUE, 0, 2);

		colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		ControlGrid2 fieldControl = new NAControlGrid2(null, null, new TableCheckAllColumnAdapter(this), null);
		this.fieldGrid = fieldControl.getGrid();
		BillFormTableModel2 fieldModel = this.fieldGrid.getModel();
		fieldModel.insertColumn(-1, colInfo);
		fieldModel.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		fieldModel.insertColumn(-1, colInfo);
		fieldModel.insertColumn(-1, colInfo);
		fieldModel.insertRow(-1, true);
		fieldModel.setValueAt("全部字段", 0, 0);
		fieldModel.setValueAt("可见/可编辑", 0, 1);
		fieldModel.setValueAt(Boolean.TRUE, 0, 2);
		fieldModel.setValueAt(Boolean.FALSE, 0, 3);

		this.loadRows();

		this.optionGrid.setColumnWidth(0, 120, true);
		this.optionGrid.setColumnWidth(1, 120, true);
		this.optionGrid.setColumnWidth(2, 40, true);
		this.fieldGrid.setColumnWidth(0, 120, true);
		this.fieldGrid.setColumnWidth(1, 120, true);
		this.fieldGrid.setColumnWidth(2, 40, true);
		this.fieldGrid.setColumnWidth(3, 40, true);

		JPanel optPanel = new JPanel(new FormLayout("fill:0px:grow", "fill:0px:grow"));
		optPanel.setBorder(BorderFactory.createTitledBorder("操作权限"));
		optPanel.add(this.optionGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
		JPanel fieldPanel = new JPanel(new FormLayout("fill:0px:grow", "fill:0px:grow"));
		fieldPanel.setBorder(BorderFactory.createTitledBorder("字段权限"));
		fieldPanel.add(this.fieldGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));

		JButton okButton = new JButton("确定");
		okButton.addActionListener(e -> {
			this.saveRows();
			this.dispose();
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(e -> this.dispose());

		this.getContentPane().setLayout(new FormLayout("5px,fill:0px:grow,5px,fill:0px:grow,5px",
				"5px,fill:0px:grow,5px,20px,5px"));
		CellConstraints cc = new CellConstraints();
		this.getContentPane().add(optPanel, cc.xy(2, 2));
		this.getContentPane().add(fieldPanel, cc.xy(4, 2));
		JPanel buttons = new JPanel(new FormLayout("fill:0px:grow,fill:70px,2px,fill:70px", "fill:20px"));
		buttons.add(okButton, cc.xy(2, 1));
		buttons.add(cancelButton, cc.xy(4, 1));
		this.getContentPane().add(buttons, cc.xy(4, 4));
		this.setSize(760, 480);
	}

	/**
	 * One row per UI operation and per field of the bill, sorted by key. A row takes its flags
	 * from the bill info's permission of the same key; without one, operations are enabled and
	 * fields visible but not editable.
	 */
	private void loadRows() {
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(this.billInfo.getMetaKey());
		if (metaTable == null) {
			return;
		}

		BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
		BillFormTableModel2 optModel = this.optionGrid.getModel();
		ArrayList<String> optKeys = new ArrayList<String>(linkedTable.getUIOptKeys());
		WFGroupHelper.getSortList(optKeys);
		for (String key : optKeys) {
			BillMetaUIOpt opt = linkedTable.getUIOpt(key);
			if (opt == null) {
				continue;
			}

			boolean enable = true;
			for (Iterator it = this.billInfo.getOptCollection().iterator(); it.hasNext(); ) {
				TUIOptPermission permission = (TUIOptPermission) it.next();
				if (permission.getOptKey().equals(key)) {
					enable = permission.isEnable();
					break;
				}
			}

			int row = optModel.insertRow(-1, true);
			optModel.setValueAt(key, row, 0);
			optModel.setValueAt(opt.Caption, row, 1);
			optModel.setValueAt(Boolean.valueOf(enable), row, 2);
		}

		BillFormTableModel2 fieldModel = this.fieldGrid.getModel();
		ArrayList<String> fieldKeys = new ArrayList<String>();
		for (BillMetaField field : linkedTable.MetaFields.values()) {
			fieldKeys.add(field.Key);
		}
		WFGroupHelper.getSortList(fieldKeys);
		for (String key : fieldKeys) {
			BillMetaField field = linkedTable.MetaFields.Item(key);
			boolean visible = true;
			boolean editable = false;
			for (Iterator it = this.billInfo.getFieldCollection().iterator(); it.hasNext(); ) {
				TFieldPermission permission = (TFieldPermission) it.next();
				if (permission.getFieldKey().equals(key)) {
					visible = permission.isVisible();
					editable = permission.isEditable();
					break;
				}
			}

			int row = fieldModel.insertRow(-1, true);
			fieldModel.setValueAt(key, row, 0);
			fieldModel.setValueAt(field.Caption, row, 1);
			fieldModel.setValueAt(Boolean.valueOf(visible), row, 2);
			fieldModel.setValueAt(Boolean.valueOf(editable), row, 3);
		}
	}

	/**
	 * Replaces both permission lists of the bill info with the rows below the "all" row.
	 */
	private void saveRows() {
		this.optionGrid.endEditing();
		this.fieldGrid.endEditing();
		List opts = new ArrayList();
		BillFormTableModel2 optModel = this.optionGrid.getModel();
		for (int row = 1; row < optModel.getRowCount(); ++row) {
			TUIOptPermission permission = new TUIOptPermission();
			permission.setOptKey((String) optModel.getValueAt(row, 0));
			permission.setEnable(Boolean.TRUE.equals(optModel.getValueAt(row, 2)));
			opts.add(permission);
		}

		List fields = new ArrayList();
		BillFormTableModel2 fieldModel = this.fieldGrid.getModel();
		for (int row = 1; row < fieldModel.getRowCount(); ++row) {
			TFieldPermission permission = new TFieldPermission();
			permission.setFieldKey((String) fieldModel.getValueAt(row, 0));
			permission.setVisible(Boolean.TRUE.equals(fieldModel.getValueAt(row, 2)));
			permission.setEditable(Boolean.TRUE.equals(fieldModel.getValueAt(row, 3)));
			fields.add(permission);
		}

		this.billInfo.setOptCollection(opts);
		this.billInfo.setFieldCollection(fields);
	}
}
