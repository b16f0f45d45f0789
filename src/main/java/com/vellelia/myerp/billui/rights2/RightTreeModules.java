/*
 * Builds a role-permission tree with four branches under a hidden root: business menu rights,
 * data-dictionary rights, extended condition rights and a query-rights branch that stays empty
 * here. The constructor fills the branches in that order. Business nodes come from a recursive
 * walk of the menu XML, filtered by subsystem and by the current role's menu rights; the subsystem
 * code carried in msSubKey and the complete flag are shared across that recursion. Selection
 * changes and check toggles are routed to a RightTreeListener2. fillMenuData writes checked nodes
 * back into a RoleRightData, and refresh pulls each node's rights back from the listener. The
 * superclass enabled flag acts as a lock, while the local enabled field only gates check toggling.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billmeta.BillMetaConditionMap;
import com.vellelia.myerp.billmeta.BillMetaConditionMaps;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.rights.ExtendRightDataSet;
import com.vellelia.myerp.billui.rights.MenuRightData;
import com.vellelia.myerp.billui.rights.MenuRightDataSet;
import com.vellelia.myerp.billui.rights.PathStrItem;
import com.vellelia.myerp.billui.rights.RightDataSet;
import com.vellelia.myerp.billui.rights.RightSetConfig;
import com.vellelia.myerp.billui.rights.RoleRightData;
import com.vellelia.myerp.billui.rights.TableKeyItem;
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

import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class RightTreeModules extends AbstractRightTree {
	private final static String TAG = "RightTree"; 

	final public static String RIGHT_ROOT_TEXT = "列表";

	//根节点
	private final RightTreeNodeModules rootNode = new RightTreeNodeModules("rootNode");

	//业务权限
	private final RightTreeNodeModules ywqxRoot = new RightTreeNodeModules("业务权限");

	//数据权限
	private final RightTreeNodeModules sjqxRoot = new RightTreeNodeModules("数据权限");

	//扩展权限
	private final RightTreeNodeModules kzqxRoot = new RightTreeNodeModules("扩展权限");

	//数据查询权限
	private final RightTreeNodeModules cxqxRoot = new RightTreeNodeModules("数据查询权限");

	// Called without null checks from selection handling, check toggling, selectChildren and
	// pRefresh, so it must be set before any of those run.
	private RightTreeListener2 rightListener;

	public RightTreeListener2 getRightListener() {
		return rightListener;
	}

	public void setRightListener(RightTreeListener2 rightListener) {
		this.rightListener = rightListener;
	}

	// Reads the same field as getRightMode; setMode and setRightMode both write it.
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public RightTreeNodeModules getRootNode() {
		return rootNode;
	}

	private boolean singleSelection = false; //是否单选

	// Assigned by the constructor; the loaders in this class do not read it.
	private RightDataSet _rightDataSet = null;

	//展示模式
	private int mode = 0;

	//节点是否可用
	private boolean enabled = true;

	/**
	 * 获取当前树结构是否为单选
	 * @return
	 */
	public boolean isSingleSelection() {
		return singleSelection;
	}

	/**
	 * 设置树结构是否为单选
	 * @param singleSelection
	 */
	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public RightDataSet get_rightDataSet() {
		return _rightDataSet;
	}

	public void set_rightDataSet(RightDataSet rightDataSet) {
		this._rightDataSet = rightDataSet;
	}

	/**
	 * 返回是否提供业务框架外的模块权限保护
	 * @return boolean
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * 设置是否提供业务框架外的模块权限保护
	 * @param complete boolean
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getMsSubKey() {
		return msSubKey;
	}

	public void setMsSubKey(String msSubKey) {
		this.msSubKey = msSubKey;
	}
	/**
	 * 获取表排序比较器
	 * @return
	 */
	public Comparator<Object> getTblComparator() {
		return tblComparator;
	}
	/**
	 * 设置表排序比较器
	 * @param comparator
	 */
	public void setTblComparator(Comparator<Object> comparator) {
		this.tblComparator = comparator;
	}

	public static String getTag() {
		return TAG;
	}

	public static String getRightRootText() {
		return RIGHT_ROOT_TEXT;
	}

	public RightTreeNodeModules getYwqxRoot() {
		return ywqxRoot;
	}

	public RightTreeNodeModules getSjqxRoot() {
		return sjqxRoot;
	}

	public RightTreeNodeModules getKzqxRoot() {
		return kzqxRoot;
	}

	public RightTreeNodeModules getCxqxRoot() {
		return cxqxRoot;
	}

	// Field initializers such as complete, msSubKey and tblComparator run before this body even
	// though some are declared below, so loading sees their defaults (false, "" and the GB2312
	// comparator).
	public RightTreeModules(Env env, RightDataSet _rightDataSet)  {
		this._rightDataSet = _rightDataSet;
		this.initRightTreeModules(env);
	}

	//是否提供业务框架外的模块权限保护
	private boolean complete = false;

	//当前子系统编码
	private String msSubKey = "";

	// Branches are added and filled in a fixed order: business, data, extended, then query. Any
	// failure is converted by BKException.dealBKEx and rethrown.
	private void initRightTreeModules(Env env) {

		try {
			rootNode.setExpanded(true);

			// 加载业务权限
			rootNode.addNode(ywqxRoot);
			Element menuRoot = BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot;
			if (menuRoot != null) {
				// complete must be read before the walk starts, because pLoadYWQX consults it to
				// decide whether to drop modules outside the subsystem list.
				complete = BillUIHelp.getBillMetaData().MetaAllMenuData.complete;
				// A null rightNode marks the top call: the menu root element maps onto ywqxRoot
				// itself and skips the rights check. With no menu root, the business branch stays
				// empty.
				pLoadYWQX(env, menuRoot, null, 1, "");
			}
		
			rootNode.addNode(sjqxRoot);
			pLoadSJQX(env);

			//加载扩展权限
			rootNode.addNode(kzqxRoot);			
			pLoadKZQX(env);

			//数据查询权限
			rootNode.addNode(cxqxRoot);
			
		} catch (Throwable e) {
			
			// dealBKEx returns the exception that is thrown, so every loader failure leaves the
			// constructor.
			throw BKException.dealBKEx(e);
		}
	}
	
	/*
	 * 扩展权限
	 */
	private void pLoadKZQX(Env env) {
		
		// Each condition map becomes one leaf under kzqxRoot, but only when the current role holds
		// that extended right. The label is "Describe(key)" and the node keeps the bare key, e.g.
		// describe "Orders" with key "C01" gives "Orders(C01)".
		BillMetaConditionMaps conditionMap = BillUIHelp.getBillMetaData().MetaConditionMaps;
		for (BillMetaConditionMap cmap : conditionMap.values()) {
			
			boolean hasExtendRight = CRights.hasExtendRight(env, App.getMetaRight(env, false), cmap.getKey(), false, env.getRoleID());
			if (!hasExtendRight) {
				continue;
			}
			
			KZQXTreeNode2 node = new KZQXTreeNode2(cmap.Describe + "(" + cmap.getKey() + ")", cmap.getKey());
			this.kzqxRoot.addNode(node);
		}
	}

	/*
	 * 排序比较器
	 */
	private Comparator<Object> tblComparator = new Comparator<Object>() {

		// Orders table captions by GB2312 collation so Chinese names sort in the expected order.
		private RuleBasedCollator GB2312Collator = ChineseGB2312Collator.getFixedGB2312Collator();

		@Override
		public int compare(Object o1, Object o2) {
			// A null table, or a null caption, is compared as the empty string, so the comparison
			// itself never sees null.
			String a1 = null;
			String a2 = null;

			if (o1 != null)
				a1 = ((BillMetaTable)o1).Caption;
			if (o2 != null)
				a2 = ((BillMetaTable)o2).Caption;
			a1 = (a1 == null ? "" : a1);
			a2 = (a2 == null ? "" : a2);

			try {					
				// A collator failure reports the pair as equal; Collections.sort is stable, so
				// that pair keeps its prior relative order.
				return GB2312Collator.compare(a1, a2);
			} catch (Throwable ex) {
				return 0;
			}
		}

	};

	/*
	 * 数据权限
	 */
	private void pLoadSJQX(Env env)  {
		//load dicts

		try {
			// Two modes. If the config lists included dictionaries, exactly those are shown, in
			// config order and unsorted. Otherwise all dictionary tables are shown, sorted by
			// caption, minus those the config excludes.
			RightSetConfig rightSetConfig = RightSetConfig.getInstance();			
			BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
			ArrayList<String> arrIncludedDict = rightSetConfig.getIncludedDicts();

			//自定义显示的数据字典
			if (arrIncludedDict != null && arrIncludedDict.size() > 0) {
				for (int i = 0; i < arrIncludedDict.size(); i++) {
					String metaKey = arrIncludedDict.get(i);
					BillMetaTable metaTable = tables.Item(metaKey);
					// A listed key is skipped when the table is missing, is not a dictionary, or
					// its linked table's DicChainDataItem converts to true.
					if (metaTable != null && 
							metaTable.TableType == EBillTableType.ebttDictionary
							&& !VarUtil.toBool(metaTable.getLinkedTable().DicChainDataItem)) {
						SJQXTreeNode2 node = new SJQXTreeNode2(metaTable.Caption + "(" + metaTable.Key + ")", metaTable.Key);
						this.sjqxRoot.addNode(node);
					}
				}
				// Returning here skips the default listing entirely, even if none of the listed
				// keys qualified.
				return;
			}	        	
			//system dict sort by display name
			ArrayList<BillMetaTable> list = new ArrayList<BillMetaTable>();
			for (BillMetaTable tbl : tables.values()) {
				list.add(tbl);
			}		
			// The comparator is applied only during construction, so calling setTblComparator
			// later does not reorder an already built tree.
			Collections.sort(list, tblComparator);

			for (BillMetaTable tbl : list) {
				if (tbl.TableType == EBillTableType.ebttDictionary
						&& !VarUtil.toBool(tbl.getLinkedTable().DicChainDataItem)
						&& !rightSetConfig.existsDict(tbl.Key)) {						
					SJQXTreeNode2 node = new SJQXTreeNode2(tbl.Caption + "(" + tbl.Key + ")", tbl.Key);
					this.sjqxRoot.addNode(node);
				}
			}
		} catch(Throwable ex) {
			// Uses dealEx rather than the dealBKEx used elsewhere in this class.
			throw BKException.dealEx(ex);
		}

	}

	/**
	 * 业务权限
	 * @param env env
	 * @param menuNode menuNode
	 * @param rightNode parentNode
	 * @param index 当前层数
	 * @param sSubParentCaption 父节点标题
	 * @throws Throwable
	 */
	private void pLoadYWQX(Env env, Element menuNode, RightTreeNodeModules rightNode, int index, String sSubParentCaption) throws Throwable {

		String sOrgText = "";
		String sText = "";
		String sCommand = "";
		boolean changeSubSystem2 = false;
		boolean changeSubMod2 = false;

		// Only text, command and subsyscode attributes are taken; text is kept both raw and
		// translated through App.t, and condition is read but ignored.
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
			} else if ("condition".equals(name)) {

			} else if ("subsyscode".equals(name)) {
				// msSubKey is a field, not a parameter, so a code set here stays in force for
				// siblings and later nodes after this call returns. Example: with msSubKey "FIN",
				// a blank subsyscode sets changeSubSystem2 (because "" differs from "FIN") but
				// leaves msSubKey at "FIN".
				if (!value.equalsIgnoreCase(msSubKey)) {//发生了subsyscode的改变
					changeSubSystem2 = true;
				}

				if (!StringUtil.isBlankOrNull(value)) {					
					changeSubMod2 = true;
					msSubKey = value;
				}
			}
		}

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		
		//业务框架外的模块且提供权限保护时不加载
		if (!complete && !StringUtil.isBlankOrNull(msSubKey) 
				&& !metaData.MetaAllMenuData.moSubSystem.contains(msSubKey)) {
			return;
		}

		if (rightNode != null) {

			boolean hasUserRights;
			String menuPath = "";

			// menuPath ends up as rightNode's string form whenever rightNode is not the tree root;
			// the parent value is only kept for a root rightNode.
			if (rightNode.getParent() != null
					&& rightNode.getParent().isLeaf()) {
				menuPath =  "" + rightNode.getParent();
			}

			if (!rightNode.isRoot()) {						
				menuPath = "" + rightNode;
			}

			String sMenuKey = "";

			// When a subsystem attribute appeared on this element, the key is just "sub,text".
			// Otherwise CRights.getRightPathStr combines "sub,menuPath", the raw text and the
			// command.
			if (changeSubSystem2 || changeSubMod2) {
				sMenuKey = msSubKey + "," + sOrgText;
			} else {
				sMenuKey = CRights.getRightPathStr(msSubKey + "," + menuPath, sOrgText, sCommand);						
			}
			//判断节点权限
			hasUserRights = CRights.hasMenuRight(env,  App.getMetaRight(env, false), sMenuKey, metaData.MergeRoleRights, env.getRoleID());

			// Without the menu right, neither this node nor any of its descendants is added.
			if (!hasUserRights) {
				return;
			}
		}

		RightTreeNodeModules currTreeNode = null;
		boolean bHasSub = false;
		String sKey = "";
		String sBillTypeID = "";

		//业务权限根节点
		if (rightNode == null) {
			currTreeNode = ywqxRoot;
		} else { 
			
			// The second element of the translated command is treated as the table key, which may
			// carry "|"-separated parts parsed by getTableKey.
			String[] cmds = BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sCommand);

			YWQXTreeNode2 newTreeNode;

			if (cmds.length > 1) {

				String tblKey = cmds[1];
				newTreeNode = new YWQXTreeNode2(sText, sOrgText, tblKey, msSubKey);

				BillMetaTableCollection oMetaTables = BillUIHelp.getBillMetaData().MetaTables;

				TableKeyItem item = getTableKey(tblKey);
				
				// Only view-type tables are marked for the list and bill sub-nodes added below.
				if (oMetaTables.exists(item.getTableKey())) {   //判断是否DocList级节点
					
					EBillTableType tblType = oMetaTables.Item(item.getTableKey()).TableType;

					if (tblType == EBillTableType.ebttView) {
						bHasSub = true;
						sKey = item.getTableKey();
						sBillTypeID = item.getParameter();
					}
				}
			} else {
				newTreeNode = new YWQXTreeNode2(sText, sOrgText, "" , msSubKey);
			}

			// Children are appended at the end, so the tree keeps the XML element order.
			insertNodeInto(newTreeNode,rightNode,rightNode.getChildCount()); 

			currTreeNode = newTreeNode;

		}
		
		//视图节点下增加序时簿和单据两个子节点
		if (bHasSub) {
			// Each view node gets two children. The list node's key is sKey plus the parameter;
			// the bill node's key drops the last four characters of sKey first. Example: sKey
			// "SOView" with parameter "2" gives "SOView2" and "SO2". This requires sKey to have at
			// least four characters.
			YWQXSubNode2 subNode = new YWQXSubNode2(sText + "序时簿", sOrgText + "序时簿", 
					sKey + sBillTypeID, msSubKey);
			insertNodeInto(subNode, currTreeNode,currTreeNode.getChildCount());

			subNode = new YWQXSubNode2(sText + "单据", sOrgText + "单据", 
					sKey.substring(0 , sKey.length() - 4) + sBillTypeID, msSubKey);
			insertNodeInto(subNode, currTreeNode,currTreeNode.getChildCount());
		}

		// Only element children recurse; text and comment nodes are skipped. Each child receives
		// currTreeNode as its parent.
		NodeList children = menuNode.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node instanceof Element) {
				Element elm = (Element) node;
				pLoadYWQX(env, elm, currTreeNode, index+1, sText);
			}
		}
	}

	/**
	 * fireRightTreeValueChanged
	 * @param treePath selecteditem
	 * @param old old selected item
	 * @throws Throwable
	 */
	protected void fireRightTreeValueChanged(TreePath treePath, TreePath old) throws Throwable {

		// When leaving a data-rights node while unlocked, the listener first saves that node's
		// dictionary settings.
		if(old != null && !isLock()){
			if(old.getLastPathComponent() instanceof RightTreeNodeModules){
				RightTreeNodeModules oldNode = (RightTreeNodeModules)old.getLastPathComponent();

				if(oldNode != null && isSJQX(oldNode)){ //检查并更新设置

					rightListener.updateDictData(oldNode.getTableKey());
				}	
			}
		}

		if (treePath != null) {		                   

			if (!isRightNode((RightTreeNodeModules)treePath.getLastPathComponent())) {
				return;
			}

			RightTreeNodeModules currNode = (RightTreeNodeModules)treePath.getLastPathComponent();

			if (isLock()) {//锁定时不处理
				return;
			}

			// Dispatch depends on the node type: business nodes set the rights path, data nodes
			// load a dictionary, and anything else clears the settings panel.
			if (isYWQX(currNode)) {	//业务权限

				rightListener.setRightPath(treePath, true);                	
			} else if (isSJQX(currNode)) { //数据权限

				//检查业务权限是否更新
				if(old != null){
					// Moving from a business node to a data node pushes the old business path to
					// the listener before the dictionary key is set.
					RightTreeNodeModules oldNode = (RightTreeNodeModules)old.getLastPathComponent();
					if(isYWQX(oldNode)){
						rightListener.setRightPath(old, true);
					}	
				}
				rightListener.setDictKey(currNode.getTableKey());              	
			} else {
				rightListener.clearSetPanel();
			}
		}
	}
	
	/**
	 * 切换当前选中路径
	 * @param treePath 
	 */
	public void setSelectionPath(TreePath treePath) {

		// The current path is replaced before firing, and the previous one is passed along so the
		// listener can save it.
		TreePath oldPath = getCurrPath();
		setCurrPath(treePath);
		try {
			fireRightTreeValueChanged(treePath, oldPath);
		} catch (Throwable e) {

			throw BKException.dealBKEx(e);
		}
	}

	/**
	 * 取表key值
	 * @param tableKey tableKey
	 * @return TableKeyItem
	 */
	static TableKeyItem getTableKey(String tableKey) {

		TableKeyItem item = null;		

		// Splits on "|". "a|b|c" gives (a,b,c), "a|b" gives (a,b,""), and "a|b|c|d" ignores d.
		// "a|" gives (a,"","") because split drops trailing empties. A leading "|" (position 0)
		// leaves the whole string as the key.
		int pos = tableKey.indexOf("|");

		if (pos > 0) {				
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {						
				item = new TableKeyItem(splits[0], splits[1], splits[2]);
			} else if (splits.length == 2) {						
				item = new TableKeyItem(splits[0], splits[1], "");
			} else {
				item = new TableKeyItem(splits[0], "", "");
			}				

		} else { //无自定义处理
			item = new TableKeyItem(tableKey, "", "");
		}

		return item;
	}
	
	/**
	 * 将{@link RightTreeNodeModules}添加给定结点的下级节点
	 * @param newChild
	 * @param parent
	 * @param index
	 */
	private void insertNodeInto(RightTreeNodeModules newChild, RightTreeNodeModules parent, int index) {			
		parent.insert(newChild, index);
	}

	public int getRightMode() {

		return mode;
	}

	public void setRightMode(int mode) {

		this.mode = mode;
	}

	// This local flag only gates check toggling; locking uses the superclass flag through isLock,
	// lock and freeLock.
	@Override
	public boolean isEnabled() {

		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	/**
	 * 判断锁
	 * @return
	 */
	protected boolean isLock() {

		return !super.isEnabled();
	}

	/**
	 * 添加锁
	 */
	protected void lock() {
		super.setEnabled(false);
	}

	/**
	 * 释放锁
	 */
	protected void freeLock() {
		super.setEnabled(true);
	}

	/**
	 * 填充数据
	 * @param rightData
	 */
	protected void fillMenuData(RoleRightData rightData) {

		// Both result sets are cleared and rebuilt from checked nodes; the data-rights branch is
		// not written here.
		MenuRightDataSet menuRightData = rightData.getMenuRightDataSet();
		ExtendRightDataSet extendRightData = rightData.getExtendRightDataSet();

		menuRightData.removeAll();
		extendRightData.removeAll();

		this.selectNodes(this.ywqxRoot, menuRightData);
		
		this.selectNodes(this.kzqxRoot, extendRightData);
	}

	// Looks only at direct children of the given node and records each checked child's key.
	private void selectNodes(RightTreeNodeModules currNode, ExtendRightDataSet extendRightData) {		

		for (int i = 0 ; i < currNode.getChildCount(); i++) {					
			RightTreeNodeModules node = currNode.getChildAt(i);
			if (node.isHasRight()) {
				extendRightData.addExtendRightData(node.getTableKey());
			}
		}		

	}

	// Depth-first, but it descends only into checked children, so nothing under an unchecked node
	// is recorded. Entries are grouped by subsystem code, and a group is created the first time it
	// is needed.
	private void selectNodes(RightTreeNodeModules currNode, MenuRightDataSet menuRightData) {	

		String subSysCodeKey = null;
		String menuKey = null;

		for (int i = 0 ; i < currNode.getChildCount(); i++) {

			RightTreeNodeModules childNode = currNode.getChildAt(i);

			PathStrItem item = this.getPathStr(childNode, childNode.getTableKey(), childNode.getCaption());

			subSysCodeKey = item.subSysCode;
			menuKey = item.path;

			if (childNode.isHasRight()) {

				MenuRightData menuData = menuRightData.getMenuRightData(subSysCodeKey);
				if (menuData == null) {
					menuData = menuRightData.addMenuRightData(subSysCodeKey);
				}

				menuData.addEntry(menuKey);
				
				selectNodes(childNode, menuRightData);
			}
		}
	}

	// Builds "parent,node[,command]" under a subsystem code: PUBLIC by default, the node's subCode
	// for business nodes, DICT for data nodes. Example: parent "Sales", node "Orders" and key
	// "T1|p|x" give "Sales,Orders,T1|x".
	private PathStrItem getPathStr(RightTreeNodeModules node, String tableKey, String captionKey) {
		
		String subSysCode = "PUBLIC";
		String strPath = "";

		if (isYWQX(node)) {
			subSysCode = this.getSubCode(node);
		} else if (isSJQX(node)) {
			subSysCode = this.getSubCode(node);
		}		

		// The literal equals the text ywqxRoot was created with, so first-level menus get no
		// parent prefix.
		if (node.getParent() != null && !node.getParent().toString().equalsIgnoreCase("业务权限")) {			
			strPath = node.getParent().toString();
		}

		if (!node.isRoot()) {
			if (strPath.isEmpty()) {
				strPath = node.toString();
			} else { 
				strPath = strPath + "," + node.toString();
			}			 
		}

		if (!StringUtil.isBlankOrNull(tableKey)) {
			strPath += "," + treatCommandString(tableKey);
		}

		return new PathStrItem(subSysCode, strPath);
	}

	// Drops the middle part: "a|b|c" gives "a|c", "a|b" gives "a", and a string with no "|" (or a
	// leading "|") is returned unchanged.
	static String treatCommandString(String tableKey) {	

		String commandStr = "";

		int pos = tableKey.indexOf("|");

		if (pos > 0) {				
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {						
				commandStr = splits[0] + "|" + splits[2];
			} else {						
				commandStr = splits[0];
			}				

		} else { //无自定义处理			
			commandStr = tableKey;
		}		

		return commandStr;
	}
	
	// Returns null for any node that is neither business nor data.
	static String getSubCode(RightTreeNodeModules treenode) {		
		if (isYWQX(treenode)) {
			return ((YWQXTreeNode2)treenode).subCode;
		} else if (isSJQX(treenode)) {
			return "DICT";
		} 

		return null;
	}
	/**
	 * 判断树节点是否为业务权限或扩展权限
	 * @param node
	 * @return
	 */
	public static boolean hasCheck(RightTreeNodeModules node) {		
		return isYWQX(node) || isKZQX(node);
	}

	// Returns false for null, since instanceof is false on null.
	static boolean isRightNode(RightTreeNodeModules treenode) {

		return treenode instanceof RightTreeNodeModules;
	}
	
	/**
	 * 判断树节点是否为YWQXSubNode2节点
	 * @param treenode
	 * @return
	 */
	public static boolean isSubYWQX(RightTreeNodeModules treenode) {

		return treenode instanceof YWQXSubNode2;
	}
	/**
	 * 判断树节点为业务权限
	 * @param treenode
	 * @return
	 */
	static boolean isYWQX(RightTreeNodeModules treenode) {
		return treenode instanceof YWQXTreeNode2;
	}
	
	/**
	 * 判断树节点为数据权限
	 * @param treenode
	 * @return
	 */
	static boolean isSJQX(RightTreeNodeModules treenode) {
		return treenode instanceof SJQXTreeNode2;
	}
	
	/**
	 * 判断树节点为扩展权限
	 * @param treenode
	 * @return
	 */
	static boolean isKZQX(RightTreeNodeModules treenode) {
		return treenode instanceof KZQXTreeNode2;
	}
	
	// Marks the node and, recursively, every business descendant; other child types are left
	// untouched and the listener is not notified.
	protected void selectAll(RightTreeNodeModules currNode) {		
		
		if (currNode == null) {
			return;	
		}
		
		if (!currNode.isHasRight()) {
			currNode.setHasRight(true);
		}

		for (int i = 0 ; i < currNode.getChildCount(); i++) {					
			RightTreeNodeModules childNode = currNode.getChildAt(i);
			
			if (childNode == null) {
				continue;
			}
			
			if (isYWQX(childNode)) {
				childNode.setHasRight(true);
				selectAll(childNode);
			}
		}	
	}

	// Only direct extended children are marked; the node itself is not.
	protected void selectExtendAll(RightTreeNodeModules currNode) {		
		
		if (currNode == null) {
			return;	
		}
		
		for (int i = 0 ; i < currNode.getChildCount(); i++) {					
			RightTreeNodeModules childNode = currNode.getChildAt(i);
			
			if (childNode == null) {
				continue;
			}
			
			if (isKZQX(childNode)) {
				childNode.setHasRight(true);
			}
		}	
	}
	/**
	 * 获取节点的表key
	 * @param currNode
	 * @return
	 */
	protected static TableKeyItem getTableKey(RightTreeNodeModules currNode) {

		// Returns null for a null key; otherwise it parses the key exactly like
		// getTableKey(String).
		TableKeyItem item = null;

		String tableKey = currNode.getTableKey();

		if (tableKey == null) 
			return null;

		int pos = tableKey.indexOf("|");

		//自定义处理
		if (pos > 0) {				
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {						
				item = new TableKeyItem(splits[0], splits[1], splits[2]);
			} else if (splits.length == 2) {						
				item = new TableKeyItem(splits[0], splits[1], "");
			} else {
				item = new TableKeyItem(splits[0], "", "");
			}				

		} else { //无自定义处理
			item = new TableKeyItem(tableKey, "", "");
		}

		return item;
	}
	/**
	 * 判断RightTreeNodeModules实体类是否拥有此权限
	 * @param treeNode
	 * @return
	 */
	public static Object hasRight(RightTreeNodeModules treeNode) {
		
		// A sub-node copies its parent's flag on every call, so it always mirrors its parent; the
		// sub-node must have a parent.
		if (treeNode instanceof YWQXSubNode2) {//按分割节点还原权限
			RightTreeNodeModules pNode = treeNode.getParent();
			treeNode.setHasRight(pNode.isHasRight());
		}
		
		return treeNode.isHasRight();
	}
	/**
	 * 切换节点的选中状态
	 * @param currNode
	 */
	public void triggerCheckTreeNode(RightTreeNodeModules currNode) {
		
		// Ignored while locked or when enabled is false. A business node toggles, then its
		// ancestors are recomputed and its descendants forced to match, and the listener is
		// notified for the node and each descendant; an extended node toggles alone.
		if (!isRightNode(currNode)) {
			return;
		}
		
		if (isLock()) {
			return;
		}
		
		if (isYWQX(currNode)) {
			if (enabled && !(currNode instanceof SJQXTreeNode2) && !(currNode instanceof YWQXSubNode2)) {
				currNode.setHasRight(!currNode.isHasRight());
				
				selectParent(currNode);
				selectChildren(currNode);
				
				rightListener.checkItem(currNode);
			}
		} else if (isKZQX(currNode)) {
			
			if (enabled && !(currNode instanceof SJQXTreeNode2) && !(currNode instanceof YWQXSubNode2)) {
				currNode.setHasRight(!currNode.isHasRight());
			}
		}
	}
	
	/**
	 * 选择父节点
	 * @param currNode
	 */
	private void selectParent(RightTreeNodeModules currNode) {
		// Walks upward, recomputing each ancestor until it reaches a branch node.
		if (!isRightNode(currNode.getParent())) {
			return;
		}
		
		RightTreeNodeModules parentNode = currNode.getParent();
		
		// A path of length two (the root, then a branch node such as ywqxRoot) marks a branch,
		// whose flag is never changed here.
		if (parentNode.getPath().length == 2) {//根节点业务权限
			return;
		}
		
		if (!isRightNode(parentNode)) {
			return;
		}
		
		// The parent is checked if and only if some child is checked. Example: unchecking the last
		// checked child clears the parent, then the grandparent is reconsidered.
		boolean isSelected = false;
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			RightTreeNodeModules childNode = parentNode.getChildAt(i);
			
			if (!parentNode.equals(childNode) && childNode.isHasRight()) { //同级节点有选
				isSelected = true;
				break;
			}
		}
		
		parentNode.setHasRight(isSelected);
		
		selectParent(parentNode);
	}
	/**
	 * 选中子节点
	 * @param currNode
	 */
	private void selectChildren(RightTreeNodeModules currNode) {
		// Every descendant is forced to this node's state, and the listener is told about each
		// one.
		boolean isSelected = currNode.isHasRight();
		
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNodeModules childNode = currNode.getChildAt(i);
			childNode.setHasRight(isSelected);
			
			rightListener.checkItem(childNode);
			
			selectChildren(childNode);
		}
	}

	/**
	 * 收集叶子节点的表key
	 * @param lists
	 * @param treeNode
	 */
	static void getTableKeys(List<TableKeyItem> lists, RightTreeNodeModules treeNode) {
		
		// Collects keys from leaves only; a leaf with a null key adds a null entry.
		if (treeNode.isLeaf()) {//叶子节点时候才取表名			
			lists.add(getTableKey(treeNode));
		} else {			

			for (int i = 0; i < treeNode.getChildCount(); i++) {					
				RightTreeNodeModules child = treeNode.getChildAt(i);
				getTableKeys(lists, child);
			}
		}
	}
	/**
	 * 根据lists填充表名
	 * @param lists
	 * @param treePath
	 */
	static void getTableKeys(List<TableKeyItem> lists, TreePath treePath) {
		
		RightTreeNodeModules treeNode = (RightTreeNodeModules)treePath.getLastPathComponent();
		getTableKeys(lists, treeNode);
	}
	
	/** 
	 * 刷新
	 * */	
	protected void refresh() {

		// Each branch is refreshed from the listener; any failure is converted by dealBKEx.
		try {
			pRefresh(ywqxRoot);
			pRefresh(sjqxRoot);
			pRefresh(kzqxRoot);			
		} catch (Throwable e) {

			throw BKException.dealBKEx(e);
		} 
	}
	
	/**
	 * 根据业务权限获取相应权限
	 * @param currNode
	 * @throws Throwable
	 */
	protected void pRefresh(RightTreeNodeModules currNode) throws Throwable {

		for (int i = 0; i < currNode.getChildCount(); i++) {

			RightTreeNodeModules childNode = currNode.getChildAt(i);

			if (isYWQX(childNode)) {
					
				// A business child of an unchecked node is cleared without asking the listener. At
				// the top level this depends on the branch node's own flag.
				if (!currNode.isHasRight()) {
					childNode.setHasRight(false);
				} else { 
					
					boolean hasRight = rightListener.hasRightMenu(childNode, childNode.getTableKey(), childNode.getCaption());
					
					childNode.setHasRight(hasRight);
				}

				pRefresh(childNode);
			} else if (isKZQX(childNode)) {
				
				// Extended nodes take their state directly from the listener, without regard to
				// their parent.
				childNode.setHasRight(rightListener.hasExtendRight(childNode));
			}
		}
	}
	
	/**
	 * 获取当前权限节点
	 * @return
	 */
	public RightTreeNodeModules getCurrentNode() {
		
		// Returns null when nothing is selected; otherwise the last path element is cast to
		// RightTreeNodeModules.
		if (getSelectionPath() != null) {
			return (RightTreeNodeModules)getSelectionPath().getLastPathComponent(); 
		} 
		return null;
	}


}
