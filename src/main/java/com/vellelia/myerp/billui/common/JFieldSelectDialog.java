package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import unnamed.ClearTextListener;
import unnamed.ComboSelectListener;
import unnamed.DialogConfirmMouseListener;
import unnamed.FileChooserListener;
import unnamed.ModeChangeListener;
import unnamed.ToggleSelectionListener;

/**
 * Chooses how a bill is exported to Excel: single or batch template, the fields of each database
 * table to export, the relation key expression of a batch export, and an optional model file.
 */
public class JFieldSelectDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	/** the bill's table; for a view its underlying table is metaObject.getMetaTable() */
	public BillMetaLinkedTable metaObject;

	/** true while the dialog is being built, so mode changes do not reload */
	public boolean initializing = true;

	public boolean confirmed = false;

	/** the relation key expression read when the dialog is confirmed */
	public String expression = "";

	public JComboBox fieldCombo = new JComboBox();

	public JList fieldList = new JList(new DefaultListModel());

	public JCheckBox metaTableBox = new JCheckBox(App.t("按源表导出"));

	public JCheckBox batchBox = new JCheckBox(App.t("批量模板"));

	public JCheckBox singleSelectBox = new JCheckBox(App.t("导出合计"));

	public JCheckBox singleOptionBox = new JCheckBox(App.t("删除空行"));

	public JCheckBox templetBox = new JCheckBox(App.t("只导出模板"));

	public JCheckBox toggleBox = new JCheckBox(App.t("全不选"));

	public JTextField pathField = new JTextField();

	public ExpressionPanel expressionPanel = new ExpressionPanel();

	private boolean batchMode = false;

	/** the key of the table whose fields are loaded */
	private String loadedKey = null;

	/** the fields of each database table position, in fieldCombo order */
	private final ArrayList<ArrayList<BillMetaField>> tableFields = new ArrayList<>();

	/** keys of the fields chosen, across all tables */
	private final Set<String> selectedKeys = new LinkedHashSet<>();

	private int shownTable = -1;

	/**
	 * The relation key expression of a batch export.
	 */
	public static class ExpressionPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JTextField text = new JTextField();

		ExpressionPanel() {
			setLayout(new FormLayout("fill:pref:none,fill:4px:none,fill:0px:grow", "fill:pref:none"));
			add(new JLabel(App.t("关联关键字")), new CellConstraints(1, 1, 1, 1));
			add(text, new CellConstraints(3, 1, 1, 1));
		}

		public String getExpression() {
			return text.getText().trim();
		}
	}

	public JFieldSelectDialog(Frame frame, String title, BillViewer ui, boolean onlyTemplet) {
		super(frame, title, true);
		this.metaObject = ui.getMetaTable();

		fieldList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		templetBox.setSelected(onlyTemplet);
		metaTableBox.setEnabled(metaObject.getMetaTable() != null && metaObject.getMetaTable() != metaObject);

		JPanel options = new JPanel(new FormLayout("fill:pref:none,fill:8px:none,fill:pref:none,fill:8px:none,fill:pref:none",
				"fill:pref:none,fill:4px:none,fill:pref:none"));
		options.add(batchBox, new CellConstraints(1, 1, 1, 1));
		options.add(metaTableBox, new CellConstraints(3, 1, 1, 1));
		options.add(templetBox, new CellConstraints(5, 1, 1, 1));
		options.add(singleSelectBox, new CellConstraints(1, 3, 1, 1));
		options.add(singleOptionBox, new CellConstraints(3, 3, 1, 1));
		options.add(toggleBox, new CellConstraints(5, 3, 1, 1));

		JPanel pathPanel = new JPanel(new FormLayout("fill:pref:none,fill:4px:none,fill:0px:grow,fill:4px:none,fill:pref:none",
				"fill:pref:none"));
		JButton browse = new JButton("...");
		pathPanel.add(new JLabel(App.t("模板文件")), new CellConstraints(1, 1, 1, 1));
		pathPanel.add(pathField, new CellConstraints(3, 1, 1, 1));
		pathPanel.add(browse, new CellConstraints(5, 1, 1, 1));

		JPanel buttons = new JPanel(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none",
				"fill:pref:none"));
		JButton ok = new JButton(App.t("确定"));
		JButton cancel = new JButton(App.t("取消"));
		buttons.add(ok, new CellConstraints(2, 1, 1, 1));
		buttons.add(cancel, new CellConstraints(4, 1, 1, 1));

		JPanel main = new JPanel(new FormLayout("fill:4px:none,fill:0px:grow,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
		main.add(options, new CellConstraints(2, 2, 1, 1));
		main.add(expressionPanel, new CellConstraints(2, 4, 1, 1));
		main.add(fieldCombo, new CellConstraints(2, 6, 1, 1));
		main.add(new JScrollPane(fieldList), new CellConstraints(2, 8, 1, 1));
		main.add(pathPanel, new CellConstraints(2, 10, 1, 1));
		main.add(buttons, new CellConstraints(2, 12, 1, 1));
		setContentPane(main);

		loadFields(metaObject.Key);
		setBatchMode(false);
		fieldCombo.setEnabled(false);
		if (fieldCombo.getItemCount() > 0) {
			fieldCombo.setSelectedIndex(0);
		}
		showFields(fieldCombo.getSelectedIndex());

		fieldCombo.addItemListener(new ComboSelectListener(this));
		batchBox.addChangeListener(new ModeChangeListener(this));
		metaTableBox.addChangeListener(new ModeChangeListener(this));
		templetBox.addChangeListener(new ClearTextListener(this));
		browse.addActionListener(new FileChooserListener(this));
		toggleBox.addActionListener(new ToggleSelectionListener(this));
		ok.addMouseListener(new DialogConfirmMouseListener(this));
		cancel.addActionListener(e -> dispose());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(520, 480);
		initializing = false;
	}

	public boolean isBatch() {
		return batchBox.isSelected();
	}

	public void setBatchMode(boolean batch) {
		this.batchMode = batch;
		expressionPanel.setVisible(batch);
	}

	/**
	 * Whether the fields shown are not those of the table the source table box asks for.
	 */
	public boolean needsReload() {
		String key = metaTableBox.isSelected() ? metaObject.getMetaTable().Key : metaObject.Key;
		return loadedKey == null || !loadedKey.equalsIgnoreCase(key);
	}

	/**
	 * Loads the fields of the bill table, or of a view's source table, grouped by database table
	 * position; all of them start chosen.
	 */
	public void loadFields(String key) {
		BillMetaLinkedTable table = metaObject;
		if (metaObject.getMetaTable() != null && key != null && key.equalsIgnoreCase(metaObject.getMetaTable().Key)
				&& !key.equalsIgnoreCase(metaObject.Key)) {
			table = metaObject.getMetaTable();
		}
		loadedKey = key;
		tableFields.clear();
		selectedKeys.clear();
		shownTable = -1;
		fieldCombo.removeAllItems();
		int tableCount = table.GetTableCount();
		for (int i = 1; i <= tableCount; i++) {
			ArrayList<BillMetaField> fields = new ArrayList<>();
			for (BillMetaField field : table.MetaFields.values()) {
				if (field.getDBLocation() == i) {
					fields.add(field);
					selectedKeys.add(field.Key);
				}
			}
			if (!fields.isEmpty()) {
				tableFields.add(fields);
				fieldCombo.addItem("第" + i + "张表");
			}
		}
	}

	/**
	 * Shows the fields of the table at that combo index, keeping the choice made on the table
	 * shown before.
	 */
	public void showFields(int index) {
		keepSelection();
		DefaultListModel model = (DefaultListModel) fieldList.getModel();
		model.clear();
		shownTable = index;
		if (index < 0 || index >= tableFields.size()) {
			return;
		}
		ArrayList<BillMetaField> fields = tableFields.get(index);
		for (int i = 0; i < fields.size(); i++) {
			BillMetaField field = fields.get(i);
			model.addElement(field.Key + "  " + (field.Caption == null ? "" : field.Caption));
			if (selectedKeys.contains(field.Key)) {
				fieldList.addSelectionInterval(i, i);
			}
		}
	}

	private void keepSelection() {
		if (shownTable < 0 || shownTable >= tableFields.size()) {
			return;
		}
		ArrayList<BillMetaField> fields = tableFields.get(shownTable);
		for (int i = 0; i < fields.size() && i < fieldList.getModel().getSize(); i++) {
			if (fieldList.isSelectedIndex(i)) {
				selectedKeys.add(fields.get(i).Key);
			} else {
				selectedKeys.remove(fields.get(i).Key);
			}
		}
	}

	public void setAllSelected(JList list, boolean selected) {
		if (selected && list.getModel().getSize() > 0) {
			list.setSelectionInterval(0, list.getModel().getSize() - 1);
		} else {
			list.clearSelection();
		}
	}

	public boolean isCobfirmed() {
		return confirmed;
	}

	public String getRelationKey() {
		return batchMode ? expression : "";
	}

	/**
	 * The chosen field keys separated by ";".
	 */
	public String getFields() {
		keepSelection();
		return String.join(";", selectedKeys);
	}

	public boolean getExportTemplet() {
		return templetBox.isSelected();
	}

	public boolean getExportTotal() {
		return singleSelectBox.isSelected();
	}

	public boolean getDelBlankRow() {
		return singleOptionBox.isSelected();
	}

	public String getModelPath() {
		return pathField.getText();
	}
}
