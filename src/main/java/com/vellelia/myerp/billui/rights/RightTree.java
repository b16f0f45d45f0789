package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billmeta.BillMetaConditionMap;
import com.vellelia.myerp.billmeta.BillMetaConditionMaps;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ChineseGB2312Collator;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 业务权限总树(桌面版): 业务权限、数据权限、扩展权限三个分支. The root is a plain node captioned
 * RIGHT_ROOT_TEXT; every node below it is a RightTreeNode.
 */
public class RightTree extends JTree {

	private static final long serialVersionUID = 1L;

	final public static String RIGHT_ROOT_TEXT = "列表";

	// 根节点
	protected final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(RIGHT_ROOT_TEXT);
	// 业务权限
	protected final RightTreeNode ywqxRoot = new RightTreeNode("业务权限");
	// 数据权限
	protected final RightTreeNode sjqxRoot = new RightTreeNode("数据权限");
	// 扩展权限
	protected final RightTreeNode kzqxRoot = new RightTreeNode("扩展权限");

	protected Env env;
	protected RightDataSet _rightDataSet = null;
	protected RightTreeListener rightListener;
	// 是否单选
	protected boolean singleSelection = false;
	// 节点是否可用
	boolean enabled = true;
	// 锁定时不响应点击和选择
	private boolean lock = false;
	// 展示模式, 0为角色权限模式
	private int mode = 0;
	// 是否提供业务框架外的模块权限保护
	private boolean complete = false;
	// 当前子系统编码
	private String msSubKey = "";

	protected RightTree() {
	}

	public RightTree(RightTreeListener listener, RightDataSet rightDataSet) {
		this.env = listener.getEnv();
		this._rightDataSet = rightDataSet;
		this.rightListener = listener;
		this.setCellRenderer(new RightCellRenderer(this.singleSelection));
		setSingleSelectionMode(this.singleSelection);
		addMouseListener(new RightTreeSelectionListener());
		addMouseMotionListener(new RightMouseMotionListener());
		addTreeSelectionListener(new RightTreeValueChangedListener());
		setLargeModel(true);
		setShowsRootHandles(true);
		setToggleClickCount(10);

		this.initTreeNode();

		this.revalidate();
		this.updateUI();
	}

	/**
	 * Selection is always one node at a time; the flag only records whether check boxes are
	 * hidden.
	 */
	protected void setSingleSelectionMode(boolean singleSelection) {
		this.singleSelection = singleSelection;
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Builds the three branches under the root in a fixed order and installs the model. Any
	 * failure is rethrown through BKException.
	 */
	protected void initTreeNode() {
		try {
			rootNode.add(ywqxRoot);
			Element menuRoot = BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot;
			if (menuRoot != null) {
				complete = BillUIHelp.getBillMetaData().MetaAllMenuData.complete;
				pLoadYWQX(menuRoot, null);
			}

			rootNode.add(sjqxRoot);
			pLoadSJQX();

			rootNode.add(kzqxRoot);
			pLoadKZQX();
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
		setModel(new DefaultTreeModel(rootNode));
	}

	/*
	 * 扩展权限
	 */
	private void pLoadKZQX() {
		BillMetaConditionMaps conditionMap = BillUIHelp.getBillMetaData().MetaConditionMaps;
		for (BillMetaConditionMap cmap : conditionMap.values()) {
			boolean hasExtendRight = CRights.hasExtendRight(env, App.getMetaRight(env, false), cmap.getKey(), false, env.getRoleID());
			if (!hasExtendRight) {
				continue;
			}
			KZQXTreeNode node = new KZQXTreeNode(cmap.Describe + "(" + cmap.getKey() + ")", cmap.getKey());
			this.kzqxRoot.add(node);
		}
	}

	/*
	 * 排序比较器
	 */
	private final Comparator<Object> tblComparator = new Comparator<Object>() {

		private RuleBasedCollator GB2312Collator = ChineseGB2312Collator.getFixedGB2312Collator();

		@Override
		public int compare(Object o1, Object o2) {
			String a1 = null;
			String a2 = null;
			if (o1 != null)
				a1 = ((BillMetaTable) o1).Caption;
			if (o2 != null)
				a2 = ((BillMetaTable) o2).Caption;
			a1 = (a1 == null ? "" : a1);
			a2 = (a2 == null ? "" : a2);
			try {
				return GB2312Collator.compare(a1, a2);
			} catch (Throwable ex) {
				return 0;
			}
		}
	};

	/*
	 * 数据权限
	 */
	private void pLoadSJQX() {
		try {
			RightSetConfig rightSetConfig = RightSetConfig.getInstance();
			BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
			ArrayList<String> arrIncludedDict = rightSetConfig.getIncludedDicts();

			// 自定义显示的数据字典
			if (arrIncludedDict != null && arrIncludedDict.size() > 0) {
				for (int i = 0; i < arrIncludedDict.size(); i++) {
					BillMetaTable metaTable = tables.Item(arrIncludedDict.get(i));
					if (metaTable != null && metaTable.TableType == EBillTableType.ebttDictionary
							&& !VarUtil.toBool(metaTable.getLinkedTable().DicChainDataItem)) {
						this.sjqxRoot.add(new SJQXTreeNode(metaTable.Caption + "(" + metaTable.Key + ")", metaTable.Key));
					}
				}
				return;
			}
			ArrayList<BillMetaTable> list = new ArrayList<BillMetaTable>();
			for (BillMetaTable tbl : tables.values()) {
				list.add(tbl);
			}
			Collections.sort(list, tblComparator);

			for (BillMetaTable tbl : list) {
				if (tbl.TableType == EBillTableType.ebttDictionary && !VarUtil.toBool(tbl.getLinkedTable().DicChainDataItem)
						&& !rightSetConfig.existsDict(tbl.Key)) {
					this.sjqxRoot.add(new SJQXTreeNode(tbl.Caption + "(" + tbl.Key + ")", tbl.Key));
				}
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 业务权限. A null rightNode maps the menu root onto ywqxRoot. Nodes the login role has no menu
	 * right for are skipped together with their children.
	 */
	private void pLoadYWQX(Element menuNode, RightTreeNode rightNode) throws Throwable {
		String sOrgText = "";
		String sText = "";
		String sCommand = "";
		boolean changeSubSystem = false;
		boolean changeSubMod = false;

		NamedNodeMap attributes = menuNode.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String name = attribute.getNodeName();
			String value = attribute.getNodeValue();
			if (value == null) {
				value = "";
			}
			if ("text".equals(name)) {
				sOrgText = value;
				sText = App.t(value);
			} else if ("command".equals(name)) {
				sCommand = value;
			} else if ("subsyscode".equals(name)) {
				if (!value.equalsIgnoreCase(msSubKey)) {
					changeSubSystem = true;
				}
				if (!StringUtil.isBlankOrNull(value)) {
					changeSubMod = true;
					msSubKey = value;
				}
			}
		}

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		// 业务框架外的模块且提供权限保护时不加载
		if (!complete && !StringUtil.isBlankOrNull(msSubKey) && !metaData.MetaAllMenuData.moSubSystem.contains(msSubKey)) {
			return;
		}

		if (rightNode != null) {
			String menuPath = "";
			if (rightNode.getParent() != null && rightNode.getParent().isLeaf()) {
				menuPath = "" + rightNode.getParent();
			}
			if (!rightNode.isRoot()) {
				menuPath = "" + rightNode;
			}
			String sMenuKey;
			if (changeSubSystem || changeSubMod) {
				sMenuKey = msSubKey + "," + sOrgText;
			} else {
				sMenuKey = CRights.getRightPathStr(msSubKey + "," + menuPath, sOrgText, sCommand);
			}
			// 判断节点权限
			if (!CRights.hasMenuRight(env, App.getMetaRight(env, false), sMenuKey, metaData.MergeRoleRights, env.getRoleID())) {
				return;
			}
		}

		RightTreeNode currTreeNode;
		boolean bHasSub = false;
		String sKey = "";
		String sBillTypeID = "";

		if (rightNode == null) {
			currTreeNode = ywqxRoot;
		} else {
			String[] cmds = metaData.MetaAllMenuData.transCommand(sCommand);
			YWQXTreeNode newTreeNode;
			if (cmds.length > 1) {
				String tblKey = cmds[1];
				newTreeNode = new YWQXTreeNode(sText, sOrgText, tblKey, msSubKey);
				BillMetaTableCollection oMetaTables = metaData.MetaTables;
				TableKeyItem item = getTableKey(tblKey);
				// 判断是否DocList级节点
				if (oMetaTables.exists(item.getTableKey())) {
					if (oMetaTables.Item(item.getTableKey()).TableType == EBillTableType.ebttView) {
						bHasSub = true;
						sKey = item.getTableKey();
						sBillTypeID = item.getParameter();
					}
				}
			} else {
				newTreeNode = new YWQXTreeNode(sText, sOrgText, "", msSubKey);
			}
			rightNode.add(newTreeNode);
			currTreeNode = newTreeNode;
		}

		// 视图节点下增加序时簿和单据两个子节点
		if (bHasSub) {
			currTreeNode.add(new YWQXSubNode(sText + "序时簿", sOrgText + "序时簿", sKey + sBillTypeID, msSubKey));
			currTreeNode.add(new YWQXSubNode(sText + "单据", sOrgText + "单据", sKey.substring(0, sKey.length() - 4) + sBillTypeID, msSubKey));
		}

		NodeList children = menuNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				pLoadYWQX((Element) node, currTreeNode);
			}
		}
	}

	/**
	 * Leaving a data node lets the listener keep that dictionary's settings first. A business node
	 * sets the right path, a data node the dictionary key, anything else clears the set panel.
	 */
	protected void fireRightTreeValueChanged(TreePath treePath, TreePath old) throws Throwable {
		if (old != null && !isLock() && old.getLastPathComponent() instanceof RightTreeNode) {
			RightTreeNode oldNode = (RightTreeNode) old.getLastPathComponent();
			if (isSJQX(oldNode)) {
				rightListener.updateDictData(oldNode.tableKey);
			}
		}

		if (treePath == null) {
			return;
		}
		if (!isRightNode((DefaultMutableTreeNode) treePath.getLastPathComponent())) {
			rightListener.clearSetPanel();
			return;
		}
		if (isLock()) {
			return;
		}
		RightTreeNode currNode = (RightTreeNode) treePath.getLastPathComponent();
		if (isYWQX(currNode)) {
			rightListener.setRightPath(treePath, true);
		} else if (isSJQX(currNode)) {
			if (old != null && old.getLastPathComponent() instanceof RightTreeNode && isYWQX((RightTreeNode) old.getLastPathComponent())) {
				rightListener.setRightPath(old, true);
			}
			rightListener.setDictKey(currNode.tableKey);
		} else {
			rightListener.clearSetPanel();
		}
	}

	static TableKeyItem getTableKey(String tableKey) {
		int pos = tableKey.indexOf("|");
		if (pos > 0) {
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {
				return new TableKeyItem(splits[0], splits[1], splits[2]);
			} else if (splits.length == 2) {
				return new TableKeyItem(splits[0], splits[1], "");
			} else {
				return new TableKeyItem(splits[0], "", "");
			}
		}
		return new TableKeyItem(tableKey, "", "");
	}

	/**
	 * 获取节点的表key; null for a node without a key.
	 */
	public static TableKeyItem getTableKey(RightTreeNode currNode) {
		if (currNode.tableKey == null) {
			return null;
		}
		return getTableKey(currNode.tableKey);
	}

	/**
	 * Table key of the path's last node; null for a null path or a node that is not a right node.
	 */
	public static TableKeyItem getTableKey(TreePath treePath) {
		if (treePath == null || !(treePath.getLastPathComponent() instanceof RightTreeNode)) {
			return null;
		}
		return getTableKey((RightTreeNode) treePath.getLastPathComponent());
	}

	/**
	 * 收集叶子节点的表key
	 */
	static void getTableKeys(List<TableKeyItem> lists, RightTreeNode treeNode) {
		if (treeNode.isLeaf()) {
			lists.add(getTableKey(treeNode));
		} else {
			for (int i = 0; i < treeNode.getChildCount(); i++) {
				getTableKeys(lists, (RightTreeNode) treeNode.getChildAt(i));
			}
		}
	}

	static void getTableKeys(List<TableKeyItem> lists, TreePath treePath) {
		getTableKeys(lists, (RightTreeNode) treePath.getLastPathComponent());
	}

	public boolean isDefaultMode() {
		return mode == 0;
	}

	public void setRightMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Only switches whether nodes can be checked; the tree itself stays enabled so it can still be
	 * navigated.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		repaint();
	}

	protected boolean isLock() {
		return lock;
	}

	protected void lock() {
		lock = true;
	}

	protected void freeLock() {
		lock = false;
	}

	/**
	 * 填充数据: both sets are cleared and rebuilt from the tree.
	 */
	protected void fillMenuData(RoleRightData rightData) {
		MenuRightDataSet menuRightData = rightData.menuRightDataSet;
		ExtendRightDataSet extendRightData = rightData.extendRightDataSet;
		menuRightData.removeAll();
		extendRightData.removeAll();
		this.selectNodes(this.ywqxRoot, menuRightData);
		this.selectNodes(this.kzqxRoot, extendRightData);
	}

	private void selectNodes(RightTreeNode currNode, ExtendRightDataSet extendRightData) {
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode node = (RightTreeNode) currNode.getChildAt(i);
			if (node.isHasRight()) {
				extendRightData.addExtendRightData(node.tableKey);
			}
		}
	}

	private void selectNodes(RightTreeNode currNode, MenuRightDataSet menuRightData) {
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			if (childNode.isHasRight()) {
				PathStrItem item = this.getPathStr(childNode, childNode.tableKey, childNode.caption);
				MenuRightData menuData = menuRightData.getMenuRightData(item.subSysCode);
				if (menuData == null) {
					menuData = menuRightData.addMenuRightData(item.subSysCode);
				}
				menuData.addEntry(item.path);
				selectNodes(childNode, menuRightData);
			}
		}
	}

	/**
	 * Path "parent,node[,key]" under the node's subsystem code; see JBillRightModules.getPathStr.
	 */
	protected PathStrItem getPathStr(DefaultMutableTreeNode node, String tableKey, String caption) {
		return JBillRightModules.getPathStr(node, tableKey, caption);
	}

	static String treatCommandString(String tableKey) {
		int pos = tableKey.indexOf("|");
		if (pos > 0) {
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {
				return splits[0] + "|" + splits[2];
			}
			return splits[0];
		}
		return tableKey;
	}

	static String getSubCode(DefaultMutableTreeNode treenode) {
		if (isYWQX(treenode)) {
			return ((YWQXTreeNode) treenode).subCode;
		} else if (isSJQX(treenode)) {
			return "DICT";
		}
		return null;
	}

	static boolean isRightNode(DefaultMutableTreeNode treenode) {
		return treenode instanceof RightTreeNode;
	}

	/**
	 * 是否为业务权限的下级结点(序时簿/单据)
	 */
	static boolean isSubYWQX(DefaultMutableTreeNode treenode) {
		return treenode instanceof YWQXSubNode;
	}

	static boolean isYWQX(DefaultMutableTreeNode treenode) {
		return treenode instanceof YWQXTreeNode;
	}

	static boolean isSJQX(DefaultMutableTreeNode treenode) {
		return treenode instanceof SJQXTreeNode;
	}

	static boolean isKZQX(DefaultMutableTreeNode treenode) {
		return treenode instanceof KZQXTreeNode;
	}

	public RightTreeNode getYwqxRoot() {
		return ywqxRoot;
	}

	public RightTreeNode getSjqxRoot() {
		return sjqxRoot;
	}

	public RightTreeNode getKzqxRoot() {
		return kzqxRoot;
	}

	/**
	 * Checks the node and every business node below it.
	 */
	protected void selectAll(RightTreeNode currNode) {
		if (currNode == null) {
			return;
		}
		currNode.setHasRight(true);
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			if (isYWQX(childNode)) {
				childNode.setHasRight(true);
				selectAll(childNode);
			}
		}
		repaint();
	}

	/**
	 * Checks the direct extend children only.
	 */
	protected void selectExtendAll(RightTreeNode currNode) {
		if (currNode == null) {
			return;
		}
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			if (isKZQX(childNode)) {
				childNode.setHasRight(true);
			}
		}
		repaint();
	}

	/**
	 * 切换节点的选中状态. A business node cascades to its parents and children and notifies the
	 * listener; an extend node toggles alone. Sub nodes are never toggled directly.
	 */
	public void triggerCheckTreeNode(TreePath treePath) {
		if (!isRightNode((DefaultMutableTreeNode) treePath.getLastPathComponent())) {
			return;
		}
		if (this.isLock()) {
			return;
		}
		RightTreeNode currNode = (RightTreeNode) treePath.getLastPathComponent();
		if (isYWQX(currNode)) {
			if (enabled && !(currNode instanceof YWQXSubNode)) {
				currNode.setHasRight(!currNode.isHasRight());
				this.selectParent(currNode);
				this.selectChildren(currNode);
				this.rightListener.checkItem(treePath);
			}
		} else if (isKZQX(currNode)) {
			if (enabled) {
				currNode.setHasRight(!currNode.isHasRight());
			}
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * A parent stays checked while one of its children is checked; the walk stops below
	 * ywqxRoot.
	 */
	protected void selectParent(RightTreeNode currNode) {
		if (!isRightNode((DefaultMutableTreeNode) currNode.getParent())) {
			return;
		}
		RightTreeNode parentNode = (RightTreeNode) currNode.getParent();
		if (parentNode.getPath().length == 2) {
			return;
		}
		boolean isSelected = false;
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) parentNode.getChildAt(i);
			if (!parentNode.equals(childNode) && childNode.isHasRight()) {
				isSelected = true;
				break;
			}
		}
		parentNode.setHasRight(isSelected);
		this.selectParent(parentNode);
	}

	/**
	 * Every descendant takes the node's state and is reported to the listener.
	 */
	protected void selectChildren(RightTreeNode currNode) {
		boolean isSelected = currNode.isHasRight();
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			childNode.setHasRight(isSelected);
			this.rightListener.checkItem(new TreePath(childNode.getPath()));
			this.selectChildren(childNode);
		}
	}

	/**
	 * 刷新: reads every node's state from the listener.
	 */
	protected void refresh() {
		try {
			pRefresh(ywqxRoot);
			pRefresh(sjqxRoot);
			pRefresh(kzqxRoot);
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
		repaint();
	}

	/**
	 * Parents come before children, so a business node under an unchecked parent is forced off.
	 */
	protected void pRefresh(RightTreeNode currNode) throws Throwable {
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			if (isYWQX(childNode)) {
				if (!currNode.isHasRight()) {
					childNode.setHasRight(false);
				} else {
					childNode.setHasRight(this.rightListener.hasRightMenu(childNode, childNode.tableKey, childNode.getRightCaption()));
				}
				this.pRefresh(childNode);
			} else if (isKZQX(childNode)) {
				childNode.setHasRight(this.rightListener.hasExtendRight(childNode));
			}
		}
	}

	/**
	 * 获取当前权限节点
	 */
	public RightTreeNode getCurrentNode() {
		TreePath path = getSelectionPath();
		if (path != null && path.getLastPathComponent() instanceof RightTreeNode) {
			return (RightTreeNode) path.getLastPathComponent();
		}
		return null;
	}
}
