/*
 * Loads the stock-managed materials that have stock bill lines in a period for one corp, plus that
 * corp's BOM parent-child links, and orders the material ids into a to-do list. Load must run
 * before any lookup: it fills _Materials and then _Links, and SortMaterials needs both. The order
 * goes level by level from the tree depth down to 1, with procured materials first in each level.
 * It then drops ids that have no loaded material and appends loaded materials not yet placed.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Materials implements IMaterials {

	private Env env;
	/**
	 * Processing order of material ids; it stays null until SortMaterials runs.
	 */
	protected ArrayList<Integer> _ToDoList;
	/**
	 * Loaded materials keyed by id, kept in query order.
	 */
	protected LinkedHashMap<Integer, Material> _Materials;
	protected ArrayList<BomLink> _Links;
	protected int _BomMaxLevel;

	public Materials(Env env) {
		this.env = env;
	}

	public void LoadMaterials(int iPeriodId, int iCorpAwID) throws Throwable {
		// {0} is the period date condition on billdate and {1} is the corp; distinct keeps one row
		// per material.
		String sSQL = "select distinct b.id,b.code,b.name,indentmethod,ocoststyle from cp_materialaw a join cp_mtl b on a.itemid=b.id join (select dtl.itemid from scm_stockbilldtl dtl left join scm_stockbill head on dtl.billid=head.billid where {0} and corpawid={1}) SB on a.itemid=SB.itemid where a.StockMananged=1 and corpawid={1}";
		sSQL = UIGlobal.stringFormat(sSQL, StockTable.GetDateWhereSQL("billdate", iPeriodId), iCorpAwID);
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		_Materials = new LinkedHashMap<Integer, Material>();
		while (!oRow.bkIsAfterLast()) {
			int iId = oRow.bkGetInt("id");
			String sCode = oRow.bkGetString("code");
			String sName = oRow.bkGetString("name");
			// IndentMethod.valueOf throws for an indentmethod code with no constant, which stops
			// the load.
			IndentMethod eIndentMethod = IndentMethod.valueOf(oRow.bkGetInt("indentmethod"));
			CostType eCostType = CostType.valueOf(oRow.bkGetInt("ocoststyle"));

			_Materials.put(iId, new Material(iId, sCode, sName, eCostType, eIndentMethod));
			oRow.bkNext();
		}
	}

	public void LoadBomLink(int iPeriodId, int iCorpAwID) throws Throwable {
		_Links = new ArrayList<BomLink>();
		String sSQL = "select b.parentmtlid,b.childmtlid from scm_itembomhead a left join scm_itembomdtl b on a.billid=b.billid where areaid={0}";
		sSQL = UIGlobal.stringFormat(sSQL, iCorpAwID);
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		while (!oRow.bkIsAfterLast()) {
			_Links.add(new BomLink(oRow.bkGetInt("parentmtlid"), oRow.bkGetInt("childmtlid")));
			oRow.bkNext();
		}
		// The BOM depth limit handed to BomTreeNode is fixed at 20.
		_BomMaxLevel = 20;
	}

	public void SortMaterials() {
		_ToDoList = new ArrayList<Integer>();
		LinkedHashMap<Integer, ArrayList<Integer>> relations = pSortMaterials_GetRelations();
		BomTreeNode oRootNode = new BomTreeNode(relations, _BomMaxLevel);

		// Walks the levels from the deepest down to 1. The current _ToDoList is passed to
		// QueryList with each level, and each level's ids are put procured-first before being
		// appended.
		for (int i = oRootNode.getDepth(); i > 0; i--) {
			ArrayList<Integer> lIds = new ArrayList<Integer>();
			oRootNode.QueryList(lIds, _ToDoList, i);
			lIds = pSortMaterials_ByIndentMethod(lIds);
			_ToDoList.addAll(lIds);
		}
		pSortMaterials_RemoveUnExistIds();
		pSortMaterials_AppendLast();
	}

	private void pSortMaterials_AppendLast() {
		ArrayList<Integer> lIds = new ArrayList<Integer>();
		for (int iId : _Materials.keySet()) {
			if (!_ToDoList.contains(iId))
				lIds.add(iId);
		}
		lIds = pSortMaterials_ByIndentMethod(lIds);
		_ToDoList.addAll(lIds);
	}

	private void pSortMaterials_RemoveUnExistIds() {
		for (int i = 0; i < _ToDoList.size(); i++) {
			int iId = _ToDoList.get(i);
			if (!_Materials.containsKey(iId)) {
				// Removing by index shifts later ids down, so i is stepped back to test the id
				// that moved into slot i.
				_ToDoList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Stable split that puts procured ids first and then the rest, each group in input order; for
	 * [7 procured, 3, 9 procured] it returns [7, 9, 3]. It removes the procured ids from lIds
	 * itself, and ids not in _Materials stay with the rest.
	 */
	private ArrayList<Integer> pSortMaterials_ByIndentMethod(ArrayList<Integer> lIds) {
		ArrayList<Integer> lRet = new ArrayList<Integer>();
		for (int i = 0; i < lIds.size(); i++) {
			int iId = lIds.get(i);
			if (_Materials.containsKey(iId))
				if (_Materials.get(iId).getIndentMethod() == IndentMethod.edsProcure) {
					lRet.add(iId);
					lIds.remove(i);
					i--;
				}
		}
		lRet.addAll(lIds);
		return lRet;
	}

	/**
	 * Groups child ids by parent id, with parents in first-seen order and children in link order;
	 * duplicates are kept.
	 */
	private LinkedHashMap<Integer, ArrayList<Integer>> pSortMaterials_GetRelations() {
		LinkedHashMap<Integer, ArrayList<Integer>> slRet = new LinkedHashMap<Integer, ArrayList<Integer>>();
		for (BomLink link : _Links) {
			if (!slRet.containsKey(link.getParentId())) {
				slRet.put(link.getParentId(), new ArrayList<Integer>());
			}
			slRet.get(link.getParentId()).add(link.getChildId());
		}
		return slRet;
	}

	@Override
	public ArrayList<Integer> ToDoList() {
		return _ToDoList;
	}

	/**
	 * Returns null for an id that was not loaded.
	 */
	@Override
	public Material getMaterial(Integer iId) {
		return _Materials.get(iId);
	}

	@Override
	public boolean Contains(Integer iId) {
		return _Materials.containsKey(iId);
	}

	@Override
	public void Load(int iPeriodId, int iCorpAwID) throws Throwable {
		LoadMaterials(iPeriodId, iCorpAwID);
		LoadBomLink(iPeriodId, iCorpAwID);
		SortMaterials();
	}

}
