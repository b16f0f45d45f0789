package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import unnamed.CheckableTreeNode;
import unnamed.ExportDialogMouseListener;
import unnamed.ExportModeListener;
import unnamed.TreeExpandMouseListener;
import unnamed.TreeToggleListener;

/**
 * Chooses the fields of an Excel import model of a bill: a tree of the bill's database tables
 * and their fields, each with a check box. On OK the model is written to a chosen .xls file.
 * "Printed" fields are those shown by a control on the bill form.
 */
public class JExportModelDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	public BillViewer billContext;

	public boolean initializing = true;

	/** while set, the tree is not rebuilt by the key check box */
	public boolean locked = false;

	public boolean includePrinted = true;

	public boolean includeUnprinted = true;

	/** the chosen field keys separated by ";", set when OK is clicked */
	public String exportFields = null;

	/** the keys of all fields of the bill */
	public ArrayList<String> fieldKeys = new ArrayList<>();

	public JTree tree;

	public JScrollPane scrollPane;

	public JComboBox modeComboBox;

	/** the same combo as modeComboBox */
	public JComboBox comboBox;

	public JCheckBox keyCheckBox = new JCheckBox(App.t("显示字段标识"));

	private final JPanel treePanel;

	/** field node content: the key and the text shown */
	private static final class FieldItem {
		final BillMetaField field;
		final String text;

		FieldItem(BillMetaField field, String text) {
			this.field = field;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public JExportModelDialog(Frame frame, String title, BillViewer ui) {
		super(frame, title, true);
		this.billContext = ui;
		for (BillMetaField field : ui.getMetaTable().MetaFields.values()) {
			if (field.getDBLocation() > 0) {
				fieldKeys.add(field.Key);
			}
		}

		modeComboBox = new JComboBox(new String[] { App.t("所有字段"), App.t("未打印字段"), App.t("已打印字段") });
		comboBox = modeComboBox;
		modeComboBox.addActionListener(new ExportModeListener(this));
		keyCheckBox.addActionListener(new TreeToggleListener(this));

		treePanel = new JPanel(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));
		JPanel top = new JPanel(new FormLayout("fill:pref:none,fill:8px:none,fill:pref:none", "fill:pref:none"));
		top.add(modeComboBox, new CellConstraints(1, 1, 1, 1));
		top.add(keyCheckBox, new CellConstraints(3, 1, 1, 1));
		treePanel.add(top, new CellConstraints(1, 1, 1, 1));
		tree = buildDefaultTree();
		scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(490, 400));
		treePanel.add(scrollPane, new CellConstraints(1, 2, 1, 1));

		JPanel buttons = new JPanel(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none", "fill:pref:none"));
		JButton ok = new JButton(App.t("确定"));
		ok.addMouseListener(new ExportDialogMouseListener(this));
		JButton cancel = new JButton(App.t("取消"));
		cancel.addActionListener(e -> dispose());
		buttons.add(ok, new CellConstraints(2, 1, 1, 1));
		buttons.add(cancel, new CellConstraints(4, 1, 1, 1));

		JPanel main = new JPanel(new FormLayout("fill:4px:none,fill:0px:grow,fill:4px:none",
				"fill:4px:none,fill:0px:grow,fill:4px:none,fill:pref:none,fill:4px:none"));
		main.add(treePanel, new CellConstraints(2, 2, 1, 1));
		main.add(buttons, new CellConstraints(2, 4, 1, 1));
		setContentPane(main);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		initializing = false;
	}

	public JPanel getTreePanel() {
		return treePanel;
	}

	public boolean isTreeAvailable() {
		return !fieldKeys.isEmpty();
	}

	public boolean isSelectable() {
		return isTreeAvailable();
	}

	/**
	 * Tables and fields can be checked one by one only when the bill has more than one table.
	 */
	public boolean isSubTableSelectable() {
		return isSelectable() && billContext.getMetaTable().GetTableCount() > 1;
	}

	/**
	 * The tree of the bill's fields shown by their captions.
	 */
	public JTree buildDefaultTree() {
		return createTree(billContext.getMetaTable(), false);
	}

	/**
	 * The tree of the fields of the table with that key, shown by their keys.
	 */
	public JTree buildTree(String key) {
		BillMetaLinkedTable table = billContext.getMetaTable();
		if (table.getMetaTable() != null && key != null && key.equalsIgnoreCase(table.getMetaTable().Key)) {
			table = table.getMetaTable();
		}
		return createTree(table, true);
	}

	private JTree createTree(BillMetaLinkedTable table, boolean byKey) {
		CheckableTreeNode root = new CheckableTreeNode(table.Caption == null ? table.Key : table.Caption);
		for (int i = 1; i <= table.GetTableCount(); i++) {
			CheckableTreeNode tableNode = new CheckableTreeNode("第" + i + "张表");
			for (BillMetaField field : table.MetaFields.values()) {
				if (field.getDBLocation() == i) {
					String text = byKey || field.Caption == null ? field.Key : field.Caption;
					tableNode.add(new CheckableTreeNode(new FieldItem(field, text)));
				}
			}
			if (tableNode.getChildCount() > 0) {
				root.add(tableNode);
			}
		}
		JTree newTree = new JTree(new DefaultTreeModel(root));
		newTree.setRootVisible(true);
		newTree.setCellRenderer(new javax.swing.tree.DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				CheckableTreeNode node = (CheckableTreeNode) value;
				setText((node.isChecked() ? "[\u221A] " : "[  ] ") + node.getUserObject());
				return this;
			}
		});
		newTree.addMouseListener(new TreeExpandMouseListener(this, newTree));
		for (int row = 0; row < newTree.getRowCount(); row++) {
			newTree.expandRow(row);
		}
		return newTree;
	}

	/**
	 * Checks the fields the print mode includes and unchecks the others, below the node.
	 */
	public void refreshNode(CheckableTreeNode node) {
		Object content = node.getUserObject();
		if (content instanceof FieldItem) {
			boolean printed = ((FieldItem) content).field.ControlObj != null;
			node.checked = printed ? includePrinted : includeUnprinted;
			return;
		}
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			refreshNode((CheckableTreeNode) children.nextElement());
		}
	}

	/**
	 * The keys of the checked fields of the dialog's tree, separated by ";".
	 */
	public static String joinSelectedFields(JExportModelDialog dialog) {
		StringBuilder fields = new StringBuilder();
		Enumeration nodes = ((CheckableTreeNode) dialog.tree.getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			CheckableTreeNode node = (CheckableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof FieldItem && node.isChecked()) {
				if (fields.length() > 0) {
					fields.append(';');
				}
				fields.append(((FieldItem) node.getUserObject()).field.Key);
			}
		}
		return fields.toString();
	}

	/**
	 * After OK the model of the chosen fields is written to the file the user picks.
	 */
	@Override
	public void dispose() {
		super.dispose();
		String fields = exportFields;
		exportFields = null;
		if (fields == null) {
			return;
		}
		JFileChooser chooser = App.getStaticFileChooser(".xls", "Excel");
		chooser.setDialogTitle(App.t("导出模板"));
		chooser.setSelectedFile(new File(billContext.getMetaTable().Caption + ".xls"));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			ModExcel.exportExcelTemplate(billContext, chooser.getSelectedFile().getPath(), false, "", "", fields);
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}
}
