/*
 * Wraps a RightDicTree in a panel with two check boxes and an optional search bar, for editing the
 * rights on one dictionary. Callers load state with updateDicTreeRight and read it back into a
 * DicRightData with fillDicRightData. The no-need box switches to all-right mode: the tree becomes
 * read-only and the root-has-right box is forced on. The search bar walks the model depth-first
 * and collects matching item IDs; pressing the button again with the same text cycles the
 * selection through those matches. The map and list fields are a search cache shared by the combo
 * box and button listeners.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOCheckBox;
import com.vellelia.myerp.ui.override.JYIGOComboBox;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOScrollPane;
import com.vellelia.myerp.ui.override.JYIGOTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;

public class RightDicTreePane extends JYIGOPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the per-item check state; fillDicRightData reads it and updateDicTreeRight writes it.
	 */
	protected RightDicTree rightDicTree = null;
	protected JYIGOCheckBox noNeedSetRightCheckBox = null;
	private JYIGOCheckBox rootHasRightCheckBox = null;
	private JYIGOScrollPane scrollPane = null;

	private JYIGOComboBox searchSelectComboBox = null;
	private JYIGOTextField searchText = null;
	private JYIGOButton searchButton = null;
	/**
	 * Search field the cache was built for; it stays -1 until the combo box first fires.
	 */
	private int index = -1;

	/**
	 * Holds at most one key, the last searched text, because it is cleared before each put; that
	 * key maps to the same object as list.
	 */
	private HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();// 字典Map
	/**
	 * Matching item IDs for the cached text, in depth-first visiting order.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();

	RightDicTreePane(IDictionary dict, DicTreeEventListener listener) {
		// createTree can be overridden and is called here, so an override runs before the subclass
		// constructor body.
		rightDicTree = createTree(dict, listener);
		String[] items = { "编码", "名称" };
		this.searchSelectComboBox = new JYIGOComboBox(items);
		noNeedSetRightCheckBox = new JYIGOCheckBox("不需要设置权限");
		noNeedSetRightCheckBox.setOpaque(false);
		searchText = new JYIGOTextField();
		searchButton = new JYIGOButton("查找(F)");
		searchButton.setMnemonic('F');
		rootHasRightCheckBox = new JYIGOCheckBox("空值有权限");
		rootHasRightCheckBox.setOpaque(false);
		rootHasRightCheckBox.setSelected(true);
		// Row 1 holds the no-need box and the optional search widgets, row 2 the root box, and row
		// 3 the tree, spanning all five columns.
		FormLayout layout = new FormLayout("fill:150px:grow,fill:30px:none,fill:60px:none,fill:1px:grow,fill:100px:none", "fill:pref:none,fill:pref:none,fill:1px:grow");
		this.setLayout(layout);
		add(noNeedSetRightCheckBox, new CellConstraints(1, 1, 2, 1));

		// The search widgets are built either way but only added when the login ini value
		// RightDic/Search converts to true.
		if (VariantConvertor.toBoolean(App.getLoginUIIni("RightDic", "Search"))) {
			add(new JLabel("查找"), new CellConstraints(2, 1, 1, 1));
			add(searchSelectComboBox, new CellConstraints(3, 1, 1, 1));
			add(searchText, new CellConstraints(4, 1, 1, 1));
			add(searchButton, new CellConstraints(5, 1, 1, 1));
		}

		add(rootHasRightCheckBox, new CellConstraints(1, 2, 2, 1));
		scrollPane = new JYIGOScrollPane(rightDicTree);
		add(scrollPane, new CellConstraints(1, 3, 5, 1));
		// Both boxes start disabled; setEnabled turns them on later.
		noNeedSetRightCheckBox.setEnabled(false);
		rootHasRightCheckBox.setEnabled(false);

		searchSelectComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectIndex = searchSelectComboBox.getSelectedIndex();
				// Switching between code and name search drops the cache, so the next press
				// searches again instead of cycling stale matches.
				if (index != selectIndex) {
					map.clear();
					list.clear();
					index = selectIndex;
				}
			}
		});
		
		noNeedSetRightCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (noNeedSetRightCheckBox.isSelected()) {
					rightDicTree.setEditable(false);
					// All-right mode implies the empty value also has rights, so the root box is
					// forced on and locked.
					rootHasRightCheckBox.setSelected(true);
					rootHasRightCheckBox.setEnabled(false);
					rightDicTree.repaint();
				} else {
					rightDicTree.setEditable(true);
					rightDicTree.repaint();
					rootHasRightCheckBox.setEnabled(true);
				}
			}
		});

		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String sValue = searchText.getText();
				int sProp = searchSelectComboBox.getSelectedIndex();
				boolean flag = true;
				// Index 0 searches the CODE field and any other index searches NAME; see
				// visitAllNodes.
				if (sProp == 0)
					flag = false;
				DicTreeModel model = (DicTreeModel) rightDicTree.getModel();
				// Same text as last time: move to the match after the selected item, wrapping to
				// the first. Example: with list [5, 9, 12] and item 12 selected, indexOf gives 2,
				// 2+1 is not below 3, so item 5 is chosen. With nothing selected, path stays -1,
				// so unless the root matched, the first match is chosen.
				if (map.containsKey(sValue)) {
					int path = -1;
					DicTreeItem treeItem = null;
					if (rightDicTree.getSelectionPath() != null) {
						treeItem = (DicTreeItem) rightDicTree.getSelectionPath().getLastPathComponent();
						path = treeItem.id;
					}
					TreePath newSelectedPath = null;
					if (list.size() > 0) {
						int i = list.indexOf(path);
						if (i + 1 < list.size()) {
							newSelectedPath = model.getPathToRoot(list.get(i + 1));
							rightDicTree.setSelectionPath(newSelectedPath);
							rightDicTree.scrollPathToVisible(newSelectedPath);
						} else {
							newSelectedPath = model.getPathToRoot(list.get(0));
							rightDicTree.setSelectionPath(newSelectedPath);
							rightDicTree.scrollPathToVisible(newSelectedPath);
						}
					}
				} else {
					// New text: rebuild the cache by walking from root ID -1, then select the
					// first match if there is one.
					map.clear();
					list.clear();
					visitAllNodes(model, sValue, -1, flag);
					// The map entry shares the list object, so clearing list also empties the
					// cached entry.
					map.put(sValue, list);
					if (list.size() > 0) {
						TreePath newSelectedPath = model.getPathToRoot(list.get(0));
						rightDicTree.setSelectionPath(newSelectedPath);
						rightDicTree.scrollPathToVisible(newSelectedPath);
					}
				}
			}
		});

		BillMetaLinkedTable metaTable = dict.getMetaTable();
		// With SingleNodeRight set, the tree's up-to-parent select and unselect options are turned
		// off.
		if (metaTable.SingleNodeRight) {
			rightDicTree.setAllowUpToParentSelect(false);
			rightDicTree.setAllowUpToParentUnSelect(false);
		}
	}

	protected RightDicTree createTree(IDictionary dict, DicTreeEventListener listener) {
		return new RightDicTree(dict, listener);
	}

	/**
	 * IDs shown in this tree are removed first, so IDs that are not in this tree stay untouched.
	 * Then either all-right is set or each selected item is added with its right value, and the
	 * root flag is written last.
	 */
	protected void fillDicRightData(DicRightData dicRightData) {
		ArrayList<DBRightItem> arrID = this.rightDicTree.getSelectedRightIDs();
		List<DBRightItem> curID = this.rightDicTree.getAllRightIDs();

		for (DBRightItem item : curID) {
			if (dicRightData.exists(item.ID)) {
				dicRightData.removeID(item.ID);
			}
		}
		if (this.noNeedSetRightCheckBox.isSelected()) {
			dicRightData.setAllRight(true);
			// All-right mode always records the root right as true.
			this.rootHasRightCheckBox.setSelected(true);
		} else {
			dicRightData.setAllRight(false);
			Iterator<DBRightItem> it = arrID.iterator();
			DBRightItem item = null;
			while (it.hasNext()) {
				item = it.next();
				dicRightData.addID(item.ID, item.rightValue);
			}
		}
		dicRightData.setHasRootRight(this.rootHasRightCheckBox.isSelected());
	}

	/**
	 * Loads dicRightData into the tree, then syncs the boxes. All-right data checks the no-need
	 * box and locks the tree. Otherwise a checked no-need box is cleared. A false allowNoNeedPrev
	 * leaves the no-need box disabled.
	 */
	protected void updateDicTreeRight(DicRightData dicRightData, boolean allowNoNeedPrev) {
		this.rightDicTree.updateDicTreeRight(dicRightData);
		if (dicRightData != null && dicRightData.hasAllRight()) {
			this.noNeedSetRightCheckBox.setSelected(true);
			this.rightDicTree.selectNodeMulti(this.rightDicTree.getSelectionPath(), true);
			this.rightDicTree.setEditable(false);
			this.rightDicTree.repaint();
		} else if (dicRightData != null && this.noNeedSetRightCheckBox.isSelected()) {
			// Read before the box is unchecked, so the panel's enabled state carries over to the
			// root box and the tree.
			boolean panelEnabled = this.noNeedSetRightCheckBox.isEnabled() || this.rootHasRightCheckBox.isEnabled();
			this.noNeedSetRightCheckBox.setSelected(false);
			this.rootHasRightCheckBox.setEnabled(panelEnabled);
			this.rightDicTree.setEditable(panelEnabled);
		}
		if (dicRightData != null) {
			this.rootHasRightCheckBox.setSelected(dicRightData.hasRootRight());
		}
		if (!allowNoNeedPrev) {
			this.noNeedSetRightCheckBox.setEnabled(false);
		}
	}

	/**
	 * Pre-order walk from item parent that adds to list every item whose NAME (when sProp is true)
	 * or CODE contains searchText, ignoring case; the root ID -1 is tested too. Example: "ab"
	 * matches code "XAB1" because both sides are upper-cased.
	 */
	private void visitAllNodes(DicTreeModel model, String searchText, int parent, boolean sProp) {
		String value = null;
		if (sProp) {// 搜索类别为名称
			value = model.getDictionary().getFieldValue(parent, "NAME").toString();
		} else {
			value = model.getDictionary().getFieldValue(parent, "CODE").toString();
		}
		value = value.toUpperCase();
		if (value.contains(searchText.toUpperCase())) {
			list.add(parent);
		}
		int childCount = model.getChildCount(parent);
		if (childCount == 0) {
			return;
		}
		int childItemID = -1;
		for (int i = 0; i < childCount; i++) {
			// The model returns each child as an object, which is converted to an int item ID for
			// the recursive call.
			childItemID = VariantConvertor.toInt(model.getChild(parent, i));
			visitAllNodes(model, searchText, childItemID, sProp);
		}
	}

	protected State getNodeSelectionState(DicTreeItem item) {
		return this.rightDicTree.getNodeSelectionState(item);
	}

	protected void setSingleSelectionMode(boolean singleSelection) {
		this.rightDicTree.setSingleSelectionMode(singleSelection);
	}

	protected void setParent(JBillRightModules billRightModules) {
		this.rightDicTree.setParent(billRightModules);
	}

	/**
	 * The no-need box is enabled only when both enabled and allowNoNeedPrev are true. A disabled
	 * panel puts the tree in single selection mode. When no-need is checked, the tree's editable
	 * state is left as it is.
	 */
	protected void setEnabled(boolean enabled, boolean allowNoNeedPrev) {
		if (!this.noNeedSetRightCheckBox.isSelected()) {
			this.rightDicTree.setEditable(enabled);
			this.rootHasRightCheckBox.setEnabled(false);
		}
		this.noNeedSetRightCheckBox.setEnabled((allowNoNeedPrev) && (enabled));
		this.rootHasRightCheckBox.setEnabled(enabled);
		setSingleSelectionMode(!enabled);
	}

	protected DicTreeModel getModel() {
		return (DicTreeModel) this.rightDicTree.getModel();
	}

	public RightDicTree getRightDicTree() {
		return rightDicTree;
	}

	/**
	 * Same effect as clicking the no-need box. Checking forces the root box on and locks the root
	 * box and the tree; unchecking unlocks them.
	 */
	public void triggerNoNeedSelect(boolean checked) {
		this.noNeedSetRightCheckBox.setSelected(checked);
		if (checked) {
			this.rootHasRightCheckBox.setSelected(true);
		}
		this.rootHasRightCheckBox.setEnabled(!checked);
		this.rightDicTree.setEditable(!checked);
		this.rightDicTree.repaint();
	}

	public JCheckBox getNoNeedSetRightCheckBox() {
		return noNeedSetRightCheckBox;
	}

	/**
	 * Sets only the root box; the tree and the no-need box are not touched.
	 */
	public void triggerRootHasRight(boolean checked) {
		this.rootHasRightCheckBox.setSelected(checked);
	}

	public JCheckBox getRootHasRightCheckBox() {
		return rootHasRightCheckBox;
	}

	@Override
	public void invalidate() {
		// The tree and scroll pane are invalidated along with the panel, so all three are laid out
		// again.
		super.invalidate();
		this.rightDicTree.invalidate();
		this.scrollPane.invalidate();
	}

}
