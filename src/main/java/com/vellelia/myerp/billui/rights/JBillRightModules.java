package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.UnitDecorator;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.common.ChineseGB2312Collator;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StrListKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 权限设置模块(桌面版): 左侧业务权限树, 右侧为操作/字段权限表格或数据维度权限树.
 */
public class JBillRightModules extends JYIGOPanel implements IBillRightComponent, RightTreeListener {

	private static final long serialVersionUID = 1L;

	protected static final int OPTKEY_COLUMN = 0;
	private static final int HAS_OPT_COLUMN = 1;

	protected static final int EDT_CHECK = 0;
	protected static final int VIS_CHECK = 1;

	private static final int VIS_COLUMN = 1;
	private static final int EDT_COLUMN = 3;

	// 角色权限模式
	private static final int MODE_JSQX = 0;
	// 反查角色权限模式
	private static final int MODE_QXJS = 1;

	protected BKRowSet currMetaRight;
	protected BKRowSet currDBRights;

	/**
	 * The data sets stay declared above rightTree, whose initializer hands _rightDataSet to the
	 * tree.
	 */
	protected RightDataSet _loginRoleRightDataSet = createRightDateSet();
	// 权限数据集
	protected RightDataSet _rightDataSet = createRightDateSet();
	// 旧的权限数据集
	protected RightDataSet _oldRightDataSet = null;
	// 拷贝的权限数据集
	protected RightDataSet _copyRightDataSet = null;
	// 业务权限树.
	protected final RightTree rightTree = createRightTree(this);

	protected IDictionary dict;
	protected RightDicTreePane sjsetTree;

	// 当前模式
	protected int currMode = MODE_JSQX;
	// 当前角色
	protected int currRoleID = -1;
	// 当前操作权限KEY
	protected String fldOptKey;
	// 当前字段权限可编辑KEY
	protected String fldEdtKey;
	// 当前字段权限可视KEY
	protected String fldVisKey;
	// 当前数据维度KEY.
	protected String currDictKey;
	// 当前业务权限PATH
	protected TreePath currRightPath;
	// 当前数据维度PATH.
	protected TreePath currDictPath;
	// 旧的业务权限PATH.
	protected TreePath oldRightPath;
	// 单元装饰器.
	protected UnitDecorator _decorator;

	protected IRightNavListener navListener;
	// 是否重新加载权限
	protected boolean rightReload = false;
	// 粘贴
	protected boolean rightPaste = false;
	/**
	 * 临时环境
	 */
	protected Env env = null;

	// 界面: 左侧为权限树, 右侧mainPanel显示ywsetPanel(操作/字段权限)或数据维度树
	protected JSplitPane splitPaneMain = new JSplitPane();
	protected JPanel mainPanel = new JPanel();
	protected JPanel ywsetPanel = new JPanel();

	// 字段列表，操作列表网格和模型声明
	protected ControlGrid2 gridFieldList = newControlGrid();
	protected BillFormTableModel2 modelFieldList = gridFieldList.getGrid().getModel();
	protected ControlGrid2 gridOptList = newControlGrid();
	protected BillFormTableModel2 modelOptList = gridOptList.getGrid().getModel();

	/**
	 * init runs first and may replace the layout; the tree and the set panel are placed in the
	 * split pane afterwards.
	 */
	public JBillRightModules(UnitDecorator decorator) {
		this.init();
		splitPaneMain.setLeftComponent(new JScrollPane(rightTree));
		splitPaneMain.setRightComponent(mainPanel);
		splitPaneMain.setDividerLocation(260);
		_decorator = decorator;
	}

	private static ControlGrid2 newControlGrid() {
		BillFormUIElementFactory factory = BillFormFactory.getInstance();
		return factory.newControlGrid(null, null, null, null, false);
	}

	/**
	 * Runs from field initializers, before the constructor body, so an override sees no subclass
	 * state.
	 */
	protected RightDataSet createRightDateSet() {
		return new RightDataSet();
	}

	protected RightTree createRightTree(JBillRightModules modules) {
		return new RightTree(modules, _rightDataSet);
	}

	/**
	 * The operation grid has a hidden key column and a check box column; the field grid holds
	 * caption, visible check box, visible key, editable check box and editable key. Row 0 of each
	 * grid is its select-all row.
	 */
	protected void init() {
		this.rightTree.setAutoscrolls(true);
		splitPaneMain.setLeftComponent(null);
		splitPaneMain.setRightComponent(null);
		splitPaneMain.setOneTouchExpandable(true);
		splitPaneMain.setContinuousLayout(true);
		mainPanel.setLayout(new BorderLayout());

		// 第一列,隐藏,操作键
		BillFormColInfo colOptInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);
		modelOptList.insertColumn(-1, colOptInfo);
		// 第二列,复选框,操作名称
		colOptInfo.columnType = EControlType.etCHECKBOX;
		modelOptList.insertColumn(-1, colOptInfo);
		modelOptList.setColumnWidth(OPTKEY_COLUMN, 0);
		modelOptList.setColumnWidth(HAS_OPT_COLUMN, 180);
		gridOptList.getGrid().setSelectMode(1);
		gridOptList.getGrid().setAlterColor(false);

		BillFormColInfo colFieldInfo = new BillFormColInfo("", "", EControlType.etLABEL, EBillFieldType.ebftVarchar, null);
		// 第一列,label,字段标题,字段KEY
		modelFieldList.insertColumn(-1, colFieldInfo);
		// 第二列,复选框,可视
		colFieldInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colFieldInfo);
		// 第三列,label,可视KEY
		colFieldInfo.columnType = EControlType.etLABEL;
		modelFieldList.insertColumn(-1, colFieldInfo);
		// 第四列,复选框,可编辑
		colFieldInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colFieldInfo);
		// 第五列,label,可编辑KEY
		colFieldInfo.columnType = EControlType.etLABEL;
		modelFieldList.insertColumn(-1, colFieldInfo);
		modelFieldList.setColumnWidth(0, 180);
		gridFieldList.getGrid().setSelectMode(1);

		ywsetPanel.setLayout(new FormLayout("fill:1px:grow", "fill:1px:grow"));
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.add("操作权限", gridOptList.toComponent());
		tabPane.add("字段权限", gridFieldList.toComponent());
		ywsetPanel.add(tabPane, new CellConstraints(1, 1, 1, 1));
		gridFieldList.getGrid().setAlterColor(false);

		this.setLayout(new BorderLayout());
		this.add(splitPaneMain, BorderLayout.CENTER);

		// 表格有边线
		gridFieldList.getGrid().createBorder();
		gridOptList.getGrid().createBorder();

		modelFieldList.addDataListener(gridDataListener);
		modelOptList.addDataListener(optGridDataListener);

		// The login role's rights bound what may be granted to other roles.
		pLoadRightsByLoginRoleID();
	}

	protected void pLoadRightsByLoginRoleID() {
		try {
			int loginRoleID = this.getEnv().getRoleID();
			BKRowSet rstMetaRights = CRights.getMetaRightByRole(this.getEnv(), BillUIHelp.getBillMetaData().MergeRoleRights, loginRoleID);
			BKRowSet rstDBRights = CRights.loadDBRight(this.getEnv(), -1, "USERID" + "=" + loginRoleID);
			_loginRoleRightDataSet.toObject(rstMetaRights, rstDBRights);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Replaces the loaded rowsets and the data set, and drops the cancel snapshot. Reverse mode
	 * passes -1.
	 */
	protected void pLoadRightsByRoleID(int rID) {
		try {
			// 根据角色ID载入权限
			currMetaRight = CRights.loadMetaRight(this.getEnv(), -1, "META_NR_ROLE" + "=" + rID);
			currDBRights = CRights.loadDBRight(this.getEnv(), -1, "USERID" + "=" + rID);
			_rightDataSet.toObject(currMetaRight, currDBRights);
			_oldRightDataSet = null;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Reverse mode: loads the rows of the path and of the node's table keys, and tells the
	 * navigation listener which roles hold the path.
	 */
	protected void pLoadMetaRightsByPath(TreePath treePath) {
		try {
			// 根据业务权限树的PATH载入表格等级的权限信息
			String sPath = getPathStr(treePath).getMetaKey();
			TableKeyItem tableKeyItem = RightTree.getTableKey(treePath);

			currMetaRight = CRights.loadMetaRight(this.getEnv(), -1, "lower(META_KEY) like '" + sPath.toLowerCase() + "' or lower(META_KEY) like '"
					+ tableKeyItem.getMetaKey() + ",%'");
			ArrayList<Integer> ids = new ArrayList<Integer>();
			currMetaRight.bkBeforeFirst();
			while (currMetaRight.bkNext()) {
				String metaKey = currMetaRight.bkGetString("META_KEY");
				if (sPath.equalsIgnoreCase(metaKey)) {
					if (!ids.contains(currMetaRight.bkGetInt("META_NR_ROLE"))) {
						ids.add(currMetaRight.bkGetInt("META_NR_ROLE"));
					}
				}
			}
			currMetaRight.setFilter(null);
			if (navListener != null) {
				navListener.setSelectedIDs(ids);
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Reverse mode: loads the dimension rows of the key and tells the navigation listener which
	 * roles lack the selected item.
	 */
	protected void pLoadDBRightsByKey(String dictKey) {
		try {
			// 根据数据维度KEY载入数据维度权限信息,
			currDBRights = CRights.loadDBRight(this.getEnv(), -1, "ITEMKEY like '" + dictKey.toUpperCase() + "'");
			ArrayList<Integer> ids = new ArrayList<Integer>();
			currDBRights.setFilter("(ITEMID=" + this.getDictID(currDictPath) + " or ITEMID=" + this.getTopUnSelID(currDictPath) + ")"
					+ " and USED<>0 and USED<>3");
			currDBRights.bkBeforeFirst();
			while (currDBRights.bkNext()) {
				if (!ids.contains(currDBRights.bkGetInt("USERID"))) {
					ids.add(currDBRights.bkGetInt("USERID"));
				}
			}
			currDBRights.setFilter(null);
			if (navListener != null) {
				navListener.setUnSelectedIDs(ids);
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Returns -1 when no path is selected.
	 */
	protected int getDictID(TreePath path) {
		if (path != null && path.getLastPathComponent() != null) {
			return ((DicTreeItem) path.getLastPathComponent()).id;
		}
		return -1;
	}

	/**
	 * Climbs from the selected dimension node while its parent is NOT_SELECTED and returns the
	 * highest such node's ID. A null path gives -1.
	 */
	private int getTopUnSelID(TreePath path) {
		if (path == null) {
			return -1;
		}
		// 获取最顶层未选中ID
		TreePath tempPath = new TreePath(path.getPath());
		int topUnSelID = getDictID(tempPath);
		State parentState = null;
		if (tempPath.getParentPath() != null) {
			parentState = sjsetTree.getNodeSelectionState((DicTreeItem) tempPath.getParentPath().getLastPathComponent());
		}
		while (tempPath.getParentPath() != null && parentState == State.NOT_SELECTED) {
			topUnSelID = getDictID(tempPath.getParentPath());
			tempPath = tempPath.getParentPath();
			if (tempPath.getParentPath() != null) {
				parentState = sjsetTree.getNodeSelectionState((DicTreeItem) tempPath.getParentPath().getLastPathComponent());
			}
		}
		return topUnSelID;
	}

	@Override
	public int getRoleID() {
		return currRoleID;
	}

	@Override
	public void rightModeChange() throws Throwable {
		// 权限模式切换.
		if (currRoleID <= 0) {
			throw new BKError(12345, null, "选中某角色后才能进行模式切换.");
		}
		rightReload = true;
		currMode = currMode == MODE_JSQX ? MODE_QXJS : MODE_JSQX;
		rightTree.setRightMode(currMode);
		if (isDefaultMode()) {
			this.setEnabled(enabled);
			pRefresh(true, true);
		} else { // 反向设置
			this.setEnabled(false);
			pRefresh(true, true);
		}
		rightTree.repaint();
	}

	@Override
	public void rightLoad(int roleID) throws Throwable {
		// Reloading the same positive role in role mode is skipped.
		if (isDefaultMode() && currRoleID == roleID && roleID > 0) {
			return;
		}
		// 权限加载
		rightReload = true;
		currRoleID = roleID;
		if (isDefaultMode()) {
			setEnabled(enabled);
			pRefresh(true, true);
		}
	}

	@Override
	public void rightNew(int oldID) throws Throwable {
		// 新增权限
		rightReload = false;
		rightPaste = false;
		setEnabled(false);// 新增的时候不编辑,必须拷贝.
		currRoleID = oldID;
		// On a form where no role was loaded yet, the rows to clear are those of no role (none).
		if (currDBRights == null)
			pLoadRightsByRoleID(oldID);
		removeRowSet();
		_rightDataSet.toObject(currMetaRight, currDBRights);
		_oldRightDataSet = null;
		// The save reads the tree's ticks and the shown grids: those of no role, not of the role shown before.
		currRightPath = null;
		clearSetPanel();
		rightTree.refresh();
	}

	@Override
	public void rightPaste() throws Throwable {
		// 权限粘贴
		if (isDefaultMode()) {
			if (_copyRightDataSet == null) {
				throw new BKError(12345, null, "请先拷贝");
			}
			_rightDataSet = _copyRightDataSet.clone(currRoleID);
			pRefresh(false, true);
		}
		rightPaste = true;
	}

	@Override
	public void rightCopy() throws Throwable {
		// 权限拷贝
		if (isDefaultMode() && currRoleID > 0) {
			_copyRightDataSet = _rightDataSet.clone(-1);
		}
		rightPaste = false;
	}

	@Override
	public void rightModify() throws Throwable {
		if (!isDefaultMode()) {
			throw new BKError(App.t("反向设置的保存操作没有处理，现在只支持查看有入口权限的角色有哪些."));
		}
		rightReload = false;
		rightPaste = false;
		// 修改前的权限数据集.
		if (_oldRightDataSet == null) {
			_oldRightDataSet = _rightDataSet.clone(-1);
		}
		rightTree.freeLock();
		if (sjsetTree != null) {
			sjsetTree.setEnabled(true, curItemKeyHasNoNeedPrev());
		}
		if (currRoleID > 0) {
			setEnabled(true);
		}
		onTriggers();
	}

	@Override
	public void rightCancel() throws Throwable {
		rightCancel(true);
	}

	private void rightCancel(boolean refreshUI) throws Throwable {
		// 权限取消
		rightReload = true;
		rightPaste = false;
		if (_oldRightDataSet != null) {
			_rightDataSet = _oldRightDataSet.clone(-1);
		}
		if (isDefaultMode()) {// 角色权限模式.
			this.setEnabled(false);
		} else {
			rightTree.freeLock();// 解锁
		}
		save = false;
		pRefresh(true, refreshUI);
		onTriggers();
	}

	/**
	 * 删除数据库权限记录
	 */
	protected void removeRowSet() throws Throwable {
		currDBRights.bkFirst();
		while (!currDBRights.bkIsAfterLast()) {
			currDBRights.bkDeleteRow();
			currDBRights.bkNext();
		}
		currDBRights.bkUpdateBatch();

		currMetaRight.bkFirst();
		while (!currMetaRight.bkIsAfterLast()) {
			currMetaRight.bkDeleteRow();
			currMetaRight.bkNext();
		}
		currMetaRight.bkUpdateBatch();
	}

	public void fillMenuData(int roleID) {
		RoleRightData rightData = this._rightDataSet.getRoleRightData(roleID, true);
		rightTree.fillMenuData(rightData);
	}

	/**
	 * The loaded rows are deleted first, then the dimension and grid states reach the data set,
	 * which toRowSet writes back later.
	 */
	private void flushRightData() throws Throwable {
		removeRowSet(); // 删除原权限表
		flushDataRight();
		this.fillMenuData(currRoleID);
		this.fillOptListData();
		this.fillFieldListData();
	}

	/**
	 * 向权限数据集中加入当前节点的数据维度权限的数据.
	 */
	@Override
	public void flushDataRight() {
		RightTreeNode curNode = this.rightTree.getCurrentNode();
		if (curNode != null && RightTree.isSJQX(curNode)) {
			this.updateDictData(curNode.tableKey);
		}
	}

	/**
	 * 向权限数据集加入数据维度权限的数据; existing IDs are narrowed to those the login role holds.
	 */
	@Override
	public void updateDictData(String tableKey) {
		RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
		RoleRightData curLoginRightData = this._loginRoleRightDataSet.getRoleRightData(this.getEnv().getRoleID(), false);
		// The administrator (role 1) has no rights rows and holds all, so nothing is narrowed.
		if (rightData != null && (curLoginRightData != null || this.getEnv().getRoleID() == 1)) {
			DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
			if (dicData == null) {
				dicData = rightData.dicRightDataSet.addDicData(tableKey);
			} else if (curLoginRightData != null) {
				this.convertDicRight(dicData, curLoginRightData.dicRightDataSet.getDicData(tableKey));
			}
			if (sjsetTree != null) {
				sjsetTree.fillDicRightData(dicData);
			}
		}
	}

	private void convertDicRight(DicRightData dicData, DicRightData curLoginDicData) {
		if (curLoginDicData == null) {// 移除权限
			dicData.removeAll();
			return;
		}
		if (curLoginDicData.hasAllRight()) {// 登陆人员对这个维度拥有全部权限,保留已有的权限
			return;
		}
		// 移除登陆人员没有权限的ID
		for (int id : dicData.getAllID()) {
			if (!curLoginDicData.exists(id)) {
				dicData.removeID(id);
			}
		}
	}

	/**
	 * 移除权限集合中的某个维度权限的数据, when the current business tree node is a dimension node.
	 */
	public void removeDictData(int ID) {
		RightTreeNode curNode = this.rightTree.getCurrentNode();
		if (curNode != null && RightTree.isSJQX(curNode)) {
			RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
			if (rightData != null) {
				DicRightData dicData = rightData.dicRightDataSet.getDicData(curNode.tableKey);
				if (dicData != null) {
					dicData.removeID(ID);
				}
			}
		}
	}

	protected void toRowSet() throws Throwable {
		// 将权限数据集转化为RowSet对象
		_rightDataSet.toRowSet(currMetaRight, currDBRights);
	}

	protected void saveRowSet(int roleID) throws Throwable {
		if (roleID > 0 && currMetaRight != null && currDBRights != null) {
			CRights.saveRoleRights(roleID, currMetaRight, currDBRights, this.getEnv());
			synchronized (BKDictionarys.INSTANCE) {
				BKDictionarys.INSTANCE.clearDictionary(roleID); // 清除缓存权限信息
			}
		}
	}

	// 权限保存
	@Override
	public void rightSave(int roleID) throws Throwable {
		if (!isDefaultMode()) {
			throw new BKError(App.t("反向设置的保存操作没有处理，现在只支持查看有入口权限的角色有哪些."));
		}
		save = true;
		try {
			flushRightData();
			if (roleID > 0) {
				toRowSet();
				saveRowSet(roleID);
			}
			_oldRightDataSet = null; // 清除原权限数据
			rightCancel(false);
		} finally {
			save = false;
		}
	}

	@Override
	public void rightSave() throws Throwable {
		rightSave(currRoleID);
	}

	/**
	 * 用于重新加载当前选择树节点的权限.
	 */
	private void pRefresh(boolean flushCur, boolean refreshUI) {
		try {
			if (isDefaultMode()) {// 角色权限模式.
				if (currRoleID > 0) {
					if (rightReload) {// 数据被重新加载!
						pLoadRightsByRoleID(currRoleID);
						rightTree.refresh();
					}
					if (currRightPath != null) {
						setRightPath(currRightPath, flushCur);
					} else if (currDictKey != null) {
						setDictKey(currDictKey, enabled, refreshUI);
					}
				}
			} else {// 反查角色权限模式
				if (currRightPath != null) {
					setRightPath(currRightPath, flushCur);
				} else if (currDictKey != null) {
					setDictKey(currDictKey, enabled, refreshUI);
				} else {
					pLoadRightsByRoleID(-1);
				}
			}

			if (!isDefaultMode() || currRoleID > 0) {
				rightTree.refresh();
				// 当前没有选中的业务权限和数据维度时,清空设置面板.
				if (currDictKey == null && currRightPath == null) {
					clearSetPanel();
				}
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Removes the role's rowset entries for the node and for each ancestor up to ID -1, then
	 * redraws the dimension tree from the data set.
	 */
	@Override
	public void addDictRightPath(TreePath path) {
		CRights.removeDBRight(currDBRights, currDictKey, getDictID(path), this.currRoleID);
		while (path.getParentPath() != null) {
			CRights.removeDBRight(currDBRights, currDictKey, getDictID(path.getParentPath()), this.currRoleID);
			if (getDictID(path.getParentPath()) == -1) {
				break;
			}
			path = path.getParentPath();
		}
		pResetDictTree();
	}

	/**
	 * Stores a single entry, at the ancestor returned by getTopUnSelID.
	 */
	@Override
	public void removeDictRightPath(TreePath path) {
		CRights.addDBRight(currDBRights, currDictKey, getTopUnSelID(path), this.currRoleID);
		pResetDictTree();
	}

	/**
	 * 添加删除权限后被使用到,用于刷新数据维度树的权限显示
	 */
	protected void pResetDictTree() {
		try {
			RoleRightData roleRightData = this._rightDataSet.getRoleRightData(this.currRoleID, false);
			DicRightData dicRightData = null;
			if (roleRightData != null) {
				dicRightData = roleRightData.dicRightDataSet.getDicData(currDictKey);
			}
			if (sjsetTree != null) {
				sjsetTree.updateDicTreeRight(dicRightData, curItemKeyHasNoNeedPrev());
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 用于扩展权限树设置排除的图标; the plain module excludes nothing.
	 */
	@Override
	public boolean hasRightMenuEx(DefaultMutableTreeNode node, String tableKey, String caption) {
		return false;
	}

	/**
	 * 用于树上设置拥有权限的图标. Outside role mode, or with no role, every node has the right.
	 */
	@Override
	public boolean hasRightMenu(DefaultMutableTreeNode node, String tableKey, String caption) {
		if (currRoleID != -1 && isDefaultMode()) {
			PathStrItem pathItem = getPathStr(node, tableKey, caption);
			RoleRightData roleRightData = this._rightDataSet.getRoleRightData(currRoleID, false);
			MenuRightData menuRightData = null;
			if (roleRightData != null) {
				menuRightData = roleRightData.menuRightDataSet.getMenuRightData(pathItem.subSysCode);
			}
			if (menuRightData == null) {
				return false;
			}
			return menuRightData.exists(pathItem.path);
		}
		return true;
	}

	/**
	 * 根据你选中的树节点,返回对应的path的字符串
	 */
	protected static PathStrItem getPathStr(TreePath treePath) {
		RightTreeNode treenode = (RightTreeNode) treePath.getLastPathComponent();
		TableKeyItem tableKeyItem = RightTree.getTableKey(treenode);
		return getPathStr(treenode, tableKeyItem.getTableKey(), treenode.getRightCaption());
	}

	/**
	 * Table key T1 with bill type ID 2 gives T1|2; a path without a table key gives null.
	 */
	protected static String getBillKey(TreePath treePath) {
		TableKeyItem tableKeyItem = RightTree.getTableKey(treePath);
		if (tableKeyItem == null) {
			return null;
		}
		if (!tableKeyItem.getBillTypeID().isEmpty()) {
			return tableKeyItem.getTableKey() + "|" + tableKeyItem.getBillTypeID();
		}
		return tableKeyItem.getTableKey();
	}

	/**
	 * One meta key per leaf table key below the path's node.
	 */
	protected static String[] getBillKeys(TreePath treePath) {
		List<TableKeyItem> lists = new ArrayList<TableKeyItem>();
		RightTree.getTableKeys(lists, treePath);
		String[] billKeys = new String[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			billKeys[i] = lists.get(i).getMetaKey();
		}
		return billKeys;
	}

	/**
	 * Builds parent,node and then the treated table key under the node's subsystem code. A parent
	 * captioned 业务权限 is left out, and nodes that are neither business nor data nodes go under
	 * PUBLIC.
	 */
	protected static PathStrItem getPathStr(DefaultMutableTreeNode node, String tableKey, String caption) {
		String subSysCode = "PUBLIC";
		String strPath = "";
		if (RightTree.isYWQX(node) || RightTree.isSJQX(node)) {
			subSysCode = RightTree.getSubCode(node);
		}
		if (node.getParent() != null && !node.getParent().toString().equalsIgnoreCase("业务权限")) {
			strPath = node.getParent().toString();
		}
		if (!node.isRoot()) {
			if (!strPath.isEmpty()) {
				strPath += "," + node.toString();
			} else {
				strPath = node.toString();
			}
		}
		if (!StringUtil.isBlankOrNull(tableKey)) {
			strPath += "," + RightTree.treatCommandString(tableKey);
		}
		return new PathStrItem(subSysCode, strPath);
	}

	/**
	 * Row 0 of HAS_OPT_COLUMN is select-all. Changes are ignored in role mode while editing is
	 * off, and while handleDataChanged is cleared during fills.
	 */
	class OptGridDataListener implements IGridDataListener {
		protected boolean handleDataChanged = true;

		public void setHandleDataChanged(boolean b) {
			this.handleDataChanged = b;
		}

		@Override
		public void fireCellDataChanged(int rowIndex, int columnIndex) {
			if (isDefaultMode() && !enabled) {
				return;
			}
			if (!handleDataChanged) {
				return;
			}
			if (columnIndex == HAS_OPT_COLUMN) {// 操作权限
				if (rowIndex != 0) {
					int rowCount = modelOptList.getRowCount();
					boolean fullSelect = true;
					for (int i = 1; i < rowCount; i++) {
						boolean selected = (Boolean) modelOptList.getValueAt(i, columnIndex);
						if (!selected) {
							fullSelect = false;
							break;
						}
					}
					// 对"全选" CheckBox进行设置.
					handleDataChanged = false;
					modelOptList.setValueAt(fullSelect, 0, columnIndex);
					allOpt(fullSelect);
					handleDataChanged = true;
					gridOptList.getGrid().redraw();
				} else {
					boolean selected = (Boolean) modelOptList.getValueAt(rowIndex, columnIndex);
					int rowCount = modelOptList.getRowCount();
					for (int i = 1; i < rowCount; i++) {
						modelOptList.setValueAt(selected, i, columnIndex);
					}
					gridOptList.getGrid().redraw();
				}
			}
		}

		/**
		 * Checking all adds "-1" to the node's record; unchecking clears the all-operations state.
		 */
		public void allOpt(boolean allSelect) {
			if (currRightPath == null) {
				return;
			}
			String metaKey = RightTree.getTableKey(currRightPath).getMetaKey();
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
			if (roleRightData != null) {
				OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
				if (allSelect) {// 全选
					if (optRightDataSet.exists(metaKey)) {
						optRightDataSet.getOptRightData(metaKey).addOpt("-1");
					} else {
						optRightDataSet.addOptRightData(metaKey).addOpt("-1");
					}
				} else {// 全不选
					if (optRightDataSet.exists(metaKey)) {
						optRightDataSet.getOptRightData(metaKey).setAllOpt(false);
					} else {
						optRightDataSet.addOptRightData(metaKey).setAllOpt(false);
					}
				}
			}
		}
	}

	/**
	 * Keeps the rule that an editable field is also visible, then recomputes the header cell of
	 * the clicked column.
	 */
	class FieldGridDataListener implements IGridDataListener {
		protected boolean handleDataChanged = true;

		public void setHandleDataChanged(boolean b) {
			this.handleDataChanged = b;
		}

		@Override
		public void fireCellDataChanged(int rowIndex, int columnIndex) {
			if (columnIndex == VIS_COLUMN || columnIndex == EDT_COLUMN) {
				if (isDefaultMode() && !enabled) {
					return;
				}
				if (!handleDataChanged) {
					return;
				}
				if (rowIndex != 0) {
					boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
					if (columnIndex == VIS_COLUMN) {
						if (!selected) {
							modelFieldList.setValueAt(false, rowIndex, EDT_COLUMN);
						}
					} else if (selected) {
						modelFieldList.setValueAt(true, rowIndex, VIS_COLUMN);
					}
					int rowCount = modelFieldList.getRowCount();
					boolean fullSelect = true;
					for (int i = 1; i < rowCount; i++) {
						selected = (Boolean) modelFieldList.getValueAt(i, columnIndex);
						if (!selected) {
							fullSelect = false;
							break;
						}
					}
					// 对"全选" CheckBox进行设置.
					handleDataChanged = false;
					modelFieldList.setValueAt(fullSelect, 0, columnIndex);
					handleDataChanged = true;
					gridFieldList.getGrid().redraw();
				} else {
					handleDataChanged = false;
					doAllSelect(rowIndex, columnIndex);
					handleDataChanged = true;
				}
			}
		}
	}

	// 数据网格事件监听...
	protected final FieldGridDataListener gridDataListener = createFieldGridDataListener();
	protected final OptGridDataListener optGridDataListener = createOptGridDataListener();

	protected FieldGridDataListener createFieldGridDataListener() {
		return new FieldGridDataListener();
	}

	protected OptGridDataListener createOptGridDataListener() {
		return new OptGridDataListener();
	}

	/**
	 * Checking editable for all also checks visible; clearing visible for all also clears
	 * editable.
	 */
	protected void doAllSelect(int rowIndex, int columnIndex) {
		IUnitType type = modelFieldList.getCellInternalUnitType(rowIndex, columnIndex);
		if (type != null && type.getTypeEnumValue() != 3) {
			return;
		}
		boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
		if (selected) {// 全选
			for (int i = 1; i < modelFieldList.getRowCount(); i++) {
				modelFieldList.setValueAt(true, i, columnIndex);
			}
			if (columnIndex == EDT_COLUMN) {
				for (int i = 0; i < modelFieldList.getRowCount(); i++) {
					modelFieldList.setValueAt(true, i, VIS_COLUMN);
				}
			}
		} else {// 取消全选
			for (int i = 1; i < modelFieldList.getRowCount(); i++) {
				modelFieldList.setValueAt(false, i, columnIndex);
			}
			if (columnIndex == VIS_COLUMN) {
				for (int i = 1; i < modelFieldList.getRowCount(); i++) {
					modelFieldList.setValueAt(false, i, EDT_COLUMN);
				}
				modelFieldList.setValueAt(false, 0, EDT_COLUMN);
			}
		}
		gridFieldList.getGrid().redraw();
	}

	/**
	 * 当选中数据维度树中的一个item时,触发此方法,通知导航监听未选中的角色
	 */
	@Override
	public void selectDictPath(TreePath path) {
		try {
			currDictPath = path;
			int itemID = getDictID(currDictPath);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			String filter = "ITEMKEY like '" + this.currDictKey + "' and " + "(ITEMID=" + itemID + " or ITEMID=" + getTopUnSelID(currDictPath) + ")"
					+ " and RIGHTSVALUE=0" + " and USED<>0 and USED<>3";
			currDBRights.setFilter(filter);
			currDBRights.bkBeforeFirst();
			while (currDBRights.bkNext()) {
				if (!ids.contains(currDBRights.bkGetInt("USERID"))) {
					ids.add(currDBRights.bkGetInt("USERID"));
				}
			}
			currDBRights.setFilter(null);
			if (navListener != null) {
				navListener.setUnSelectedIDs(ids);
			}
			this.fldEdtKey = null;
			this.fldVisKey = null;
			this.fldOptKey = null;
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	/**
	 * 向TableModel中填充字段: the checker lists restricted keys. Labels and fields the login role
	 * may not see get no row.
	 */
	private void addFieldToTable(ArrayList<BillMetaField> colFields, BillFormTableModel2 model, OperationRightData checker) {
		int rowIndex = 0;
		String tableMetaKey = RightTree.getTableKey(currRightPath).getMetaKey();
		Iterator<BillMetaField> iterator = colFields.iterator();
		this.gridDataListener.setHandleDataChanged(false);
		while (iterator.hasNext()) {
			BillMetaField fld = iterator.next();
			// 处理表格控件时的跳行
			if (fld.ControlType == EControlType.etGRID) {
				BillMetaUIGridCell cell = (BillMetaUIGridCell) fld.ControlObj;
				if (cell.CellType == EGridColType.eGCT_LABEL) {
					continue;
				}
			} else if (fld.ControlType == EControlType.etLABEL) {// 非表格中的标签不需要权限.
				continue;
			}
			if (!curItemKeyHasNoNeedFieldPrev(tableMetaKey, fld.Key, VIS_CHECK)) {
				continue;
			}

			rowIndex = model.insertRow(-1, -1, true);
			model.setValueAt(fld.Caption + "(" + fld.Key + ")", rowIndex, 0);
			if (!save) {// 添加时不显示权限.
				boolean hasEdtRight = false;
				boolean hasVisRight = false;
				boolean noneed = curItemKeyHasNoNeedFieldPrev(tableMetaKey, fld.Key, EDT_CHECK);
				if (checker == null) {
					hasEdtRight = noneed;
				} else if (!checker.existsEnableField(fld.getKey()) && noneed) {
					hasEdtRight = true;
				}
				if (checker == null || !checker.existsVisibleField(fld.getKey())) {
					hasVisRight = true;
				}
				model.setValueAt(hasVisRight, rowIndex, VIS_COLUMN);
				model.setCellInternalType(rowIndex, VIS_COLUMN + 1, EControlType.etLABEL);
				model.setValueAt(fld.Key, rowIndex, VIS_COLUMN + 1);
				model.setValueAt(hasEdtRight, rowIndex, EDT_COLUMN);
				model.setCellInternalType(rowIndex, EDT_COLUMN + 1, EControlType.etLABEL);
				model.setValueAt(fld.Key, rowIndex, EDT_COLUMN + 1);
			}
		}
		setAllTag(VIS_COLUMN, model);
		setAllTag(EDT_COLUMN, model);
		// 隐藏KEY列
		model.setColumnVisible(VIS_COLUMN + 1, false);
		model.setColumnVisible(EDT_COLUMN + 1, false);
		gridDataListener.setHandleDataChanged(true);
		gridFieldList.getGrid().fireResize();
	}

	/**
	 * 根据各行的选中状态设置首行的全选标记: row 0 becomes the AND of rows 1 onward.
	 */
	protected void setAllTag(int columnIndex, BillFormTableModel2 modelList) {
		boolean fullSelect = true;
		for (int i = 1; i < modelList.getRowCount(); i++) {
			if (!(Boolean) modelList.getValueAt(i, columnIndex)) {
				fullSelect = false;
				break;
			}
		}
		modelList.setValueAt(fullSelect, 0, columnIndex);
	}

	/**
	 * 向操作权限表格中填充节点的操作: workflow operations first, then the other UI operations,
	 * each key once and only if the login role may grant it.
	 */
	protected void createOptSetList(TreePath treePath) throws Throwable {
		gridOptList.endEdit(true, false, null);
		gridOptList.reset();
		if (treePath == null) {
			return;
		}
		TableKeyItem tableKeyItem = RightTree.getTableKey(treePath);
		if (tableKeyItem == null) {
			return;
		}
		String metaKey = tableKeyItem.getMetaKey();
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
		if (metaTable == null) {
			gridOptList.getGrid().fireResize();
			return;
		}
		BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
		if (oTbl == null) {
			gridOptList.getGrid().fireResize();
			return;
		}

		modelOptList.setRowColumnCount(1, 2);
		modelOptList.setFixedRowCount(1);
		int newRow = 1;
		modelOptList.setCaptionAt("操作权限", 0, HAS_OPT_COLUMN);

		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		StrListKeyIgnoreCase<String> keyCheckList = new StrListKeyIgnoreCase<String>();
		RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
		this.optGridDataListener.setHandleDataChanged(false);
		if (roleRightData != null) {
			OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(metaKey);
			boolean allopt = optRightData != null && optRightData.isAllOpt();

			if (oTbl.MetaWorkFlow != null) {
				for (BillMetaWorkFlowItem oItem : oTbl.MetaWorkFlow.values()) {
					BillMetaUIOpt opt = oTbl.getUIOpt(oItem.OptKey);
					// 跳过配置中不需要授权的操作
					if (opt == null || rightSetConfig.existsOpt(opt.Key) || keyCheckList.contains(opt.Key)) {
						continue;
					}
					keyCheckList.add(opt.Key);
					if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key)) {
						continue;
					}
					boolean hasRight = allopt || (optRightData != null && optRightData.exists(opt.getKey()));
					newRow = modelOptList.insertRow(-1, -1, true);
					modelOptList.setValueAt(opt.Key, newRow, OPTKEY_COLUMN);
					modelOptList.setCaptionAt(opt.Caption + "(" + opt.Key + ")", newRow, HAS_OPT_COLUMN);
					modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);

					// 保留: the reserve row uses the key with "-R" appended
					if (opt.CanBeReserve) {
						hasRight = allopt || (optRightData != null && optRightData.exists(opt.getKey() + "-R"));
						if (!hasRight && !ModAscend.isAdmin(this.getEnv())) {
							continue;
						}
						newRow = modelOptList.insertRow(-1, -1, true);
						modelOptList.setValueAt(oItem.OptKey + "-R", newRow, OPTKEY_COLUMN);
						modelOptList.setCaptionAt(opt.ReserveCaption + "(" + opt.getKey() + "-R" + ")", newRow, HAS_OPT_COLUMN);
						modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);
					}
				}
			}

			// 加入表现域中其余的操作
			for (String optKey : oTbl.getUIOptKeys()) {
				BillMetaUIOpt opt = oTbl.getUIOpt(optKey);
				if (opt == null || rightSetConfig.existsOpt(opt.Key) || keyCheckList.contains(opt.Key)) {
					continue;
				}
				keyCheckList.add(opt.Key);
				if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key)) {
					continue;
				}
				boolean hasRight = allopt || (optRightData != null && optRightData.exists(opt.getKey()));
				newRow = modelOptList.insertRow(-1, -1, true);
				modelOptList.setValueAt(opt.getKey(), newRow, OPTKEY_COLUMN);
				modelOptList.setCaptionAt(opt.Caption + "(" + opt.getKey() + ")", newRow, HAS_OPT_COLUMN);
				modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);
			}
		}
		setAllTag(HAS_OPT_COLUMN, modelOptList);
		this.optGridDataListener.setHandleDataChanged(true);
		gridOptList.getGrid().fireResize();
	}

	/**
	 * 初始化字段表格的模型和表头
	 */
	protected void createFldModel() {
		gridFieldList.reset();
		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		if (tableKeyItem == null) {
			return;
		}
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
		if (metaTable == null) {
			gridFieldList.getGrid().fireResize();
			return;
		}
		modelFieldList.setRowColumnCount(1, 5);
		modelFieldList.setFixedRowCount(1);
		modelFieldList.setCellInternalType(0, 0, EControlType.etLABEL);
		modelFieldList.setCellInternalType(0, 1, EControlType.etCHECKBOX);
		modelFieldList.setCellInternalType(0, 3, EControlType.etCHECKBOX);
		modelFieldList.setValueAt("字段", 0, 0);
		modelFieldList.setCaptionAt("可见", 0, VIS_COLUMN);
		modelFieldList.setCaptionAt("可编辑", 0, EDT_COLUMN);
	}

	/**
	 * 创建字段列表, sorted by caption.
	 */
	protected void createFldList() throws Throwable {
		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		if (tableKeyItem == null) {
			return;
		}
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
		if (metaTable == null) {
			return;
		}
		BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
		if (oTbl == null) {
			return;
		}
		ArrayList<BillMetaField> colFields = getTableFields(oTbl);
		if (colFields.size() > 0) {
			Collections.sort(colFields, fldComparator);
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(this.currRoleID, true);
			if (roleRightData != null) {
				OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(tableKeyItem.getMetaKey());
				gridFieldList.endEdit(true, false, null);
				addFieldToTable(colFields, modelFieldList, optRightData);
			}
		}
	}

	/**
	 * 创建数据维度权限树 with the filter from setRightDicFilter.
	 */
	private void createSJQXTree() throws Throwable {
		dict = BKDictionarys.getDictInstance(this.getEnv(), this.currDictKey, "", rightDicFilter, false);
		sjsetTree = createDicTree();
		sjsetTree.setParent(this);
		sjsetTree.setEnabled(enabled, curItemKeyHasNoNeedPrev());
		showSetPanel(sjsetTree);
	}

	// 多选变化时移除对应的维度权限数据
	private final DicTreeEventListener listener = new DicTreeEventListener() {

		@Override
		public void fireDataCommit() {
		}

		@Override
		public void fireTreePathChanged(TreePath path) {
		}

		@Override
		public void multiValueChanged() {
			TreePath path = sjsetTree.getRightDicTree().getSelectionPath();
			if (path != null && path.getLastPathComponent() instanceof DicTreeItem) {
				removeDictData(((DicTreeItem) path.getLastPathComponent()).id);
			}
		}

		@Override
		public void fireTreePathPressed(TreePath path) {
		}

		@Override
		public void fireTreePathDoublePressed(TreePath path) {
		}
	};

	protected RightDicTreePane createDicTree() {
		return new RightDicTreePane(dict, listener);
	}

	/**
	 * Sorts by caption with the GB2312 collator.
	 */
	protected static final Comparator<Object> fldComparator = new Comparator<Object>() {

		private RuleBasedCollator GB2312Collator = ChineseGB2312Collator.getFixedGB2312Collator();

		@Override
		public int compare(Object o1, Object o2) {
			String a1 = o1 == null ? null : ((BillMetaField) o1).Caption;
			String a2 = o2 == null ? null : ((BillMetaField) o2).Caption;
			a1 = (a1 == null) ? "" : a1;
			a2 = (a2 == null) ? "" : a2;
			try {
				return GB2312Collator.compare(a1, a2);
			} catch (Throwable ex) {
				return 0;
			}
		}
	};

	/**
	 * HeadFields (with the grid row fields) when present, otherwise MetaFields. Fields without UI
	 * location, on the fixed row, and labels are dropped.
	 */
	protected static ArrayList<BillMetaField> getTableFields(BillMetaLinkedTable oTbl) {
		ArrayList<BillMetaField> colFields = new ArrayList<BillMetaField>();
		if (oTbl.HeadFields != null) {// 包含子表
			colFields.addAll(oTbl.HeadFields.values());
		} else {
			colFields.addAll(oTbl.MetaFields.values());
		}
		BillMetaUIGridCollection metaGrids = oTbl.MetaGrids;
		if (metaGrids != null && oTbl.HeadFields != null) {
			int gridCount = metaGrids.Count();
			for (int i = 0; i < gridCount; i++) {
				BillMetaUIGrid metaGrid = metaGrids.Item(i);
				if (metaGrid.getMetaDataRow() != null) {
					colFields.addAll(metaGrid.getMetaDataRow().getColFields());
				}
			}
		}
		ArrayList<BillMetaField> finalFields = new ArrayList<BillMetaField>();
		for (BillMetaField oFld : colFields) {
			if (oFld == null || oFld.getUILocation() == EBillFieldLocation.ebflNone || oFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
					|| oFld.ControlType == EControlType.etLABEL) {
				continue;
			}
			finalFields.add(oFld);
		}
		return finalFields;
	}

	@Override
	public boolean isDefaultMode() {
		return this.currMode == MODE_JSQX;
	}

	/**
	 * 当选中业务权限树中的treePath时,触发此方法: the grids of the previous node are flushed into the
	 * data set, then rebuilt for the new node.
	 */
	@Override
	public void setRightPath(TreePath treePath, boolean flushCur) throws Throwable {
		if (isDefaultMode() && (currRoleID == -1 || treePath == null)) {
			clearSetPanel();
			return;
		}
		if (this.rightTree.isLock()) {
			return;
		}
		fldEdtKey = null;
		fldVisKey = null;
		fldOptKey = null;
		currDictPath = null;
		if (currRightPath == null) {
			currRightPath = oldRightPath;
		}
		// 在反查角色权限模式下,载入表格等级权限信息.
		if (!isDefaultMode() && treePath != null) {
			pLoadMetaRightsByPath(treePath);
		}
		// 保存原面板数据
		if (enabled && flushCur) {
			this.fillOptListData();
			this.fillFieldListData();
		}
		currDictKey = null;
		currRightPath = treePath;
		sjsetTree = null;
		showSetPanel(ywsetPanel);

		createOptSetList(treePath);
		if (!save) {
			createFldModel();
		}
		createFldList();
		onTriggers();
	}

	/**
	 * Reports the dimension path while a dimension key is active, the business path otherwise.
	 */
	private void onTriggers() throws Throwable {
		if (!StringUtil.isBlankOrNull(currDictKey)) {
			unitListener.unitOnChanged(this.currDictPath, "setRightPath", null);
		} else {
			unitListener.unitOnChanged(this.currRightPath, "setRightPath", null);
		}
	}

	/**
	 * Shows the given component, or nothing, on the right side of the split pane.
	 */
	private void showSetPanel(Component comp) {
		mainPanel.removeAll();
		if (comp != null) {
			mainPanel.add(comp, BorderLayout.CENTER);
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	protected void resetModel() {
		modelOptList.setRowColumnCount(1, 2);
		modelFieldList.setRowColumnCount(1, 5);
		gridFieldList.getGrid().fireResize();
		gridOptList.getGrid().fireResize();
	}

	/**
	 * 操作权限表格数据加入到数据集中. The record starts as a copy of the login role's record for the
	 * key (or a fully granted one), so nothing beyond the login role's rights can be granted.
	 */
	protected void fillOptListData() throws Throwable {
		if (currRightPath == null) {
			return;
		}
		String billKey = getBillKey(currRightPath);
		if (StringUtil.isBlankOrNull(billKey)) {
			return;
		}
		String[] tableMetaKeys = getBillKeys(currRightPath);
		for (String tableMetaKey : tableMetaKeys) {
			if (!tableMetaKey.equalsIgnoreCase(billKey)) {
				continue;
			}
			OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
			optRightDataSet.removeOptRightData(tableMetaKey);// 覆盖原数据,
			boolean allSelected = VariantConvertor.toBoolean(modelOptList.getValueAt(0, HAS_OPT_COLUMN));

			RoleRightData curLoginRightData = _loginRoleRightDataSet.getRoleRightData(this.getEnv().getRoleID(), false);
			// The login role has no rights rows at all as the administrator (role 1), who holds all.
			OperationRightData curOptRightData = curLoginRightData == null ? null : curLoginRightData.optRightDataSet.getOptRightData(tableMetaKey);
			OperationRightData optRightData;
			if (curOptRightData != null) {
				optRightData = curOptRightData.clone();
			} else {
				optRightData = new OperationRightData(tableMetaKey.toUpperCase());
				optRightData.setAllOpt(true);
				optRightData.removeField();
				optRightData.setAllFieldVisible(true);
				optRightData.setAllFieldEnable(true);
			}

			if (optRightData.isAllOpt() && allSelected && this.hasOptByRoleID(tableMetaKey)) {
				// 以前全选如今还是全选
				optRightData.addOpt("-1");
			} else if (optRightData.isAllOpt()) {
				// 以前全选如今不是全选
				optRightData.removeOpt("-1");
				optRightData.setAllOpt(false);
				for (int i = 1; i < modelOptList.getRowCount(); i++) {
					if ((Boolean) modelOptList.getValueAt(i, HAS_OPT_COLUMN)) {
						optRightData.addOpt("" + modelOptList.getValueAt(i, OPTKEY_COLUMN));
					}
				}
			} else {// 以前不是全选
				optRightData.removeOpt("-1");
				optRightData.setAllOpt(false);
				for (int i = 1; i < modelOptList.getRowCount(); i++) {
					if (!(Boolean) modelOptList.getValueAt(i, HAS_OPT_COLUMN)) {
						optRightData.removeOpt("" + modelOptList.getValueAt(i, OPTKEY_COLUMN));
					}
				}
			}
			// 加入到角色权限数据集中.
			optRightDataSet.addOptRightData(optRightData);
		}
	}

	/**
	 * Writes the grid into the record of every key on the current path. Each unchecked box adds
	 * the key to the restricted list and clears the matching all-fields flag.
	 */
	protected void fillFieldListData() throws Throwable {
		if (currRightPath == null) {
			return;
		}
		String[] tableMetaKeys = getBillKeys(currRightPath);
		for (String tableMetaKey : tableMetaKeys) {
			OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
			OperationRightData optRightData = optRightDataSet.getOptRightData(tableMetaKey);
			if (optRightData == null) {
				optRightData = optRightDataSet.addOptRightData(tableMetaKey);
			}
			for (int i = 1; i < modelFieldList.getRowCount(); i++) {
				String key = VariantConvertor.toString(modelFieldList.getValueAt(i, VIS_COLUMN + 1));
				if (!(Boolean) modelFieldList.getValueAt(i, VIS_COLUMN)) {
					optRightData.setAllFieldVisible(false);
					optRightData.addVisibleField(key);
				}
				if (!(Boolean) modelFieldList.getValueAt(i, EDT_COLUMN)) {
					optRightData.setAllFieldEnable(false);
					optRightData.addEnableField(key);
				}
			}
		}
	}

	/**
	 * 当选中数据维度树节点时,触发此方法. Repeating the current key only reloads the rights shown on
	 * its tree.
	 */
	private void setDictKey(String dictKey, boolean enabled, boolean refreshUI) throws Throwable {
		if (isDefaultMode() && (currRoleID == -1 || dictKey == null)) {
			clearSetPanel();
			return;
		}
		if (this.rightTree.isLock()) {
			return;
		}
		fldEdtKey = null;
		fldVisKey = null;
		fldOptKey = null;
		this.currDictPath = null;
		if (!refreshUI && dictKey.equalsIgnoreCase(currDictKey) && sjsetTree != null) {
			sjsetTree.setSingleSelectionMode(!this.enabled);
			return;
		}
		if (dictKey.equalsIgnoreCase(currDictKey) && enabled && sjsetTree != null) {
			this.sjsetTree.setSingleSelectionMode(!this.enabled);
			if (isDefaultMode()) {
				pResetDictTree();
			} else {
				pLoadDBRightsByKey(currDictKey);
			}
			onTriggers();
			return;
		}

		currDictKey = dictKey.toUpperCase();
		if (currRightPath != null) {
			oldRightPath = currRightPath;
		}
		currRightPath = null;
		sjsetTree = null;
		createSJQXTree();
		this.sjsetTree.setSingleSelectionMode(!this.enabled);
		if (isDefaultMode()) {
			pResetDictTree();
		} else {
			pLoadDBRightsByKey(currDictKey);
		}
		onTriggers();
	}

	@Override
	public void setDictKey(String dictKey) throws Throwable {
		setDictKey(dictKey, true, true);
	}

	@Override
	public void refreshDicTree() throws Throwable {
		this.sjsetTree = null;
		createSJQXTree();
		this.sjsetTree.setSingleSelectionMode(!this.enabled);
		if (isDefaultMode()) {
			pResetDictTree();
		} else {
			pLoadDBRightsByKey(currDictKey);
		}
	}

	private String rightDicFilter;

	@Override
	public void setRightDicFilter(String dicFilter) throws Throwable {
		this.rightDicFilter = dicFilter;
	}

	@Override
	public String getRightBillKey() {
		return (this.currDictKey == null) ? "" : this.currDictKey;
	}

	/**
	 * 清除该模块上的设置面板(包括 操作,可见性,可编辑)
	 */
	@Override
	public void clearSetPanel() {
		currDictKey = null;
		sjsetTree = null;
		gridOptList.reset();
		gridFieldList.reset();
		showSetPanel(null);
	}

	/**
	 * 当前是否正在保存
	 */
	protected boolean save = false;
	/**
	 * 是否可编辑
	 */
	protected boolean enabled = true;
	private IUnitListener unitListener;

	/**
	 * True when the login role holds every operation on the key, or has ID 1.
	 */
	public boolean hasOptByRoleID(String billKey) {
		int loginRoleID = this.getEnv().getRoleID();
		if (loginRoleID != 1) {
			RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
			if (!roleRightData.optRightDataSet.exists(billKey)) {
				return false;
			}
			return roleRightData.optRightDataSet.getOptRightData(billKey).isAllOpt();
		}
		return true;
	}

	/**
	 * True when the login role may grant this operation; login role ID 1 always may.
	 */
	public boolean curItemKeyHasNoNeedOptPrev(String billKey, String opt) {
		int loginRoleID = this.getEnv().getRoleID();
		if (loginRoleID != 1) {
			RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
			if (!roleRightData.optRightDataSet.exists(billKey)) {// 该单据操作不允许授权
				return false;
			}
			OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(billKey);
			if (!optRightData.exists(opt) && !optRightData.isAllOpt()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True unless the login role's own record lists the field as restricted for the check type.
	 */
	public boolean curItemKeyHasNoNeedFieldPrev(String billKey, String key, int type) {
		int loginRoleID = this.getEnv().getRoleID();
		if (loginRoleID != 1) {
			RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
			if (!roleRightData.optRightDataSet.exists(billKey)) {
				return false;
			}
			OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(billKey);
			switch (type) {
			case EDT_CHECK:
				if (optRightData.existsEnableField(key))
					return false;
				break;
			case VIS_CHECK:
				if (optRightData.existsVisibleField(key))
					return false;
				break;
			}
		}
		return true;
	}

	/**
	 * True for login role ID 1, or when the login role has full rights on the current dimension.
	 */
	public boolean curItemKeyHasNoNeedPrev() {
		int loginRoleID = this.getEnv().getRoleID();
		if (loginRoleID != 1) {
			RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
			DicRightData dicRightData = roleRightData.dicRightDataSet.getDicData(currDictKey);
			return dicRightData != null && dicRightData.hasAllRight();
		}
		return true;
	}

	@Override
	public void setEnabled(boolean _enabled) {
		rightTree.setEnabled(_enabled);
		if (sjsetTree != null) {
			sjsetTree.setEnabled(_enabled, curItemKeyHasNoNeedPrev());
		}
		modelFieldList.setEditable(_enabled);
		modelOptList.setEditable(_enabled);
		enabled = _enabled;
	}

	@Override
	public IRightNavListener getNavListener() {
		return navListener;
	}

	@Override
	public void setNavListener(IRightNavListener listener) {
		this.navListener = listener;
	}

	@Override
	public void setUnitListener(IUnitListener listener) {
		this.unitListener = listener;
	}

	/**
	 * Acts on the first target set: dimension path, editable field key, visible field key,
	 * operation key, business path. Changes go to the loaded rowsets.
	 */
	@Override
	public void removeRoleID(int roleID) {
		if (currDictPath != null) {
			CRights.removeDBRight(currDBRights, currDictKey, getTopUnSelID(currDictPath), roleID);
		} else if (fldEdtKey != null) {
			CRights.removeEdtFld(currMetaRight, fldEdtKey, roleID);
		} else if (fldVisKey != null) {
			CRights.removeVisFld(currMetaRight, fldVisKey, roleID);
		} else if (fldOptKey != null) {
			CRights.removeOpt(currMetaRight, fldOptKey, roleID);
		} else if (currRightPath != null) {
			CRights.removeMenu(currMetaRight, getPathStr(currRightPath).getMetaKey(), roleID);
		} else {
			throw new RuntimeException("请选择你要设置的数据权限记录或者业务权限");
		}
	}

	/**
	 * Same target order as removeRoleID, adding instead of removing.
	 */
	@Override
	public void addRoleID(int roleID) {
		if (currDictPath != null) {
			CRights.addDBRight(currDBRights, currDictKey, getTopUnSelID(currDictPath), roleID);
		} else if (fldEdtKey != null) {
			CRights.addEdtFld(currMetaRight, fldEdtKey, roleID);
		} else if (fldVisKey != null) {
			CRights.addVisFld(currMetaRight, fldVisKey, roleID);
		} else if (fldOptKey != null) {
			CRights.addOpt(currMetaRight, fldOptKey, roleID);
		} else if (currRightPath != null) {
			CRights.addMenu(currMetaRight, getPathStr(currRightPath).getMetaKey(), roleID);
		} else {
			throw new RuntimeException("请选择你要设置的数据权限记录或者业务权限");
		}
	}

	@Override
	public void setEnv(Env env) {
		this.env = env;
	}

	/**
	 * Falls back to the global environment until setEnv is called.
	 */
	@Override
	public Env getEnv() {
		return env == null ? App.getGlobalEnv() : env;
	}

	/**
	 * Prints the current selection state of the module.
	 */
	@Override
	public void debug() {
		DebugUtil.debug("JBillRightModules: role=" + currRoleID + ", mode=" + currMode + ", rightPath=" + currRightPath + ", dictKey=" + currDictKey
				+ ", dictPath=" + currDictPath + ", enabled=" + enabled);
	}

	/**
	 * Grants everything to the current role in the data set. Errors are logged, not thrown.
	 */
	@Override
	public void rightSelectAll(int roleID) {
		RightTreeNode ywqxRoot = rightTree.getYwqxRoot();
		RightTreeNode sjqxRoot = rightTree.getSjqxRoot();
		RightTreeNode kzqxRoot = rightTree.getKzqxRoot();
		try {
			rightTree.selectAll(ywqxRoot);
			rightTree.selectExtendAll(kzqxRoot);
			if (modelOptList.getRowCount() > 0) {
				modelOptList.setValueAt(true, 0, HAS_OPT_COLUMN);
			}
			if (modelFieldList.getRowCount() > 0) {
				modelFieldList.setValueAt(true, 0, EDT_COLUMN);
			}
			checkOptByItem(ywqxRoot);
			dicSelectAll(sjqxRoot);
			fieldSelectAll(ywqxRoot);

			// 刷新当前数据维度树的权限显示
			if (this.currDictKey != null) {
				RoleRightData roleRightData = this._rightDataSet.getRoleRightData(this.currRoleID, false);
				DicRightData dicRightData = null;
				if (roleRightData != null) {
					dicRightData = roleRightData.dicRightDataSet.getDicData(this.currDictKey);
				}
				if (this.sjsetTree != null) {
					this.sjsetTree.updateDicTreeRight(dicRightData, true);
				}
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * 用于全选: every dictionary below the node gets full rights.
	 */
	public void dicSelectAll(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				dicSelectAll((RightTreeNode) currNode.getChildAt(i));
			}
		} else {
			RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
			if (rightData != null) {
				DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
				if (dicData == null) {
					dicData = rightData.dicRightDataSet.addDicData(tableKey);
				}
				dicData.setAllRight(true);
			}
		}
	}

	/**
	 * Removes the operation record of every keyed node below the node.
	 */
	protected void cancelOptByItem(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (!StringUtil.isBlankOrNull(tableKey)) {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
			if (metaTable == null || metaTable.getLinkedTable() == null) {
				return;
			}
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
			if (roleRightData != null && roleRightData.optRightDataSet.exists(tableKeyItem.getMetaKey())) {
				roleRightData.optRightDataSet.removeOptRightData(tableKeyItem.getMetaKey());
			}
		}
		for (int i = 0; i < currNode.getChildCount(); i++) {
			cancelOptByItem((RightTreeNode) currNode.getChildAt(i));
		}
	}

	/**
	 * Revoking fields lists every field as restricted for both visibility and editing.
	 */
	protected void cancelFieldByItem(RightTreeNode currNode) throws Throwable {
		String tableKey = currNode.tableKey;
		if (!StringUtil.isBlankOrNull(tableKey)) {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
			if (metaTable == null) {
				return;
			}
			BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
			if (oTbl == null) {
				return;
			}
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
			if (roleRightData != null) {
				OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
				OperationRightData optRightData = optRightDataSet.getOptRightData(tableKeyItem.getMetaKey());
				if (optRightData == null) {
					optRightData = optRightDataSet.addOptRightData(tableKeyItem.getMetaKey());
				}
				optRightData.removeField();
				for (BillMetaField oField : getTableFields(oTbl)) {
					optRightData.addVisibleField(oField.Key);
					optRightData.addEnableField(oField.Key);
				}
			}
		}
		for (int i = 0; i < currNode.getChildCount(); i++) {
			cancelFieldByItem((RightTreeNode) currNode.getChildAt(i));
		}
	}

	/**
	 * 用于全选: clears the field restrictions of every keyed node; keyed nodes are not descended.
	 */
	protected void fieldSelectAll(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				fieldSelectAll((RightTreeNode) currNode.getChildAt(i));
			}
		} else {
			String metaKey = RightTree.getTableKey(currNode).getMetaKey();
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
			if (roleRightData != null) {
				OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
				OperationRightData optRightData = optRightDataSet.exists(metaKey) ? optRightDataSet.getOptRightData(metaKey)
						: optRightDataSet.addOptRightData(metaKey);
				optRightData.removeField();// 全选
			}
		}
	}

	/**
	 * The record of the bill behind a view key (the key cut at its last VIEW), created if missing.
	 */
	private OperationRightData getBillOptRightData(TableKeyItem tableKeyItem) {
		String metaKey = tableKeyItem.getMetaKey();
		String billKey = metaKey.substring(0, metaKey.toUpperCase().lastIndexOf("VIEW"));
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
		if (metaTable == null || metaTable.getLinkedTable() == null) {
			return null;
		}
		if (!tableKeyItem.getBillTypeID().isEmpty()) {
			billKey = billKey + "|" + tableKeyItem.getBillTypeID();
		}
		OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
		if (optRightDataSet.exists(billKey)) {
			return optRightDataSet.getOptRightData(billKey);
		}
		return optRightDataSet.addOptRightData(billKey);
	}

	protected void hasBillOpt(TableKeyItem tableKeyItem) {
		OperationRightData optRightData = getBillOptRightData(tableKeyItem);
		if (optRightData != null) {
			optRightData.setAllOpt(true);
		}
	}

	protected void hasBillFld(TableKeyItem tableKeyItem) {
		OperationRightData optRightData = getBillOptRightData(tableKeyItem);
		if (optRightData != null) {
			optRightData.clearAllEnableField();
			optRightData.clearAllVisibleField();
			optRightData.setAllFieldEnable(true);
			optRightData.setAllFieldVisible(true);
		}
	}

	/**
	 * 用于全选: a keyed node grants all operations on its key, and for a view also on the bill
	 * behind it. Children of a keyed node are not visited.
	 */
	protected void checkOptByItem(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				checkOptByItem((RightTreeNode) currNode.getChildAt(i));
			}
		} else {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
			if (metaTable == null || metaTable.getLinkedTable() == null) {
				return;
			}
			if (metaTable.TableType == EBillTableType.ebttView) {
				hasBillOpt(tableKeyItem);
			}
			String metaKey = tableKeyItem.getMetaKey();
			OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
			OperationRightData optRightData = optRightDataSet.exists(metaKey) ? optRightDataSet.getOptRightData(metaKey)
					: optRightDataSet.addOptRightData(metaKey);
			if (optRightData != null) {
				optRightData.setAllOpt(true);
			}
		}
	}

	/**
	 * For each keyed node, clears the field restriction lists and sets all fields visible and
	 * editable, also on the bill key when the table is a view.
	 */
	protected void checkFieldByItem(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				checkFieldByItem((RightTreeNode) currNode.getChildAt(i));
			}
		} else {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
			if (metaTable == null || metaTable.getLinkedTable() == null) {
				return;
			}
			if (metaTable.TableType == EBillTableType.ebttView) {
				hasBillFld(tableKeyItem);
			}
			String metaKey = tableKeyItem.getMetaKey();
			OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
			OperationRightData optRightData = optRightDataSet.exists(metaKey) ? optRightDataSet.getOptRightData(metaKey)
					: optRightDataSet.addOptRightData(metaKey);
			if (optRightData != null) {
				optRightData.clearAllEnableField();
				optRightData.clearAllVisibleField();
				optRightData.setAllFieldEnable(true);
				optRightData.setAllFieldVisible(true);
			}
		}
	}

	/**
	 * Called after a node's check state was toggled: checking grants operations and fields,
	 * unchecking removes the bill record and revokes recursively. The grids are then rebuilt.
	 */
	@Override
	public void checkItem(TreePath treePath) {
		if (treePath == null) {
			return;
		}
		RightTreeNode currNode = (RightTreeNode) treePath.getLastPathComponent();
		OperationRightDataSet optRightData = this._rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
		try {
			if (currNode.isHasRight()) {
				checkOptByItem(currNode);
				checkFieldByItem(currNode);
			} else {// 取消勾选
				String billKey = getBillKey(treePath);
				if (billKey == null) {
					return;
				}
				if (optRightData.exists(billKey)) {
					optRightData.removeOptRightData(billKey);
				}
				cancelOptByItem(currNode);
				cancelFieldByItem(currNode);
			}
			this.createOptSetList(treePath);
			if (!save) {
				this.createFldModel();
			}
			this.createFldList();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Outside role mode, or with no role, every node has the right; otherwise the node's key is
	 * looked up in the extended rights.
	 */
	@Override
	public boolean hasExtendRight(RightTreeNode node) {
		if (currRoleID != -1 && isDefaultMode()) {
			RoleRightData roleRightData = this._rightDataSet.getRoleRightData(currRoleID, false);
			if (roleRightData == null || roleRightData.extendRightDataSet == null) {
				return false;
			}
			return roleRightData.extendRightDataSet.exists(node.tableKey);
		}
		return true;
	}
}
