/*
 * Shows, in a dialog, a tree of the map relations recorded for the current viewer's bill document,
 * and opens a bill from a chosen node. The constructor loads the full metadata. loadTree then
 * reads the map rows, picks the root rows (ParentID=0, or the rows chosen by focus values) and
 * calls buildTreeNode, which recurses through child rows by refiltering the same row set. Each
 * node carries a label, an ID of the form "<index>r<BillDtlID>/<BillType>" and the BillID;
 * openBill parses those to open the bill in a modal viewer and then closes the map view.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.datamap.ui.IMapViewer;
import com.vellelia.myerp.exception.BKError;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import unnamed.ViewTextHolder;
import unnamed.MapViewCloseListener2;
import unnamed.TreeDoubleClickListener4;

/**
 * 单据映射关系窗口
 */
public class BillMapView
		extends JDialog
		implements
			IMapViewer {

	/**
	 * Set by buildNodeLabel to the linked table of the last bill it labelled.
	 */
	private BillMetaLinkedTable linkedTable;
	private BillMetaData metaData;

	/**
	 * 当前打开的工作视窗.
	 */
	public BillViewer billViewer;
	// 焦点过滤字符串
	private String focusFilter;

	/**
	 * 映射关系树
	 */
	public JTree mapTree;
	private JPanel contentPanel;

	/**
	 * BillMapView的唯一构造器
	 * 
	 * @param billViewer
	 *            当前打开的工作视窗
	 * @param cFocusFilter
	 *            焦点字段key，用,分割
	 */
	public BillMapView(BillViewer billViewer, String cFocusFilter) throws Throwable {

		// The dialog's owner is the window that holds the viewer's form panel.
		super(SwingUtilities.getWindowAncestor(billViewer.getBillUIForm().getPanel()));

		this.billViewer = billViewer;
		this.billViewer.bShowMapView = true;
		focusFilter = cFocusFilter;
		// A null filter becomes "", which sends loadTree and buildTreeNode down their no-focus
		// paths.
		if (focusFilter == null) {
			focusFilter = "";
		}

		// 获取完整的元数据
		metaData = BillUIHelp.getBillMetaData();

		// 初始化tree
		mapTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(App.t("映射关系"))));
		// A toggle count of 10 stops a double-click from expanding or collapsing a node, which
		// leaves double-clicks to the listener added next.
		mapTree.setToggleClickCount(10);
		mapTree.setShowsRootHandles(true);
		mapTree.addMouseListener(new TreeDoubleClickListener4(this));

		// The tree is filled before the dialog is laid out and shown, so a load failure propagates
		// out of the constructor before any window appears.
		loadTree();

		contentPanel = new JPanel();
		contentPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));

		JScrollPane js1 = new JScrollPane(mapTree);
		js1.setSize(650, 650);
		contentPanel.add(js1, new CellConstraints(1, 1, 1, 1));

		this.setSize(new Dimension(650, 650));
		this.setContentPane(contentPanel);
		this.setLocation(200, 100);
		this.setVisible(true);
		this.addWindowListener(new MapViewCloseListener2(this));

	}

	private void loadTree() {
		try {
			BKRowSet rsMapTree = BillMidLib.MBillGetMapTree_GetMapTreeByBillType(billViewer.getBillDoc().getFilter(), App
					.getEnv(billViewer));
			// A null or empty result leaves the tree with only its root node.
			if (rsMapTree == null || rsMapTree.bkSize() == 0) {
				return;
			}
			rsMapTree.setFilter("ParentID=0");
			String dc = "";
			String focusFilter1 = "";
			// With a focus filter the roots are chosen differently. The distinct Focus values are
			// gathered, and for each one the MapDataID read right after filtering on that value
			// goes into an OR filter, which replaces ParentID=0.
			if (this.focusFilter.trim().length() > 0 && rsMapTree.bkSize() > 0) {
				Object[][] ids = rsMapTree.getRows(null, null, new String[]{"Focus"});
				Object id;
				// 去掉重复的id
				for (int i = 0; i < ids[0].length; i++) {
					id = ids[0][i];
					// Searching the comma-padded dc for ",id," keeps each Focus value once; for
					// the values A, B, A, dc becomes ",A,B" and then "A,B".
					if (id != null && !(dc + ",").contains("," + id + ",")) {
						dc = dc + "," + id.toString();
					}
				}

				if (dc.length() > 0) {
					dc = dc.substring(1);
				}
				String arr[] = dc.split(",");

				for (int i = 0; i < arr.length; i++) {
					rsMapTree.setFilter("Focus='" + arr[i] + "'");
					focusFilter1 = focusFilter1 + " or MapDataID=" + rsMapTree.bkGetString("MapDataID");
				}
				// substring(3) drops the leading " or", so two ids give "( MapDataID=5 or
				// MapDataID=9)".
				rsMapTree.setFilter("(" + focusFilter1.substring(3) + ")");
			}
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) mapTree.getModel().getRoot();

			// The filter and bookmark are saved before each recursive call because buildTreeNode
			// refilters the same row set to ParentID=<id>. Restoring both puts the cursor back on
			// this root before it moves to the next one.
			while (!rsMapTree.bkIsAfterLast()) {
				String strFilter = rsMapTree.getstrFilter();
				BKBookmark preNodeBookmark = rsMapTree.getBookMark();
				buildTreeNode(rsMapTree, rsMapTree.bkGetInt("MapDataID"), rootNode);
				rsMapTree.setFilter(strFilter);
				rsMapTree.setBookMark(preNodeBookmark);
				rsMapTree.bkNext();
			}

			// 展开所有折叠的节点
			expandAll(rootNode);
		} catch (Throwable ee) {
			throw sneakyThrow(ee);
		}
	}

	/**
	 * 构建一个映射关系树的树节点.
	 * 
	 * @param tree
	 *            映射关系树
	 * @param currentMapDataID
	 *            当前映射关系的ID.
	 * @param parentTreeNode
	 *            父节点
	 */
	private void buildTreeNode(BKRowSet tree, int currentMapDataID, DefaultMutableTreeNode parentTreeNode) {
		// The node ID starts as the parent's current child count, then "r", then BillDtlID: with
		// two existing children and BillDtlID 15 it is "2r15", and appending "/3" for BillType 3
		// makes "2r15/3". openBill needs exactly two "/"-separated parts, so a node whose bill-row
		// lookup finds nothing gets no "/" and cannot be opened.
		try {
			RefParameter ID = new RefParameter();
			ID.refValue = parentTreeNode.getChildCount() + "r" + tree.bkGetString("BillDtlID");
			String strCurNodeDesc = "";
			if (this.focusFilter.trim().length() == 0) {

				BKRowSet rsBillNoRow;
				rsBillNoRow = BillMidLib.MBillOperator_GetBillNoRow(tree.bkGetInt("BillDtlID"), App.getEnv(this.billViewer));
				if (rsBillNoRow.bkSize() == 0) {
					strCurNodeDesc = "";
				} else {
					rsBillNoRow.bkFirst();
					// BillType
					int billKey = rsBillNoRow.bkGetInt("BillType");
					// Without a focus filter, the label shows the bill table's caption, the bill
					// number, the row number, and the Focus field's caption with the row's Amount;
					// the fixed words pass through App.t.
					String tableCaption = (metaData.MetaTables.Item(BillKey2ID.getBillKeyByID(billKey))).Caption;
					String strCaptionValue = metaData.MetaTables.Item(
							BillKey2ID.getBillKeyByID(billKey)).getLinkedTable().MetaFields.Item(tree.bkGetString("Focus")).Caption;
					ID.refValue = (String) ID.getValue() + "/" + rsBillNoRow.bkGetString("BillType");
					strCurNodeDesc = String.format("%s %s   " + App.t("行号") + ": %s  " + App.t("下推") + " %s: %s", App
							.t(tableCaption), rsBillNoRow.bkGetString("No"), rsBillNoRow.bkGetString("RowNo"), App
							.t(strCaptionValue), tree.bkGetBigDecimal("Amount", 4));

				}
			} else {
				strCurNodeDesc = this.buildNodeLabel(tree, ID);
			}
			DefaultMutableTreeNode curNode = new DefaultMutableTreeNode(new ViewTextHolder(this, strCurNodeDesc, (String) ID
					.getValue()));
			((DefaultTreeModel) mapTree.getModel()).insertNodeInto(curNode, parentTreeNode, parentTreeNode.getChildCount());

			((ViewTextHolder) curNode.getUserObject()).displayName = tree.bkGetString("BillID");

			// The children are the rows whose ParentID equals this node's MapDataID, and an empty
			// result makes this node a leaf.
			tree.setFilter("ParentID=" + currentMapDataID);
			if (tree.bkIsAfterLast() || tree.bkIsBeforeFirst()) {
				return;
			}

			// Each child is built with the same save, recurse and restore sequence as in loadTree,
			// so the recursion is as deep as the map tree.
			while (!tree.bkIsAfterLast()) {
				String strFilter = tree.getstrFilter();
				BKBookmark preNodeBookmark = tree.getBookMark();
				buildTreeNode(tree, tree.bkGetInt("MapDataID"), curNode);
				tree.setFilter(strFilter);
				tree.setBookMark(preNodeBookmark);
				tree.bkNext();
			}
		} catch (Throwable ee) {
			throw sneakyThrow(ee);
		}

	}

	/**
	 * With a focus filter, the label is the bill's linked-table caption followed by "
	 * caption:value" for each focus key that names a stored field, read from one query row
	 * selected by BillID. A missing bill row returns "" before "/" and BillType are appended to
	 * the ID.
	 */
	private String buildNodeLabel(BKRowSet rsBillRow, RefParameter ID) {
		try {
			BKRowSet headRs;
			headRs = BillMidLib.MBillOperator_GetBillNoRow(rsBillRow.bkGetInt("BillDtlID"), App.getEnv(this.billViewer));
			if (headRs.bkSize() == 0) {
				return "";
			}
			int billKey = headRs.bkGetInt("BillType");

			linkedTable = metaData.MetaTables.Item(BillKey2ID.getBillKeyByID(billKey)).getLinkedTable();
			String sql = buildQuery(linkedTable) + " where h." + "BillID" + "=" + rsBillRow.bkGetString("BillID");
			BKRowSet rs;
			rs = BillMidLib.MBillContext_DBQuery(sql, App.getEnv(this.billViewer));
			String curNodeText = linkedTable.Caption;
			String[] columnNames = focusFilter.split(",");

			String status;
			HashMap statusList;
			statusList = new HashMap();

			BillMetaStatusCollection metaStatusList;
			metaStatusList = linkedTable.getParentMetaData().getStatusCollection();

			if (rs.bkSize() > 0) {
				rs.bkFirst();
				for (int j = 0; j < columnNames.length; j++) {
					BillMetaField metaField;
					// Keys that are not fields of the linked table, and fields with no database
					// location, add nothing.
					if (linkedTable.MetaFields.exists(columnNames[j])) {
						metaField = linkedTable.MetaFields.Item(columnNames[j]);
					} else {
						continue;
					}
					if (metaField.getDBLocation() == EBillFieldLocation.ebflNone.get()) {
						continue;
					}
					// Status fields show status captions instead of the raw number. First the
					// status keys whose numeric value equals the record's value are collected.
					// Then each workflow item whose StatusKey is among them, or whose results lead
					// to one of them, appends that status caption, so one field can add several
					// captions.
					if (columnNames[j].equalsIgnoreCase("Status") || metaField.DBColumnName.equalsIgnoreCase("Status")) {
						// 收集取值与当前记录状态值相同的状态key
						statusList.clear();
						for (BillMetaStatus metaStatus : metaStatusList.values()) {
							String sKey = metaStatus.Key;
							int nValue = metaStatus.Value;
							if (!statusList.containsKey(sKey) && nValue == rs.bkGetInt(metaField.DBColumnName)) {
								statusList.put(sKey, sKey);
							}
						}
						// 遍历工作流项及其结果，状态key匹配时追加对应状态的名称
						for (BillMetaWorkFlowItem metaWorkFlowItem : linkedTable.MetaWorkFlow.values()) {
							if (statusList.containsKey(metaWorkFlowItem.StatusKey)) {
								BillMetaStatus metaStatus = metaStatusList.Item(metaWorkFlowItem.StatusKey);
								status = metaStatus.Caption;
								curNodeText += " " + metaField.Caption + ":" + status;
							} else {
								for (BillMetaWFResult metaWFResult : metaWorkFlowItem.values()) {
									if (statusList.containsKey(metaWFResult.NextStatusKey)) {
										BillMetaStatus metaStatus = metaStatusList
												.Item(metaWFResult.NextStatusKey);
										status = metaStatus.Caption;
										curNodeText += " " + metaField.Caption + ":" + status;
									}
								}
							}
						}
					} else {

						curNodeText += " " + metaField.Caption + ":" + rs.bkGetString(metaField.DBColumnName);
					}

				}

			}
			ID.refValue = (String) ID.getValue() + "/" + rsBillRow.bkGetString("BillType");
			return curNodeText;

		} catch (Throwable ee) {
			throw sneakyThrow(ee);
		}
	}

	/**
	 * Builds a SELECT over the linked table's tables. Table 0 is aliased h, and each later table i
	 * is joined as di on BillID, so the tables T0 and T1 give "T0 h join T1 d1 on
	 * h.BillID=d1.BillID". Head fields are read through h., and other fields through d plus the
	 * field's DB location, which thus has to equal that table's index.
	 */
	private String buildQuery(BillMetaLinkedTable linkedTable) {
		String tableStr = "";
		String sqlStr = "";
		for (int i = 0; i < linkedTable.GetTableCount(); i++) {
			if (i == 0) {
				tableStr = linkedTable.getTableName(i) + " h";
			} else {
				tableStr = tableStr + " join " + linkedTable.getTableName(i) + " d" + i + " on " + "h." + "BillID"
						+ "=d" + i + "." + "BillID";
			}
		}
		String tableName = "";
		String[] columnNames = focusFilter.split(",");
		for (int j = 0; j < columnNames.length; j++) {
			BillMetaField metaField;
			if (linkedTable.MetaFields.exists(columnNames[j])) {
				metaField = linkedTable.MetaFields.Item(columnNames[j]);
			} else {
				continue;
			}
			if (metaField.getDBLocation() == EBillFieldLocation.ebflNone.get()) {
				continue;
			}
			if (metaField.getDBLocation() == EBillFieldLocation.ebflHead.get()) {
				tableName = "h.";
			} else {
				tableName = "d" + metaField.getDBLocation() + ".";
			}
			if ((sqlStr.contains("," + tableName + metaField.DBColumnName + ","))) {
				// 显示字段中已存在该字段名，则不添加
			} else if (sqlStr.length() == 0) {
				sqlStr = tableName + metaField.DBColumnName;
			} else {
				sqlStr = sqlStr + "," + tableName + metaField.DBColumnName;
			}
		}

		sqlStr = "select " + sqlStr + " from " + tableStr;
		return sqlStr;
	}

	/**
	 * 打开节点对应的单据.
	 */
	public void openBill(DefaultMutableTreeNode theNode) {
		// The node description must split into exactly two parts on "/", and the second part is
		// the bill type ID; the display name holds the BillID. Both are parsed as integers, and a
		// non-numeric value ends in the error box below.
		String typeID_myType;
		String displayName_billId;
		String[] s = null;
		try {
			s = ((ViewTextHolder) theNode.getUserObject()).description.split("/");
			if (s.length != 2) {
				return;
			}
			typeID_myType = s[1];
			displayName_billId = ((ViewTextHolder) theNode.getUserObject()).displayName;

			int typeID_myTypeVal = Integer.parseInt(typeID_myType);
			int billId = Integer.parseInt(displayName_billId);

			String billKey = BillKey2ID.getBillKeyByID(typeID_myTypeVal);
			if (billKey == null || billKey.length() == 0) {
				try {
					throw new BKError(12345, "", App.t("billtype dosen't exist"));
				} catch (BKError ee) {
					ee.printStackTrace();
				}
			}
			// The new viewer is modal and parented to the current one, and it opens bill billId
			// under the resolved bill key. After that the map view is unloaded and the form's
			// operations are added again.
			BillDocument billDoc = new BillDocument(App.getEnv(billViewer), BillUIHelp.getMetaTable(billKey));
			BillViewer bv = new BillViewer(billViewer.getInstanceViewerMgr(), billDoc);
			bv.setBillParent(billViewer);
			bv.setMbModal(true);
			bv.showBillEx(typeID_myTypeVal, 0, billId, billKey);

			// 关闭当前窗口
			this.billViewer.unloadMapView();
			billViewer.getBillUIForm().addOperation();

		} catch (Throwable ee1) {
			App.showErrorBox(ee1);
		}
	}

	/**
	 * 递归展开指定节点下面所有子节点
	 * 
	 * @param treeNode
	 *            指定节点
	 */
	private void expandAll(DefaultMutableTreeNode treeNode) {
		// Recurses to the leaves and makes each leaf path visible, which expands every ancestor
		// node on the way.
		if (treeNode == null)
			return;
		int childNum = treeNode.getChildCount();
		if (childNum > 0) {
			for (int i = 0; i < childNum; i++)
				expandAll((DefaultMutableTreeNode) treeNode.getChildAt(i));
		} else {
			TreePath treePath = new TreePath(treeNode.getPath());
			mapTree.makeVisible(treePath);
		}
	}

	@Override
	public void unloadMapViewer() {
		this.dispose();
	}

	// 不经包装地重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		// The same unchecked-cast rethrow as in the tree-loading methods, which lets their checked
		// exceptions leave methods that declare none.
		throw (T) e;
	}
}
