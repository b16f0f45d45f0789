package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import unnamed.DictionaryExportListener;
import unnamed.DictionarySelectionListener;
import unnamed.FieldExportPanel;

/**
 * Exports the chosen items of a dictionary, with the chosen fields, to an Excel file. The
 * dictionaries listed are those the role may enter. The dialog shows itself when built.
 */
public class JDictionaryIEDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	public Env env;

	public IBillViewerMgr viewerMgr;

	public String dictionaryKey = null;

	/** the dictionaries, by caption */
	public JComboBox list = new JComboBox();

	public ItemList itemList = new ItemList();

	public FieldExportPanel fieldPanel = new FieldExportPanel();

	public ExcelExportImportUtil exporter = new ExcelExportImportUtil();

	private final List<String> dictionaryKeys = new ArrayList<>();

	/** a dictionary item shown indented by its level */
	private static final class Item {
		final Integer id;
		final String text;

		Item(Integer id, String text) {
			this.id = id;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The items of the dictionary; getSelectedValues gives the ids of the selected ones.
	 */
	public static final class ItemList extends JList {

		private static final long serialVersionUID = 1L;

		ItemList() {
			super(new DefaultListModel());
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		/**
		 * @param includeChildren whether the items below a selected item count as selected
		 * @param includeRoot     whether the root item (id -1) is given
		 */
		public Object[] getSelectedValues(boolean includeChildren, boolean includeRoot) {
			DefaultListModel model = (DefaultListModel) getModel();
			List<Integer> ids = new ArrayList<>();
			int selectedIndent = -1;
			for (int i = 0; i < model.size(); i++) {
				Item item = (Item) model.get(i);
				int indent = item.text.length() - item.text.trim().length();
				boolean selected = isSelectedIndex(i);
				if (selectedIndent >= 0 && indent <= selectedIndent) {
					// left the subtree of the selected item
					selectedIndent = -1;
				}
				if (selectedIndent >= 0 && includeChildren) {
					selected = true;
				} else if (selected) {
					selectedIndent = indent;
				}
				if (selected && (includeRoot || item.id.intValue() != -1)) {
					ids.add(item.id);
				}
			}
			return ids.toArray();
		}
	}

	public JDictionaryIEDialog(Env env, IBillViewerMgr viewerMgr, Frame owner) {
		super(owner, App.t("字典导出"), true);
		this.env = env;
		this.viewerMgr = viewerMgr;

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		boolean mergeRoleRight = metaData.MergeRoleRights;
		BillMetaTableCollection tables = BillMetaData.getInstanceNoCheck().MetaTables;
		for (int i = 0; i < tables.Count(); i++) {
			BillMetaTable table = tables.Item(i);
			if (table.TableType == EBillTableType.ebttDictionary
					&& CRights.hasEntryRight(env, App.getMetaRight(env, mergeRoleRight), table.getKey(), mergeRoleRight, env.getRoleID())
					&& !table.Key.equals("SetRoleRight") && table.Key2ID != 2000) {
				dictionaryKeys.add(table.Key);
				list.addItem(table.Caption);
			}
		}
		list.addItemListener(new DictionarySelectionListener(this));

		JButton export = new JButton(App.t("导出"));
		export.addMouseListener(new DictionaryExportListener(this));
		JButton close = new JButton(App.t("关闭"));
		close.addActionListener(e -> dispose());

		JPanel left = new JPanel(new FormLayout("fill:250px:grow", "fill:pref:none,fill:4px:none,fill:370px:grow"));
		left.add(list, new CellConstraints(1, 1, 1, 1));
		left.add(new JScrollPane(itemList), new CellConstraints(1, 3, 1, 1));

		JPanel buttons = new JPanel(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none", "fill:pref:none"));
		buttons.add(export, new CellConstraints(2, 1, 1, 1));
		buttons.add(close, new CellConstraints(4, 1, 1, 1));

		JPanel main = new JPanel(new FormLayout("fill:4px:none,fill:pref:grow,fill:8px:none,fill:pref:grow,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:4px:none,fill:pref:none,fill:4px:none"));
		main.add(new JLabel(App.t("选择字典及导出项:")), new CellConstraints(2, 2, 1, 1));
		main.add(left, new CellConstraints(2, 4, 1, 1));
		main.add(fieldPanel, new CellConstraints(4, 4, 1, 1));
		main.add(buttons, new CellConstraints(2, 6, 3, 1));
		setContentPane(main);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		if (!dictionaryKeys.isEmpty()) {
			showEntry(0);
		}
		pack();
		setVisible(true);
	}

	/**
	 * Shows the items and fields of the dictionary at that index of the list.
	 */
	public void showEntry(int index) {
		DefaultListModel model = (DefaultListModel) itemList.getModel();
		model.clear();
		if (index < 0 || index >= dictionaryKeys.size()) {
			dictionaryKey = null;
			return;
		}
		dictionaryKey = dictionaryKeys.get(index);
		IDictionary dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(env, dictionaryKey);
		if (dictionary != null) {
			model.addElement(new Item(Integer.valueOf(-1), dictionary.getItemCaption(-1, null)));
			if (!dictionary.isChainDataItem()) {
				addItems(model, dictionary, -1, 1);
			}
		}
		fieldPanel.loadBill(dictionaryKey);
	}

	private static void addItems(DefaultListModel model, IDictionary dictionary, int parentID, int level) {
		Integer[] children = dictionary.getChildren(parentID, null, EnumItemMatchMask.eimmAll);
		if (children == null) {
			return;
		}
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < level; i++) {
			indent.append("    ");
		}
		for (Integer child : children) {
			if (dictionary.getStatus(child.intValue()) == EDictRecStatus.edrsDELETED) {
				continue;
			}
			model.addElement(new Item(child, indent + dictionary.getItemCaption(child.intValue(), null)));
			if (!dictionary.getMetaTable().IsFlatDict) {
				addItems(model, dictionary, child.intValue(), level + 1);
			}
		}
	}
}
