/*
 * Builds a Swing panel holding a multi-select tree of a bill's exportable fields, for the user to
 * pick which ones to export. loadBill looks up the bill's metadata table, stores it in linkedTable
 * and rebuilds the tree. Header fields go under one branch and each grid's column fields under a
 * branch per grid, keeping only fields whose parsed export mask contains 24. applyExportMask then
 * ticks the leaves whose own mask contains a given value, and getSelectedFields returns the ticked
 * items joined by semicolons. gridCaption reads linkedTable, so it gives captions only after
 * loadBill has set it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.MultiSelectTree;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public final class FieldExportPanel extends JYIGOPanel {

	public MultiSelectTree fieldTree = null;
	private BillViewer viewer = null;

	/**
	 * Set by loadBill and read by gridCaption; if the lookup fails, it keeps the table from the
	 * previous load.
	 */
	private BillMetaLinkedTable linkedTable = null;

	public FieldExportPanel() {
		super();
		// One growing column and two fixed rows: 30px for the label and 370px for the scrolling
		// tree.
		setLayout(new FormLayout("fill:pref:grow", "fill:30px:none,fill:370px:none"));
		int row = 1;

		FieldExportTreeNode rootNode = new FieldExportTreeNode(this, "root", "", false, EnumFieldExportMask.eimmDefualt);
		this.fieldTree = new MultiSelectTree(rootNode);

		this.add(new JLabel("选择导出字段:"), new CellConstraints(1, row++, 1, 1));
		JScrollPane pane = new JScrollPane(this.fieldTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setFocusable(false);
		pane.getVerticalScrollBar().setFocusable(false);
		pane.getHorizontalScrollBar().setFocusable(false);
		pane.setBorder(null);
		this.add(pane, new CellConstraints(1, row++, 1, 1));
	}

	/**
	 * Returns the caption unchanged; every field leaf's caption passes through here.
	 */
	private String formatCaption(String caption) {
		return caption;
	}

	/**
	 * Finds the nearest tab above the grid's panel and uses its caption, stopping at the linked
	 * table. When the panel's direct parent is itself a tab, that tab's raw caption replaces the
	 * translated one. A blank result falls back to "明细" plus the index, so grid 2 without a tab
	 * becomes "明细2".
	 */
	private String gridCaption(int gridIndex) {
		String result = "";
		if (this.linkedTable != null) {
			BillMetaUIGrid grid = this.linkedTable.MetaGrids.Item(gridIndex);
			String panelKey = grid.PanelKey;
			BillMetaUIPanel panel = this.linkedTable.PanelDic.get(panelKey);
			XMLPropertyBagBaseObject parentItem = panel.getParentItem();
			while (parentItem != null) {
				if (parentItem instanceof BillMetaUITab) {
					result = App.translateOrDefault(this.linkedTable.Key, ((BillMetaUITab) parentItem).Caption);
					break;
				}
				if (parentItem instanceof BillMetaLinkedTable)
					break;
				parentItem = parentItem.getParentItem();
			}
			if (panel.getParentItem() instanceof BillMetaUITab) {
				result = ((BillMetaUITab) panel.getParentItem()).Caption;
			}
		}
		if (StringUtil.isBlankOrStrNull(result)) {
			result = "明细" + gridIndex;
		}
		return result;
	}

	public final void loadBill(String tableKey) {
		FieldExportTreeNode rootNode = (FieldExportTreeNode) this.fieldTree.getRootNode();
		// The old children are removed before the lookup, so a failed lookup leaves an empty tree
		// that is not expanded or refreshed.
		rootNode.removeAllChildren();
		try {
			this.linkedTable = BillUIHelp.getMetaTable(tableKey);
		} catch (BKError e) {
			return;
		}
		rootNode.setName(this.linkedTable.Caption);
		try {
			BillMetaFieldCollection billFields = this.linkedTable.HeadFields;
			if (billFields != null && billFields.Count() > 0) {
				FieldExportTreeNode fieldRoot = new FieldExportTreeNode(this, "HeadField", "表头", false, null);
				rootNode.add(fieldRoot);
				for (BillMetaField field : (Iterable<BillMetaField>) billFields) {
					EnumFieldExportMask mask = EnumFieldExportMask.parseField(field);
					if (mask.contains(24))
						fieldRoot.add(new FieldExportTreeNode(this, field.Key, formatCaption(field.Caption), true, mask));
				}
			}
			int gridCount = this.linkedTable.GetGridCount();
			for (int i = 0; i < gridCount; i++) {
				// Grid 0 is skipped only when it is a tree grid; every later grid is considered.
				if (i != 0 || !this.linkedTable.isTreeGrid(i)) {
					BillMetaUIGrid grid = this.linkedTable.MetaGrids.Item(i);
					ArrayList colFields = grid.getColFields();
					if (colFields != null && colFields.size() > 0) {
						FieldExportTreeNode gridRoot = new FieldExportTreeNode(this, "Grid", gridCaption(i), false, null);
						rootNode.add(gridRoot);
						for (Iterator fi = colFields.iterator(); fi.hasNext();) {
							BillMetaField field = (BillMetaField) fi.next();
							EnumFieldExportMask mask = EnumFieldExportMask.parseField(field);
							if (mask.contains(24))
								gridRoot.add(new FieldExportTreeNode(this, field.Key, formatCaption(field.Caption), true, mask));
						}
					}
				}
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		// 默认展开所有节点
		BillTreeNode root = (BillTreeNode) this.fieldTree.getModel().getRoot();
		this.fieldTree.setPathExpandedRecursively(new TreePath(root), true);
		this.fieldTree.updateUI();
	}

	/**
	 * Recurses through the branches. Each leaf is ticked if its mask contains maskValue and
	 * unticked if not, so earlier selections are replaced, not merged.
	 */
	private void updateLeafStates(FieldExportTreeNode node, int maskValue) {
		FieldExportTreeNode sub = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			sub = (FieldExportTreeNode) node.getChildAt(i);
			if (sub.isLeaf()) {
				if (sub.exportMask.contains(maskValue))
					this.fieldTree.setNodeSelected(sub, true);
				else
					this.fieldTree.setNodeSelected(sub, false);
			} else {
				updateLeafStates(sub, maskValue);
			}

		}

	}

	public final void applyExportMask(EnumFieldExportMask mask) {
		FieldExportTreeNode rootNode = (FieldExportTreeNode) this.fieldTree.getRootNode();

		updateLeafStates(rootNode, mask.get());
		this.fieldTree.updateUI();

	}

	/**
	 * Items come back as strings and are joined with ";", and the trailing separator is cut off:
	 * "A" and "B" give "A;B", and no selection gives "".
	 */
	public final String getSelectedFields() {
		Object[] selectedFieldCaps = this.fieldTree.getSelectedItems(false, false);
		String fields = "";
		for (int i = 0; i < selectedFieldCaps.length; i++) {
			String fieldKey = (String) selectedFieldCaps[i];
			fields = fields + fieldKey + ";";
		}
		if (!StringUtil.isBlankOrStrNull(fields))
			fields = fields.substring(0, fields.length() - 1);
		return fields;
	}

}
