/*
 * Provides static helpers for bill push-down logic: SQL-style filter clauses for bill fields,
 * collection of a grid's expand-link fields, empty writable rowsets with fixed column layouts,
 * value formatting, and computing how much a source bill line may still push to a target line. The
 * push helpers share the document's map tree rowset, whose nodes carry nested-set bounds
 * (TreeLeft/TreeRight) within a TreeID, and its map data rowset. They narrow the tree with filters
 * or swap in a copied sub-tree, evaluate the edge's min/max push formulas through a
 * CommonExpContext bound to the document, then restore the saved filter, rowset or status. Ranges
 * are merged by sign: a positive range and a negative range are zeroed or rejected, and same-sign
 * ranges are intersected or summed.
 */
package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.UtilArray;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKError;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

public class ModCommon implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Looks the field up by key and delegates; a null field gives an empty filter string.
	 */
	@Deprecated
	public static String getFldFilter(BillMetaLinkedTable oTbl, String sFldKey, Object v) {
		BillMetaField oFld = oTbl.MetaFields.Item(sFldKey);
		return getFldFilterByFld(oFld, v);
	}

	/**
	 * Builds a "column=value" clause whose shape depends on the field type; an empty string means
	 * no condition, so callers must handle "" before joining clauses with "and".
	 */
	private static String getFldFilterByFld(BillMetaField oFld, Object v) {
		if (oFld != null) {
			// Example: varchar column Name with value abc gives Name='abc'; value O'Neil goes
			// through quoteLiteral and gives Name='O''Neil'. A null date or varchar value falls
			// through to the final empty return.
			if (oFld.FieldType == EBillFieldType.ebftDate || oFld.FieldType == EBillFieldType.ebftVarchar) {
				if (v != null) {
					if (!v.toString().contains("'"))
						return oFld.DBColumnName + "='" + VarUtil.toString(v) + "'";
					else
						return oFld.DBColumnName + "=" + quoteLiteral(v.toString());
				}
			} else if (oFld.FieldType == EBillFieldType.ebftItemID || oFld.FieldType == EBillFieldType.ebftMultiItemID
					|| oFld.FieldType == EBillFieldType.ebftDynamicItemID) {
				// These three string values and null produce no condition at all, not a
				// "column=value" test.
				if (v == null || v.toString().equals("-1") || v.toString().equals("-5") || v.toString().equals("0"))
					return "";
				else {
					if (BillHelper.isNumeric(v)) {
						return oFld.DBColumnName + "=" + v;
					} else {
						// Example: value "3;abc" becomes Col in (3,'abc'), with numeric items left
						// bare and others quoted.
						return oFld.DBColumnName + " in (" + toInList(v.toString()) + ")";
					}
				}
			} else {
				// Any other type is appended unquoted, so a null value gives "Col=null".
				return oFld.DBColumnName + "=" + v;
			}
		}
		return "";
	}

	/**
	 * Returns s unchanged when it is already a quoted literal whose inner quotes all come in
	 * doubled pairs; otherwise wraps it and doubles every quote. Example: 'a''b' has inner a''b,
	 * which has no quote once the pairs are removed, so it is kept; O'Neil becomes 'O''Neil'; a
	 * lone quote becomes ''''. s must not be null.
	 */
	public static String quoteLiteral(String s) {
		if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")
				&& s.substring(1, s.length() - 1).replace("''", "").indexOf('\'') < 0)
			return s;
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * Splits on commas or semicolons and trims each item; numeric items stay bare, others go
	 * through quoteLiteral.
	 */
	private static String toInList(String s) {
		StringBuilder sb = new StringBuilder();
		for (String item : s.split("[;,]")) {
			String t = item.trim();
			if (sb.length() > 0)
				sb.append(",");
			sb.append(BillHelper.isNumeric(t) ? t : quoteLiteral(t));
		}
		return sb.toString();
	}

	/**
	 * Result order is fixed: the grid's plain expand target fields first, then the link data
	 * fields of its expand sources, and the expand row's link data field last when bExpandRow is
	 * set. nGrid must name an existing grid of the table.
	 */
	public static ArrayList<BillMetaField> getExpandLinkFld(BillMetaLinkedTable oTable, int nGrid, boolean bExpandRow) {
		ArrayList<BillMetaField> result = new ArrayList<BillMetaField>();
		BillMetaUIGrid oUIGrid = oTable.getUIGrid(nGrid);
		// 普通的扩展字段
		if (oUIGrid.getExpandTarFlds() != null) {
			result.addAll(oUIGrid.getExpandTarFlds());
		} else {
			result.addAll(new ArrayList<BillMetaField>());
		}
		// 扩展行列字段对应的关联数据字段
		result.addAll(getExpandLinkDataFld(oUIGrid, bExpandRow));
		return result;
	}

	// 获取扩展行列字段对应的关联数据字段
	public static ArrayList<BillMetaField> getExpandLinkDataFld(BillMetaUIGrid metaGrid, boolean bExpandRow) {
		ArrayList<BillMetaField> result = new ArrayList<BillMetaField>();
		ArrayList<BillMetaField> expandSrcFlds = metaGrid.getExpandSrcFlds(); // 普通的扩展行列字段
		if (!UtilArray.isEmpty(expandSrcFlds)) {
			for (BillMetaField expandSrcfld : expandSrcFlds) {
				// One link data field per expand source field, in the order getExpandSrcFlds
				// returns them.
				result.add(expandSrcfld.getLinkDataFld());
			}
		}
		if (bExpandRow) { // UI上Grid的扩展行字段是不在ExpandSrcFlds集合中的
			BillMetaField expandRowFld = metaGrid.getExpandRowFld();
			if (expandRowFld != null) {
				result.add(expandRowFld.getLinkDataFld());
			}
		}
		return result;
	}

	public static boolean hasExpandRow(BillMetaLinkedTable oTable, int nGrid) {
		// A negative grid index means no grid, so there is no expand row to check.
		if (nGrid < 0) {
			return false;
		}
		if (oTable.getUIGrid(nGrid).getExpandRow() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Computes the min/max push range for one tree node in five steps: narrow the tree to the
	 * node's sub-tree (minus the son), evaluate the formulas for the sub range, restore the tree,
	 * narrow it to the node's whole tree (minus the son), evaluate again for the whole-tree range,
	 * then merge both ranges in pGetPushFromAllSub.
	 */
	public static void getNodeCanPush(BillMetaEdge oEdge, BillDocument oDoc, int lParentNodeID, int lSonNodeID,
			RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush) throws Throwable {
		// 参照甘特查询法 如果如果有子推则减去 老树 合成新树 求推式 再恢复老树
		BillMetaTableCollection tables = oDoc.getParentMetaData().MetaTables;
		String sSrcBillCaption = tables.Item(oEdge.SrcBillKey).Caption;
		String sTgtBillCaption = tables.Item(oEdge.TgtBillKey).Caption;
		// Keeps the original rowset, because pGetSubTree may put a separate sub-tree rowset into
		// oDoc.rstMapTree, and pGetOldTree puts this one back before the whole-tree step.
		BKRowSet rstMapTree = oDoc.rstMapTree;
		String rowsetStatus = rstMapTree.getRowSetStatus();
		RefParameter<String> oldMapTreeFilter = new RefParameter<String>();
		RefParameter<BKRowSet> oldMapTree = new RefParameter<BKRowSet>();
		pGetSubTree(oDoc, lParentNodeID, oEdge, oldMapTreeFilter, oldMapTree, "");
		String sFilter = "";
		// Only a positive son ID is excluded from the sub-tree. Example: filter "TreeID=7" and son
		// 15 give "TreeID=7 and MapDataID<>15"; the " and " is added only when a filter already
		// exists.
		if (lSonNodeID > 0) {
			sFilter = oDoc.rstMapTree.getstrFilter();
			sFilter += (sFilter.length() == 0) ? "" : " and ";
			sFilter += "MapDataID" + "<>" + lSonNodeID;
			oDoc.rstMapTree.setFilter(sFilter);
		}
		CommonExpContext exp = new CommonExpContext(oDoc);
		BigDecimal cSubMinPush = VarUtil.toBigDecimal(exp
				.evaluate(oEdge.getMinPushFormula(), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最小可下推量"));
		BigDecimal cSubMaxPush = VarUtil.toBigDecimal(exp
				.evaluate(oEdge.getMaxPushFormula(), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最大可下推量"));
		// 获取所有上游可推量
		pGetOldTree(oDoc, oldMapTreeFilter, oldMapTree);
		// Selects the parent node again so its TreeID can be read for the whole-tree filter.
		rstMapTree.setFilter("MapDataID=" + lParentNodeID);
		sFilter = "TreeID=" + rstMapTree.bkGetInt("TreeID");
		// Any nonzero son ID is excluded from the whole-tree range.
		if (lSonNodeID != 0) {
			sFilter += " and " + "MapDataID" + "<>" + lSonNodeID;
		}
		rstMapTree.setFilter(sFilter);
		BigDecimal cAllMinPush = VarUtil.toBigDecimal(exp
				.evaluate(oEdge.getMinPushFormula(), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最小可下推量"));
		BigDecimal cAllMaxPush = VarUtil.toBigDecimal(exp
				.evaluate(oEdge.getMaxPushFormula(), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最大可下推量"));
		pGetPushFromAllSub(cMinPush, cMaxPush, cAllMinPush, cAllMaxPush, cSubMinPush, cSubMaxPush);
		// Puts back the state saved before any filtering, so the caller sees the map tree as it
		// was.
		rstMapTree.setRowSetStatus(rowsetStatus);
	}

	/**
	 * Saves the current filter and then picks the node's descendants by its nested-set bounds.
	 * Example: a node with TreeLeft 2 and TreeRight 9 covers rows whose bounds lie inside 2..9 in
	 * the same TreeID. currDtlFilter is appended as is, so a non-empty value must begin with " and
	 * ". Every call must be paired with pGetOldTree, which undoes the filter and any rowset swap.
	 */
	private static void pGetSubTree(BillDocument oDoc, int lNodeID, BillMetaEdge oEdge,
			RefParameter<String> oldMapTreeFilter, RefParameter<BKRowSet> oldMapTree, String currDtlFilter)
			throws Throwable {
		BKRowSet rstMapTree = oDoc.rstMapTree;
		oldMapTreeFilter.setValue(rstMapTree.getStrFilter());
		// The reads below take the node's row as the current row once the filter matches its ID.
		rstMapTree.setFilter("MapDataID=" + lNodeID);
		int lLeft = rstMapTree.bkGetInt("TreeLeft");
		int lRight = rstMapTree.bkGetInt("TreeRight");
		int lTreeID = rstMapTree.bkGetInt("TreeID");
		int lBillType = rstMapTree.bkGetInt("BillType");
		// When an edge pushes a bill to itself, the node and all of its descendants count, so no
		// bill-type pruning is done.
		if (oEdge.SrcBillKey.equals(oEdge.TgtBillKey)) {
			// 基于头的推式计算游标
			rstMapTree.setFilter("TreeLeft" + ">=" + lLeft + " and " + "TreeRight" + "<="
					+ lRight + " and " + "TreeID" + "=" + lTreeID);
			oDoc.rstMapTree = rstMapTree;
			return;
		}
		// 判断此单据是否作为之前单据的上游存在
		rstMapTree.setFilter("TreeLeft" + ">" + lLeft + " and " + "TreeRight" + "<" + lRight
				+ " and " + "TreeID" + "=" + lTreeID + " and " + "BillType" + "=" + lBillType);
		// 如果没有
		if (rstMapTree.bkSize() == 0) {
			// 直接从原始栏位到当前单据行获取下推量
			rstMapTree.setFilter("TreeLeft" + ">=" + lLeft + " and " + "TreeRight" + "<=" + lRight
					+ " and " + "TreeID" + "=" + lTreeID + currDtlFilter);
			oDoc.rstMapTree = rstMapTree;
		} else {
			// 生成一以基于树存在范围子树,由还是要弄一个游标
			BKRowSet rstMapSubTree = createMapTreeRst();
			// Keeps the original rowset so pGetOldTree can put it back into the document.
			oldMapTree.setValue(rstMapTree);
			// 直接从原始栏位到当前单据行获取下推量
			rstMapTree.setFilter("TreeLeft" + ">=" + lLeft + " and " + "TreeRight" + "<=" + lRight
					+ " and " + "TreeID" + "=" + lTreeID + currDtlFilter);
			// Sorting by TreeLeft lists nodes in preorder, so each node's descendants come right
			// after it. That order lets the filter change below skip a whole subtree.
			rstMapTree.bkSort("TreeLeft");
			String sFilter;
			rstMapTree.bkBeforeFirst();
			while (rstMapTree.bkNext()) {
				// Rows of the node's own bill type, and the node itself, are not copied. For such
				// a row the filter moves past its TreeRight, so its descendants are left out of
				// the sub-tree.
				if (rstMapTree.bkGetInt("BillType") != lBillType
						&& rstMapTree.bkGetInt("TreeLeft") != lLeft) {
					copyMapTreeRecordset(rstMapSubTree, rstMapTree);
				} else {
					sFilter = "TreeLeft" + ">" + rstMapTree.bkGetInt("TreeRight") + " and "
							+ "TreeRight" + "<" + lRight + " and " + "TreeID" + "=" + lTreeID;
					rstMapTree.setFilter(sFilter);
				}
			}
			oDoc.rstMapTree = rstMapSubTree;
		}
	}

	/**
	 * Clears the holder after the swap back, so a second call does not restore a stale rowset. The
	 * saved filter is then applied to whichever rowset the document now holds.
	 */
	private static void pGetOldTree(BillDocument oDoc, RefParameter<String> oldMapTreeFilter,
			RefParameter<BKRowSet> oldMapTree) throws Throwable {
		if (oldMapTree.getValue() != null) {
			oDoc.rstMapTree = oldMapTree.getValue();
			oldMapTree.setValue(null);
		}
		oDoc.rstMapTree.setFilter(oldMapTreeFilter.getValue());

	}

	/**
	 * Returns an empty, writable rowset with the 13-column map tree layout, in the column order
	 * listed; the sub-tree copies in pGetSubTree are built on it.
	 */
	public static BKRowSet createMapTreeRst() throws Throwable {
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(13);
		BKRowSetUtil.GenADOFld(md, 1, "MapDataID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 2, "TreeID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 3, "EdgeID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 4, "BillType", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 5, "BillID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 6, "BillDtlID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 7, "Amount", EBillFieldType.ebftAmount);
		BKRowSetUtil.GenADOFld(md, 8, "Money", EBillFieldType.ebftMoney);
		BKRowSetUtil.GenADOFld(md, 9, "TreeLeft", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 10, "TreeRight", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 11, "ParentID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 12, "Focus", EBillFieldType.ebftVarchar, 120);
		BKRowSetUtil.GenADOFld(md, 13, "BillDate", EBillFieldType.ebftDate);

		BKRowSet result = null;
		result = new BKRowSet();
		result.setMetaData(md);
		result.setReadOnly(false);
		return result;
	}

	/**
	 * Copies twelve columns of the source's current row into the target's current row; BillDate,
	 * the thirteenth column, is not copied.
	 */
	public static void copyMapTreeRecordset(BKRowSet rstTreeTgt, BKRowSet rstTreeSrc) throws Throwable {
		rstTreeTgt.bkUpdateObject("MapDataID", rstTreeSrc.bkGetObject("MapDataID"));
		rstTreeTgt.bkUpdateObject("TreeID", rstTreeSrc.bkGetObject("TreeID"));
		rstTreeTgt.bkUpdateObject("EdgeID", rstTreeSrc.bkGetObject("EdgeID"));
		rstTreeTgt.bkUpdateObject("BillType", rstTreeSrc.bkGetObject("BillType"));
		rstTreeTgt.bkUpdateObject("BillID", rstTreeSrc.bkGetObject("BillID"));
		rstTreeTgt.bkUpdateObject("BillDtlID", rstTreeSrc.bkGetObject("BillDtlID"));
		rstTreeTgt.bkUpdateObject("Amount", rstTreeSrc.bkGetObject("Amount"));
		rstTreeTgt.bkUpdateObject("Money", rstTreeSrc.bkGetObject("Money"));
		rstTreeTgt.bkUpdateObject("TreeLeft", rstTreeSrc.bkGetObject("TreeLeft"));
		rstTreeTgt.bkUpdateObject("TreeRight", rstTreeSrc.bkGetObject("TreeRight"));
		rstTreeTgt.bkUpdateObject("ParentID", rstTreeSrc.bkGetObject("ParentID"));
		rstTreeTgt.bkUpdateObject("Focus", rstTreeSrc.bkGetObject("Focus"));
	}

	private static void pGetPushFromAllSub(RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush,
			BigDecimal cAllMinPush, BigDecimal cAllMaxPush, BigDecimal cSubMinPush, BigDecimal cSubMaxPush) {
		// Example: a sub max of 10 and a whole-tree max of -3 have opposite signs, so the result
		// is the range [0,0].
		if (cSubMaxPush.signum() * cAllMaxPush.signum() == -1) {
			// 不能反向处理
			cMinPush.setValue(BigDecimal.ZERO);
			cMaxPush.setValue(BigDecimal.ZERO);
		} else if (cSubMaxPush.add(cAllMaxPush).signum() >= 0) {
			// 两个都是正值 或者两个都是负值
			// 正向索索
			cMinPush.setValue(cSubMinPush.max(cAllMinPush));
			cMaxPush.setValue(cSubMaxPush.min(cAllMaxPush));
		} else {
			// 逆向索索
			cMinPush.setValue(cSubMinPush.min(cAllMinPush));
			cMaxPush.setValue(cSubMaxPush.max(cAllMaxPush));
		}
	}

	/**
	 * Uses the edge's first source field key and first target field key as the focus. If the edge
	 * yields no keys, ArrayList.get(0) throws IndexOutOfBoundsException.
	 */
	public static void getFocus(BillMetaEdge oEdge, RefParameter<String> sSrcFocus, RefParameter<String> sTgtFocus) {
		ArrayList<String> SrcFieldKeys = new ArrayList<String>();
		ArrayList<String> TgtFieldKeys = new ArrayList<String>();
		Integer.valueOf(oEdge.getFieldKeys(SrcFieldKeys, TgtFieldKeys));
		sSrcFocus.setValue(SrcFieldKeys.get(0));
		sTgtFocus.setValue(TgtFieldKeys.get(0));
	}

	/**
	 * Adds up, over every node of the parent detail that carries the given focus, the amount each
	 * node pushed to the son detail. The caller's filter and bookmark are restored afterwards.
	 */
	public static BigDecimal getTreePushedBySonDtlID(BKRowSet rstMapTree, Integer lParentBillDtlID,
			Integer lSonBillDtlID, String sFocus, String sTgtFocus) throws Throwable {

		BigDecimal ret = BigDecimal.ZERO;
		String sOldFilter = rstMapTree.getStrFilter();
		BKBookmark bookMark = rstMapTree.getBookMark();
		String sNewFilter = "BillDtlID" + "=" + lParentBillDtlID + " and " + "Focus" + "='"
				+ sFocus + "'";
		rstMapTree.setFilter(sNewFilter);
		if (rstMapTree.bkSize() > 0)
			rstMapTree.bkFirst();
		while (!rstMapTree.bkIsAfterLast()) {
			// getNodePushedBySonDtlID reads the current node and then restores the filter and
			// bookmark, so this loop's position survives the call.
			ret = ret.add(getNodePushedBySonDtlID(rstMapTree, lSonBillDtlID, sTgtFocus, null));
			rstMapTree.bkNext();
		}

		rstMapTree.setFilter(sOldFilter);
		rstMapTree.setBookMark(bookMark);

		return ret;
	}

	/**
	 * Treats the current row as the parent and looks for its child node that has the son detail ID
	 * and the focus. No child gives zero and writes -1 to lSonNodeID; exactly one gives its Amount
	 * and writes its MapDataID. lSonNodeID may be null, in which case nothing is written.
	 */
	public static BigDecimal getNodePushedBySonDtlID(BKRowSet rstMapTree, Integer lSonBillDtlID, String sFocus,
			RefParameter<Integer> lSonNodeID) throws Throwable {

		String sOldFilter = rstMapTree.getStrFilter();
		BKBookmark bookMark = rstMapTree.getBookMark();
		String sNewFilter = "ParentID" + "=" + rstMapTree.bkGetInt("MapDataID") + " and "
				+ "BillDtlID" + "=" + lSonBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
		rstMapTree.setFilter(sNewFilter);
		BigDecimal ret;
		if (rstMapTree.bkSize() == 0) {
			ret = BigDecimal.ZERO;
			if (lSonNodeID != null)
				lSonNodeID.setValue(-1);
		} else if (rstMapTree.bkSize() != 1) {
			// More than one matching child means the same node pushed to the same target over
			// different edges, which is rejected.
			throw new BKError(12345, "", "相同的节点不能使用不同的边向同一节点下推");
		} else {
			ret = rstMapTree.bkGetBigDecimal("Amount");
			if (lSonNodeID != null)
				lSonNodeID.setValue(rstMapTree.bkGetInt("MapDataID"));
		}

		rstMapTree.setFilter(sOldFilter);
		rstMapTree.setBookMark(bookMark);
		return ret;
	}

	/**
	 * Clamps the detail's pushed amount after applying a pending change to the range [min,max].
	 * The part of the change that could not be absorbed is written back to cChangePushed. Example:
	 * old 3, change 5, min 0, max 6 give a total of 8, so the result is 6 and the change left over
	 * is 5+3-6=2.
	 */
	public static BigDecimal getDtlNewPushed(BigDecimal cDtlOldPushed, RefParameter<BigDecimal> cChangePushed,
			BigDecimal cDtlMinPush, BigDecimal cDtlMaxPush) {
		boolean bMaxPositive = cDtlMaxPush.signum() >= 0;

		BigDecimal ret = BigDecimal.ZERO;
		// When max is negative, every value is negated so the same positive-range logic applies;
		// the result and the leftover are negated back at the end. Example: old -3, change -5, min
		// 0, max -6 give -6 with -2 left over.
		if (!bMaxPositive) {
			cDtlOldPushed = cDtlOldPushed.negate();
			cChangePushed.setValue(cChangePushed.getValue().negate());
			cDtlMinPush = cDtlMinPush.negate();
			cDtlMaxPush = cDtlMaxPush.negate();
		}
		BigDecimal cAllPushed = cDtlOldPushed.add(cChangePushed.getValue());
		if (cDtlMaxPush.signum() >= 0) {
			// A nonzero amount already below min stays as it is unless the change lowers it. An
			// old amount of zero takes the clamping branch instead. Example: min 2, old 0, change
			// 1 give a total of 1, so the result is 2 and the leftover is 1+0-2=-1.
			if (cDtlOldPushed.compareTo(cDtlMinPush) < 0 && cDtlOldPushed.signum() != 0) {
				if (cChangePushed.getValue().signum() >= 0) {
					ret = cDtlOldPushed;
				} else {
					if (cAllPushed.compareTo(cDtlMaxPush) <= 0) {
						ret = cAllPushed;
						cChangePushed.setValue(BigDecimal.ZERO);
					} else {
						ret = cDtlMaxPush;
						cChangePushed.setValue(cChangePushed.getValue().add(cDtlOldPushed).subtract(cDtlMaxPush));
					}
				}
			} else if (cDtlOldPushed.compareTo(cDtlMaxPush) <= 0) {
				if (cAllPushed.compareTo(cDtlMinPush) < 0) {
					ret = cDtlMinPush;
					cChangePushed.setValue(cChangePushed.getValue().add(cDtlOldPushed).subtract(cDtlMinPush));
				} else if (cAllPushed.compareTo(cDtlMaxPush) <= 0) {
					ret = cAllPushed;
					cChangePushed.setValue(BigDecimal.ZERO);
				} else {
					ret = cDtlMaxPush;
					cChangePushed.setValue(cChangePushed.getValue().add(cDtlOldPushed).subtract(cDtlMaxPush));
				}
			} else {
				// An amount already above max is kept when the change does not increase it.
				if (cChangePushed.getValue().signum() <= 0) {
					ret = cDtlOldPushed;
				} else {
					if (cAllPushed.compareTo(cDtlMinPush) < 0) {
						ret = cDtlMinPush;
						cChangePushed.setValue(cChangePushed.getValue().add(cDtlOldPushed).subtract(cDtlMinPush));
					} else {
						ret = cAllPushed;
						cChangePushed.setValue(BigDecimal.ZERO);
					}
				}
			}
		}
		if (!bMaxPositive) {
			cChangePushed.setValue(cChangePushed.getValue().negate());
			ret = ret.negate();
		}
		return ret;
	}

	public static BigDecimal getTreePushedByBillType(BKRowSet rstMapTree, int lBillKey2ID, BillMetaEdge oEdge)
			throws Throwable {
		// Being before the first row and after the last row at once means the rowset is empty.
		// Note that this method moves the cursor and does not restore it.
		if (rstMapTree.bkIsBeforeFirst() && rstMapTree.bkIsAfterLast())
			return BigDecimal.ZERO;
		rstMapTree.bkFirst();
		// For an edge from a bill to itself, compared ignoring case, the Amount of the first root
		// node (ParentID 0) of the bill type is returned. If there is none, the cursor is already
		// after the last row, so the summing loop adds nothing and the result is zero.
		if ((oEdge != null) && oEdge.SrcBillKey.equalsIgnoreCase(oEdge.TgtBillKey))
			// 基于头的推式计算游标
			while (!rstMapTree.bkIsAfterLast()) {
				if (rstMapTree.bkGetInt("BillType") == lBillKey2ID
						&& rstMapTree.bkGetInt("ParentID") == 0)
					return rstMapTree.bkGetBigDecimal("Amount");
				rstMapTree.bkNext();
			}
		BigDecimal ret = BigDecimal.ZERO;
		while (!rstMapTree.bkIsAfterLast()) {
			if (rstMapTree.bkGetInt("BillType") == lBillKey2ID)
				ret = ret.add(rstMapTree.bkGetBigDecimal("Amount"));
			rstMapTree.bkNext();
		}
		return ret;
	}

	/**
	 * Returns an empty, writable map data layout. In the code here, rows are matched by
	 * TgtBillDtlID and TableIndex, grouped by EdgeKey and source BillDtlID, and their Amount
	 * values are summed as the quantity already pushed.
	 */
	public static BKRowSet createMapDataRst() throws Throwable {
		BKRowSet rst = null;
		rst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(9);
		BKRowSetUtil.GenADOFld(md, 1, "MapDataID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 2, "EdgeKey", EBillFieldType.ebftVarchar, 128);
		BKRowSetUtil.GenADOFld(md, 3, "BillType", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 4, "BillID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 5, "BillDtlID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 6, "TableIndex", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 7, "TgtBillDtlID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 8, "Amount", EBillFieldType.ebftAmount);
		BKRowSetUtil.GenADOFld(md, 9, "Money", EBillFieldType.ebftMoney);
		rst.setMetaData(md);
		rst.setReadOnly(false);
		return rst;
	}

	/**
	 * Returns an empty, writable rowset with the eight relation columns in the order listed.
	 */
	public static BKRowSet createMapRelationRst() throws Throwable {
		BKRowSet rst = null;
		rst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(8);
		BKRowSetUtil.GenADOFld(md, 1, "RelationID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 2, "RelationKey", EBillFieldType.ebftVarchar, 128);
		BKRowSetUtil.GenADOFld(md, 3, "SrcID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 4, "TgtID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 5, "SrcBillID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 6, "TgtBillID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 7, "FocusValue", EBillFieldType.ebftDecimal);
		BKRowSetUtil.GenADOFld(md, 8, "NodeType", EBillFieldType.ebftInt);
		rst.setMetaData(md);

		rst.setReadOnly(false);
		return rst;
	}

	/**
	 * Returns an empty, writable rowset with the five fixed-field columns in the order listed.
	 */
	public static BKRowSet createMapFixedFldRst() throws Throwable {
		BKRowSet rst = null;
		rst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(5);
		BKRowSetUtil.GenADOFld(md, 1, "EdgeKey", EBillFieldType.ebftVarchar, 128);
		BKRowSetUtil.GenADOFld(md, 2, "SrcBillDtlID", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld(md, 3, "FixedFld", EBillFieldType.ebftVarchar, 128);
		BKRowSetUtil.GenADOFld(md, 4, "FixedValue", EBillFieldType.ebftVarchar, 256);
		BKRowSetUtil.GenADOFld(md, 5, "FixedIndex", EBillFieldType.ebftVarchar, 128);
		rst.setMetaData(md);

		rst.setReadOnly(false);

		return rst;
	}

	/* 获取可推量 */
	public static void getDtlCanPush(BillMetaEdge oEdge, BillDocument oDoc, Integer lParentDtlID, BKBookmark vCurBkmk,
			int nTblIndex, RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush, String sFocus)
			throws Throwable {
		// 找到tree里面其所有上游
		RefParameter<BigDecimal> cSubMinPush = new RefParameter<BigDecimal>();
		// The sub range adds up the sub-tree ranges of every node of the parent detail, and the
		// whole range adds up the ranges of every tree holding that detail. After the two are
		// merged, whatever the parent already pushed to other target rows over this edge is
		// subtracted.
		RefParameter<BigDecimal> cSubMaxPush = new RefParameter<BigDecimal>();
		pGetSubCanPush(oEdge, oDoc, lParentDtlID, vCurBkmk, nTblIndex, cSubMinPush, cSubMaxPush, sFocus);
		// When the document has no MapCanPushValueDic, values are always recomputed and nothing is
		// cached.
		Boolean bHasCollection = false;
		Boolean bShouldGetPushValue = false;
		if (oDoc.MapCanPushValueDic != null)
			bHasCollection = true;
		else
			bShouldGetPushValue = true;
		if (bHasCollection)
			if (oDoc.MapCanPushValueDic.containsKey(lParentDtlID.toString()))
				bShouldGetPushValue = false;
			else
				bShouldGetPushValue = true;

		RefParameter<BigDecimal> cAllMinPush = new RefParameter<>();
		RefParameter<BigDecimal> cAllMaxPush = new RefParameter<>();
		// 优化用,有多个下游会重复计算,
		BigDecimal[] cValue = new BigDecimal[2];
		if (bShouldGetPushValue) {
			pGetAllCanPush(oEdge, oDoc, lParentDtlID, cAllMinPush, cAllMaxPush, sFocus);
			cValue[0] = cAllMinPush.getValue();
			cValue[1] = cAllMaxPush.getValue();
			if (bHasCollection)
				oDoc.MapCanPushValueDic.put(lParentDtlID.toString(), cValue);
		} else {
			// The dictionary holds BigDecimal[2] values under parent-detail-ID keys and single
			// BigDecimal values under filter-string keys; the casts rely on these two key formats
			// never colliding.
			cValue = (BigDecimal[]) oDoc.MapCanPushValueDic.get(lParentDtlID.toString());
			cAllMinPush.setValue(cValue[0]);
			cAllMaxPush.setValue(cValue[1]);
		}
		pGetPushFromAllSub(cMinPush, cMaxPush, cAllMinPush.getValue(), cAllMaxPush.getValue(), cSubMinPush.getValue(),
				cSubMaxPush.getValue());
		// Uses the edge's target table index, not nTblIndex, to read the current target row's ID.
		int primaryID = oDoc.getPrimaryID(oEdge.getTgtTableIndex(), vCurBkmk);
		// Example: current target row 88, edge key E1 and parent 42 give the key "TgtBillDtlID<>88
		// and EdgeKey='E1' and BillDtlID=42", whose value is what detail 42 already pushed to
		// other rows over E1.
		String sFilter = "TgtBillDtlID" + "<>" + primaryID + " and " + "EdgeKey" + "='"
				+ oEdge.Key + "' and " + "BillDtlID" + "=" + lParentDtlID;
		Boolean bShouldGetPushedDate = true;
		Boolean bHasPushedDic = false;
		if (oDoc.MapCanPushValueDic != null) {
			bHasPushedDic = true;
			if (oDoc.MapCanPushValueDic.containsKey(sFilter))
				bShouldGetPushedDate = false;

		}
		BigDecimal cPushed;
		if (bShouldGetPushedDate) {
			cPushed = getMapDataPushed(oDoc.rstMapData, sFilter);
			if (bHasPushedDic) {
				oDoc.MapCanPushValueDic.put(sFilter, cPushed);
			}
		} else {
			cPushed = (BigDecimal) oDoc.MapCanPushValueDic.get(sFilter);
		}
		// A bound whose sign changes after the subtraction becomes zero. Example: range [2,10]
		// with 4 already pushed gives [-2,6], and -2 changes sign, so the result is [0,6]. If max
		// was zero, any nonzero bound becomes zero.
		int lOldSgn = cMaxPush.getValue().signum();
		BigDecimal cTmpMinPush = cMinPush.getValue().subtract(cPushed);
		cTmpMinPush = cTmpMinPush.signum() != lOldSgn ? BigDecimal.ZERO : cTmpMinPush;
		cMinPush.setValue(cTmpMinPush);
		BigDecimal cTmpMaxPush = cMaxPush.getValue().subtract(cPushed);
		cTmpMaxPush = cTmpMaxPush.signum() != lOldSgn ? BigDecimal.ZERO : cTmpMaxPush;
		cMaxPush.setValue(cTmpMaxPush);
	}

	private static void pGetSubCanPush(BillMetaEdge oEdge, BillDocument oDoc, Integer lParentDtlID, BKBookmark vCurBkmk,
			int nTblIndex, RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush, String sFocus)
			throws Throwable {
		// Both bounds start at zero, so a detail with no nodes for this focus can push nothing.
		cMinPush.setValue(BigDecimal.ZERO);
		cMaxPush.setValue(BigDecimal.ZERO);
		// 获取这一代所有单据的代表值
		BKRowSet rstMapTree = oDoc.rstMapTree;
		String sRstRowStatus = rstMapTree.getRowSetStatus();

		rstMapTree.setFilter("BillDtlID" + "=" + lParentDtlID + " and " + "Focus" + "='" + sFocus
				+ "'");
		if (rstMapTree.bkSize() == 0) {
			rstMapTree.setRowSetStatus(sRstRowStatus);
			return; // 直接为0即可
		}
		// 现在获取所有节点的可推量,不能存在不同方向的推式
		Object[][] alNodeID = rstMapTree.getRows(null, BKBookmark.adBookmarkFirst,
				new String[] { "MapDataID" });
		String sSrcBillCaption = oDoc.getParentMetaData().MetaTables.Item(oEdge.SrcBillKey).Caption;
		String sTgtBillCaption = oDoc.getParentMetaData().MetaTables.Item(oEdge.TgtBillKey).Caption;
		RefParameter<String> oldMapTreeFilter = new RefParameter<String>();
		RefParameter<BKRowSet> oldMapTree = new RefParameter<BKRowSet>();
		CommonExpContext expContext = new CommonExpContext(oDoc);
		// The node IDs are read before the loop because pGetSubTree replaces the filter, and maybe
		// the rowset, on each pass.
		for (Integer l = 0; l < alNodeID[0].length; l++) {
			pGetSubTree(oDoc, VarUtil.toInt(alNodeID[0][l]), oEdge, oldMapTreeFilter, oldMapTree, "");
			BigDecimal cSubMinPush = VarUtil.toBigDecimal(expContext.evaluate(oEdge.getMinPushFormula(),
					"计算 #" + sSrcBillCaption + "# 下推 #" + sTgtBillCaption + "# 的最小可下推量"));
			BigDecimal cSubMaxPush = VarUtil.toBigDecimal(expContext.evaluate(oEdge.getMaxPushFormula(),
					"计算 #" + sSrcBillCaption + "# 下推 #" + sTgtBillCaption + "# 的最大可下推量"));
			pGetOldTree(oDoc, oldMapTreeFilter, oldMapTree);
			pGetAllPush(cMinPush, cMaxPush, cSubMinPush, cSubMaxPush);
		}
		rstMapTree.setRowSetStatus(sRstRowStatus);

	}

	/**
	 * A sub min whose sign differs from the sub max counts as zero. A running total of zero never
	 * conflicts with the new range. Example: running [2,10] plus sub [-1,5] gives [2,15], because
	 * -1 is dropped.
	 */
	private static void pGetAllPush(RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush,
			BigDecimal cSubMinPush, BigDecimal cSubMaxPush) throws BKError {
		cSubMinPush = cSubMinPush.signum() != cSubMaxPush.signum() ? BigDecimal.ZERO : cSubMinPush;
		if (cSubMaxPush.signum() * cMaxPush.getValue().signum() == -1) {
			// 不能反向处理
			throw new BKError(12345, "", "不能不同号合并");
		}
		// 合并范围 不做处理
		cMinPush.setValue(cMinPush.getValue().add(cSubMinPush));
		cMaxPush.setValue(cMaxPush.getValue().add(cSubMaxPush));

	}

	/**
	 * Adds up the non-null Amount values of the rows matching the filter; no match gives zero. The
	 * saved rowset status is restored afterwards.
	 */
	public static BigDecimal getMapDataPushed(BKRowSet rstMapData, String sFilter) throws Throwable {
		String sRowStatus = rstMapData.getRowSetStatus();
		rstMapData.setFilter(sFilter);
		BigDecimal ret = BigDecimal.ZERO;
		if (rstMapData.bkSize() > 0) {
			Object[][] acAmount = rstMapData.getRows(null, BKBookmark.adBookmarkFirst,
					new String[] { "Amount" });
			for (int i = 0; i < acAmount[0].length; i++)
				if (acAmount[0][i] != null)
					ret = ret.add(VarUtil.toBigDecimal(acAmount[0][i]));
		}
		rstMapData.setRowSetStatus(sRowStatus);
		return ret;
	}

	/* 是否是NULL或0 */
	public static Boolean isNullOR0(Object v) {
		Boolean ret = v == null;
		if (!ret && BillHelper.isNumeric(v))
		{
			ret = (VarUtil.toInt(v.toString()) == 0);
		}
		return ret;
	}

	public static Boolean isBizDecimalType(EBillFieldType eFldType) {
		// Compares by the enum's get() codes; integer fields count as a business numeric type
		// here.
		return eFldType.get() == EBillFieldType.ebftAmount.get() || eFldType.get() == EBillFieldType.ebftInt.get()
				|| eFldType.get() == EBillFieldType.ebftMoney.get() || eFldType.get() == EBillFieldType.ebftDecimal.get();
	}

	/**
	 * Starts from the edge of the current map data row. It then climbs from the source detail's
	 * node to the root through ParentID, combining each node's edge IsAssimilation flag by XNOR.
	 * The result is true when the row's own flag matches that parity. Example: own flag true and
	 * one ancestor edge false give bParent false, so the method returns false.
	 */
	public static Boolean getIsAssimilation(BillMetaEdgeCollection oEdges, BKRowSet rstMapData, BKRowSet rstMapTree,
			BKBookmark vDataBKmk, Integer lTBLIdx) throws Throwable {
		String sMapDataRowStatus = rstMapData.getRowSetStatus();
		String sMapTreeRowStatus = rstMapTree.getRowSetStatus();
		BillMetaEdge oBillMetaEdge = oEdges.Item(rstMapData.bkGetString("EdgeKey"));
		Boolean IsAssimilation = oBillMetaEdge.IsAssimilation;
		Integer nSrcDtlID = rstMapData.bkGetInt("BillDtlID");
		rstMapTree.setFilter("BillDtlID" + "=" + nSrcDtlID);
		Boolean bParent = true;
		// The climb stops at a root, whose ParentID is null or zero.
		while (!rstMapTree.bkIsAfterLast() && (!isNullOR0(rstMapTree.bkGetInt("ParentID")))) {
			Integer lParentNodeID = rstMapTree.bkGetInt("ParentID");
			oBillMetaEdge = oEdges.getItemByID(rstMapTree.bkGetInt("EdgeID"));
			bParent = !(bParent ^ oBillMetaEdge.IsAssimilation);
			rstMapTree.setFilter("MapDataID" + "=" + lParentNodeID);
		}
		rstMapData.setRowSetStatus(sMapDataRowStatus);
		rstMapTree.setRowSetStatus(sMapTreeRowStatus);
		return !(IsAssimilation ^ bParent);
	}

	/**
	 * Evaluates the formulas once per distinct tree that holds a node of the parent detail with
	 * this focus, with the tree filtered to that TreeID and focus, and sums the results with
	 * pGetAllPush.
	 */
	private static void pGetAllCanPush(BillMetaEdge oEdge, BillDocument oDoc, Integer lParentDtlID,
			RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush, String sFocus) throws Throwable {
		cMinPush.setValue(BigDecimal.ZERO);
		cMaxPush.setValue(BigDecimal.ZERO);
		BKRowSet rstMapTree = oDoc.rstMapTree;
		rstMapTree.bkFirst();
		String sRowStatus = rstMapTree.getRowSetStatus();
		rstMapTree.setFilter("BillDtlID" + "=" + lParentDtlID + " and " + "Focus" + "='" + sFocus
				+ "'");
		if (rstMapTree.bkSize() == 0) {
			rstMapTree.setRowSetStatus(sRowStatus);
			return; // 直接为0即可
		}
		// 获取所有节点的可推量
		Object[][] alTreeID = rstMapTree.getRows(null, BKBookmark.adBookmarkFirst,
				new String[] { "TreeID" });
		HashMap<String, Object> oDicTreeID = new HashMap<String, Object>();
		BillMetaTableCollection oTables = oDoc.getParentMetaData().MetaTables;
		String sSrcBillCaption = oTables.Item(oEdge.SrcBillKey).Caption;
		String sTgtBillCaption = oTables.Item(oEdge.TgtBillKey).Caption;
		CommonExpContext expContext = new CommonExpContext(oDoc);
		for (Integer l = 0; l < alTreeID[0].length; l++) {
			// The map is used only to skip trees already evaluated. Example: TreeIDs 5, 5 and 9
			// give two evaluations.
			if (!oDicTreeID.containsKey(alTreeID[0][l].toString())) {
				oDicTreeID.put(alTreeID[0][l].toString(), l);
				rstMapTree.setFilter("TreeID" + "=" + alTreeID[0][l] + " and " + "Focus" + "='"
						+ sFocus + "'");
				BigDecimal cSubMinPush = VarUtil.toBigDecimal(expContext.evaluate(oEdge.getMinPushFormula(),
						"计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最小可下推量"));
				BigDecimal cSubMaxPush = VarUtil.toBigDecimal(expContext.evaluate(oEdge.getMaxPushFormula(),
						"计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "的最大可下推量"));
				pGetAllPush(cMinPush, cMaxPush, cSubMinPush, cSubMaxPush);
			}
		}
		rstMapTree.setRowSetStatus(sRowStatus);
	}

	public static boolean isOver(BigDecimal cMinPush, BigDecimal cMaxPush, BigDecimal cPushed) {
		// A positive bound means a forward range, and a push outside [min,max] is over. Example:
		// [2,10] with 11 pushed is over.
		if (cMinPush.max(cMaxPush).signum() > 0) {
			return cPushed.compareTo(cMinPush) < 0 || cPushed.compareTo(cMaxPush) > 0;
		}
		// For a negative range, min is nearer zero than max. Example: for [-2,-10], -11 and -1 are
		// both over.
		return cPushed.compareTo(cMinPush) > 0 || cPushed.compareTo(cMaxPush) < 0;
	}

	/* 获取栏位可推量 */
	public static void getCanPush(BillMetaEdgeCollection oEdges, BillDocument oDoc, BKBookmark vBkmk, int nTblIndex,
			RefParameter<BigDecimal> cMinPush, RefParameter<BigDecimal> cMaxPush) throws Throwable {
		// Adds up the push ranges for the current target row over every map data row that feeds
		// it, one getDtlCanPush call per source detail and edge. The focus is the source field key
		// at DataConstant.LNG_IDX_AMOUNT. Mixed signs make pGetAllPush throw.
		BKRowSet rstMapData = oDoc.rstMapData;
		String sStatus = rstMapData.getRowSetStatus();
		int primaryID = oDoc.getPrimaryID(nTblIndex, vBkmk);
		rstMapData.setFilter(
				"TgtBillDtlID" + "=" + primaryID + " and " + "TableIndex" + "=" + nTblIndex);
		if (rstMapData.bkSize() != 0)
			rstMapData.bkFirst();
		cMinPush.refValue = BigDecimal.ZERO;
		cMaxPush.refValue = BigDecimal.ZERO;
		RefParameter<BigDecimal> cSubMinPush = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> cSubMaxPush = new RefParameter<BigDecimal>();
		while (!rstMapData.bkIsAfterLast()) {
			String sEdge = rstMapData.bkGetString("EdgeKey");
			int nParentDtlID = rstMapData.bkGetInt("BillDtlID");
			ArrayList<String> asSrcFldKeys = new ArrayList<String>();
			ArrayList<String> asTgtFldKeys = new ArrayList<String>();
			oEdges.Item(sEdge).getFieldKeys(asSrcFldKeys, asTgtFldKeys);
			String sFocus = asSrcFldKeys.get(DataConstant.LNG_IDX_AMOUNT);
			// getDtlCanPush filters this same map data rowset through getMapDataPushed; the loop
			// relies on that method restoring the saved rowset status.
			getDtlCanPush(oEdges.Item(sEdge), oDoc, nParentDtlID, vBkmk, nTblIndex, cSubMinPush, cSubMaxPush, sFocus);
			pGetAllPush(cMinPush, cMaxPush, cSubMinPush.getValue(), cSubMaxPush.getValue());
			rstMapData.bkNext();
		}
		rstMapData.setRowSetStatus(sStatus);
	}

	/* 辅助函数，格式化 */
	public static Object format(Object obj, String sFormat) {
		// A pattern counts as numeric when it has ".0" or "#", or has "00" without ":", so "HH:00"
		// and "yyyy-MM-dd" are formatted as dates.
		if (sFormat != null && (sFormat.indexOf(".0") >= 0 || sFormat.indexOf("#") >= 0
				|| (sFormat.indexOf("00") >= 0 && sFormat.indexOf(":") < 0))) {
			String val = new DecimalFormat(sFormat).format(VarUtil.toDouble(obj));
			// Pads the result with trailing zeros so its decimal part is as long as the pattern's.
			// Example: "0.0#" applied to 3.5 gives "3.5", and one zero is added to make "3.50".
			if (sFormat.indexOf(".0") >= 0) {
				int vDotIndex = val.indexOf(".");
				vDotIndex = vDotIndex == -1 ? 0 : vDotIndex;
				int fDotIndex = sFormat.indexOf(".");
				fDotIndex = fDotIndex == -1 ? 0 : fDotIndex;
				int vDotLen = val.length() - vDotIndex;
				int fDotLn = sFormat.length() - fDotIndex;
				String last = "";
				for (int i = 0; i < fDotLn - vDotLen; i++)
					last = last + "0";
				return val + last;
			}
			return val;
		} else {
			// Any other pattern is applied as a date format; a value that does not convert to a
			// date throws.
			Date date = VarUtil.toDate(obj);
			if (date == null)
				throw new RuntimeException("日期格式化时日期值不可为空,Format计算错误.obj=" + obj);
			return DateUtil.format(date, sFormat);
		}
	}

}
