/*
 * Static helpers that drive a dictionary tree shown in a bill grid. They cover adding an item
 * through the AddNew bill command, blur searching and filtering dictionary IDs, locating an ID by
 * refilling its ancestor chain, expanding a row on demand, and refreshing the tree. Most methods
 * read the grid's DicTreeInfo from the viewer, get the IDictionary for its item key, and pass its
 * filter and item match mask to dictionary queries. Search methods return IDs as a comma-joined
 * string and store the hit count in a per-thread value that getDicBlurCount reads, so the count
 * call must follow a search on the same thread.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

/**
 * provide some mod methods of DicTree
 */
public class ModDicTree {
	/**
	 * Key of the UI variable on the new viewer that holds the save expression dicTreeAddNew sets
	 * in web middle-tier mode.
	 */
	public static final String DICSAVEEXP = "__dicSaveExp";

	/**
	 * Opens the item's bill through BillStock with the AddNew command and returns the new ID. In
	 * web middle-tier mode it stores a save expression that puts the ID into DicTreeReturnID, and
	 * returns a DelayExp that reads that variable later; otherwise it reads AddNewReturn from the
	 * new bill document at once.
	 */
	public static Object dicTreeAddNew(String sItemKey, BillViewer ui) throws Throwable {
		BillStock billStock = new BillStock(App.getEnv(ui), ui.getInstanceViewerMgr());
		ArrayList<Object> vParameters = new ArrayList<Object>();
		vParameters.add("");
		vParameters.add("AddNew");
		BillUIPlugin plugin = (BillUIPlugin) billStock.onCommand(sItemKey, vParameters, ui, false);
		BillViewer newViewer = plugin.getBillViewer();
		int nID;
		if (App.isWebMid()) {
			newViewer.getUIVariable().set(DICSAVEEXP, "DicStartUse()+AddVariable({DicTreeReturnID},Value(ID))");
			newViewer.setTag("_ModDicTree_AddNew");
			Node node = Exp.getParseNode("GetVariable({DicTreeReturnID})");
			DelayExp exp = new DelayExp(ui, node);
			return exp;
		} else {
			nID = VariantConvertor.toInt(newViewer.getBillDoc().paraDictionary.get("AddNewReturn"));
		}

		return nID;
	}

	/**
	 * Hit count of the last search on this thread, set by getDicBlurID and getDicInResult.
	 */
	private static ThreadLocal<Integer> m_DicBlurCount = new ThreadLocal<Integer>();

	/**
	 * Needs a string of at least six '0'/'1' characters. Positions 0 and 1 give bits 0x20 and
	 * 0x10, which checkDicInSearchMask tests for non-leaf and leaf nodes. Positions 2 to 5 give
	 * 0x01, 0x02, 0x04 and 0x08. For example "110100" gives 0x20+0x10+0x02 = 0x32.
	 */
	public static EnumItemMatchMask getMaskByBool(String sBool) {

		char[] c = sBool.toCharArray();
		int nRet = 0;
		if (c[0] == '1') {
			nRet += 0x20;
		}
		if (c[1] == '1') {
			nRet += 0x10;
		}
		if (c[2] == '1') {
			nRet += 0x01;
		}
		if (c[3] == '1') {
			nRet += 0x02;
		}
		if (c[4] == '1') {
			nRet += 0x04;
		}
		if (c[5] == '1') {
			nRet += 0x08;
		}
		return new EnumItemMatchMask(nRet);
	}

	/**
	 * paras[0] is the grid index, paras[1] and paras[2] go to the blur query, and the optional
	 * paras[3] is a zero-based page number. Matching IDs are batch-loaded and returned
	 * comma-joined, and their count is saved for getDicBlurCount.
	 */
	public static Object getDicBlurID(BillViewer oViewer, Object[] paras, boolean isDicFind) throws Throwable {
		DicTreeInfo dicTree = null;
		int nGridIndex = VariantConvertor.toInt(paras[0]);
		int nCurPage = (paras.length > 3 ? VariantConvertor.toInt(paras[3]) : 0);
		int nTableIndex = oViewer.getMetaTable().GetTableIndexByGridIndex(nGridIndex);
		dicTree = oViewer.getDicTreeInfo(nGridIndex);
		BillMetaUIGrid grid = oViewer.getMetaTable().MetaGrids.Item(nGridIndex);
		IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(oViewer), dicTree, false);
		EnumItemMatchMask mask = dicTree.getItemMatchMask();
		if (mask == null) {
			mask = EnumItemMatchMask.eimmAll;
		}
		ArrayList<Integer> anIDs;
		if (grid.isMultiPages()) {
			int nPageCount = oViewer.getBillDoc().getPageCount(nTableIndex);
			int nShowCount = grid.getShowRowCount();
			// The page count is computed once and cached on the bill document, so later pages
			// reuse it. Example: 25 hits with 10 rows shown gives (25+9)/10 = 3 pages; 0 hits is
			// raised to 1.
			if (nPageCount < 1) {
				int nResultCount = dic.blurQueryCount(paras[1].toString(), paras[2].toString(),
						dicTree.getDicTreeWhereClause(), dicTree.getDicTreeFilter(), mask, true);
				nPageCount = (nResultCount + nShowCount - 1) / nShowCount;
				if (nPageCount < 1) {
					nPageCount = 1;
				}
				oViewer.getBillDoc().setPageCount(nTableIndex, nPageCount);
			}
			// Example: page 2 with 10 rows shown queries rows 20 to 30.
			int startRow = nCurPage <= 0 ? 0 : nShowCount * nCurPage;
			int endRow = startRow + nShowCount;
			anIDs = dic.blurQuery(paras[1].toString(), paras[2].toString(), dic.getWhereclause(),
					dicTree.getDicTreeFilter(), mask, true, startRow, endRow);
		} else {
			anIDs = dic.blurQuery(paras[1].toString(), paras[2].toString(), dic.getWhereclause(),
					dicTree.getDicTreeFilter(), mask, true);
		}
		// Find mode keeps only the IDs that checkDicInSearchMask accepts for their node type and
		// status; an empty result is left as is.
		if (isDicFind) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			RefParameter<EnumItemMatchMask> _eMask = new RefParameter<EnumItemMatchMask>();
			_eMask.refValue = mask;
			if (anIDs.size() > 0) {
				for (int i = 0; i < anIDs.size(); i++) {
					int nID = anIDs.get(i);
					if (checkDicInSearchMask(dic, nID, _eMask)) {
						ids.add(nID);
					}
				}
				anIDs.clear();
				anIDs = ids;
			}
		}
		if (anIDs != null) {
			dic.batchLoading(anIDs);
		}
		m_DicBlurCount.set(anIDs.size());
		String sRet = StringUtil.join(anIDs, ",");
		return sRet;
	}

	/**
	 * Must follow getDicBlurID or getDicInResult on the same thread; before that the thread-local
	 * holds null and unboxing it throws.
	 */
	public static int getDicBlurCount() {
		return m_DicBlurCount.get().intValue();
	}

	public static void dicTreeLocate(BillViewer oViewer, Integer nGrid, Integer nID, IFilterData filter,
			EnumItemMatchMask eMask) throws Throwable {
		dicTreeLocate(oViewer, nGrid, nID, true, filter, eMask);
	}

	public static void dicTreeLocate(BillViewer oViewer, Integer nGrid, Integer nID, boolean bChangeFocus)
			throws Throwable {
		DicTreeInfo dicTreeInfo = null;
		dicTreeInfo = oViewer.getDicTreeInfo(nGrid);
		Env env = App.getEnv(oViewer);
		String sItemKey = dicTreeInfo.getItemKey();
		String sFilter = dicTreeInfo.getDicTreeFilter();
		EnumItemMatchMask eMask = dicTreeInfo.getItemMatchMask();
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		IFilterData filter = dic.newFilter(sFilter);
		dicTreeLocate(oViewer, nGrid, nID, true, filter, eMask);
	}

	public static void dicTreeLocate(BillViewer oViewer, Integer nGrid, Integer nID, boolean bChangeFocus,
			IFilterData filter, EnumItemMatchMask eMask) throws Throwable {
		// Non-positive IDs, such as the -1 passed by dicTreeRefresh, select nothing.
		if (nID <= 0) {
			return;
		}
		oViewer.setActiveGrid(nGrid);
		DicTreeInfo dicTree = null;
		try {
			dicTree = oViewer.getDicTreeInfo(nGrid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (nID <= 0) {
			return;
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oViewer), dicTree.getItemKey());
		pRefresh(oViewer, dic, nID, false, true, true, filter, eMask);
	}

	// Collects the parent chain of the ID and refills the tree down to it
	private static int pRefresh(BillViewer oViewer, IDictionary dic, int lID, boolean cacheRefresh,
			boolean quickRefresh, boolean bSeek, IFilterData filter, EnumItemMatchMask eMask) throws Throwable {
		if (cacheRefresh) {
			dic.refresh(lID);
		}

		// Example: ID 7 whose parent is 3, whose parent is 0, gives the stack [7, 3, 0]. Popping
		// the 0 leaves 3 on top, so the fill runs from the top ancestor down to 7.
		Stack<Integer> oParents = new Stack<Integer>();
		oParents.push(lID);
		int parentID = lID;
		if (parentID > 0) {
			do {
				parentID = dic.getParentID(parentID);
				oParents.push(parentID);
			} while (parentID > 0);
		}

		int lTest = oParents.pop().intValue();
		assert (lTest == 0);

		return ModDictionary.pRefresh_Fill(oViewer, oViewer.BFUI(), oParents, dic, 0, 1, 0, quickRefresh, bSeek, filter,
				eMask);
	}

	/**
	 * Scans the bookmarks already loaded in the tree, skipping index 0, and keeps IDs whose
	 * sItemProp value contains sValue. For example "12" matches "A12B". Returns them
	 * comma-separated and records their count.
	 */
	public static String getDicInResult(BillViewer oViewer, Integer nGrid, String sValue, String sItemProp) {
		DicTreeInfo dicTree = null;
		try {
			dicTree = oViewer.getDicTreeInfo(nGrid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oViewer), dicTree.getItemKey());
		Vector<BKBookmark> aBkmk = dicTree.getBkmks();
		String sRet = "";
		int nCount = 0;
		for (int i = 1; i < aBkmk.size(); i++) {
			BKBookmark bk = aBkmk.get(i);
			if (String.valueOf(dic.getCtlValue(bk.getI(), sItemProp)).contains(sValue)) {
				sRet = sRet + "," + bk.getI();
				nCount++;
			}
		}
		if (sRet.length() > 0) {
			sRet = sRet.substring(1);
		}
		m_DicBlurCount.set(nCount);
		return sRet;
	}

	/**
	 * sID is a comma-separated list like the one getDicBlurID returns; the result is the next
	 * matching ID after nCurID, or -1.
	 */
	public static int dicTreeFindNext(BillViewer oViewer, Integer nGrid, String sID, Integer nCurID) {
		DicTreeInfo dicTree = null;
		try {
			dicTree = oViewer.getDicTreeInfo(nGrid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oViewer), dicTree.getItemKey());
		EnumItemMatchMask eMask = dicTree.getItemMatchMask();
		ArrayList<Integer> anIDs = null;
		anIDs = ModDictionary.pIDs2Array(sID, ",");
		return pFindNext(dic, anIDs, eMask, nCurID);
	}

	/**
	 * Searches forward from the entry after nCurID, then wraps to the start and stops before
	 * nCurID, so the current ID is never returned. Example: list [4, 9, 2] with current 9 tests 2,
	 * then 4. Returns -1 when nCurID is absent or nothing else passes checkID.
	 */
	private static int pFindNext(IDictionary dic, ArrayList<Integer> anIDs, EnumItemMatchMask eMask, int nCurID) {
		int nStartIndex = 0;
		nStartIndex = anIDs.indexOf(nCurID);
		if (nStartIndex < 0) {
			return -1;
		}
		for (int i = nStartIndex + 1; i < anIDs.size(); i++) {
			if (dic.checkID(anIDs.get(i), null, eMask)) {
				return anIDs.get(i).intValue();
			}
		}

		for (int i = 0; i < nStartIndex; i++) {
			if (dic.checkID(anIDs.get(i), null, eMask)) {
				return anIDs.get(i).intValue();
			}
		}

		return -1;
	}

	/**
	 * Fills the children of the active row only when it has none yet. The children come from
	 * getDicSubID; they are inserted one level deeper, given bookmarks and displayed.
	 */
	public static void dicTreeExpand(BillViewer ui, Integer nID) throws Throwable {

		BillFormGrid2 oTree = ui.getBillForm().getTreeGrid(ui.getActiveGrid());
		int lParentRow = ui.getActiveRow();
		if (oTree.getChildrenCount(lParentRow) > 0)

		{
			return;
		}
		String sID = ModDicTree.getDicSubID(ui, ui.getActiveGrid(), nID);
		if (!StringUtil.isBlankOrNull(sID)) {
			String[] alID = sID.split(",");
			int pLevel = oTree.getRowLevel(lParentRow);
			int len = alID.length;
			for (int i = 0; i < len; i++) {
				// The new row is addressed at lParentRow+i+1 right after the insert, so the
				// children keep the order getDicSubID returned.
				oTree.insertRow(lParentRow + i, true);
				oTree.setRowLevel(lParentRow + i + 1, pLevel + 1);

				ui.getBillUIForm().setRowBookMark(ui.getActiveGrid(), lParentRow + i + 1,
						BKBookmark.parseBookmark(alID[i]).getNotShowBookmark());
			}
			BillFormTableModel2 model = ui.getBillForm().getGrid(ui.getActiveGrid()).getModel();
			for (int n = lParentRow + 1; n < lParentRow + 1 + len; n++) {
				ui.getBillUIForm().showDtlLineByRow(ui.getActiveGrid(), model, n);
			}
		}
		oTree.setUndefinedTree(lParentRow, false);
	}

	/**
	 * Walks the children of nID with moveFirstChild and moveNext under the tree's filter and mask
	 * until an ID of 0 or less. Returns them comma-separated, or an empty string when there are
	 * none.
	 */
	public static String getDicSubID(BillViewer ui, int nGrid, int nID) throws Throwable {
		String sID = "";
		DicTreeInfo oDicTree = ui.getDicTreeInfo(nGrid);
		String sFilter = oDicTree.getDicTreeFilter();
		IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(ui), oDicTree, false);
		IFilterData oFilter = dic.newFilter(sFilter);
		EnumItemMatchMask eMask = oDicTree.getItemMatchMask();
		for (int id = dic.moveFirstChild(nID, oFilter, eMask); id > 0; id = dic.moveNext(id, oFilter, eMask)) {
			sID += "," + id;
		}
		String ret = "";
		if (sID.length() > 0) {
			ret = sID.substring(1);
		}
		return ret;
	}

	/**
	 * A leaf passes only when the mask has bit 0x10 and also contains the mask parsed from the
	 * item's status. Any other node type passes when the mask has bit 0x20.
	 */
	public static boolean checkDicInSearchMask(IDictionary dic, int nID, RefParameter<EnumItemMatchMask> eMask) {

		if (dic.getNodeType(nID) == Dictionary.LEAF) {
			if (eMask.getValue().contains(0x10)) {
				if (eMask.getValue().contains(EnumItemMatchMask.parse(dic.getStatus(nID)).get())) {
					return true;
				}

			}
		} else if (eMask.getValue().contains(0x20)) {
			return true;
		}
		return false;
	}

	/**
	 * An ID of -1 drops all cached dictionary data; any other ID refreshes just that item. The
	 * root bookmarks are then rebuilt from ID 0, the bill is shown again and the ID is located.
	 * For -1 the locate step returns at once.
	 */
	public static void dicTreeRefresh(BillViewer ui, Integer nID) throws Throwable {
		int nActiveGrid = ui.getActiveGrid();
		if (nActiveGrid == -1) {
			return;
		}
		DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(nActiveGrid);
		String sItemKey = dicTreeInfo.getItemKey();
		String sFilter = dicTreeInfo.getDicTreeFilter();
		IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), dicTreeInfo, false);
		if (nID == -1) {
			oDic.releaseData();
		} else {
			oDic.refresh(nID);
		}

		IFilterData filter = oDic.newFilter(sFilter);
		EnumItemMatchMask eMask = dicTreeInfo.getItemMatchMask();
		dicTreeInfo.setBkmks(ModDictionary.getDicSubID(App.getEnv(ui), sItemKey, 0, filter, eMask, oDic));

		ui.showBill(ui.isMbModal(), ui.getShowInnerParent());
		ModDicTree.dicTreeLocate(ui, nActiveGrid, nID, filter, eMask);
	}
}
