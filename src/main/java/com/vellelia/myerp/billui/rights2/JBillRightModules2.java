/*
 * Edits the rights of one role at a time. The rights are business-menu entries, per-table
 * operations, field and panel visibility and editability, and data-dimension item rights, all held
 * in an in-memory RightDataSet. Loading a role reads meta and DB right rows through CRights into
 * _rightDataSet. Selecting a tree path rebuilds the operation, field and panel grids from bill
 * metadata and that set, and grid edits are written back by the fill*ListData methods on the next
 * path switch or on save. Saving flushes the UI state into the set, rebuilds the rowsets from it
 * and persists them. A second mode lists which roles hold the selected right through the
 * navigation listener and refuses to save; the login role's own rights limit what is offered
 * unless its role ID is 1.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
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
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITabs;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.rights.DicRightData;
import com.vellelia.myerp.billui.rights.ExtendRightDataSet;
import com.vellelia.myerp.billui.rights.IBillRightComponent;
import com.vellelia.myerp.billui.rights.IRightNavListener;
import com.vellelia.myerp.billui.rights.MenuRightData;
import com.vellelia.myerp.billui.rights.OperationRightData;
import com.vellelia.myerp.billui.rights.OperationRightDataSet;
import com.vellelia.myerp.billui.rights.PanelRightEntry;
import com.vellelia.myerp.billui.rights.PathStrItem;
import com.vellelia.myerp.billui.rights.RightDataSet;
import com.vellelia.myerp.billui.rights.RightSetConfig;
import com.vellelia.myerp.billui.rights.RoleRightData;
import com.vellelia.myerp.billui.rights.TableKeyItem;
import com.vellelia.myerp.common.ChineseGB2312Collator;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StrListKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * 权限设置模块:业务权限、数据维度权限、操作/字段/面板权限的设置.
 * 
 */
public class JBillRightModules2 implements IBillRightComponent, RightTreeListener2 {

  /**
   * All field initializers have already run when this body starts, so init() can attach the grid
   * listeners. The decorator is stored after init(), so nothing in init() can use it. Because env
   * is still null here, every load done during construction goes through App.getGlobalEnv().
   */
  public JBillRightModules2(UnitDecorator decorator) {
    this.init();
    _decorator = decorator;
  }

  /**
   * The tree is given the _rightDataSet reference that exists at construction. It registers this
   * object as its listener so that the tree can call back into hasRightMenu, checkItem and the
   * other listener methods below.
   */
  private RightTreeModules createRightTreeModules(Env env) {
    RightTreeModules treeModules = new RightTreeModules(env, this._rightDataSet);
    treeModules.setRightListener(this);
    return treeModules;
  }

  public TreePath getCurrRightPath() {
    return this.currRightPath;
  }

  public TreePath getCurrDictPath() {
    return currDictPath;
  }

  /**
   * Column 0 of the operation grid holds the operation key, kept at zero width. Column 1 is the
   * checkbox that shows the caption. Row 0 of that column is the select-all cell.
   */
  protected static final int OPTKEY_COLUMN = 0;
  private static final int HAS_OPT_COLUMN = 1;

  /**
   * These selector values are passed as the type argument of curItemKeyHasNoNeedFieldPrev. They
   * choose which of the login role's four lists is checked: enable-field, visible-field,
   * enable-panel or visible-panel.
   */
  protected static final int EDT_CHECK = 0;
  protected static final int VIS_CHECK = 1;

  protected static final int PANEL_EDT_CHECK = 2;
  protected static final int PANEL_VIS_CHECK = 3;

  /**
   * Field and panel grids use these two checkbox columns. Each has a hidden key label at column +
   * 1 (2 and 4), which fillFieldListData and fillPanelListData read back.
   */
  private static final int VIS_COLUMN = 1;
  private static final int EDT_COLUMN = 3;

  // 角色权限模式
  private static final int MODE_JSQX = 0;
  // 反查角色权限模式
  private static final int MODE_QXJS = 1;

  /**
   * Meta right rows (menus, operations, fields) for whatever was last loaded: one role, one
   * business path in reverse mode, or role -1. removeRoleID and addRoleID edit this rowset
   * directly, and toRowSet rewrites it from _rightDataSet before saving.
   */
  protected BKRowSet currMetaRight;

  /**
   * Data-dimension right rows. addDictRightPath removes rows and removeDictRightPath adds rows for
   * denied dictionary items. The reverse-mode readers report the USERIDs found here as unselected
   * roles.
   */
  protected BKRowSet currDBRights;

  /**
   * The logged-in role's rights, loaded once by init(). They limit which operations, fields and
   * dictionary items the editor offers and how fillOptListData seeds a table's operation entry.
   */
  protected RightDataSet _loginRoleRightDataSet = createRightDateSet();
  // 权限数据集
  protected RightDataSet _rightDataSet = createRightDateSet();
  // 旧的权限数据集
  protected RightDataSet _oldRightDataSet = null;
  // 拷贝的权限数据集
  protected RightDataSet _copyRightDataSet = null;
  // 业务权限树.
  protected final RightTreeModules rightTree = createRightTreeModules(this.getEnv());
  /**
   * 组件"撕开"时,部分功能不能使用,改由“撕开”的程序运行.
   * 
   */
  private boolean tearing = false;

  protected static boolean hasMobileRight = false;
  protected IDictionary dict;
  protected RightDicTreePane2 sjsetTree;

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

  protected RightCheckBox allCheckOpt;// 操作权限全选
  // 全选还是全不选
  protected boolean selectAllOpt = false;
  /**
   * 临时环境
   */
  protected Env env = null;

  // 字段列表，操作列表网格和模型声明
  protected ControlGrid2 gridFieldList = null;
  protected BillFormTableModel2 modelFieldList = null;
  protected ControlGrid2 gridOptList = null;
  protected BillFormTableModel2 modelOptList = null;
  protected ControlGrid2 gridPanelList = null;
  protected BillFormTableModel2 modelPanelList = null;
  /**
   * Incremented on every pRefresh call, so callers can tell that a refresh happened by comparing
   * getVersion values.
   */
  private int version = 1;

  protected RightDataSet createRightDateSet() {
    return new RightDataSet();
  }

  /**
   * Builds the three grids and their column layouts. The same column-info object is reused for
   * each insert, with only its control type changed between calls, so the order of inserts fixes
   * each column's role. It ends by loading the login role's rights. The tearing flag changes only
   * when the server property is non-blank.
   */
  protected void init() {
    String tearing = SharedBundle.getProperties("server.right.tearing");
    if (!StringUtil.isBlankOrNull(tearing)) {
      setTearing(VarUtil.toBoolean(tearing));
    }
    BillFormUIElementFactory factory = BillFormFactory.getInstance();
    gridFieldList = factory.newControlGrid(null, null, null, null, false);
    modelFieldList = gridFieldList.getGrid().getModel();
    gridOptList = factory.newControlGrid(null, null, null, null, false);
    modelOptList = gridOptList.getGrid().getModel();
    gridPanelList = factory.newControlGrid(null, null, null, null, false);
    modelPanelList = gridPanelList.getGrid().getModel();

    // 第一列,隐藏,操作键
    BillFormColInfo colOptInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);
    // Columns are added in order, so the text column becomes OPTKEY_COLUMN (0) and the checkbox
    // column added next becomes HAS_OPT_COLUMN (1).
    modelOptList.insertColumn(-1, colOptInfo);
    // 第二列,复选框,操作名称
    colOptInfo.columnType = EControlType.etCHECKBOX;
    modelOptList.insertColumn(-1, colOptInfo);
    // Zero width hides the operation key from the user, but fillOptListData and the reserve rows
    // still read and write it.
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

    // Field grid columns, in order: caption label, visible checkbox, visible key label, editable
    // checkbox, editable key label. These match VIS_COLUMN = 1 and EDT_COLUMN = 3.
    modelFieldList.setColumnWidth(0, 180);
    gridFieldList.getGrid().setSelectMode(1);

    BillFormColInfo colPanelInfo = new BillFormColInfo("", "", EControlType.etLABEL, EBillFieldType.ebftVarchar, null);
    modelPanelList.insertColumn(-1, colPanelInfo);
    colPanelInfo.columnType = EControlType.etCHECKBOX;
    modelPanelList.insertColumn(-1, colPanelInfo);
    colPanelInfo.columnType = EControlType.etLABEL;
    modelPanelList.insertColumn(-1, colPanelInfo);
    colPanelInfo.columnType = EControlType.etCHECKBOX;
    modelPanelList.insertColumn(-1, colPanelInfo);
    colPanelInfo.columnType = EControlType.etLABEL;
    modelPanelList.insertColumn(-1, colPanelInfo);
    modelPanelList.setColumnWidth(0, 180);
    gridPanelList.getGrid().setSelectMode(1);

    gridFieldList.getGrid().setAlterColor(false);
    // 表格有边线
    gridFieldList.getGrid().createBorder();
    gridOptList.getGrid().createBorder();

    // Each grid gets its own listener. The listeners keep the row-0 select-all cells consistent
    // and tie editable to visible.
    modelFieldList.addDataListener(gridDataListener);
    modelOptList.addDataListener(optGridDataListener);
    modelPanelList.addDataListener(panelDataListener);

    // This is the only call to this loader within the class, so the login role's rights stay as
    // loaded here unless a subclass calls it again.
    pLoadRightsByLoginRoleID();
  }

  /**
   * Loads the meta rights merged for the login role when the metadata's MergeRoleRights flag asks
   * for it, plus that role's DB rows selected by USERID, and turns both into
   * _loginRoleRightDataSet. Any failure is rethrown through BKException.dealEx.
   */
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

  protected void pLoadRightsByRoleID(int rID) {
    try {
      // 根据角色ID载入权限
      currMetaRight = CRights.loadMetaRight(this.getEnv(), -1, "META_NR_ROLE" + "=" + rID);
      // DB right rows are keyed by the role ID in the USERID column. In reverse mode pRefresh
      // passes -1 here.
      currDBRights = CRights.loadDBRight(this.getEnv(), -1, "USERID" + "=" + rID);
      // Rebuilds the edited data set from the fresh rows. Clearing _oldRightDataSet means the next
      // rightModify takes a new pre-edit snapshot instead of reusing one from an earlier role.
      _rightDataSet.toObject(currMetaRight, currDBRights);
      _oldRightDataSet = null;
    } catch (Throwable ex) {
      throw BKException.dealEx(ex);
    }
  }

  /**
   * In reverse mode, finds the roles that hold the selected business path. It loads every meta row
   * whose key equals the path's meta key or starts with the table meta key plus a comma. It then
   * reports the distinct META_NR_ROLE values of the exact-match rows as selected IDs.
   */
  protected void pLoadMetaRightsByPath(TreePath treePath) {
    try {
      // 根据业务权限树的PATH载入表格等级的权限信息
      String sPath = getPathStr(treePath).getMetaKey();

      // The path must end in a RightTreeNodeModules node, because getTableKey reads it.
      RightTreeNodeModules node = (RightTreeNodeModules) treePath.getLastPathComponent();
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);

      currMetaRight = CRights.loadMetaRight(this.getEnv(), -1, "lower(META_KEY) like '"
          + sPath.toLowerCase() + "' or lower(META_KEY) like '" + tableKeyItem.getMetaKey() + ",%'");
      // Only exact path-key rows count. For example, matching rows for roles 3, 5 and 3 yield [3,
      // 5], while rows for the table's own keys such as operations or fields add nothing.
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
      // Clears any filter so later readers of currMetaRight see every row loaded above.
      currMetaRight.setFilter(null);
      if (navListener != null) {
        navListener.setSelectedIDs(ids);
      }
    } catch (Throwable ex) {
      throw BKException.dealEx(ex);
    }
  }

  /**
   * Reverse-mode lookup for a dictionary key. It loads all DB rows for the key, then keeps rows
   * whose ITEMID is the selected node or its topmost unselected ancestor and whose USED value is
   * neither 0 nor 3. The distinct USERIDs are reported as unselected roles.
   */
  protected void pLoadDBRightsByKey(String dictKey) {
    try {
      // 根据数据维度KEY载入数据维度权限信息,
      currDBRights = CRights.loadDBRight(this.getEnv(), -1, "ITEMKEY like '" + dictKey.toUpperCase() + "'");
      ArrayList<Integer> ids = new ArrayList<Integer>();
      // The filter uses currDictPath and sjsetTree through getTopUnSelID, so the dictionary tree
      // must already exist.
      currDBRights.setFilter("(ITEMID=" + this.getDictID(currDictPath) + " or ITEMID=" + this.getTopUnSelID(currDictPath) + ")" + " and USED<>0 and USED<>3");
      currDBRights.bkBeforeFirst();
      while (currDBRights.bkNext()) {
        if (!ids.contains(currDBRights.bkGetInt("USERID"))) {
          ids.add(currDBRights.bkGetInt("USERID"));
        }
      }
      // The filter is removed again so that addRoleID and removeRoleID later work on the full
      // rowset.
      currDBRights.setFilter(null);
      if (navListener != null) {
        navListener.setUnSelectedIDs(ids);
      }
    } catch (Throwable ex) {
      throw BKException.dealEx(ex);
    }
  }

  /**
   * Returns the ID of the path's last node, or -1 when there is no path. Callers use -1 to mean no
   * node.
   */
  protected int getDictID(TreePath path) {
    if (path != null && path.getLastPathComponent() != null) {
      return ((RightTreeNodeModules) path.getLastPathComponent()).getId();
    } else {
      return -1;
    }
  }

  /**
   * Walks upward while the parent node is NOT_SELECTED in the dictionary tree and returns the ID
   * of the highest node reached. For root>A>B>C with C selected, B and A unselected and root
   * selected, it returns A's ID. It returns -1 for a null path, and it needs sjsetTree whenever
   * the path has a parent.
   */
  private int getTopUnSelID(TreePath path) {
    if (path == null) {
      return -1;
    }
    // 获取最顶层未选中ID
    TreePath tempPath = new TreePath(path.getPath());
    // The starting value is the selected node itself, which is returned when its parent is
    // selected or absent.
    int topUnSelID = ((RightTreeNodeModules) tempPath.getLastPathComponent()).getId();

    State parentState = null;
    if (tempPath.getParentPath() != null) {
      parentState = sjsetTree.getNodeSelectionState((RightTreeNodeModules) tempPath.getParentPath().getLastPathComponent());
    }
    // The loop ends either at the first parent that is not NOT_SELECTED or at the root, because
    // parentState is refreshed only while a further parent exists.
    while (tempPath.getParentPath() != null && parentState != null && parentState == State.NOT_SELECTED) {
      topUnSelID = ((RightTreeNodeModules) tempPath.getParentPath().getLastPathComponent()).getId();
      tempPath = tempPath.getParentPath();
      if (tempPath.getParentPath() != null) {
        parentState = sjsetTree.getNodeSelectionState((RightTreeNodeModules) tempPath.getParentPath().getLastPathComponent());
      }
    }
    return topUnSelID;
  }

  public int getMode() {
    return currMode;
  }

  @Override
  public int getRoleID() {
    return currRoleID;
  }

  public boolean isRightReload() {
    return this.rightReload;
  }

  /**
   * Switching modes needs a chosen role. rightReload is set so that pRefresh reloads rows for the
   * new mode before the current path is re-selected.
   */
  @Override
  public void rightModeChange() throws Throwable {
    // 权限模式切换.
    if (currRoleID <= 0) {
      throw new BKError(12345, null, "选中某角色后才能进行模式切换.");
    }
    // Forces pRefresh to re-read the database rather than reuse _rightDataSet.
    rightReload = true;
    currMode = currMode == MODE_JSQX ? MODE_QXJS : MODE_JSQX;
    if (isDefaultMode()) {
      // Reapplies the stored enabled flag so that the trees and grids recreated by the refresh
      // match it again.
      this.setEnabled(enabled);
      pRefresh(true, true);
    } else { // 反向设置
      // Reverse mode only lists roles, so the grids and trees are made read-only before
      // refreshing.
      this.setEnabled(false);
      pRefresh(true, true);
    }

    // The tree is told the new mode only after the refresh has reloaded its data.
    rightTree.setRightMode(currMode);
  }

  /**
   * Loading the same positive role again in role mode does nothing, which keeps unsaved edits. In
   * reverse mode only currRoleID changes here; no reload happens until the next refresh.
   */
  @Override
  public void rightLoad(int roleID) throws Throwable {
    if (isDefaultMode() && currRoleID == roleID && roleID > 0) {
      return;
    }
    // 权限加载
    long t = System.currentTimeMillis();
    // The load-and-refresh path runs only in role mode. It reloads from the database for the new
    // role and re-selects the current business path or dictionary key.
    rightReload = true;
    currRoleID = roleID;
    if (isDefaultMode()) {
      setEnabled(enabled);
      pRefresh(true, true);
    }
    System.out.println(">rightLoad.cost: " + (System.currentTimeMillis() - t) + " ms");
  }

  /**
   * Prepares a new role by copying from oldID, with editing disabled. Both rowsets must already be
   * loaded, because removeRowSet walks them.
   */
  @Override
  public void rightNew(int oldID) throws Throwable {
    // 新增权限
    rightReload = false;
    rightPaste = false;
    setEnabled(false);// 新增的时候不编辑,必须拷贝.
    currRoleID = oldID;
    // The rows of the loaded rowsets are deleted and batch-updated before the data set is rebuilt
    // from them. No pre-edit snapshot is kept.
    removeRowSet();
    _rightDataSet.toObject(currMetaRight, currDBRights);
    _oldRightDataSet = null;
  }

  /**
   * Replaces the edited set with a clone of the copied set retargeted to the current role.
   * rightPaste is set whether or not anything was pasted.
   */
  @Override
  public void rightPaste() throws Throwable {
    // 权限粘贴
    if (isDefaultMode() && _copyRightDataSet != null) {
      if (_copyRightDataSet == null) {
        throw new BKError(12345, null, "请先拷贝");
      }
      _rightDataSet = _copyRightDataSet.clone(currRoleID);
      // flushCur is false so that setRightPath does not write the old grid contents over the
      // pasted data.
      pRefresh(false, true);
    }
    rightPaste = true;
  }

  /**
   * Copies only in role mode with a chosen role, as a role-independent clone(-1). rightPaste later
   * clones it again for the target role.
   */
  @Override
  public void rightCopy() throws Throwable {
    // 权限拷贝
    if (isDefaultMode() && currRoleID > 0) {
      _copyRightDataSet = _rightDataSet.clone(-1);
    }
    rightPaste = false;
  }

  /**
   * Editing is refused in reverse mode. In role mode this unlocks the tree, enables the dictionary
   * tree and, when a role is chosen, enables the grids.
   */
  @Override
  public void rightModify() throws Throwable {
    if (!isDefaultMode()) {
      throw new BKError(App.t("反向设置的保存操作没有处理，现在只支持查看有入口权限的角色有哪些."));
    }
    rightReload = false;
    rightPaste = false;
    // 权限修改
    if (_oldRightDataSet == null) {
      // 修改前的权限数据集.
      _oldRightDataSet = _rightDataSet.clone(-1);
    }
    if (isDefaultMode()) {// 角色权限模式.
      rightTree.freeLock();
      if (sjsetTree != null) {
        // The dictionary tree is enabled with a flag saying whether the login role holds all
        // rights on the current dimension.
        sjsetTree.setEnabled(true, curItemKeyHasNoNeedPrev());
      }
      if (currRoleID > 0) {
        setEnabled(true);
      }
    } else {
      rightTree.lock();
    }
    // Notifies the unit listener of the current path. Like every caller of onTriggers, this needs
    // setUnitListener to have been called.
    onTriggers();
  }

  @Override
  public void rightCancel() throws Throwable {
    rightCancel(true);
  }

  /**
   * Restores the snapshot, disables editing in role mode, and refreshes. refreshUI false is used
   * by rightSave to skip rebuilding an unchanged dictionary tree.
   */
  private void rightCancel(boolean refreshUI) throws Throwable {
    // 权限取消
    rightReload = true;
    // Because rightReload is now true, pRefresh in role mode reloads the role from the database,
    // which also clears _oldRightDataSet.
    rightPaste = false;
    if (_oldRightDataSet != null) {
      _rightDataSet = _oldRightDataSet.clone(-1);
    }

    // Editing is disabled before pRefresh, so setRightPath skips fill*ListData and the grid edits
    // are discarded instead of being written back.
    if (isDefaultMode()) {// 角色权限模式.
      this.setEnabled(false);
    } else {
      rightTree.freeLock();// 解锁
    }
    // save must be false before the refresh so that the rebuilt field and panel grids get their
    // checkbox values again.
    save = false;
    pRefresh(true, refreshUI);
    onTriggers();
  }

  /**
   * 删除数据库权限记录
   * 
   * @throws Throwable
   */
  protected void removeRowSet() throws Throwable {
    // 先删除数据库权限记录
    currDBRights.bkFirst();
    // Deletes DB rows from the first row until the cursor passes the last, then commits them as
    // one batch. Meta rows are handled the same way after this.
    while (!currDBRights.bkIsAfterLast()) {
      currDBRights.bkDeleteRow();
      currDBRights.bkNext();
    }
    currDBRights.bkUpdateBatch();

    // 描述权限记录
    currMetaRight.bkFirst();
    while (!currMetaRight.bkIsAfterLast()) {
      currMetaRight.bkDeleteRow();
      currMetaRight.bkNext();
    }
    currMetaRight.bkUpdateBatch();
  }

  /**
   * Copies the business tree's menu checks into the role's entry. Like the other writers here it
   * asks for the entry with true, while the read-only paths pass false.
   */
  public void fillMenuData(int roleID) {
    RoleRightData rightData = this._rightDataSet.getRoleRightData(roleID, true);
    rightTree.fillMenuData(rightData);
  }

  /**
   * Order of the flush: menu state from the tree, then the operation, field and panel grids of the
   * current business path.
   */
  private void flushMetaRight() throws Throwable {
    // 把界面上的权限填入权限数据集
    this.fillMenuData(currRoleID);
    this.fillOptListData();
    this.fillFieldListData();
    this.fillPanelListData();
  }

  /**
   * Deletes the loaded rows first, then pushes dimension and menu/grid state into _rightDataSet.
   * rightSave then rebuilds the rowsets from that set alone.
   */
  private void flushRightData() throws Throwable {
    removeRowSet(); // 删除原权限表
    flushDataRight();
    flushMetaRight();
  }

  /**
   * 向权限数据集中加入当前节点的数据维度权限的数据.
   * 
   */
  @Override
  public void flushDataRight() {
    // Dimension data is flushed only when the current business node is a data-rights node.
    RightTreeNodeModules curNode = this.rightTree.getCurrentNode();// 获取当前树节点.
    if (curNode != null) {
      if (RightTreeModules.isSJQX(curNode)) {
        this.updateDictData(curNode.getTableKey());
      }
    }
  }

  /**
   * 向权限数据集加入数据维度权限的数据.
   * 
   * @param tableKey
   */
  @Override
  public void updateDictData(String tableKey) {
    // The edited role's entry is fetched for writing. The login role's entry is only read, so it
    // can be null for a role with no rows.
    RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
    int roleID = this.getEnv().getRoleID();
    RoleRightData curLoginRightData = this._loginRoleRightDataSet.getRoleRightData(roleID, false);
    // Nothing is filled or shown unless the edited role has rights data and so has the login
    // role, or it is the administrator (role 1), who has no rights rows and holds all.
    if (rightData != null && (curLoginRightData != null || roleID == 1)) {
      // A new dimension entry is added empty. An existing one is pruned to the login role's items,
      // unless the login role has no entry at all.
      DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
      if (dicData == null) {
        dicData = rightData.dicRightDataSet.addDicData(tableKey);
      } else if (curLoginRightData != null) {
        // For role 1 with no rows, curLoginRightData is null, so existing dimension data is kept
        // unpruned.
        DicRightData curLoginDicData = curLoginRightData.dicRightDataSet.getDicData(tableKey);
        this.convertDicRight(dicData, curLoginDicData);
      }

      // The tree is refreshed only when a dictionary pane exists, which is after setDictKey or
      // refreshDicTree.
      if (sjsetTree != null) {
        sjsetTree.fillDicRightData(dicData);
      }
    }
  }

  /**
   * Limits the edited role's item IDs to those the login role holds. If the login role has no data
   * for the dimension, everything is removed; if it has all rights, nothing is removed. For
   * example, edited {4, 7, 9} with login {4, 9} becomes {4, 9}.
   */
  private void convertDicRight(DicRightData dicData, DicRightData curLoginDicData) {
    if (curLoginDicData == null) {// 移除权限
      dicData.removeAll();
      return;
    }
    if (curLoginDicData.hasAllRight()) {// 登陆人员对这个维度拥有全部权限,保留已有的权限
      return;
    } else {
      // 移除登陆人员没有权限的ID
      for (int id : dicData.getAllID()) {
        if (!curLoginDicData.exists(id)) {
          dicData.removeID(id);
        }
      }
    }
  }

  /**
   * 移除权限集合中的某个维度权限的数据
   * 
   * @param ID
   */
  public void removeDictData(int ID) {
    // Called when the dictionary tree's multi-selection changes. It removes the item only when the
    // current business node is a data-rights node and the role already has data for that
    // dimension.
    RightTreeNodeModules curNode = this.rightTree.getCurrentNode();// 获取当前树节点.
    if (curNode != null) {
      if (RightTreeModules.isSJQX(curNode)) {
        String tableKey = curNode.getTableKey();
        RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
        if (rightData != null) {
          DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
          if (dicData != null) {
            dicData.removeID(ID);
          }
        }
      }
    }
  }

  protected void toRowSet() throws Throwable {
    // 将权限数据集转化为RowSet对象
    _rightDataSet.toRowSet(currMetaRight, currDBRights);
  }

  /**
   * Persists both rowsets for a positive role. It then clears the role's cached dictionaries while
   * holding the BKDictionarys instance lock, so later dictionary reads reflect the new rights.
   */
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
    // Saving is refused in reverse mode. The save flag stays set for the whole flush and is reset
    // in finally even if a step throws.
    if (!isDefaultMode()) {
      throw new BKError(App.t("反向设置的保存操作没有处理，现在只支持查看有入口权限的角色有哪些."));
    }
    save = true;
    long t = System.currentTimeMillis();
    try {
      // The grids and trees are flushed before toRowSet, so the saved rows include unsaved grid
      // edits.
      flushRightData();
      // A role ID of 0 or less still flushes into the data set, but nothing is written to the
      // database.
      if (roleID > 0) {
        toRowSet();
        saveRowSet(roleID);
      }

      // The snapshot is dropped before rightCancel so that the cancel step does not restore
      // pre-edit data. Here it only reloads what was just saved and disables editing.
      _oldRightDataSet = null; // 清除原权限数据

      rightCancel(false);
    } finally {
      save = false;
    }

    System.out.println(">rightSave.cost: " + (System.currentTimeMillis() - t) + " ms");
  }

  @Override
  public void rightSave() throws Throwable {
    rightSave(currRoleID);
  }

  /**
   * <p>
   * Description:根据权限数据集设置界面权限显示.
   * </p>
   * 
   * 
   */
  private void pRefreshStatusByDataSet() {
    // Repaints the business tree from the just-reloaded data set. Any failure is rethrown through
    // BKException.dealEx.
    try {
      rightTree.refresh();
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  /**
   * <p>
   * Description:用于重新加载当前选择树节点的权限.
   * </p>
   * 
   */
  private void pRefresh(boolean flushCur, boolean refreshUI) {
    // Refreshes the current selection. In role mode it does nothing until a role is chosen.
    // flushCur decides whether setRightPath first writes the grids back, and refreshUI decides
    // whether an unchanged dictionary tree is rebuilt.
    version++;
    // 重新加载权限
    try {
      if (isDefaultMode()) {// 角色权限模式.
        if (currRoleID > 0) {
          // The database is read only when a load, cancel or mode switch set rightReload. A plain
          // paste refresh reuses the in-memory set.
          if (rightReload) {// 数据被重新加载!
            pLoadRightsByRoleID(currRoleID);// 载入权限
            pRefreshStatusByDataSet();
          }
          // A business path takes precedence over a dictionary key. setDictKey gets the stored
          // enabled flag.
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
          // In reverse mode with nothing selected, this loads with role -1, which matches
          // META_NR_ROLE = -1 and USERID = -1.
          pLoadRightsByRoleID(-1);
        }
      }

      // The tree is repainted, and the set panel is cleared when nothing is selected, in reverse
      // mode or once a role is chosen.
      if (!isDefaultMode() || currRoleID > 0) {
        rightTree.refresh();// 刷新所有的第一层单根节点.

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
   * Grants the item on the path for the current role. It removes the denial rows for the node and
   * then for each ancestor, stopping after the first ancestor whose ID is -1, and then repaints
   * the dictionary tree.
   */
  @Override
  public void addDictRightPath(TreePath path) {
    System.err.println(">addDictRightPath 有权限..." + path);

    // The selected node's own row is removed first. The loop then clears each parent, because a
    // denial can sit on any unselected ancestor.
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

  @Override
  public void removeDictRightPath(TreePath path) {
    // Denies the item. Only one row is added, at the topmost unselected ancestor, which covers the
    // whole unselected branch instead of each node.
    System.err.println(">removeDictRightPath 去除权限..." + path);

    int topUnSelID = getTopUnSelID(path);
    // 添加到库中.
    CRights.addDBRight(currDBRights, currDictKey, topUnSelID, this.currRoleID);
    pResetDictTree();
  }

  /**
   * 添加删除权限后被使用到,用于刷新数据维度树的权限显示
   * 
   */
  protected void pResetDictTree() {
    // Repaints the dictionary tree from the role's dimension data. That data may be null when the
    // role or the dimension has none, and the call is still made with null.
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
   * 用于扩展权限树设置拥有权限的图标
   */
  @Override
  public boolean hasRightMenuEx(RightTreeNodeModules childNode, String tableKey, String caption) {
    // Always false here. Subclasses may override it to mark extension nodes.
    return false;
  }

  /**
   * 用于树上设置拥有权限的图标
   */
  @Override
  public boolean hasRightMenu(RightTreeNodeModules node, String tableKey, String caption) {
    // Icons reflect real menu rights only in role mode with a role loaded. Otherwise every node is
    // shown as having the right.
    if (currRoleID != -1 && isDefaultMode()) {
      // Menu rights are grouped by subsystem code, and within that group the comma-joined path
      // string must exist.
      PathStrItem pathItem = this.getPathStr(node, tableKey, caption);
      RoleRightData roleRightData = this._rightDataSet.getRoleRightData(currRoleID, false);
      MenuRightData menuRightData = null;
      if (roleRightData != null) {
        menuRightData = roleRightData.menuRightDataSet.getMenuRightData(pathItem.subSysCode);
      }
      if (menuRightData == null) {
        return false;
      } else {
        return menuRightData.exists(pathItem.path);
      }

    } else {
      return true;
    }
  }

  /**
   * 根据你选中的树节点,返回对应的path的字符串
   * 
   * @param treePath
   * @return
   */
  protected static PathStrItem getPathStr(TreePath treePath) {
    // 根据业务权限树的PATH获取路径
    RightTreeNodeModules treenode = (RightTreeNodeModules) treePath.getLastPathComponent();
    // Derives the path string from the node's caption and its table key, as resolved by
    // RightTreeModules.
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(treenode);
    String caption = treenode.getCaption();
    return getPathStr(treenode, tableKeyItem.getTableKey(), caption);
  }

  /**
   * Gives the bill key used for operation entries. For example, table key SALEORDER with bill type
   * ID 2 gives SALEORDER|2, and with an empty type it gives SALEORDER. It returns null when the
   * node has no table key item.
   */
  protected static String getBillKey(RightTreeNodeModules currNode) {
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
    if (tableKeyItem == null) {
      return null;
    }
    // The bill type ID must not be null, because isEmpty is called on it.
    if (!tableKeyItem.getBillTypeID().isEmpty()) {
      return tableKeyItem.getTableKey() + "|" + tableKeyItem.getBillTypeID();
    } else {
      return tableKeyItem.getTableKey();
    }
  }

  /**
   * Meta keys of all tables that RightTreeModules.getTableKeys collects for the path, in its
   * order. The fill methods use them as operation-entry keys.
   */
  protected static String[] getBillKeys(TreePath treePath) {
    List<TableKeyItem> lists = new ArrayList<TableKeyItem>();
    RightTreeModules.getTableKeys(lists, treePath);
    String[] billKeys = new String[lists.size()];
    for (int i = 0; i < lists.size(); i++) {
      billKeys[i] = lists.get(i).getMetaKey();
    }
    return billKeys;
  }

  /**
   * 根据你选中的树节点,返回对应的path的字符串
   * 
   * @param node
   * @param tableKey
   * @return
   */
  protected static PathStrItem getPathStr(RightTreeNodeModules node, String tableKey, String caption) {
    // Subsystem code stays PUBLIC unless the node is a business or data rights node.
    String subSysCode = "PUBLIC";
    String strPath = "";
    if (RightTreeModules.isYWQX(node)) {
      subSysCode = RightTreeModules.getSubCode(node);
    } else if (RightTreeModules.isSJQX(node)) {
      subSysCode = RightTreeModules.getSubCode(node);
    }
    // The parent's text starts the path unless the parent is the business-rights root caption. For
    // example, parent Sales, node Order and a table key give Sales,Order followed by a comma and
    // the treated key.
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
    // The table key is passed through treatCommandString before being appended after a comma.
    if (!StringUtil.isBlankOrNull(tableKey)) {
      strPath += "," + RightTreeModules.treatCommandString(tableKey);
    }
    return new PathStrItem(subSysCode, strPath);
  }

  /**
   * Operation grid listener. handleDataChanged is switched off while the code writes cells itself,
   * so those writes are not treated as user edits.
   */
  class OptGridDataListener implements IGridDataListener {
    protected boolean handleDataChanged = true;

    public void setHandleDataChanged(boolean b) {
      this.handleDataChanged = b;
    }

    @Override
    public void fireCellDataChanged(int rowIndex, int columnIndex) {
      // In role mode, edits are ignored while editing is disabled. Reverse mode always processes
      // them.
      if (isDefaultMode() && !enabled) {
        // 角色权限只设置查看状态,没有设置处理
        return;
      }
      if (!handleDataChanged) {
        return;
      }

      if (columnIndex == HAS_OPT_COLUMN) {// 操作权限
        // A change in a data row recomputes the row-0 select-all cell. A change in row 0 copies
        // its value to every data row.
        if (rowIndex != 0) {
          int rowCount = modelOptList.getRowCount();
          boolean fullSelect = true;
          for (int i = 1; i < rowCount; i++) {
            // Each cell in the checkbox column must hold a Boolean, because the unboxing cast
            // fails on null.
            boolean selected = (Boolean) modelOptList.getValueAt(i, columnIndex);
            if (!selected) {
              fullSelect = false;
              break;
            }
          }
          // 对"全选" CheckBox进行设置.
          handleDataChanged = false;
          // The header is written with the guard off so this write is not handled as a header
          // click. allOpt then records the all-operations flag in the data set at once.
          modelOptList.setValueAt(fullSelect, 0, columnIndex);
          allOpt(fullSelect);

          handleDataChanged = true;
          gridOptList.getGrid().redraw();

        } else {
          // 首先得到当前值
          boolean selected = (Boolean) modelOptList.getValueAt(rowIndex, columnIndex);

          // The guard stays on while the rows are written here, unlike the data-row branch.
          int rowCount = modelOptList.getRowCount();
          for (int i = 1; i < rowCount; i++) {
            modelOptList.setValueAt(selected, i, columnIndex);
          }

          gridOptList.getGrid().redraw();
        }
      }
    }

    /**
     * Sets or clears the table's all-operations flag for the current path, creating the operation
     * entry if needed. As the existing comments in fillOptListData state, the operation key -1 is
     * the all-operations marker.
     */
    public void allOpt(boolean allSelect) {
      if (currRightPath == null) {
        return;
      }

      // 全选时加入全部操作标志,全不选时取消全部操作
      RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
      String metaKey = tableKeyItem.getMetaKey();

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);

      if (roleRightData != null) {
        OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;

        // Selecting all adds the -1 operation, while clearing calls setAllOpt(false). Individual
        // operation keys are not touched either way.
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
   * Field grid listener. Whatever the user clicks, a field that is editable is also visible.
   */
  class FieldGridDataListener implements IGridDataListener {
    protected boolean handleDataChanged = true;

    public void setHandleDataChanged(boolean b) {
      this.handleDataChanged = b;
    }

    @Override
    public void fireCellDataChanged(int rowIndex, int columnIndex) {
      // 统计选中的行数并设置全选按钮的状态
      if (columnIndex == VIS_COLUMN
          || columnIndex == EDT_COLUMN) {
        // Edits are ignored in role mode while editing is disabled, and also while the code itself
        // is filling cells.
        if (isDefaultMode() && !enabled) {
          // 角色权限只设置查看状态,没有设置处理
          return;
        }
        if (!handleDataChanged) {
          return;
        }

        if (rowIndex != 0) {
          boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
          // Unchecking visible also unchecks editable on the same row. Checking editable also
          // checks visible. For example, ticking editable on a hidden row makes it visible as
          // well.
          if (columnIndex == VIS_COLUMN) {
            if (!selected) {
              modelFieldList.setValueAt(false, rowIndex, EDT_COLUMN);
            }
          } else if (columnIndex == EDT_COLUMN) {
            if (selected) {
              modelFieldList.setValueAt(true, rowIndex, VIS_COLUMN);
            }
          }

          // Only the changed column's header is recomputed. The other column's header is left as
          // it was, even if the coupling just changed it.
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
          // A header click is delegated to doAllSelect with the guard off, so its row writes are
          // not handled again here.
          handleDataChanged = false;
          doAllSelect(rowIndex, columnIndex);
          handleDataChanged = true;
        }
      }
    }
  }

  /**
   * Panel grid listener with the same rules as the field listener: editable implies visible, and
   * row 0 holds the select-all cells.
   */
  class PanelGridDataListener implements IGridDataListener {
    protected boolean handleDataChanged = true;

    public void setHandleDataChanged(boolean b) {
      this.handleDataChanged = b;
    }

    @Override
    public void fireCellDataChanged(int rowIndex, int columnIndex) {
      if (columnIndex == VIS_COLUMN
          || columnIndex == EDT_COLUMN) {
        if (isDefaultMode() && !enabled) {
          // 角色权限只设置查看状态,没有设置处理
          return;
        }
        if (!handleDataChanged) {
          return;
        }

        if (rowIndex != 0) {
          boolean selected = (Boolean) modelPanelList.getValueAt(rowIndex, columnIndex);
          if (columnIndex == VIS_COLUMN) {
            if (!selected) {
              modelPanelList.setValueAt(false, rowIndex, EDT_COLUMN);
            }
          } else if (columnIndex == EDT_COLUMN) {
            if (selected) {
              modelPanelList.setValueAt(true, rowIndex, VIS_COLUMN);
            }
          }

          int rowCount = modelPanelList.getRowCount();
          boolean fullSelect = true;
          for (int i = 1; i < rowCount; i++) {
            selected = (Boolean) modelPanelList.getValueAt(i, columnIndex);
            if (!selected) {
              fullSelect = false;
              break;
            }
          }
          // 对"全选" CheckBox进行设置.
          handleDataChanged = false;
          modelPanelList.setValueAt(fullSelect, 0, columnIndex);
          handleDataChanged = true;
          gridPanelList.getGrid().redraw();
        } else {
          handleDataChanged = false;
          doPanelAllSelect(rowIndex, columnIndex);
          handleDataChanged = true;
        }
      }
    }
  }

  // 数据网格事件监听...
  protected final FieldGridDataListener gridDataListener = createFieldGridDataListener();
  /**
   * These are instance field initializers, so they run before the constructor body and are set
   * when init() attaches them. The factories let subclasses supply their own listeners.
   */
  protected final OptGridDataListener optGridDataListener = createOptGridDataListener();
  protected final PanelGridDataListener panelDataListener = createPanelGridDataListener();

  protected PanelGridDataListener createPanelGridDataListener() {
    return new PanelGridDataListener();
  }

  protected FieldGridDataListener createFieldGridDataListener() {
    return new FieldGridDataListener();
  }

  protected OptGridDataListener createOptGridDataListener() {
    return new OptGridDataListener();
  }

  /**
   * Handles a click on the field grid's header checkbox. It returns unless the header cell's
   * internal unit type is null or has the value 3.
   */
  protected void doAllSelect(int rowIndex, int columnIndex) {
    IUnitType type = modelFieldList.getCellInternalUnitType(rowIndex, columnIndex);
    if (type != null && type.getTypeEnumValue() != 3) {
      return;
    }

    // 全选,选择全部的行
    boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
    // 添加全部行.
    if (selected) {// 全选
      // Selecting all of editable also selects visible in every row, including header row 0, which
      // keeps editable a subset of visible.
      for (int i = 1; i < modelFieldList.getRowCount(); i++) {
        modelFieldList.setValueAt(true, i, columnIndex);
      }

      if (columnIndex == EDT_COLUMN) {
        for (int i = 0; i < modelFieldList.getRowCount(); i++) {
          modelFieldList.setValueAt(true, i, VIS_COLUMN);
        }
      }
    }
    // 删除全部行.
    else if (!selected) {// 取消全选
      // Clearing all of visible also clears editable in every data row and in the header, for the
      // same reason.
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

    // 刷新窗口.
    gridFieldList.getGrid().redraw();
  }

  /**
   * Panel counterpart of doAllSelect, with the same type check and the same coupling between
   * visible and editable.
   */
  protected void doPanelAllSelect(int rowIndex, int columnIndex) {
    // 全选
    IUnitType type = modelPanelList.getCellInternalUnitType(rowIndex, columnIndex);
    if (type != null && type.getTypeEnumValue() != 3) {
      return;
    }
    // 全选,选择全部的行
    boolean selected = (Boolean) modelPanelList.getValueAt(rowIndex, columnIndex);
    // 添加全部行.
    if (selected) {// 全选
      for (int i = 1; i < modelPanelList.getRowCount(); i++) {
        modelPanelList.setValueAt(true, i, columnIndex);
      }

      if (columnIndex == EDT_COLUMN) {
        for (int i = 0; i < modelPanelList.getRowCount(); i++) {
          modelPanelList.setValueAt(true, i, VIS_COLUMN);
        }
      }
    }
    // 删除全部行.
    else if (!selected) {// 取消全选
      for (int i = 1; i < modelPanelList.getRowCount(); i++) {
        modelPanelList.setValueAt(false, i, columnIndex);
      }
      if (columnIndex == VIS_COLUMN) {
        for (int i = 1; i < modelPanelList.getRowCount(); i++) {
          modelPanelList.setValueAt(false, i, EDT_COLUMN);
        }
        modelPanelList.setValueAt(false, 0, EDT_COLUMN);
      }
    }

    // 刷新窗口.
    gridPanelList.getGrid().redraw();
  }

  /**
   * 当选中数据维度树中的一个item时,触发此方法,通知导航监听未选中的角色
   */
  @Override
  public void selectDictPath(TreePath path) {
    // Reverse-mode lookup for a dictionary node. It finds roles with rows for the current key,
    // this node or its topmost unselected ancestor, RIGHTSVALUE 0 and USED neither 0 nor 3, and
    // reports them as unselected IDs. Errors are logged, not thrown.
    try {
      currDictPath = path;
      int itemID = getDictID(currDictPath);
      System.out.println(">>>>selectDictID:" + itemID);
      ArrayList<Integer> ids = new ArrayList<Integer>();
      String filter = "ITEMKEY like '" + this.currDictKey + "' and " + "(ITEMID=" + itemID + " or ITEMID=" + getTopUnSelID(currDictPath) + ")" + " and RIGHTSVALUE=0"
          + " and USED<>0 and USED<>3";
      // The filter is applied to the shared rowset and removed after the scan, so later edits see
      // all rows.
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
      // Clearing the field and operation keys leaves the dictionary path as the target of
      // addRoleID and removeRoleID.
      this.fldEdtKey = null;
      this.fldVisKey = null;
      this.fldOptKey = null;
    } catch (Throwable ex) {
      DebugUtil.error(ex);
    }
  }

  /**
   * 向TableModel中填充字段,并根据预先的信息,设置可视或可编辑选中
   * 
   * @param colFields
   *          被填充的字段.
   * @param model
   * @param checker
   *          预填数据.
   */
  private void addFieldToTable(ArrayList<BillMetaField> colFields, BillFormTableModel2 model, OperationRightData checker) {
    // Fills one row per field. It skips label cells inside grids, plain label fields, and fields
    // the login role may not see. currRightPath must be set, because its table meta key is used
    // for the login checks.
    int rowIndex = 0;
    // 处理该根据单据元数据表创建字段列表
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
    String tableMetaKey = tableKeyItem.getMetaKey();

    Iterator<BillMetaField> iterator = colFields.iterator();
    // The guard is off while rows are filled, so the listener does not apply the visible/editable
    // coupling to programmatic writes.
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

      // A false result means the login role's visible-field list holds this key, so the field
      // cannot be granted and is not listed.
      if (!curItemKeyHasNoNeedFieldPrev(tableMetaKey, fld.Key, VIS_CHECK)) {
        continue;
      }

      rowIndex = model.insertRow(-1, -1, true);
      // 标题
      model.setValueAt(fld.Caption + "(" + fld.Key + ")", rowIndex, 0);
      // While saving, only the caption column is filled. The checkboxes and keys are left unset.
      if (!save) {// 添加时不显示权限.
        boolean hasEdtRight = false;
        boolean hasVisRight = false;
        boolean noneed = curItemKeyHasNoNeedFieldPrev(tableMetaKey, fld.Key, EDT_CHECK);
        // With no stored entry for the table, a field is visible and is editable unless the login
        // role lists it as not editable. With an entry, a key present in its enable-field or
        // visible-field list unchecks that column, because fillFieldListData stores unchecked keys
        // in those lists.
        if (checker == null) {// 默认编辑,因为选中才可编辑.
          if (noneed) {
            hasEdtRight = true;
          }
        } else if (!checker.existsEnableField(fld.getKey()) && noneed) {// 存在不可编辑的字段已添加到权限集合中.
          hasEdtRight = true;
        }

        if (checker == null) {// 默认可视.
          hasVisRight = true;
        } else if (!checker.existsVisibleField(fld.getKey())) {// 不存在不可视的字段不用添加进权限集合.
          hasVisRight = true;
        }

        // 第二列,可视复选框
        model.setValueAt(hasVisRight, rowIndex, VIS_COLUMN);
        // 第三列,可视label
        model.setCellInternalType(rowIndex, VIS_COLUMN + 1, EControlType.etLABEL);
        // The key is written into the hidden label column, where fillFieldListData reads it back.
        model.setValueAt(fld.Key, rowIndex, VIS_COLUMN + 1);

        // 第四列,可编辑复选框
        model.setValueAt(hasEdtRight, rowIndex, EDT_COLUMN);
        // 第五列,可编辑label
        model.setCellInternalType(rowIndex, EDT_COLUMN + 1, EControlType.etLABEL);
        model.setValueAt(fld.Key, rowIndex, EDT_COLUMN + 1);
      }
    }
    // Headers are set from the filled rows. With no data rows, both select-all cells end up
    // checked.
    setAllTag(VIS_COLUMN, model);
    setAllTag(EDT_COLUMN, model);
    // 隐藏KEY列
    model.setColumnVisible(VIS_COLUMN + 1, false);
    model.setColumnVisible(EDT_COLUMN + 1, false);

    gridDataListener.setHandleDataChanged(true);

    gridFieldList.getGrid().fireResize();
  }

  /**
   * Panel counterpart of addFieldToTable. Panels are not filtered by the login role's visibility;
   * only their editable default uses the PANEL_EDT_CHECK rule.
   */
  private void addPanelToTable(ArrayList<PanelRightEntry> arrPanel, BillFormTableModel2 model, OperationRightData checker) {
    int rowIndex = 0;
    // 处理该根据单据元数据表创建面板列表
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
    String tableMetaKey = tableKeyItem.getMetaKey();

    PanelRightEntry panel = null;
    Iterator<PanelRightEntry> iterator = arrPanel.iterator();
    this.panelDataListener.setHandleDataChanged(false);
    while (iterator.hasNext()) {
      panel = iterator.next();

      rowIndex = model.insertRow(-1, -1, true);
      // 标题
      model.setValueAt(panel.panelCaption + "(" + panel.panelKey + ")", rowIndex, 0);
      if (!save) {// 添加时不显示权限.
        boolean hasEdtRight = false;
        boolean hasVisRight = false;
        boolean noneed = curItemKeyHasNoNeedFieldPrev(tableMetaKey, panel.panelKey, PANEL_EDT_CHECK);
        if (checker == null) {// 默认编辑,因为选中才可编辑.
          if (noneed) {
            hasEdtRight = true;
          }
        } else if (!checker.existsEnablePanel(panel.panelKey) && noneed) {// 存在不可编辑的面板已添加到权限集合中.
          hasEdtRight = true;
        }

        if (checker == null) {// 默认可视.
          hasVisRight = true;
        } else if (!checker.existsVisiblePanel(panel.panelKey)) {// 不存在不可视的面板不用添加进权限集合.
          hasVisRight = true;
        }

        // 第二列,可视复选框
        model.setValueAt(hasVisRight, rowIndex, VIS_COLUMN);
        // 第三列,可视label
        model.setCellInternalType(rowIndex, VIS_COLUMN + 1, EControlType.etLABEL);
        model.setValueAt(panel.panelKey, rowIndex, VIS_COLUMN + 1);

        // 第四列,可编辑复选框
        model.setValueAt(hasEdtRight, rowIndex, EDT_COLUMN);
        // 第五列,可编辑label
        model.setCellInternalType(rowIndex, EDT_COLUMN + 1, EControlType.etLABEL);
        model.setValueAt(panel.panelKey, rowIndex, EDT_COLUMN + 1);
      }
    }
    setAllTag(VIS_COLUMN, model);
    setAllTag(EDT_COLUMN, model);

    // 隐藏KEY列
    model.setColumnVisible(VIS_COLUMN + 1, false);
    model.setColumnVisible(EDT_COLUMN + 1, false);

    this.panelDataListener.setHandleDataChanged(true);

    gridPanelList.getGrid().fireResize();
  }

  /**
   * 根据各行的选中状态设置首行的全选标记
   * 
   * @param columnIndex
   * @param modelList
   */
  protected void setAllTag(int columnIndex, BillFormTableModel2 modelList) {
    // Row 0 is checked only when every data row in the column is checked. For example, rows true,
    // false give false, and zero data rows give true.
    boolean selected = true;
    {
      // 判断全选
      boolean fullSelect = true;
      for (int i = 1; i < modelList.getRowCount(); i++) {
        selected = (Boolean) modelList.getValueAt(i, columnIndex);
        if (!selected) {
          fullSelect = false;
          break;
        }
      }
      modelList.setValueAt(fullSelect, 0, columnIndex);
    }
  }

  /**
   * 向操作权限表格中填充当前节点的操作
   * 
   * @param currNode
   * @throws Throwable
   */
  protected void createOptSetList(RightTreeNodeModules currNode) throws Throwable {
    // Any open cell edit is ended and the grid emptied before it is rebuilt. Early returns leave
    // the grid empty for nodes without metadata.
    gridOptList.endEdit(true, false, null);
    gridOptList.reset();
    if (currNode == null) {
      return;
    }

    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
    if (tableKeyItem == null) {
      return;
    }
    String metaKey = tableKeyItem.getMetaKey();

    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
    if (metaTable == null) {
      gridOptList.getGrid().fireResize();// 刷新列和行数显示.
      return;
    }
    BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
    if (oTbl == null) {
      gridOptList.getGrid().fireResize();// 刷新列和行数显示.
      return;
    }

    // One fixed header row and two columns. Data rows are appended after it.
    modelOptList.setRowColumnCount(1, 2);
    modelOptList.setFixedRowCount(1);
    int newRow = 1;
    // 列的标题.
    modelOptList.setCaptionAt("操作权限", 0, HAS_OPT_COLUMN);

    RightSetConfig rightSetConfig = RightSetConfig.getInstance();
    // Operation keys already handled are recorded without regard to case, so an operation that
    // appears both as a workflow step and as a UI operation gets only one row.
    StrListKeyIgnoreCase<String> keyCheckList = new StrListKeyIgnoreCase<String>();

    RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
    // The guard is off while rows are filled, so these writes do not trigger allOpt or header
    // recomputation.
    this.optGridDataListener.setHandleDataChanged(false);
    if (roleRightData != null) {

      OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
      OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);

      boolean allopt = false;
      if (optRightData != null) {
        // When the stored entry has the all-operations flag, every listed operation is shown as
        // granted.
        if (optRightData.isAllOpt()) {
          allopt = true;
        }
      }

      if (oTbl != null && oTbl.MetaWorkFlow != null) {
        // Workflow operations are listed first, in workflow order. Operations listed in
        // RightSetConfig are skipped.
        for (BillMetaWorkFlowItem oItem : oTbl.MetaWorkFlow.values()) {

          BillMetaUIOpt opt = oTbl.getUIOpt(oItem.OptKey);
          // 跳过配置中不需要授权的操作
          if (opt != null && !rightSetConfig.existsOpt(opt.Key)) {
            if (!keyCheckList.contains(opt.Key)) {
              // The key is recorded before the login check, so an operation the login role lacks
              // is also skipped in the second loop.
              keyCheckList.add(opt.Key);

              if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key)) {
                continue;
              }

              boolean hasRight = false;
              if (allopt) {
                hasRight = true;
              } else {
                hasRight = optRightData != null && optRightData.exists(opt.getKey());
              }

              // insertRow returns the new row's index, which the key, caption and value writes
              // then target.
              newRow = modelOptList.insertRow(-1, -1, true);
              modelOptList.setValueAt(opt.Key, newRow, OPTKEY_COLUMN);
              modelOptList.setCaptionAt(opt.Caption + "(" + opt.Key + ")", newRow, HAS_OPT_COLUMN);
              modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);

              // A reservable operation gets an extra row whose key ends in -R. That row is shown
              // only when the role already holds it or the current env is an administrator
              // according to ModAscend.isAdmin.
              if (opt.CanBeReserve) {
                if (allopt) {
                  hasRight = true;
                } else {
                  hasRight = optRightData != null && optRightData.exists(opt.getKey() + "-R");
                }

                if (!hasRight && !ModAscend.isAdmin(this.getEnv())) {// 保留
                  continue;
                }
                newRow = modelOptList.insertRow(-1, -1, true);
                modelOptList.setValueAt(oItem.OptKey + "-R", newRow, OPTKEY_COLUMN);
                modelOptList.setCaptionAt(opt.ReserveCaption + "(" + opt.getKey() + "-R" + ")", newRow, HAS_OPT_COLUMN);
                modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);
              }
            }
          }
        }
      }

      // 加入表现域中其余的操作
      for (String optKey : oTbl.getUIOptKeys()) {
        // The remaining UI operations of the table follow, filtered by the same rules.
        BillMetaUIOpt opt = oTbl.getUIOpt(optKey);
        // 跳过配置中不需要授权的操作
        if (opt != null && !rightSetConfig.existsOpt(opt.Key)) {
          if (!keyCheckList.contains(opt.Key)) {
            keyCheckList.add(opt.Key);

            if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key)) {
              continue;
            }

            boolean hasRight = false;
            if (allopt) {
              hasRight = true;
            } else {
              hasRight = optRightData != null && optRightData.exists(opt.getKey());
            }
            newRow = modelOptList.insertRow(-1, -1, true);
            modelOptList.setValueAt(opt.getKey(), newRow, OPTKEY_COLUMN);
            modelOptList.setCaptionAt(opt.Caption + "(" + opt.getKey() + ")", newRow, HAS_OPT_COLUMN);
            modelOptList.setValueAt(hasRight, newRow, HAS_OPT_COLUMN);
          }
        }
      }
    }
    // 判断全选.
    setAllTag(HAS_OPT_COLUMN, modelOptList);
    // The guard is restored only after the header has been set from the filled rows.
    this.optGridDataListener.setHandleDataChanged(true);
    gridOptList.getGrid().fireResize();// 刷新列和行数显示.
  }

  /**
   * 初始化字段表格的模型和表头
   */
  protected void createFldModel() {
    // Rebuilds the field grid's header row: one fixed row with five columns, checkboxes in columns
    // 1 and 3, and captions for field, visible and editable.
    gridFieldList.reset();
    if (currRightPath == null) {
      return;
    }
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
    if (tableKeyItem == null) {
      return;
    }
    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
    if (metaTable == null) {
      gridFieldList.getGrid().fireResize();// 刷新列和行数显示.
      return;
    }

    modelFieldList.setRowColumnCount(1, 5);
    modelFieldList.setFixedRowCount(1);
    // 第一行,第一列,标签
    modelFieldList.setCellInternalType(0, 0, EControlType.etLABEL);
    // 第一行,第二列,可视复选框
    modelFieldList.setCellInternalType(0, 1, EControlType.etCHECKBOX);
    // 第一行,第四列,可编辑复选框
    modelFieldList.setCellInternalType(0, 3, EControlType.etCHECKBOX);
    // 显示中文的列表标题.
    modelFieldList.setValueAt("字段", 0, 0);
    modelFieldList.setCaptionAt("可见", 0, VIS_COLUMN);
    modelFieldList.setCaptionAt("可编辑", 0, EDT_COLUMN);
  }

  /**
   * 创建字段列表.
   * 
   * @throws Throwable
   */
  protected void createFldList() throws Throwable {
    // Fills field rows only when metadata and a role entry exist. Otherwise the grid keeps just
    // the header made by createFldModel.
    if (currRightPath == null) {
      return;
    }
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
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

    // Fields are sorted by caption with the GB2312 collator before rows are added.
    ArrayList<BillMetaField> colFields = getTableFields(oTbl);

    if (colFields.size() > 0) {
      // 将字段按标题排序
      Collections.sort(colFields, fldComparator);

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(this.currRoleID, true);
      if (roleRightData != null) {
        // 填充字段数据

        String metaKey = tableKeyItem.getMetaKey();
        OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
        OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);

        // The editing cell is closed before rows are appended, so the grid does not hold an edit
        // on a row that is changing.
        gridFieldList.endEdit(true, false, null);
        // A null operation entry for the table means defaults: every field visible, and editable
        // unless the login role forbids it.
        addFieldToTable(colFields, modelFieldList, optRightData);
      }
    }

  }

  /**
   * Panel grid header, built like createFldModel.
   */
  protected void createPanelModel() {
    gridPanelList.reset();
    if (currRightPath == null) {
      return;
    }
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
    if (tableKeyItem == null) {
      return;
    }
    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
    if (metaTable == null) {
      gridPanelList.getGrid().fireResize();// 刷新列和行数显示.
      return;
    }

    modelPanelList.setRowColumnCount(1, 5);
    modelPanelList.setFixedRowCount(1);
    // 第一行,第一列,标签
    modelPanelList.setCellInternalType(0, 0, EControlType.etLABEL);
    // 第一行,第二列,可视复选框
    modelPanelList.setCellInternalType(0, 1, EControlType.etCHECKBOX);
    // 第一行,第四列,可编辑复选框
    modelPanelList.setCellInternalType(0, 3, EControlType.etCHECKBOX);
    // 显示中文的列表标题.
    modelPanelList.setValueAt("面板", 0, 0);
    modelPanelList.setCaptionAt("可见", 0, VIS_COLUMN);
    modelPanelList.setCaptionAt("可编辑", 0, EDT_COLUMN);
  }

  protected void createPanelList() {
    if (currRightPath == null) {
      return;
    }
    RightTreeNodeModules node = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    TableKeyItem tableKeyItem = RightTreeModules.getTableKey(node);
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

    // One row per leaf panel found by walking the linked table's panel tree.
    ArrayList<PanelRightEntry> arrPanels = getTablePanels(oTbl);

    if (arrPanels.size() > 0) {
      RoleRightData roleRightData = _rightDataSet.getRoleRightData(this.currRoleID, true);
      if (roleRightData != null) {
        // 填充面板数据

        String metaKey = tableKeyItem.getMetaKey();
        OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
        OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);

        gridPanelList.endEdit(true, false, null);
        addPanelToTable(arrPanels, modelPanelList, optRightData);
      }
    }

  }

  /**
   * 创建数据维度权限树
   * 
   * @throws Throwable
   */
  private void createSJQXTree() throws Throwable {
    // Fetches the dictionary for the current key, applying rightDicFilter, and builds a new pane
    // each time. The pane is enabled with the stored flag and with whether the login role holds
    // all rights on the key.
    dict = BKDictionarys.getDictInstance(this.getEnv(), this.currDictKey, "", rightDicFilter, false);
    sjsetTree = createDicTree();
    sjsetTree.setEnabled(enabled, curItemKeyHasNoNeedPrev());
  }

  // 多选变化时移除对应的维度权限数据
  private DicTreeEventListener listener = new DicTreeEventListener() {

    // Of the tree events, only multiValueChanged acts: it drops the selected item's ID from the
    // role's dimension data when that item is selected.
    @Override
    public void fireDataCommit() {
    }

    @Override
    public void fireTreePathChanged(TreePath path) {

    }

    @Override
    public void multiValueChanged() {
      // This needs sjsetTree, which exists only while a dictionary key is selected.
      RightDicTreeModules2 dicTree = sjsetTree.getRightDicTree();
      TreePath path = dicTree.getSelectionPath();
      if (dicTree.getSelectedItem(path) != null) {
        int id = ((RightTreeNodeModules) path.getLastPathComponent()).getId();
        removeDictData(id);
      }

    }

    @Override
    public void fireTreePathPressed(TreePath path) {

    }

    @Override
    public void fireTreePathDoublePressed(TreePath path) {

    }
  };

  protected RightDicTreePane2 createDicTree() {
    return new RightDicTreePane2(dict, listener);
  }

  /**
   * Shared ordering of BillMetaField objects by caption using a GB2312 collator. A null field or
   * caption compares as an empty string, and a collator failure makes the pair compare equal.
   */
  protected static final Comparator<Object> fldComparator = new Comparator<Object>() {

    private RuleBasedCollator GB2312Collator = ChineseGB2312Collator.getFixedGB2312Collator();

    @Override
    public int compare(Object o1, Object o2) {

      String a1 = null;
      String a2 = null;
      if (o1 != null) {
        a1 = ((BillMetaField) o1).Caption;
      }
      if (o2 != null) {
        a2 = ((BillMetaField) o2).Caption;
      }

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
   * Collects the fields that can take rights. It uses the head fields when present, otherwise all
   * meta fields, and adds grid column fields only when head fields exist. Null fields, fields at
   * location none or the fixed UI row, and label controls are dropped.
   */
  protected static ArrayList<BillMetaField> getTableFields(BillMetaLinkedTable oTbl) {
    ArrayList<BillMetaField> colFields = new ArrayList<BillMetaField>();// 选择字段列表

    if (oTbl.HeadFields != null) {// 包含子表
      colFields.addAll(oTbl.HeadFields.values());
    } else {// 不包含子表
      colFields.addAll(oTbl.MetaFields.values());
    }

    // 向colFields中添加网格字段
    BillMetaUIGridCollection metaGrids = oTbl.MetaGrids;
    if (metaGrids != null && oTbl.HeadFields != null) {
      int gridCount = metaGrids.Count();
      for (int i = 0; i < gridCount; i++) {
        BillMetaUIGrid metaGrid = metaGrids.Item(i);
        // Grids without a metadata row add no fields.
        if(metaGrid.getMetaDataRow() != null){
          colFields.addAll(metaGrid.getMetaDataRow().getColFields());
        }
      }
    }
    ArrayList<BillMetaField> finalFields = new ArrayList<BillMetaField>();
    for (BillMetaField oFld : colFields) {
      if (oFld != null) {
        if (oFld.getUILocation() == EBillFieldLocation.ebflNone
            || oFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
            || oFld.ControlType == EControlType.etLABEL) {
          continue;
        }
        finalFields.add(oFld);
      }
    }
    return finalFields;
  }

  protected ArrayList<PanelRightEntry> getTablePanels(BillMetaLinkedTable oTbl) {
    ArrayList<PanelRightEntry> arrPanel = new ArrayList<PanelRightEntry>();
    {
      // The walk starts at the linked table's root panel with an empty caption.
      BillMetaUIPanel panel = oTbl.Panel;
      this.addNormalPanelToList(panel, arrPanel, "");
    }
    return arrPanel;
  }

  /**
   * Walks the panel tree. A leaf that is a tab set recurses into each tab's panel with the tab
   * caption. Any other leaf becomes one entry with the caption passed in. A split panel recurses
   * into both sons with an empty caption, so only panels directly under a tab get a caption.
   */
  protected void addNormalPanelToList(BillMetaUIPanel panel, ArrayList<PanelRightEntry> arrPanel, String caption) {
    if (panel.isLeaf()) {
      if (panel.isTabs()) {
        BillMetaUITabs tabs = panel.Tabs;
        int count = tabs.Count();
        for (int i = 0; i < count; i++) {
          BillMetaUITab tab = tabs.Item(i);
          addNormalPanelToList(tab.Panel, arrPanel, tab.Caption);
        }
      } else {
        PanelRightEntry entry = new PanelRightEntry();
        entry.panelKey = panel.Key;
        entry.panelCaption = caption;
        arrPanel.add(entry);
      }
    } else {
      BillMetaUIPanel firstPanel = panel.FirstSonPanel;
      BillMetaUIPanel secondPanel = panel.SecondSonPanel;

      this.addNormalPanelToList(firstPanel, arrPanel, "");
      this.addNormalPanelToList(secondPanel, arrPanel, "");
    }
  }

  @Override
  public boolean isDefaultMode() {
    return this.currMode == MODE_JSQX;
  }

  /**
   * 当选中业务权限面板中的treePath时,触发此方法.
   */
  @Override
  public void setRightPath(TreePath treePath, boolean flushCur) throws Throwable {
    // In role mode, a missing role or path empties the grids. While the tree is locked, selections
    // are ignored.
    if (isDefaultMode() && (currRoleID == -1 || treePath == null)) {
      clearSetPanel();
      return;
    }
    // 在导航节点时的通知
    if (this.rightTree.isLock()) {
      return;
    }
    fldEdtKey = null;
    fldVisKey = null;
    fldOptKey = null;
    // Choosing a business path drops the dictionary selection, so addRoleID and removeRoleID
    // target the path.
    currDictPath = null;// 当前数据维度PATH清零.
    // After a dictionary key was shown, currRightPath is null. Restoring the path saved by
    // setDictKey lets the flush below write the grids back to the table they still show.
    if (currRightPath == null) {
      currRightPath = oldRightPath;
    }
    // 在反查角色权限模式下,载入表格等级权限信息.
    if (!isDefaultMode() && treePath != null) {
      // 根据业务权限树的PATH获取Meta权限信息
      pLoadMetaRightsByPath(treePath);
    }
    // 保存原面板数据
    if (enabled) {
      // Grids are written back only when editing is enabled and the caller asks for it. pRefresh
      // after a paste passes false.
      if (flushCur) {
        // 填充原面板数据到权限数据集中
        this.fillOptListData();
        this.fillFieldListData();
        this.fillPanelListData();
      }
    }
    currDictKey = null;
    // From here on the grids are rebuilt for the new path, and the dictionary pane is dropped.
    currRightPath = treePath;
    sjsetTree = null;
    if (isDefaultMode()) {
    }
    // treePath must not be null at this point. In reverse mode no earlier check stops a null path.
    RightTreeNodeModules treeNode = (RightTreeNodeModules) treePath.getLastPathComponent();
    createOptSetList(treeNode);
    // While saving, the field and panel headers are kept and the list methods append rows without
    // values.
    if (!save) {
      createFldModel();
      createPanelModel();

    }
    createFldList();
    createPanelList();

    onTriggers();
  }

  /**
   * Sends the selected dictionary path when a dictionary key is set, otherwise the business path.
   * The event name is setRightPath either way, and unitListener must have been set.
   */
  private void onTriggers() throws Throwable {
    if (!StringUtil.isBlankOrNull(currDictKey)) {
      unitListener.unitOnChanged(this.currDictPath, "setRightPath", null);
    } else {
      unitListener.unitOnChanged(this.currRightPath, "setRightPath", null);
    }
  }

  /**
   * Shrinks each grid to its header row: two columns for operations, five for fields and panels.
   */
  protected void resetModel() {
    modelOptList.setRowColumnCount(1, 2);
    modelFieldList.setRowColumnCount(1, 5);
    modelPanelList.setRowColumnCount(1, 5);

    gridFieldList.getGrid().fireResize();
    gridOptList.getGrid().fireResize();
    gridPanelList.getGrid().fireResize();
  }

  /**
   * 操作权限表格数据加入到数据集中.
   * 
   * @throws Throwable
   */
  protected void fillOptListData() throws Throwable {
    // Writes the operation grid back for the current business path, but only for the table whose
    // meta key equals the node's bill key.
    if (currRightPath == null) {
      return;
    }

    RightTreeNodeModules currNode = (RightTreeNodeModules) currRightPath.getLastPathComponent();
    String billKey = getBillKey(currNode);
    if (StringUtil.isBlankOrNull(billKey)) {
      return;
    }
    String[] tableMetaKeys = getBillKeys(currRightPath);
    for (String tableMetaKey : tableMetaKeys) {
      if (tableMetaKey.equalsIgnoreCase(billKey)) {
        // 当前页操作权限放入权限数据集 并在角色权限数据集中加入tableKey的操作权限数据记录.
        OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
        // The old entry is removed first, and a newly built one is added at the end, replacing it.
        optRightDataSet.removeOptRightData(tableMetaKey);// 覆盖原数据,
        // 当前操作权限记录.
        OperationRightData optRightData = null;
        // 获取全选状态.
        boolean allSelected = VariantConvertor.toBoolean(modelOptList.getValueAt(0, HAS_OPT_COLUMN));

        // Seeds the entry from a clone of the login role's entry for the table. If there is none,
        // it uses a template with all operations, fields and panels allowed. The login role must
        // have an entry in _loginRoleRightDataSet.
        if (StringUtil.isBlankOrNull(tableMetaKey)) {
          return;
        }
        RoleRightData curLoginRightData = _loginRoleRightDataSet.getRoleRightData(this.getEnv().getRoleID(), false);
        OperationRightData curOptRightData = curLoginRightData.optRightDataSet.getOptRightData(tableMetaKey);

        if (curOptRightData != null) {
          optRightData = curOptRightData.clone();
        } else {
          optRightData = new OperationRightData(tableMetaKey.toUpperCase());
          optRightData.setAllOpt(true);
          optRightData.removeField();
          optRightData.setAllFieldVisible(true);
          optRightData.setAllFieldEnable(true);

          optRightData.removePanel();
          optRightData.setAllPanelVisible(true);
          optRightData.setAllPanelEnable(true);
        }

        // If the seed allows all operations and the header is checked and the login role holds all
        // operations, the -1 marker is kept. For example, role 1 with every row checked stores
        // just the marker.
        if (optRightData.isAllOpt() && allSelected && this.hasOptByRoleID(tableMetaKey)) {
          // 以前全选如今还是全选
          optRightData.addOpt("-1");
        } else if (optRightData.isAllOpt() && (!allSelected || !this.hasOptByRoleID(tableMetaKey))) {
          // 以前全选如今不是全选
          optRightData.removeOpt("-1");
          // If the seed allows all operations but the header is not checked, or the login role
          // lacks all operations, each checked row's key is added. For example, role 1 with ADD
          // checked and DEL unchecked stores {ADD}.
          optRightData.setAllOpt(false);

          for (int i = 1; i < modelOptList.getRowCount(); i++) {
            boolean selected = (Boolean) modelOptList.getValueAt(i, HAS_OPT_COLUMN);
            String sOptKey = "" + modelOptList.getValueAt(i, OPTKEY_COLUMN);
            if (selected) {
              optRightData.addOpt(sOptKey);
            }
          }

        } else {// 以前不是全选
          // Otherwise the seed's explicit list is narrowed by removing unchecked rows. For
          // example, login {ADD, DEL} with DEL unchecked stores {ADD}.
          optRightData.removeOpt("-1");// 移除全选标志
          optRightData.setAllOpt(false);

          for (int i = 1; i < modelOptList.getRowCount(); i++) {
            boolean selected = (Boolean) modelOptList.getValueAt(i, HAS_OPT_COLUMN);
            String sOptKey = "" + modelOptList.getValueAt(i, OPTKEY_COLUMN);
            if (!selected) {
              optRightData.removeOpt(sOptKey);
            }
          }
        }

        // 加入到角色权限数据集中.
        _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet.addOptRightData(optRightData);
      }
    }
  }

  /**
   * For every table meta key on the path, an unchecked visible row adds its key to the
   * visible-field list and clears the all-visible flag. An unchecked editable row does the same
   * for editability. The lists therefore hold restricted fields, and checked rows write nothing.
   */
  protected void fillFieldListData() throws Throwable {
    if (currRightPath == null) {
      return;
    }
    String[] tableMetaKeys = getBillKeys(currRightPath);
    // The same grid rows are applied to each table key on the path, creating an entry where none
    // exists.
    for (String tableMetaKey : tableMetaKeys) {
      OperationRightDataSet optRightDataSet = _rightDataSet.getRoleRightData(currRoleID, true).optRightDataSet;
      OperationRightData optRightData = optRightDataSet.getOptRightData(tableMetaKey);
      if (optRightData == null) {
        optRightData = optRightDataSet.addOptRightData(tableMetaKey);
      }

      // 遍历表格model
      for (int i = 1; i < modelFieldList.getRowCount(); i++) {
        // 第三个表格列
        String key = VariantConvertor.toString(modelFieldList.getValueAt(i, VIS_COLUMN + 1));

        // 未选中可视的行加入不可视字段.
        boolean selected = (Boolean) modelFieldList.getValueAt(i, VIS_COLUMN);

        // Each checkbox cell must hold a Boolean.
        if (!selected) {
          optRightData.setAllFieldVisible(false);
          optRightData.addVisibleField(key);
        }

        // 未选中可编辑的行加入不可编辑字段.
        selected = (Boolean) modelFieldList.getValueAt(i, EDT_COLUMN);
        if (!selected) {
          optRightData.setAllFieldEnable(false);
          optRightData.addEnableField(key);
        }
      }
    }
  }

  /**
   * Panel counterpart of fillFieldListData, using the hidden key in column 2 of the panel grid.
   */
  protected void fillPanelListData() throws Throwable {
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

      // 遍历表格model
      int rowCount = modelPanelList.getRowCount();
      for (int i = 1; i < rowCount; i++) {
        // 第三个表格列
        String key = VariantConvertor.toString(modelPanelList.getValueAt(i, VIS_COLUMN + 1));

        // 未选中可视的行加入不可视面板.
        boolean selected = (Boolean) modelPanelList.getValueAt(i, VIS_COLUMN);

        if (!selected) {
          optRightData.setAllPanelVisible(false);
          optRightData.addVisiblePanel(key);
        }

        // 未选中可编辑的行加入不可编辑面板.
        selected = (Boolean) modelPanelList.getValueAt(i, EDT_COLUMN);
        if (!selected) {
          optRightData.setAllPanelEnable(false);
          optRightData.addEnablePanel(key);
        }
      }
    }
  }

  /**
   * 当选中数据维度面板中的dictKey时,触发此方法.
   * 
   * @param dictKey
   * @throws Throwable
   */
  private void setDictKey(String dictKey, boolean enabled, boolean refreshUI) throws Throwable {
    // Same guards as setRightPath: role mode with no role or key empties the grids, and a locked
    // tree ignores the call.
    if (isDefaultMode() && (currRoleID == -1 || dictKey == null)) {
      clearSetPanel();
      return;
    }
    // 在导航节点时的通知
    if (this.rightTree.isLock()) {
      return;
    }

    fldEdtKey = null;
    fldVisKey = null;
    fldOptKey = null;
    this.currDictPath = null;// 清空数据维度权限树的当前选中的PATH.
    // When the UI need not be rebuilt and the same key's pane exists, only the selection mode
    // changes: single selection while editing is off.
    if (!refreshUI && dictKey.equalsIgnoreCase(currDictKey) && sjsetTree != null) {
      sjsetTree.setSingleSelectionMode(!this.enabled);
      return;
    }

    // The enabled parameter matters only for this same-key shortcut, which keeps the pane but
    // repaints it or, in reverse mode, reloads its rows. Selection mode always follows the field
    // this.enabled.
    if (dictKey.equalsIgnoreCase(currDictKey) && enabled) {

      if (this.sjsetTree != null) {
        this.sjsetTree.setSingleSelectionMode(!this.enabled);
      }

      if (isDefaultMode()) {
        pResetDictTree();
      } else {
        pLoadDBRightsByKey(currDictKey);
      }

      onTriggers();

      return;
    }

    // Keys are stored in upper case, and comparisons ignore case.
    currDictKey = dictKey.toUpperCase();
    if (currRightPath != null) {
      // The business path is kept in oldRightPath, so setRightPath can later flush the grids that
      // still show it.
      oldRightPath = currRightPath;
    }
    currRightPath = null;

    sjsetTree = null;

    createSJQXTree();

    if (this.sjsetTree != null) {
      this.sjsetTree.setSingleSelectionMode(!this.enabled);
    }

    if (isDefaultMode()) {
      pResetDictTree();
    } else {
      pLoadDBRightsByKey(currDictKey);
    }
    onTriggers();
  }

  /**
   * The public entry always rebuilds the pane unless the same key is selected while enabled.
   */
  @Override
  public void setDictKey(String dictKey) throws Throwable {
    setDictKey(dictKey, true, true);
  }

  @Override
  public void refreshDicTree() throws Throwable {
    // Rebuilds the pane for the current key, for example after setRightDicFilter. It then repaints
    // rights in role mode or reloads DB rows in reverse mode.
    this.sjsetTree = null;
    createSJQXTree();
    if (this.sjsetTree != null) {
      this.sjsetTree.setSingleSelectionMode(!this.enabled);
    }
    if (isDefaultMode()) {
      pResetDictTree();
    } else {
      pLoadDBRightsByKey(currDictKey);
    }

  }

  /**
   * Dictionary filter used only when createSJQXTree builds a pane, so a change takes effect on the
   * next rebuild.
   */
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
   * 
   */
  @Override
  public void clearSetPanel() {
    // Only the dictionary selection and the grids are cleared. currRightPath is kept.
    currDictKey = null;// 记录当前数据维度KEY
    sjsetTree = null;// 数据维度树引用
    gridOptList.reset();
    gridFieldList.reset();
    gridPanelList.reset();
  }

  /**
   * 当前是否正在保存
   */
  protected boolean save = false;
  /**
   * 是否可编辑
   */
  protected boolean enabled = true;
  /**
   * Receives the path notifications from onTriggers and must be set before any selection, modify
   * or cancel call.
   */
  private IUnitListener unitListener;

  public boolean getEnabled() {
    return enabled;
  }

  /**
   * Returns true for login role ID 1. Otherwise it returns true only when the login role has an
   * entry for the bill with the all-operations flag. The login role must have rights data.
   */
  public boolean hasOptByRoleID(String billKey) {
    int loginRoleID = this.getEnv().getRoleID();
    if (loginRoleID != 1) {
      RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
      boolean hasOptDataRight = roleRightData.optRightDataSet.exists(billKey);
      if (!hasOptDataRight) {// 表示gridOptList为空,即该单据操作不允许授权
        return false;
      } else {
        OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(billKey);
        boolean allOpt = optRightData.isAllOpt();
        if (!allOpt)
          return false;
      }
    }
    return true;
  }

  /**
   * Returns true for login role ID 1. Otherwise it returns true when the login role has an entry
   * for the bill that contains the operation or has the all-operations flag, and false when the
   * bill has no entry.
   */
  public boolean curItemKeyHasNoNeedOptPrev(String billKey, String opt) {
    int loginRoleID = this.getEnv().getRoleID();
    if (loginRoleID != 1) {
      RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
      boolean hasOptDataRight = roleRightData.optRightDataSet.exists(billKey);
      if (!hasOptDataRight) {// 表示gridOptList为空,即该单据操作不允许授权
        return false;
      } else {
        OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(billKey);
        boolean hasOptRight = optRightData.exists(opt);
        boolean allOpt = optRightData.isAllOpt();
        if (!hasOptRight && !allOpt)
          return false;
      }
    }
    return true;
  }

  /**
   * Returns true for login role ID 1. Otherwise it returns false when the bill has no entry or
   * when the key is in the list chosen by type. For example, type VIS_CHECK with PRICE in the
   * login role's visible-field list gives false. An unknown type returns true once the entry
   * exists.
   */
  public boolean curItemKeyHasNoNeedFieldPrev(String billKey, String key, int type) {
    int loginRoleID = this.getEnv().getRoleID();
    if (loginRoleID != 1) {
      RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
      boolean hasOptDataRight = roleRightData.optRightDataSet.exists(billKey);
      if (!hasOptDataRight) {// 表示gridOptList为空,即该单据操作不允许授权
        return false;
      } else {
        OperationRightData optRightData = roleRightData.optRightDataSet.getOptRightData(billKey);
        switch (type) {
          case JBillRightModules2.EDT_CHECK:
            boolean hasEdtRight = optRightData.existsEnableField(key);
            if (hasEdtRight)
              return false;
            break;
          case JBillRightModules2.VIS_CHECK:
            boolean hasVisRight = optRightData.existsVisibleField(key);
            if (hasVisRight)
              return false;
            break;
          case JBillRightModules2.PANEL_EDT_CHECK:
            hasEdtRight = optRightData.existsEnablePanel(key);
            if (hasEdtRight)
              return false;
            break;
          case JBillRightModules2.PANEL_VIS_CHECK:
            hasVisRight = optRightData.existsVisiblePanel(key);
            if (hasVisRight)
              return false;
            break;
        }

      }
    }
    return true;
  }

  /**
   * Returns true for login role ID 1, or when the login role has all rights on the current
   * dimension key; otherwise false.
   */
  public boolean curItemKeyHasNoNeedPrev() {
    int loginRoleID = this.getEnv().getRoleID();
    if (loginRoleID != 1) {
      RoleRightData roleRightData = this._loginRoleRightDataSet.getRoleRightData(loginRoleID, false);
      DicRightData dicRightData = roleRightData.dicRightDataSet.getDicData(currDictKey);
      if (dicRightData != null && dicRightData.hasAllRight()) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setEnabled(boolean _enabled) {
    // The enabled state is pushed to the business tree, the dictionary pane and all three grid
    // models before it is stored. The grid listeners read the stored flag.
    rightTree.setEnabled(_enabled);
    if (sjsetTree != null) {
      sjsetTree.setEnabled(_enabled, curItemKeyHasNoNeedPrev());
    }
    modelFieldList.setEditable(_enabled);
    modelOptList.setEditable(_enabled);
    modelPanelList.setEditable(_enabled);
    enabled = _enabled;
  }

  public String getCaption() {
    return "权限设置";
  }

  public String getKey() {
    return "RightModules";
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
   * Reverse-mode removal of a role from the current selection, applied directly to the loaded
   * rowsets. Priority is dictionary path, then editable field key, visible field key, operation
   * key, and finally business path. With no selection it throws.
   */
  @Override
  public void removeRoleID(int roleID) {
    if (currDictPath != null) {
      // For a dictionary node, the row is addressed at the topmost unselected ancestor, matching
      // how removeDictRightPath stores denials.
      int topUnSelID = getTopUnSelID(currDictPath);
      CRights.removeDBRight(currDBRights, currDictKey, topUnSelID, roleID);
    } else if (fldEdtKey != null) {
      // 正向角色权限设置
      CRights.removeEdtFld(currMetaRight, fldEdtKey, roleID);
    } else if (fldVisKey != null) {
      // 正向角色权限设置
      CRights.removeVisFld(currMetaRight, fldVisKey, roleID);
    } else if (fldOptKey != null) {
      // 正向-角色权限设置-删除.
      CRights.removeOpt(currMetaRight, fldOptKey, roleID);
    } else if (currRightPath != null) {
      // 根据业务权限树的PATH获取路径
      PathStrItem pathItem = getPathStr(currRightPath);

      // For a business path, the menu row keyed by the path's meta key is removed for the role.
      CRights.removeMenu(currMetaRight, pathItem.getMetaKey(), roleID);
    } else {
      throw new RuntimeException("请选择你要设置的数据权限记录或者业务权限");
    }
  }

  @Override
  public void addRoleID(int roleID) {

    // Mirror of removeRoleID that adds the role with the same priority order.
    if (currDictPath != null) {
      int topUnSelID = getTopUnSelID(currDictPath);
      CRights.addDBRight(currDBRights, currDictKey, topUnSelID, roleID);
    } else if (fldEdtKey != null) {
      // 正向角色权限设置
      CRights.addEdtFld(currMetaRight, fldEdtKey, roleID);
    } else if (fldVisKey != null) {
      // 正向角色权限设置
      CRights.addVisFld(currMetaRight, fldVisKey, roleID);
    } else if (fldOptKey != null) {
      // 正向-角色权限设置-添加
      CRights.addOpt(currMetaRight, fldOptKey, roleID);
    } else if (currRightPath != null) {
      // 根据业务权限树的PATH获取路径
      PathStrItem pathItem = getPathStr(currRightPath);

      CRights.addMenu(currMetaRight, pathItem.getMetaKey(), roleID);
    } else {
      throw new RuntimeException("请选择你要设置的数据权限记录或者业务权限");
    }
  }

  /**
   * Has an effect only when a decorator was passed to the constructor.
   */
  public void setShowErrorFlag(boolean isShowErrorFlag) {
    if (_decorator != null) {
      _decorator.setDrawTriangle(isShowErrorFlag);
    }
  }

  @Override
  public void setEnv(Env env) {
    this.env = env;
  }

  @Override
  public Env getEnv() {
    // Falls back to the global env until setEnv is called, which is always the case during
    // construction.
    return env == null ? App.getGlobalEnv() : env;
  }

  /**
   * Grants the current role everything. The business and extension trees are marked, the grid
   * header cells are checked, and then every keyed table under the business root gets all
   * operations and unrestricted fields and panels, and every dimension gets all rights. Failures
   * are logged.
   */
  @Override
  public void rightSelectAll(int roleID) {
    RightTreeNodeModules ywqxRoot = rightTree.getYwqxRoot();
    RightTreeNodeModules sjqxRoot = rightTree.getSjqxRoot();
    RightTreeNodeModules kzqxRoot = rightTree.getKzqxRoot();
    try {
      rightTree.selectAll(ywqxRoot);
      rightTree.selectExtendAll(kzqxRoot);

      if (modelOptList.getRowCount() > 0) {
        modelOptList.setValueAt(true, 0, HAS_OPT_COLUMN);
      }

      if (modelFieldList.getRowCount() > 0) {
        modelFieldList.setValueAt(true, 0, EDT_COLUMN);
      }

      if (modelPanelList.getRowCount() > 0) {
        modelPanelList.setValueAt(true, 0, EDT_COLUMN);
      }
      checkOptByItem(ywqxRoot);
      // Dimensions are walked from the data-rights root, while operations, fields and panels come
      // from the business root.
      dicSelectAll(sjqxRoot);
      fieldSelectAll(ywqxRoot);
      panelSelectAll(ywqxRoot);

      // 刷新当前数据维度树的权限显示
      RoleRightData roleRightData = this._rightDataSet.getRoleRightData(this.currRoleID, false);
      DicRightData dicRightData = null;
      if (this.currDictKey != null) {
        if (roleRightData != null) {
          dicRightData = roleRightData.dicRightDataSet.getDicData(this.currDictKey);
        }
        if (this.sjsetTree != null) {

          // The current dictionary pane is repainted with the full-rights flag set, whatever the
          // login role holds.
          this.sjsetTree.updateDicTreeRight(dicRightData, true);

        }
      }

    } catch (Throwable e) {
      DebugUtil.error(e);
    }
  }

  /**
   * 用于全选
   * 
   * @param currNode
   */
  public void dicSelectAll(RightTreeNodeModules currNode) {
    // Nodes without a table key only recurse. A keyed node marks its dimension entry, created if
    // needed, as holding all rights, and its children are not visited.
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        dicSelectAll(childNode);
      }
    } else {
      RoleRightData rightData = this._rightDataSet.getRoleRightData(this.currRoleID, true);
      if (rightData != null) {
        DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
        if (dicData == null) {
          dicData = rightData.dicRightDataSet.addDicData(tableKey);
          dicData.setAllRight(true);
        } else {
          dicData.setAllRight(true);
        }
      }
    }
  }

  /**
   * Removes the operation entry of each keyed node and then continues into that node's children. A
   * node without metadata returns early, which also skips its children.
   */
  protected void cancelOptByItem(RightTreeNodeModules currNode) {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelOptByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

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

        if (optRightDataSet.exists(metaKey)) {
          optRightDataSet.removeOptRightData(metaKey);
        }
      }
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelOptByItem(childNode);
      }
    }
  }

  /**
   * Resets each keyed table to no field rights. The entry's field lists are cleared, then every
   * field key is added to both the visible and enable lists, which in the convention of
   * fillFieldListData marks each one hidden and read-only.
   */
  protected void cancelFieldByItem(RightTreeNodeModules currNode) throws Throwable {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelFieldByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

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

        OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);
        if (optRightData == null) {
          optRightData = optRightDataSet.addOptRightData(metaKey);
        }
        optRightData.removeField();

        ArrayList<BillMetaField> colFields = getTableFields(oTbl);
        for (BillMetaField oField : colFields) {
          String key = oField.Key;
          optRightData.addVisibleField(key);
          optRightData.addEnableField(key);
        }
      }
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelFieldByItem(childNode);
      }
    }
  }

  /**
   * Panel counterpart of cancelFieldByItem: every panel key is added to both panel lists after
   * they are cleared.
   */
  protected void cancelPanelByItem(RightTreeNodeModules currNode) {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelPanelByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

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

        OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);
        if (optRightData == null) {
          optRightData = optRightDataSet.addOptRightData(metaKey);
        }
        optRightData.removePanel();

        ArrayList<PanelRightEntry> panels = getTablePanels(oTbl);
        for (PanelRightEntry entry : panels) {
          optRightData.addEnablePanel(entry.panelKey);
          optRightData.addVisiblePanel(entry.panelKey);
        }
      }
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        cancelPanelByItem(childNode);
      }
    }
  }

  /**
   * 用于全选
   * 
   * @param currNode
   */
  protected void fieldSelectAll(RightTreeNodeModules currNode) {
    // Clears the field lists of each keyed table, which leaves every field allowed. Children of
    // keyed nodes are not visited.
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        fieldSelectAll(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
      if (roleRightData != null) {

        OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;

        OperationRightData optRightData;

        if (!optRightDataSet.exists(metaKey)) {
          optRightData = optRightDataSet.addOptRightData(metaKey);
        } else {
          optRightData = optRightDataSet.getOptRightData(metaKey);
        }

        optRightData.removeField();// 全选
      }
    }
  }

  protected void panelSelectAll(RightTreeNodeModules currNode) {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        panelSelectAll(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
      if (roleRightData != null) {

        OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;

        OperationRightData optRightData;
        if (!optRightDataSet.exists(metaKey)) {
          optRightData = optRightDataSet.addOptRightData(metaKey);
        } else {
          optRightData = optRightDataSet.getOptRightData(metaKey);
        }

        optRightData.removePanel();// 全选
      }
    }
  }

  /**
   * Gives the bill behind a view table the all-operations flag. The bill key is the meta key cut
   * at its last VIEW, found without regard to case. For example, SALEORDERVIEW gives SALEORDER,
   * and with bill type 2 the entry key is SALEORDER|2. The meta key must contain VIEW, because a
   * -1 index makes substring throw.
   */
  protected void hasBillOpt(TableKeyItem tableKeyItem) {
    String metaKey = tableKeyItem.getMetaKey();
    String billKey = metaKey.substring(0, metaKey.toUpperCase().lastIndexOf("VIEW"));

    // Metadata is looked up with the bare bill key, before the bill type suffix is appended.
    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
    if (metaTable == null) {
      return;
    }

    BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
    if (oTbl == null) {
      return;
    }
    if (!tableKeyItem.getBillTypeID().isEmpty()) {
      billKey = billKey + "|" + tableKeyItem.getBillTypeID();
    }

    RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
    OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
    OperationRightData optRightData = null;
    if (optRightDataSet.exists(billKey)) {
      optRightData = optRightDataSet.getOptRightData(billKey);
    } else {
      optRightData = optRightDataSet.addOptRightData(billKey);
    }

    if (optRightData != null) {
      optRightData.setAllOpt(true);
    }
  }

  /**
   * Gives the bill behind a view table unrestricted field rights by clearing both field lists and
   * setting both all-field flags.
   */
  protected void hasBillFld(TableKeyItem tableKeyItem) {
    String metaKey = tableKeyItem.getMetaKey();
    String billKey = metaKey.substring(0, metaKey.toUpperCase().lastIndexOf("VIEW"));

    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
    if (metaTable == null) {
      return;
    }

    BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
    if (oTbl == null) {
      return;
    }
    if (!tableKeyItem.getBillTypeID().isEmpty()) {
      billKey = billKey + "|" + tableKeyItem.getBillTypeID();
    }

    RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
    OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
    OperationRightData optRightData = null;
    if (optRightDataSet.exists(billKey)) {
      optRightData = optRightDataSet.getOptRightData(billKey);
    } else {
      optRightData = optRightDataSet.addOptRightData(billKey);
    }

    if (optRightData != null) {
      optRightData.clearAllEnableField();
      optRightData.clearAllVisibleField();

      optRightData.setAllFieldEnable(true);
      optRightData.setAllFieldVisible(true);
    }
  }

  /**
   * Panel counterpart of hasBillFld.
   */
  protected void hasBillPanel(TableKeyItem tableKeyItem) {
    String metaKey = tableKeyItem.getMetaKey();
    String billKey = metaKey.substring(0, metaKey.toUpperCase().lastIndexOf("VIEW"));

    BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
    if (metaTable == null) {
      return;
    }

    BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
    if (oTbl == null) {
      return;
    }
    if (!tableKeyItem.getBillTypeID().isEmpty()) {
      billKey = billKey + "|" + tableKeyItem.getBillTypeID();
    }

    RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
    OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
    OperationRightData optRightData = null;
    if (optRightDataSet.exists(billKey)) {
      optRightData = optRightDataSet.getOptRightData(billKey);
    } else {
      optRightData = optRightDataSet.addOptRightData(billKey);
    }

    if (optRightData != null) {
      optRightData.clearAllVisiblePanel();
      optRightData.clearAllEnablePanel();

      optRightData.setAllPanelEnable(true);
      optRightData.setAllPanelVisible(true);
    }
  }

  /**
   * 用于全选
   * 
   * @param currNode
   */
  protected void checkOptByItem(RightTreeNodeModules currNode) {
    // Grants all operations. Nodes without a key recurse, and a keyed node gets the all-operations
    // flag. A view table also grants the bill it is based on.
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        checkOptByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

      BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
      if (metaTable == null) {
        return;
      }

      BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
      if (oTbl == null) {
        return;
      }
      EBillTableType tblType = metaTable.TableType;
      if (tblType == EBillTableType.ebttView) {
        hasBillOpt(tableKeyItem);
      }
      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);

      OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;

      OperationRightData optRightData = null;
      if (optRightDataSet.exists(metaKey)) {
        optRightData = optRightDataSet.getOptRightData(metaKey);
      } else {
        optRightData = optRightDataSet.addOptRightData(metaKey);
      }
      if (optRightData != null) {
        optRightData.setAllOpt(true);
      }
    }
  }

  /**
   * Grants unrestricted fields on each keyed table, and on the underlying bill for views. Children
   * of keyed nodes are not visited.
   */
  protected void checkFieldByItem(RightTreeNodeModules currNode) {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        checkFieldByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

      BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
      if (metaTable == null) {
        return;
      }

      BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
      if (oTbl == null) {
        return;
      }
      EBillTableType tblType = metaTable.TableType;
      if (tblType == EBillTableType.ebttView) {
        hasBillFld(tableKeyItem);
      }

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
      OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
      OperationRightData optRightData = null;
      if (optRightDataSet.exists(metaKey)) {
        optRightData = optRightDataSet.getOptRightData(metaKey);
      } else {
        optRightData = optRightDataSet.addOptRightData(metaKey);
      }

      if (optRightData != null) {
        optRightData.clearAllEnableField();
        optRightData.clearAllVisibleField();

        optRightData.setAllFieldEnable(true);
        optRightData.setAllFieldVisible(true);
      }
    }
  }

  /**
   * Grants unrestricted panels on each keyed table, and on the underlying bill for views.
   */
  protected void checkPanelByItem(RightTreeNodeModules currNode) {
    String tableKey = currNode.getTableKey();
    if (StringUtil.isBlankOrNull(tableKey)) {
      for (int i = 0; i < currNode.getChildCount(); i++) {
        RightTreeNodeModules childNode = currNode.getChildAt(i);
        checkPanelByItem(childNode);
      }
    } else {
      TableKeyItem tableKeyItem = RightTreeModules.getTableKey(currNode);
      String metaKey = tableKeyItem.getMetaKey();

      BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.getTableKey());
      if (metaTable == null) {
        return;
      }

      BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
      if (oTbl == null) {
        return;
      }
      EBillTableType tblType = metaTable.TableType;
      if (tblType == EBillTableType.ebttView) {
        hasBillPanel(tableKeyItem);
      }

      RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
      OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
      OperationRightData optRightData = null;
      if (optRightDataSet.exists(metaKey)) {
        optRightData = optRightDataSet.getOptRightData(metaKey);
      } else {
        optRightData = optRightDataSet.addOptRightData(metaKey);
      }

      if (optRightData != null) {
        optRightData.clearAllEnablePanel();
        optRightData.clearAllVisiblePanel();

        optRightData.setAllPanelEnable(true);
        optRightData.setAllPanelVisible(true);
      }
    }
  }

  /**
   * Reacts to a business node being checked or unchecked, then rebuilds the grids for that node.
   * While tearing, field rights are not granted, unchecking changes nothing, and the operation
   * grid is not rebuilt.
   */
  @Override
  public void checkItem(RightTreeNodeModules currNode) {
    if (currNode == null) {
      return;
    }

    // The role entry is fetched for writing up front, and its operation set is used when
    // unchecking.
    RoleRightData roleRightData = this._rightDataSet.getRoleRightData(currRoleID, true);
    OperationRightDataSet optRightData = roleRightData.optRightDataSet;
    try {
      if (currNode.isHasRight()) {
        checkOptByItem(currNode);
        if (!isTearing()) {
          // "撕开"时不处理字段权限
          checkFieldByItem(currNode);
        }

        checkPanelByItem(currNode);
      } else if (!isTearing()) {// 取消勾选
        // When unchecking, the bill's entry is dropped if present, and then operations, fields and
        // panels are cancelled recursively from this node. Nodes without a bill key do nothing.
        String billKey = getBillKey(currNode);
        if (billKey == null)
          return;
        if (optRightData.exists(billKey)) {
          optRightData.removeOptRightData(billKey);
          cancelOptByItem(currNode);
          cancelFieldByItem(currNode);
          cancelPanelByItem(currNode);
        } else {
          cancelOptByItem(currNode);
          cancelFieldByItem(currNode);
          cancelPanelByItem(currNode);
        }
      }

      if (!isTearing()) {
        this.createOptSetList(currNode);
      }

      // As in setRightPath, the field and panel headers are rebuilt only when not saving.
      if (!save) {
        this.createFldModel();
        this.createPanelModel();

      }
      this.createFldList();
      this.createPanelList();
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  @Override
  public boolean hasExtendRight(RightTreeNodeModules node) {
    // Outside role mode, or with no role loaded, every extension node shows as granted. Otherwise
    // the node's table key must be in the role's extension set.
    if (currRoleID != -1 && isDefaultMode()) {

      RoleRightData roleRightData = this._rightDataSet.getRoleRightData(currRoleID, false);
      ExtendRightDataSet extendRightData = null;
      if (roleRightData != null) {
        extendRightData = roleRightData.extendRightDataSet;
        if (extendRightData == null) {
          return false;
        } else {
          return roleRightData.extendRightDataSet.exists(node.getTableKey());
        }

      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public RightTreeModules getRightTree() {
    return this.rightTree;
  }

  public ControlGrid2 getGridField() {
    return gridFieldList;
  }

  public ControlGrid2 getGridOpt() {
    return gridOptList;
  }

  public ControlGrid2 getGridPanel() {
    return gridPanelList;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public RightDicTreePane2 getSjsetTree() {
    return sjsetTree;
  }

  /**
   * Needs sjsetTree, which is null until a dictionary key is selected and again after
   * clearSetPanel or setRightPath.
   */
  public RightDicTreeModules2 getRightDicTree() {
    return sjsetTree.getRightDicTree();
  }

  /**
   * When set, by the server property in init() or by setTearing, field rights are not changed by
   * checkItem and the operation grid is not rebuilt there.
   */
  public boolean isTearing() {
    return tearing;
  }

  public void setTearing(boolean tearing) {
    this.tearing = tearing;
  }

}
