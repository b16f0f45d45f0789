/*
 * Pushes rows selected in a source bill viewer into a target bill: action parses a comma-separated
 * parameter string, resolves one or more edge keys, runs pAnalyEdge to find source and target
 * tables, gathers the chosen rows with getSelectedDocument, then gets the target viewer from the
 * parent chain or from getOrCreatePushViewer. For each edge, initEdgeFields fills the
 * field-mapping state held in the instance fields. Rows are then copied one by one by pushEachRow,
 * or, when a focus quantity field is mapped, through a map tree built by buildMapTree and per-row
 * pushRow calls that track pushed amounts. srcTable and tgtTable must be set before initEdgeFields
 * runs, because it and collectExpandFields read them. pushRow and writePushedValues then consume
 * the arrays initEdgeFields produced. cachedViewer lets one instance reuse a single target viewer
 * when the whole bill chain is read-only.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.ModCommon;

import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**************************************
 *  此类完成表单上的下推功能
 **************************************/

public class BillUIMap {

	/**
	 * Static entry point that builds a fresh instance per call, so per-edge field arrays and
	 * cachedViewer are never shared between separate push operations started here.
	 */
	public static BillViewer IUISubOperation_Operation(BillViewer Bill,
			Opt Opt, BillDocumentArray DocumentArray, int OwnerID)
			throws Throwable {
		return new BillUIMap().action(Bill, Opt, DocumentArray, OwnerID);
	}

	/**
	 * Source keys of the current edge, kept parallel by index with tgtFieldKeys; pushRow treats
	 * index 0 as the focus (quantity) field, and collectExpandFields may replace this list with a
	 * longer one.
	 */
	private java.util.ArrayList srcFieldKeys = new java.util.ArrayList(); //整边关注
																			//字段
	private java.util.ArrayList tgtFieldKeys = new java.util.ArrayList(); //整边被
																			//关注字
																			//段
	private java.util.ArrayList fieldCanChange = new java.util.ArrayList();
	/**
	 * Grid index of the single target detail grid that holds mapped fields, or -1 when every
	 * mapped target field is a head field; recomputed by initEdgeFields for each edge.
	 */
	private int dtlGridIndex;
	/**
	 * Set by collectExpandFields from the ExpandTblIndex of the source grid owning a matching
	 * expand field; action passes it to pushEachRow, which positions that table as well when its
	 * index is above the focus table.
	 */
	private int expandTblIndex;
	private int fieldCount; //赋值表关注字段个数
	private BillMetaField[] tgtMetaFields; //关注目标字段组
	private BillMetaField[] dtlMetaFields; //明细字段组
	private int[] dtlFieldIndex; //关注目标字段在dtlMetaFields中位置,-1表示不在
	private boolean[] dtlFieldSet; //明细字段是否要赋值
	private Object[] dtlValues; //保存明细行的字段值
	/**
	 * Target viewer kept across calls on this instance for read-only chains; reset() clears its
	 * form but keeps the viewer.
	 */
	private BillViewer cachedViewer = null;
	/**
	 * Meta tables of the selected source document and the target document, assigned in action
	 * before initEdgeFields, which reads tgtTable, and collectExpandFields, which reads both.
	 */
	private BillMetaLinkedTable srcTable = null;
	private BillMetaLinkedTable tgtTable = null;
	private boolean needFillDoc = true; //下推时,是否需要填充目标单据

	/**
	 * When set to false, action still selects rows and obtains the target viewer but skips the
	 * whole per-edge filling loop.
	 */
	public void setNeedFillDoc(boolean isNeedFillDoc) {
		this.needFillDoc = isNeedFillDoc;
	}

	/**
	 * Replaces the key lists with new ones rather than clearing them, because collectExpandFields
	 * may have swapped the fields for clones.
	 */
	public void reset() {
		this.srcFieldKeys = new java.util.ArrayList();
		this.tgtFieldKeys = new java.util.ArrayList();
		this.fieldCanChange = new java.util.ArrayList();
		if (this.cachedViewer != null) {
			cachedViewer.resetBillForm();
		}
	}

	/**
	 * Parameter slots in Opt.getParas(): [0] edge keys or a formula, [1] status filter, [2]
	 * start-row formula, [3] showForm, [4] bill type string "key|type", [5] "false" to drop the
	 * owner requirement, [6] no-selection message, [7] close flag. Returns the viewer that
	 * received the data and registers its document at OwnerID + 1.
	 */
	public BillViewer action(BillViewer Bill, Opt Opt,
			BillDocumentArray DocumentArray, int OwnerID) throws Throwable {

		String paras = Opt.getParas();
		// With a null parameter string, split on "" still yields one empty element, so paraAry[0]
		// always exists and every later slot is checked against paraAry.length.
		paras = paras == null ? "" : paras;
		String[] paraAry = paras.split(","); // 第一个为映射边
		String edges = ""; // 映射边
		// A formula entry begins with one marker character, which substring(1) strips before the
		// expression is evaluated in the source viewer.
		if (BillNormal.IsFormula(paraAry[0])) {
			edges = Bill.getUIExp().evaluateString(paraAry[0].substring(1),
					"取映射边公式");
		} else {
			edges = paraAry[0];
		}
		// Several edges can be pushed in one call, e.g. "E1:E2" gives two keys processed in order
		// by the fill loop; the last key decides when source forms are closed.
		String edgeKeys[] = edges.split(":"); // 一次可能有多个边键

		// 外围单据可编辑时，将其活动表格切换到目标表格
		if (App.isWebMid() && edgeKeys.length > 0) {
			// Only the first edge is consulted to choose which target grid the parent viewer
			// should activate.
			BillMetaEdge edge = BillUIHelp.getBillMetaData().MetaEdgeCollection
					.Item(edgeKeys[0]);
			// The grid is switched only when the edge names a source bill and the chain is
			// editable, i.e. when the parent viewer itself will receive the rows.
			if (!(StringUtil.isBlankOrNull(edge.SrcBillKey)
					|| isReadOnlyChain(Bill))) {
				BillMetaLinkedTable tgtTable = BillUIHelp
						.getBillMetaData().MetaTables
						.Item(edge.TgtBillKey).getLinkedTable();
				int unexpandIndex = tgtTable
						.GetGridIndexByTableIndex(edge.getTgtTableIndex());
				if (Bill.getBillParent() != null)
					Bill.getBillParent().setActiveGrid(unexpandIndex);
			}
		}

		// -1 means no start row was given; pushRow and pushEachRow treat -1 as appending after the
		// existing rows.
		int tgsRowCount = -1;
		if (paraAry.length > 2 && BillNormal.IsFormula(paraAry[2])) { // 计算目标单据开始下推行数
			String express = paraAry[2].substring(1);
			tgsRowCount = Bill.getUIExp().evaluateInt(express,
					"计算目标单据开始下推行数，下推边界:" + edges);
		}
		boolean showForm = true;
		// Boolean.parseBoolean gives false for any text other than "true" in any case, so a
		// non-blank slot such as "no" also hides the form.
		if (paraAry.length > 3 && !StringUtil.isBlankOrNull(paraAry[3])) {
			showForm = Boolean.parseBoolean(paraAry[3]);
		}
		boolean needOwner = true;
		// Only the literal "false" in any case turns the owner requirement off; a missing or other
		// value keeps it on.
		if (paraAry.length > 5 && (paraAry[5].equalsIgnoreCase("false"))) {
			needOwner = false;
		}

		RefParameter<String> srcBillKeys = new RefParameter<String>(); // 源单据键
		RefParameter<String> tgtBillKeys = new RefParameter<String>(); // 目标单据键
		RefParameter<String[]> focusKeys = new RefParameter<String[]>(); // 每条边的第一个源关注字段
		RefParameter<int[]> srcTblIndex = new RefParameter<int[]>();
		RefParameter<boolean[]> srcIsExpand = new RefParameter<boolean[]>();
		RefParameter<int[]> tgtTblIndex = new RefParameter<int[]>();
		RefParameter<boolean[]> tgtIsExpand = new RefParameter<boolean[]>();
		RefParameter<String[]> cond = new RefParameter<String[]>();
		// pAnalyEdge fills one array slot per edge, but row selection below uses only slot 0, so
		// the first edge decides the focus table and whether it is a head table.
		pAnalyEdge(Bill, edges, focusKeys, cond, srcTblIndex, srcIsExpand,
				srcBillKeys, tgtBillKeys, tgtTblIndex, tgtIsExpand);

		// 分析出整边关注的键index与是否单表，源、目标单据键，映射条件
		BillDocument selDoc = null; // 获取选择的文档集对象
		RefParameter<Integer> selectedRowCount = new RefParameter<Integer>(); // 获取选中行的个数
		ArrayList selectedRows = new java.util.ArrayList(); // 被下推的数据行
		int focusTblIndex = 0; // 关注表
		boolean isHead = false; // 是否是表头
		RefParameter<String> tblKeys = new RefParameter<String>(); // 选中行的过滤条件
		int gridIndex = 0; // 表格号
		// srcBillKeys holds the source bill key of the last analysed edge; when it is empty,
		// selDoc stays null and the no-selection error at the end is raised.
		if (srcBillKeys.getValue().length() > 0)
		{
			isHead = srcIsExpand.getValue()[0];
			focusTblIndex = srcTblIndex.getValue()[0];

			String userCanSelRowExpress = cond.getValue()[0]; // 表达式
			gridIndex = focusTblIndex;
			// A mapping condition defined on the edge takes precedence over the status list passed
			// in paraAry[1].
			if (!"".equals(userCanSelRowExpress)) // 边上已设置映射条件，取其来选择数据
			{
				selDoc = getSelectedDocument(focusKeys.getValue()[0], Bill,
						selectedRows, selectedRowCount, userCanSelRowExpress,
						isHead, focusTblIndex, tblKeys, needOwner);
			} else // 未设置则取参数中的状态条件
			{
				String userCanSelRows = ""; // 表达式
				if (paraAry.length > 1) // 状态以:分隔
				{
					userCanSelRows = paraAry[1];
				}
				selDoc = getSelectedDocument(focusKeys.getValue()[0], Bill,
						selectedRows, selectedRowCount, userCanSelRows, isHead,
						focusTblIndex, tblKeys, needOwner);
			}
		}

		// 若当前细单选中行为合计行或者未选择任何数据行,提示错误
		String unSelectMsgTip = "没有可下推记录，请确认单据状态是否符合要求，是否选择记录，下推边界:"
				+ edges;
		// A custom message in slot 6 replaces the default one and may itself be a formula,
		// evaluated only when it is about to be thrown.
		if (paraAry.length > 6) {
			unSelectMsgTip = paraAry[6];
		}
		boolean opt = false;
		if (paraAry.length > 7 && !StringUtil.isBlankOrNull(paraAry[7])) {
			opt = Boolean.parseBoolean(paraAry[7]);
		}
		// Pushing needs both a document and at least one selected row; otherwise control drops to
		// the error branch.
		if (selDoc != null && selectedRowCount.getValue() != 0) {
			// A single selected bookmark whose text is "-1" denotes the total row, which has no
			// source data to push.
			if ((selectedRowCount.getValue() == 1)
					&& (selectedRows.get(0).toString().equals("-1"))) {
				// 合计行不能用来下推
				throw new BKError(12345,
						"", "合计行记录不可以被用来下推，下推边界:" + edges);
			}
			// 获取目标表数据集
			BillViewer tgtBill = null;
			BillDocument tgtDoc = null;
			// readOnly means the target is a separate viewer from getOrCreatePushViewer; otherwise
			// the parent (or grandparent) viewer already shown receives the rows in memory.
			boolean readOnly = StringUtil.isBlankOrNull(srcBillKeys.getValue())
					|| isReadOnlyChain(Bill);
			String srcTableKey = "";
			if (!readOnly && Bill.getBillParent() != null) {
				// A non-view parent is the target and "C1" marks that only the current bill closes
				// afterwards; under a view parent the grandparent is the target and "C2" marks
				// that both current bill and parent close.
				if (Bill.getBillParent().getBillDoc().getMetaTable().TableType != EBillTableType.ebttView) { // 走内存对象下推
					tgtBill = Bill.getBillParent();
					tgtDoc = tgtBill.getBillDoc();

					srcTableKey = "C1"; // 下推后只需要关闭当前单据
				} else {
					if (Bill.getBillParent().getBillParent() != null) {
						tgtBill = Bill.getBillParent().getBillParent();
						tgtDoc = tgtBill.getBillDoc();
						srcTableKey = "C2";
					}
				}
			}

			String newSrcBillTypes = "";
			BillViewer pOldParent = null;
			// Slot 4 has the form "key|type"; a formula after the bar is evaluated in the source
			// viewer, so "K|T" passes through unchanged while a formula second part is replaced by
			// its result.
			if (paraAry.length > 4) {
				newSrcBillTypes = paraAry[4];
				String[] arrType = StringUtil.split(newSrcBillTypes, "|");
				if (arrType.length > 1 && BillNormal.IsFormula(arrType[1])) {
					String typeTmp = Bill.getUIExp()
							.evaluate(arrType[1].substring(1), "").toString();
					newSrcBillTypes = arrType[0] + "|" + typeTmp;
				}
			}
			if (readOnly) {
				tgtBill = this.getOrCreatePushViewer(Bill, tgtBillKeys,
						newSrcBillTypes);
				tgtDoc = tgtBill.getBillDoc();
			} else {
				// An expanded target temporarily takes the source bill as its parent for the
				// duration of the push; the old parent is kept in pOldParent and restored near the
				// end.
				if (tgtBill.getBillDoc().getMetaTable().BeExpanded) {
					pOldParent = tgtBill.getBillParent();
					tgtBill.setBillParent(Bill); // 下推期间以源单据作为父单据
					tgtBill.showBill(false, false);
					tgtBill.getBillUIForm().doWillAddNewRow();
					tgtBill.getBillUIForm().setWillSetUIStatus();
				}
			}

			srcTable = selDoc.getMetaTable();
			tgtTable = tgtDoc.getMetaTable();

			// The target document is placed in the slot after the owner so later operations in the
			// same chain can reach it.
			DocumentArray.setDocument(OwnerID + 1, tgtDoc);

			long t = System.currentTimeMillis();
			// The map tree filter and the source head filter are saved here because buildMapTree,
			// syncMapTree and getDtlCanPush change them; both are restored after the loop.
			BKRowSet tgtMapRst = tgtDoc.rstMapData;
			BKRowSet tgtMapTreeRst = tgtDoc.rstMapTree;
			String tgtMapTreeFilter = null;
			if (null != tgtMapTreeRst) {
				tgtMapTreeFilter = tgtMapTreeRst.getstrFilter();
			}
			String srcFilter = "";
			if (selDoc.rstHead() != null) {
				srcFilter = selDoc.rstHead().getstrFilter();
			}
			if (this.needFillDoc) {
				for (int i = 0; i < edgeKeys.length; i++) {
					String edge = edgeKeys[i];
					BillMetaEdge metaEdge = BillUIHelp.getBillMetaData().MetaEdgeCollection
							.Item(edge);
					// Field arrays are rebuilt for each edge, so srcFieldKeys, tgtMetaFields and
					// dtlGridIndex below always describe the current edge only.
					initEdgeFields(metaEdge);
					// The focus source field; when it is blank the edge has no quantity tracking
					// and rows are copied one by one by pushEachRow.
					String srcField = (String) srcFieldKeys.get(0);

					if (!StringUtil.isBlankOrNull(srcBillKeys.getValue())) {
						BillMetaLinkedTable tgtDtlTable = tgtDoc.getMetaTable();
						// Runs before any row is added so a mismatch in a non-changeable head
						// field aborts the edge before the target is touched.
						if (hasHeadField()) {
							// 目标表头字段需与所选源数据一致
							checkHeadFieldConsistency(tgtBill, selDoc,
									selectedRows, srcTblIndex.getValue()[i]);
						}
					}

					int unexpandIndex = tgtTblIndex.getValue()[i];
					boolean tgtGridIsSingle = tgtIsExpand.getValue()[i];
					// A target table flagged single-row can take only one source row per push, so
					// a multi-row selection is rejected.
					if (tgtGridIsSingle && selectedRowCount.getValue() > 1) { // 一个表格只能选择一行
						throw new BKError(
								12345,
								"", "只能选择一条明细记录进行下推，下推边界:" + edges);
					}

					// Starts from the slot 7 flag and is carried to the next edge through opt, so
					// once one edge closes the source form later edges keep doing so.
					boolean closeViewer = opt;
					// On the last edge with showForm, the C1/C2 closing path unloads the forms
					// itself and clears closeViewer so the generic close below does not run again.
					if (showForm && (i + 1 == edgeKeys.length)) // 最后一条边时关闭源单据
					{
						if (srcTableKey.equalsIgnoreCase("C1")) {
							Bill.UnloadForm();
							Bill.setDelayUIClose(true);
							if (Bill.getBillParent() != null)
								Bill.getBillParent().setWillBeModalWin(
										false); // 不能是模式窗口

							closeViewer = false;
						} else if (srcTableKey.equalsIgnoreCase("C2")) {
							BillViewer billParent = Bill.getBillParent();

							Bill.UnloadForm();
							Bill.setDelayUIClose(true);

							if (billParent != null) {
								billParent.setWillBeModalWin(false);
								billParent.UnloadForm();
								billParent.setDelayUIClose(true);
							}

							if (billParent.getBillParent() != null)
								billParent.getBillParent()
										.setWillBeModalWin(false);

							closeViewer = false;
						}
					}
					if (closeViewer) {
						Bill.UnloadForm();
						Bill.setDelayUIClose(true);

						if (Bill.getBillParent() != null)
							Bill.getBillParent().setWillBeModalWin(false); // 不能是模式窗口
					}
					opt = closeViewer;
					if (StringUtil.isBlankOrNull(srcField)) {
						// 赋值表中的源字段为空则按一条一条给目标单据增加行
						pushEachRow(selectedRowCount, selectedRows, tgtBill,
								tgtDoc, selDoc, dtlGridIndex, focusTblIndex,
								tgsRowCount, expandTblIndex, metaEdge);
					} else {
						RefParameter<Boolean> isNewTableAppendRow = new RefParameter<Boolean>();

						// find the tree of this focus, and build the MapObj
						buildMapTree(selDoc, tgtDoc, tblKeys.getValue(),
								focusTblIndex, isHead, selectedRows, srcField,
								edges);
						long t2 = System.currentTimeMillis();

						// do push Data
						int appendRowCount = 0;
						// Per-edge caches of pushable and already pushed values; they are dropped
						// again after the loop so no stale values survive the push.
						tgtBill.getBillDoc().MapCanPushValueDic = new HashMap(); // 保存每个目标单据里每行可下推值
						tgtBill.getBillDoc().MapPushedValueDic = new HashMap(); // 保存每个目标单据里每行已下推值

						// 延迟单元格状态处理，数据加载后再统一设置
						tgtBill.getBillUIForm().getCellStatusManager()
								.openDelay();
						for (int rowIndex = 0; rowIndex < selectedRowCount
								.getValue(); rowIndex++) {
							// Each pass positions the source document on one selected row before
							// its key columns are read.
							selDoc.setBookmark(focusTblIndex,
									(BKBookmark) selectedRows.get(rowIndex));
							int srcGridIndex = selDoc.getMetaTable()
									.GetGridIndexByTableIndex(focusTblIndex);
							// The source UI is moved to the same row only when the grid index is
							// valid and a form exists, keeping UI expressions in step with the
							// document cursor.
							if (srcGridIndex >= 0
									&& srcGridIndex < Bill.getMetaTable()
											.GetGridCount()
									&& Bill.getBillUIForm() != null) {
								Bill.setActiveGrid(srcGridIndex);
								Bill.setActiveRowByBookMark(srcGridIndex,
										(BKBookmark) selectedRows
												.get(rowIndex));
							}
							// For a head focus the BillID itself identifies the row in the map
							// tree; for a detail focus BillDtlID replaces it.
							int focusPrimaryId = selDoc.getRst(focusTblIndex)
									.bkGetInt("BillID");
							int dtlId = focusPrimaryId;
							// get dtlId
							if (!isHead) {
								dtlId = selDoc.getRst(focusTblIndex)
										.bkGetInt("BillDtlID");
							}

							// When the edge's source table index is above 1, tables from
							// startIndex up to that index are aligned to its current bookmark;
							// e.g. index 3 with table 1 not updating the database aligns tables 2
							// and 3.
							int startIndex = 1;
							if (metaEdge.getSrcTableIndex() > 1) {
								if (!selDoc.getMetaTable().getTablePropItem(1).ForUpdateDB) {
									startIndex = 2;
								}
								for (int tableIndex = startIndex; tableIndex < metaEdge
										.getSrcTableIndex() + 1; tableIndex++) {
									selDoc.setBkmkByTblIndex4Bills(
											metaEdge.getSrcTableIndex(), tableIndex,
											selDoc.getRst(
													metaEdge.getSrcTableIndex())
													.getBookMark());
								}
							}

							// syncMapTree may return a different row set (the source document's
							// tree), so the result is written back to tgtDoc.rstMapTree.
							tgtMapTreeRst = syncMapTree(tgtMapTreeRst, selDoc,
									dtlId, srcField);
							tgtDoc.rstMapTree = tgtMapTreeRst;

							// add new dtl
							RefParameter<BKBookmark> appendRowBookmark = new RefParameter<BKBookmark>();
							BKBookmark appendRowBkmk;
							// With a detail grid, a single-row target that already has a record
							// and a mapped focus field reuses that record; otherwise a new detail
							// record is added. Without a detail grid the single virtual record at
							// bookmark 1 is used.
							if (dtlGridIndex != -1) {
								tgtDoc.setTableIndexByGridIndex(dtlGridIndex);
								// 目标为单行表格且已有记录时，直接使用已有的第一行
								Vector newRowArr = null;
								int newRowCount = 0;
								if (StringUtil.len(this.tgtFieldKeys.get(0)) > 0
										&& tgtGridIsSingle
										&& (newRowCount = (newRowArr = tgtDoc.getAllBkmk(
												dtlGridIndex, false, false))
												.size()) > 0) {
									isNewTableAppendRow.setValue(true);
									appendRowBookmark.setValue((BKBookmark) newRowArr
											.get(0));
									DebugUtil.asert(appendRowBookmark
											.getValue() == null);
									appendRowBkmk = (BKBookmark) newRowArr.get(0);
								} else {
									isNewTableAppendRow.setValue(false);
									appendRowBookmark.setValue(tgtDoc
											.addNewDtl(dtlGridIndex));
									DebugUtil.asert(appendRowBookmark
											.getValue() == null);
									appendRowBkmk = appendRowBookmark.getValue();
								}
							} else {
								// 目标单据为单表时，也使用一条虚拟表记录
								isNewTableAppendRow.setValue(false);
								appendRowBookmark.setValue(BKBookmark.valueOf(1));
								DebugUtil.asert(appendRowBookmark.getValue() == null);
								appendRowBkmk = BKBookmark.valueOf(1);
							}

							// Records the link between the edge and the new target row so the map
							// data row set has a current record for this push.
							tgtDoc.addMap(edges, appendRowBookmark.getValue(), selDoc,
									gridIndex);
							// The map data cursor is saved because getDtlCanPush and
							// getIsAssimilation move it; it is restored after each of them.
							BKBookmark oldMapDataBkmk = tgtMapRst
									.getBookMark();
							RefParameter<BigDecimal> canPushValue = new RefParameter<BigDecimal>();
							RefParameter<BigDecimal> pushValue = new RefParameter<BigDecimal>();
							// Narrows the map tree to this source row and focus field before the
							// pushable and pushed amounts are read.
							tgtMapTreeRst
									.setFilter("BillDtlID"
											+ "="
											+ dtlId
											+ " and "
											+ "Focus"
											+ "='" + srcField + "'");
							// 获得当前已下推值和可下推值
							ModCommon.getDtlCanPush(metaEdge, tgtDoc, dtlId,
									appendRowBkmk, -1, canPushValue, pushValue,
									srcField);
							// GetDtlCanPush会改变rstMapData的filter和当前记录，这里将其恢复
							tgtMapRst.setFilter("");
							tgtMapRst.setBookMark(oldMapDataBkmk);
							// 同化数量
							boolean assimilation = ModCommon
									.getIsAssimilation(
											BillUIHelp.getBillMetaData().MetaEdgeCollection,
											tgtMapRst, tgtMapTreeRst,
											appendRowBookmark.getValue(),
											unexpandIndex);
							tgtMapRst.setBookMark(oldMapDataBkmk);
							// A default push value on the edge replaces the computed one: a
							// formula is evaluated in the source viewer, a numeric literal such as
							// "5" becomes 5, and any other text leaves the computed value in
							// place.
							if (metaEdge.HasDefaultPushValue) {
								String pushFormula = metaEdge.FocusFldPushValue;
								if (BillNormal.IsFormula(pushFormula)) {
									String expression = pushFormula.substring(1);
									BigDecimal pushValueiTemp = VarUtil
											.toBigDecimal(Bill.getUIExp()
													.evaluate(
															expression,
															"计算关注字段下推值，下推边界:"
																	+ edges));
									pushValue.setValue(pushValueiTemp);
								} else {
									if (BillHelper.isNumeric(pushFormula)) {
										BigDecimal pushValueiTemp = new BigDecimal(
												pushFormula);
										pushValue.setValue(pushValueiTemp);
									}
								}
							}
							// copy all data to tgtDocument
							tgtBill.setActiveRowIsLastRow(rowIndex
									+ 1 == selectedRowCount.getValue());
							// appendRowCount serves as the row number, so head fields are written
							// only on the first pushed row (number 0).
							pushRow(assimilation, tgtBill, tgtDoc, selDoc,
									appendRowBkmk,
									pushValue.getValue(),
									tgtMapRst, appendRowCount,
									isNewTableAppendRow.getValue(),
									dtlGridIndex, unexpandIndex, tgsRowCount);
							appendRowCount = appendRowCount + 1;
						}
						DebugUtil.error("下推明细数据运行时间:"
								+ (System.currentTimeMillis() - t2) + "毫秒");
					}
				}
			}
			// Runs after all edges, even when no edge was filled, pairing with openDelay and
			// applying the deferred cell states at once.
			tgtBill.getBillUIForm().getCellStatusManager().closeDelay();
			tgtBill.getBillDoc().MapCanPushValueDic = null;
			tgtBill.getBillDoc().MapPushedValueDic = null;

			if (tgtMapTreeRst != null && tgtMapTreeFilter != null) {
				tgtMapTreeRst.setFilter(tgtMapTreeFilter);
			}
			if (selDoc != null) {
				if (selDoc.rstHead() != null && srcFilter != null) {
					selDoc.rstHead().setFilter(srcFilter);
				}
			}
			BillViewer billAfterPush = tgtBill;

			// Marks the target document's non-database tables as already serialised after the
			// push.
			tgtBill.getBillDoc().setUnUpdateDBHasSerialed(true);

			// 恢复目标单据原来的父单据
			if (!readOnly && tgtBill.getBillDoc().getMetaTable().BeExpanded) {
				tgtBill.setBillParent(pOldParent);
			}
			DebugUtil.debug("下推填数据运行时间:" + (System.currentTimeMillis() - t)
					+ "毫秒");
			return billAfterPush;
		} else {
			// The message is evaluated only when no rows can be pushed, so a formula message
			// reflects the source bill's current state.
			if (BillNormal.IsFormula(unSelectMsgTip)) {
				// 变为动态公式
				unSelectMsgTip = Bill.getUIExp().evaluateString(
						unSelectMsgTip.substring(1));
			}
			throw new BKError(12345, "",
					unSelectMsgTip);
		}
	}

	/******************************************
	 * 函数名称:GetSelectedDocument 功能描述:此函数为下推提供服务
	 * 返回源单据中选择的数据行及其所在的单据，多表视图时重新加载实际单据
	 * 参数说明:src 源关注字段键 ,rows 返回选择数据行的bookmark
	 * ,count 返回选择数据的个数 ,statusFilter 由用户从外界设置的选择条件
	 * ,filterOfBkHead 返回选中数据的过滤条件
	 ******************************************/
	@SneakyThrows
	private BillDocument getSelectedDocument(String src, BillViewer srcBill,
			ArrayList rows, RefParameter<Integer> count, String statusFilter,
			boolean isHead, int focusTblIndex, RefParameter<String> filterOfBkHead,
			boolean needOwner) {
		// Taken first because a view source is reloaded below through the middle tier with this
		// environment.
		Env env = App.getEnv(srcBill);

		BillDocument document = srcBill.getBillDoc();
		// 过滤表达式的演算
		String procForExp = "";
		// Builds the row selection expression: "A:B" becomes OR(GetStatus()="A",GetStatus()="B")
		// and a single "A" becomes GetStatus()="A"; a formula is used as written without its
		// marker.
		if (StringUtil.isBlankOrNull(statusFilter)) {
			procForExp = "";
		} else {
			if (BillNormal.IsFormula(statusFilter)) {
				procForExp = statusFilter.substring(1);
			} else {
				// 格式：状态:状态
				String newParam = "";
				String[] states = statusFilter.split(":");
				for (String state : states) {
					newParam += "GetStatus()=\"" + state + "\",";
				}
				// Drops the trailing comma left by the loop above.
				newParam = newParam.substring(0, newParam.length() - 1);
				if (states.length > 1) {
					procForExp = "OR(" + newParam + ")";
				} else {
					procForExp = newParam;
				}
			}
		}
		BillMetaLinkedTable selectTable = srcBill.getBillDoc().getMetaTable();
		ArrayList billKeys = new ArrayList();
		int canSelRowCount = 0;
		// Views select through the viewer, detail focus tables through the form on the focus
		// table, and a head focus selects the first record of the table only when the expression
		// holds.
		if (selectTable.TableType == EBillTableType.ebttView) {
			canSelRowCount = srcBill.getSelectedDtl(rows,
					srcBill.getActiveGrid(), procForExp, needOwner, billKeys);
		} else {
			if (!isHead) {
				rows.clear();
				canSelRowCount = srcBill.getBillUIForm().getSelectedDtl(
						rows, srcBill.getActiveGrid(), procForExp,
						needOwner, billKeys, focusTblIndex);
			} else {
				boolean canSelHead = true;
				if (procForExp.length() > 0) {
					canSelHead = srcBill.getUIExp().evaluateBoolean(
							procForExp,
							"在pGetSelectedDtl方法中计算用户设置的选择行条件");
				}

				if (canSelHead) {
					rows.clear();
					BKRowSet rst = srcBill.getBillDoc().getRst(focusTblIndex);
					rst.bkFirst();
					rows.add(0, rst.getBookMark());
					canSelRowCount = 1;
				} else {
					rows.clear();
					canSelRowCount = 0;
				}
			}

		}
		count.setValue(canSelRowCount);
		BillMetaLinkedTable focusTable = null;
		String filter = "";
		try {
			// A plain bill keeps its document and takes the selection filter from its own table
			// filter, with no reload.
			if (document.getMetaTable().TableType == EBillTableType.ebttBill) {
				filterOfBkHead.setValue(document.getTableFilter(focusTblIndex));
			} else {
				focusTable = document.getMetaTable();
				int tblIndex = focusTblIndex;
				BillMetaField primaryFld;
				// For a view the key column lives in the last table, BillID for head focus or
				// BillDtlID otherwise, and focusTable becomes the underlying bill table used for
				// the reload.
				if (focusTable.TableType == EBillTableType.ebttView) {
					tblIndex = focusTable.GetTableCount();
					String fldName = isHead ? "BillID" : "BillDtlID";
					primaryFld = focusTable.MetaFields.GetFieldByDBColumn(
							fldName, tblIndex);
					focusTable = focusTable.getMetaTable();
				} else {
					primaryFld = focusTable.getTablePropItemEx(
							focusTblIndex).GetPrimaryField();
				}

				// Missing key column is an error only when a focus field is mapped; without one
				// the document is returned unfiltered.
				if (primaryFld == null) { // 判断主键
					if (!StringUtil.isBlankOrNull(src)) {
						throw new BKError(
								12345,
								"",
								"请在 #"
										+ document.getMetaTable().Caption
										+ "# 中配置 #"
										+ (isHead ? "BillID"
												: "BillDtlID") + "# 字段.");
					} else {
						return document;
					}
				}

				String fieldName1 = primaryFld.DBColumnName;

				String tmpSql = "";

				BKRowSet rst = document.getRst(tblIndex);
				// Collects key values of selected rows, skipping fixed and subtotal rows; head
				// keys are de-duplicated by wrapping both sides in commas, so keys 7,7,9 give
				// "7,9" and 7 is not matched inside 17.
				for (int i = 0; i < canSelRowCount; i++) {
					if (!((BKBookmark) rows.get(i)).isFixRow()
							&& !((BKBookmark) rows.get(i)).isSubTotal()) { // 跳过合计行
						document.setBookmark(tblIndex,
								(BKBookmark) rows.get(i));
						if (isHead) {
							if (!((tmpSql + ",")).contains(("," + rst
									.bkGetString(fieldName1) + ","))) {
								tmpSql = tmpSql + ","
										+ rst.bkGetString(fieldName1);
							}
						} else {
							tmpSql = tmpSql + ","
									+ rst.bkGetString(fieldName1);
							// With a detail span of 2 each selected row covers two records, so the
							// next record's key is added too and the cursor is moved back.
							if (document.getMetaTable()
									.GetDetailSpanCount(tblIndex) == 2) {
								rst.bkNext();
								tmpSql = tmpSql + ","
										+ rst.bkGetString(fieldName1);
								// 指回，以免以下数据混乱
								rst.bkPrevious();
							}
						}
					}
				}
				// Every selected row was a fixed or subtotal row, so nothing can be pushed and the
				// count is forced to zero.
				if (StringUtil.isBlankOrNull(tmpSql)) {
					// 没有可选中的数据
					count.setValue(0);
					return document;
				}
				tmpSql = tmpSql.substring(1);

				// E.g. keys "12,15" on column BillDtlID yield the filter "BillDtlID in (12,15)",
				// also returned to the caller for buildMapTree.
				filter = fieldName1 + " in (" + tmpSql + ")";
				filterOfBkHead.setValue(filter);
			}
			// A view is replaced by a real bill document loaded through the middle tier with the
			// key filter, so the push works on actual bill tables rather than view rows.
			if (document.getMetaTable().TableType == EBillTableType.ebttView) {
				// 针对多表视图，按选中数据重新加载实际单据
				document = new BillDocument(env, focusTable);
				document.setTableFilter(focusTblIndex, filter);
				document.setUnUpdateDBHasSerialed(focusTblIndex, true);

				String xml = document.saveToStr();
				xml = BillMidLib.MBillContext_MidSubOperation(xml,
						"LoadObject", env);

				document.loadFromStr(
						document.getMetaTable().getParentMetaData(),
						xml);

				// 有RowNo且未设置排序时，按BillID,RowNo排序
				if (document.getRst(focusTblIndex).existColumn("RowNo")
						&& document.getRst(focusTblIndex).bkGetObject("RowNo") != null
						&& BillNormal.getTabelSort(document.getMetaTable(),
								focusTblIndex).length() == 0) {
					document.getRst(focusTblIndex).bkSort("BillID,RowNo");
				}
				// 表头下推时，删除BillID重复的行
				if (isHead) {
					if (document.getRst(focusTblIndex).bkSize() > 1) {
						int lastBillID = 0;
						document.getRst(focusTblIndex).bkFirst();
						int detailSpan = document.getRst(focusTblIndex)
								.bkSize()
								/ srcBill.getBillDoc()
										.getMetaTable()
										.GetDetailSpanCount(focusTblIndex);
						for (int index = 1; index <= detailSpan; index++) {
							int billID = document.getRst(focusTblIndex).bkGetInt(
									"BillID");
							if (lastBillID == billID) {
								document.setTableIndex(focusTblIndex);
								document.deleteDtl(focusTblIndex, document
										.getRst(focusTblIndex).getBookMark());
							} else {
								lastBillID = billID;
							}
							document.getRst(focusTblIndex).bkNext();
						}
						document.getRst(focusTblIndex).bkBeforeFirst();
					}
				}
				document.setTableIndex(focusTblIndex);

				// 新单据中重新获取所有行bookMark
				rows.clear();
				rows.addAll(document.getAllBkmkByTableIndex(
						focusTblIndex, false, false));
				count.setValue(rows.size());
			}
		} catch (SQLException ex) {

			// SQL failures from the reload path are rethrown through the shared exception handler.
			throw BKException.dealEx(ex);

		}
		// 新建的单据沿用源单据的缓冲
		if (document.dataCache == null) {
			document.dataCache = srcBill.getBillDoc().dataCache;
		}
		return document;
	}

	/******************************************
	 * 函数名称: pAnalyEdge 功能描述: 封装解析整边关注字段的处理
	 * 参数说明:
	 * edgeKeys 边键
	 * srcBillKeys 返回每条边的第一个源关注字段
	 * cond 映射表达式
	 * srcTable 源表格序号
	 * srcIsExpand 源表格是否是单表
	 * srcBillTypes 返回源单据键
	 * tgtBillKeys 返回目标单据键
	 * tgtTable 目标表格序号
	 * tgtIsExpand 目标表格是否是单表
	 ******************************************/
	public void pAnalyEdge(BillViewer src, String edgeKeys,
			RefParameter<String[]> srcBillKeys, RefParameter<String[]> cond,
			RefParameter<int[]> srcTable, RefParameter<boolean[]> srcIsExpand,
			RefParameter<String> srcBillTypes, RefParameter<String> tgtBillKeys,
			RefParameter<int[]> tgtTable, RefParameter<boolean[]> tgtIsExpand) {
		// One slot per colon-separated key; slots for keys missing from the edge collection keep
		// their defaults (null, 0, false).
		String[] arrEdgeKey = edgeKeys.split(":");
		srcBillKeys.setValue(new String[arrEdgeKey.length]);
		srcTable.setValue(new int[arrEdgeKey.length]);
		srcIsExpand.setValue(new boolean[arrEdgeKey.length]);
		tgtTable.setValue(new int[arrEdgeKey.length]);
		tgtIsExpand.setValue(new boolean[arrEdgeKey.length]);
		cond.setValue(new String[arrEdgeKey.length]);

		java.util.ArrayList fields = new java.util.ArrayList();
		java.util.ArrayList tgtFields = new java.util.ArrayList();
		int tableIndex = 0;
		for (int i = 0; i < arrEdgeKey.length; i++) // 整边关注键
		{
			BillMetaEdge edge = BillUIHelp.getBillMetaData().MetaEdgeCollection
					.Item(arrEdgeKey[i]);
			if (edge != null) {
				// fieldCount and the key lists reflect the last edge analysed; action recomputes
				// them per edge in initEdgeFields.
				fieldCount = edge.getFieldKeys(fields, tgtFields); // 返回字段间关注
				srcBillKeys.getValue()[i] = (String) fields
						.get(DataConstant.LNG_IDX_AMOUNT);
				// Bill keys are overwritten per edge, so with several edges the last one's source
				// and target keys are returned.
				srcBillTypes.setValue(edge.SrcBillKey);
				tgtBillKeys.setValue(edge.TgtBillKey);
				// Stays true only for edges without a source bill key, which then take their table
				// index and single-table flag from the target side.
				boolean fromBill = true;
				if (!StringUtil.isBlankOrNull(edge.SrcBillKey)) {
					BillMetaLinkedTable srcTbl = src.getBillDoc().getMetaTable();
					if (srcTbl.TableType == EBillTableType.ebttView) { // 在视图中
						srcTbl = srcTbl.getMetaTable();
					}
					boolean isHead;
					// With no focus field, the other mapped fields (from index 1) locate the
					// source table: the first nonzero table index that differs from the current
					// one is taken, stopping at the first multi-row table.
					if (StringUtil.isBlankOrNull(srcBillKeys.getValue()[i])) {
						fromBill = false;
						for (int j = 1; j < fields.size(); j++) // 第一个为字段间关注
						{
							String orgrKey = (String) fields.get(j);
							if (srcTbl.MetaFields.exists(orgrKey)) {
								BillMetaField field = srcTbl.MetaFields
										.Item(orgrKey);
								int tmpTableIndex = field.getDBLocation();
								if (field.GridIndex >= 0) {
									tmpTableIndex = srcTbl
											.GetTableIndexByGridIndex(field.GridIndex);
								}
								if ((tmpTableIndex != tableIndex)
										&& (tmpTableIndex != 0)) {
									tableIndex = tmpTableIndex;
									if (!srcTbl.IsSingleTable(tableIndex)) {
										break;
									}
								}
							}
						}
						// tableIndex is declared outside the loop, so an edge whose fields are not
						// found keeps the index from the previous edge.
						isHead = srcTbl.IsSingleTable(tableIndex);
					} else {
						fromBill = false;
						// With a focus field the edge's own source table index is used as defined.
						tableIndex = edge.getSrcTableIndex(); // 用边界定义的
						isHead = srcTbl.IsSingleTable(tableIndex);
					}
					srcTable.getValue()[i] = tableIndex;
					srcIsExpand.getValue()[i] = isHead;
				}

				tgtTable.getValue()[i] = edge.getTgtTableIndex();

				BillMetaLinkedTable tgtTempTable = BillUIHelp
						.getBillMetaData().MetaTables
						.Item(edge.TgtBillKey).getLinkedTable();

				tgtIsExpand.getValue()[i] = tgtTempTable.IsSingleTable(tgtTable
						.getValue()[i]);

				if (fromBill) {
					srcTable.getValue()[i] = tgtTable.getValue()[i];
					srcIsExpand.getValue()[i] = tgtIsExpand.getValue()[i];
				}

				// The edge's mapping condition, if any, later overrides the caller's status filter
				// in action.
				cond.getValue()[i] = edge.MapCondition;
			}
		}
	}

	/******************************************
	 * 函数名称: initEdgeFields 功能描述: 封装处理分析设置对象
	 ******************************************/

	private void initEdgeFields(BillMetaEdge edge) {
		// Refills the instance key lists; fieldCount may grow below when expand fields are added.
		fieldCount = edge.getFieldKeys(this.srcFieldKeys, this.tgtFieldKeys); // 返回字段间关注
		edge.getFieldCanBeChange(this.fieldCanChange);

		// Rejects an edge where exactly one of the two focus keys is empty: lengths 5 and 0 give
		// sum 5 and product 0, while 0 and 0 or 5 and 4 pass.
		if ((StringUtil.len(srcFieldKeys.get(0)) + StringUtil
				.len(tgtFieldKeys.get(0))) != 0
				&& (StringUtil.len(srcFieldKeys.get(0))
						* StringUtil.len(tgtFieldKeys.get(0)) == 0)) {
			throw new BKError(
					12345,
					"",
					"下推设置错误,边"
							+ edge.Key
							+ "定义中源关注字段与目标关注字字段定义不一致,请和MyERP开发组联系,谢谢.");
		}
		// Expand fields are added only for non-view targets, so fieldCount then counts the
		// extended lists.
		if (BillUIHelp.getBillMetaData().MetaTables
				.Item(edge.TgtBillKey).TableType != EBillTableType.ebttView) {

			fieldCount = collectExpandFields(this.srcFieldKeys,
					this.tgtFieldKeys);
		}
		BillMetaFieldCollection tgtFldCol = tgtTable.MetaFields;

		this.tgtMetaFields = new BillMetaField[this.fieldCount];
		this.dtlFieldIndex = new int[this.fieldCount];
		BillMetaFieldCollection flds;
		int gridIndex;
		this.dtlGridIndex = -1;
		// Resolves each target key to its meta field; the first detail grid met becomes
		// dtlGridIndex, and keys not found leave a null entry that checkHeadFieldConsistency
		// reports.
		for (int i = 0; i < this.fieldCount; i++) {
			if (tgtFldCol.exists((String) this.tgtFieldKeys.get(i))) {
				this.tgtMetaFields[i] = tgtFldCol
						.Item((String) this.tgtFieldKeys.get(i));
				this.dtlFieldIndex[i] = -1;
				gridIndex = this.tgtMetaFields[i].GridIndex;
				if (gridIndex != -1) {
					if (this.dtlGridIndex == -1) {
						this.dtlGridIndex = gridIndex;
					}
					assert (this.dtlGridIndex == gridIndex); // 目标单据下推字段不能在多张细单上
				}
			} else {
				this.dtlFieldIndex[i] = -1;
			}
		}
		// For the detail grid, every field gets a value slot, and mapped ones are flagged in
		// dtlFieldSet with their position stored in dtlFieldIndex so pushRow can write values by
		// field order.
		if (this.dtlGridIndex != -1) {
			flds = tgtTable.getDtlFields(this.dtlGridIndex);
			if (flds.Count() > 0) {
				this.dtlMetaFields = new BillMetaField[flds.Count()];
				this.dtlFieldSet = new boolean[flds.Count()];
				this.dtlValues = new Object[flds.Count()];
				for (int i = 0; i < flds.Count(); i++) {
					this.dtlMetaFields[i] = flds.Item(i);
					for (int j = 0; j < this.fieldCount; j++) {
						if (this.tgtMetaFields[j] == this.dtlMetaFields[i]) {
							this.dtlFieldIndex[j] = i;
							this.dtlFieldSet[i] = true;
							break;
						}
					}
				}
			}
		}
	}

	@SneakyThrows
	private static BKRowSet syncMapTree(BKRowSet rstMapTree,
			BillDocument srcDoc, int focusPrimaryId, String focus) {
		// An empty target tree is replaced by the source document's tree, which buildMapTree
		// filled.
		if (rstMapTree.bkSize() == 0) {
			rstMapTree = srcDoc.rstMapTree;
		}

		rstMapTree.setFilter("BillDtlID" + "="
				+ focusPrimaryId + " and " + "Focus"
				+ "='" + focus + "'");

		// Records already present for this row and focus mean the trees were synchronised earlier,
		// so nothing is copied.
		if (rstMapTree.bkSize() != 0) {
			return rstMapTree; // 同步过
		}
		BKRowSet oldTree = srcDoc.rstMapTree;
		// A cursor both before first and after last means the source tree is empty, leaving
		// nothing to copy.
		if (oldTree.bkIsBeforeFirst() && oldTree.bkIsAfterLast()) {
			return rstMapTree;
		}

		// Copies each source tree record whose BillDtlID and Focus pair is missing from the
		// target, then restores the row-specific filter so the caller sees this row's records.
		String filter = rstMapTree.getStrFilter();
		oldTree.setFilter("");
		oldTree.bkFirst();

		while (!oldTree.bkIsAfterLast()) {
			rstMapTree
					.setFilter("BillDtlID"
							+ "="
							+ oldTree
									.bkGetString("BillDtlID")
							+ " and " + "Focus" + "='"
							+ oldTree.bkGetString("Focus") + "'");
			if (rstMapTree.bkSize() == 0) {
				rstMapTree.bkInsertRow(); // 新增行
				ModCommon.copyMapTreeRecordset(rstMapTree, oldTree); // 复制字段值
			}
			oldTree.bkNext();
		}
		rstMapTree.setFilter(filter);
		return rstMapTree;
	}

	/*************************************************
	 * 函数名称:IsReadOnlyChain 功能描述:是否单据均为只读操作链
	 **************************************************/
	private static boolean isReadOnlyChain(BillViewer bill) {
		// Without a parent the chain counts as read-only, which makes action use a separate push
		// viewer.
		boolean readOnlyChain = true;
		if (bill.getBillParent() != null) {
			// A parent that is neither a view nor a multi-bill without map data decides by its own
			// form; otherwise the grandparent's form decides. A missing parent form leaves the
			// result true.
			if (bill.getBillParent().getBillDoc().getMetaTable().TableType != EBillTableType.ebttView
					&& (bill.getBillParent().getBillDoc().getMetaTable().TableType != EBillTableType.ebttMultiBill || bill
							.getBillParent().getBillDoc().rstMapData != null)) {
				if (bill.getBillParent().getBillUIForm() != null) {
					readOnlyChain = bill.getBillParent().getBillUIForm()
							.isReadOnly();
				}
			} else {
				if (bill.getBillParent().getBillParent() != null) {
					readOnlyChain = bill.getBillParent().getBillParent()
							.getBillUIForm().isReadOnly();
				}
			}
		}

		return readOnlyChain;

	}

	/*************************************************
	 * 函数名称:GetOrCreatePushViewer 功能描述:获取或者建立下推Viewer,若整个单据链都是只读状态
	 * 则始终采用一个Viewer
	 **************************************************/
	@SneakyThrows
	private BillViewer getOrCreatePushViewer(BillViewer bill,
			RefParameter<String> tgtBillKeys, String srcTableKey) {
		BillViewer tgtBill = null;
		boolean readOnlyChain = isReadOnlyChain(bill);

		if (readOnlyChain) {
			// The first call builds a viewer over a new document for the target bill with the
			// source as parent; later calls reuse it and only reset its document.
			if (cachedViewer == null) {
				tgtBill = new BillViewer(
						bill.getInstanceViewerMgr(),
						new BillDocument(App.getEnv(bill),
								BillUIHelp.getBillMetaData().MetaTables.Item(tgtBillKeys.getValue())
										.getLinkedTable()));

				tgtBill.setBillParent(bill);
				tgtBill.getBillDoc().reset();
				cachedViewer = tgtBill;
			} else {
				tgtBill = cachedViewer;
				tgtBill.getBillDoc().reset();
			}

			// When source and parent are both views, the target hangs under the parent and the
			// source view form is unloaded.
			if (bill.getBillDoc().getMetaTable().TableType == EBillTableType.ebttView
					&& bill.getBillParent() != null
					&& bill.getBillParent().getBillDoc().getMetaTable().TableType == EBillTableType.ebttView) {
				tgtBill.setBillParent(bill.getBillParent());
				bill.UnloadForm();
			}

			// "K|T" evaluates SetBillTypeString("T") and SetUIVariable(K,T); a value without a bar
			// is used whole as the bill type string.
			if (StringUtil.len(srcTableKey) > 0) {
				String[] arrType = StringUtil.split(srcTableKey, "|");
				if (arrType.length > 1) {
					tgtBill.getUIExp().evaluate(
							"SetBillTypeString(\"" + arrType[1] + "\")", "");
					tgtBill.getUIExp().evaluate(
							"SetUIVariable(" + arrType[0] + "," + arrType[1]
									+ ")", "");
				} else {
					tgtBill.getUIExp().evaluate(
							"SetBillTypeString(\"" + srcTableKey + "\")", "");
				}
			}

			tgtBill.showBill(true, false);

			tgtBill.getBillUIForm().setReadOnly(false);

			// 不更新数据库的表格禁止增加表记录
			BillMetaLinkedTable tgtMetaTable = tgtBill
					.getBillDoc().getMetaTable();
			// Grids whose table does not update the database may not add rows; a table index
			// outside 1..table count leaves updateDB true.
			for (int j = 0; j < tgtMetaTable.GetGridCount(); j++) {
				int tblIndex = tgtMetaTable.getUIGrid(j).TableIndex;
				boolean updateDB = true;
				if (tblIndex > 0 && tblIndex <= tgtMetaTable.GetTableCount()) {
					updateDB = tgtMetaTable.getTablePropItem(tblIndex).ForUpdateDB;
				}
				if (!updateDB) {
					tgtBill.getGridBehavior().setDenyGridAddnew(j, true);
				}
			}

			tgtBill.getBillUIForm().doWillAddNewRow();
			tgtBill.getBillUIForm().setWillSetUIStatus(); // 保证下推出来的是最新的状态

		} else {
			// In an editable chain the parent viewer receives the rows and the source form is
			// unloaded.
			tgtBill = bill.getBillParent();
			bill.UnloadForm();
		}
		return tgtBill;
	}

	// 按照选中数据行建立映射树对象
	@SneakyThrows
	private void buildMapTree(BillDocument srcDoc, BillDocument tgtDoc,
			String moduleKey, int tableIndex, boolean isHead,
			ArrayList selectedRows, String srcField, String edges) {
		assert (StringUtil.len(moduleKey) > 0);

		Env env = srcDoc.getEnv();
		// Loads map tree records matching the selection filter and the focus field at the amount
		// index.
		BKRowSet tgtMapTreeRst = BillMidLib.MBillGetMapTree_GetMapTreeByBillType(
				moduleKey + " and "
						+ "Focus"
						+ "='" + this.srcFieldKeys.get(DataConstant.LNG_IDX_AMOUNT) + "'", env);
		// 删除目标单据过滤条件对应的映射记录
		if (!StringUtil.isBlankOrStrNull(tgtDoc.getFilter())) {
			tgtMapTreeRst.setFilter(tgtDoc.getFilter());
			while (tgtMapTreeRst.bkSize() != 0) {
				tgtMapTreeRst.bkDeleteRow();
				tgtMapTreeRst.bkNext();
			}
		}

		String notFoundRec = "";
		// Lists the keys of selected rows that have no tree records yet, e.g. keys 12 and 15 give
		// "12,15," before the trailing comma is trimmed.
		for (int i = 0; i < selectedRows.size(); i++) {
			assert (((BKBookmark) selectedRows.get(i)).getI() > 0);

			srcDoc.setTableIndex(tableIndex);
			srcDoc.setBookmark(tableIndex, (BKBookmark) selectedRows.get(i));
			// 取源单据focus对应的主键值
			int primarykey;
			if (isHead) {
				primarykey = srcDoc.getRst(tableIndex).bkGetInt(
						"BillID");
			} else {
				primarykey = srcDoc.getRst(tableIndex).bkGetInt(
						"BillDtlID");
			}

			tgtMapTreeRst.setFilter("BillDtlID"
					+ "=" + primarykey + " and "
					+ "Focus" + "='" + srcField
					+ "'");
			if (tgtMapTreeRst.bkSize() == 0) // 记录尚无树数据的行
			{
				notFoundRec += primarykey + ",";
			}
		}

		if (StringUtil.len(notFoundRec) > 0) { // builde to tree
			notFoundRec = StringUtil.left(notFoundRec,
					StringUtil.len(notFoundRec) - 1);
			RefParameter<BKRowSet> mapTreeRef = new RefParameter<BKRowSet>();
			mapTreeRef.setValue(tgtMapTreeRst);
			// The middle tier builds tree records for the missing keys and may return a new row
			// set through mapTreeRef.
			BillMidLib.MBillGetMapTree_AddNewMapTree(edges, notFoundRec,
					mapTreeRef, srcField, env);
			tgtMapTreeRst = mapTreeRef.getValue();
		}
		// The filter is cleared and the tree stored on the source document, where syncMapTree
		// reads it for each pushed row.
		tgtMapTreeRst.setFilter(""); // cancel filter
		srcDoc.rstMapTree = tgtMapTreeRst;
	}

	@SneakyThrows
	private void checkHeadFieldConsistency(BillViewer tgtBill,
			BillDocument srcDoc, ArrayList selectedRows, int tableIndex) {
		// 目标单据表头字段的值须与所有选中的源数据一致
		for (int k = DataConstant.LNG_IDX_AMOUNT.intValue() + 1; k < this.fieldCount; k++) { //第一个为关注字段,不判断
			BillMetaField tgtField = tgtMetaFields[k];
			// A mapped target key that did not resolve to a field is reported by name when the key
			// list has that entry.
			if (tgtField == null) {
				String messageText = "缺少第 " + (k + 1) + " 个目标单据字段，请检查下推配置。";
				if (k < tgtFieldKeys.size()) {
					messageText = "缺少目标单据字段: " + tgtFieldKeys.get(k)
							+ " ，请检查下推单据配置。";
				}
				throw new BKError(12345, "", messageText);
			}

			// Only head fields not marked changeable, without a default value and not of date type
			// must match across rows.
			if (tgtField.getUILocation() == EBillFieldLocation.ebflHead
					&& !(Boolean) this.fieldCanChange.get(k)
					&& !tgtBill.getUIExp().FldHasDefaultValue(tgtField)
					&&
					// 日期字段不检查
					tgtField.FieldType != EBillFieldType.ebftDate) {
				BillMetaField srcField = srcDoc.getMetaTable().MetaFields
						.Item((String) this.srcFieldKeys.get(k));
				if (srcField != null) {
					Object tgtValue = null;
					if (tgtBill != null) {
						tgtValue = tgtBill.getBillUIForm().getValue(
								(String) this.tgtFieldKeys.get(k));
					}
					Object srcValue;
					// With a BillID column the source field's table is aligned only when it has
					// more than one record; without one the focus table bookmark is set directly.
					BillMetaField priField = srcDoc
							.getMetaTable().MetaFields
							.GetFieldByDBColumn("BillID",
									srcDoc.getTableIndex());
					for (int i = 0; i < selectedRows.size(); i++) {
						if (priField == null) {
							srcDoc.setBookmark(tableIndex,
									(BKBookmark) selectedRows.get(i));
						} else {
							int loc = srcField.getDBLocation();
							if (srcDoc.getRst(loc).bkSize() > 1) {
								srcDoc.setBkmkByTblIndex4Bills(tableIndex, loc,
										(BKBookmark) selectedRows.get(i));
							}
						}
						srcValue = srcDoc
								.GetFieldValueByKey((String) this.srcFieldKeys.get(k));
						// A blank, -1 or 0 target value is taken from the first row; e.g. rows
						// with A, A pass while A, B raise the error.
						if (i == 0
								&& (StringUtil.isBlankOrNull(tgtValue)
										|| CommonUtils.compare(tgtValue,
												Integer.valueOf(-1)) == 0 || CommonUtils
										.compare(tgtValue, Integer.valueOf(0)) == 0)) {
							tgtValue = srcValue;
						}

						if (CommonUtils.compare(tgtValue, srcValue) != 0) {
							throw new BKError(
									12345,
									"",	
									new StringBuilder("由于字段").append(tgtField.Caption).append("的下推信息与目标单据上已有的信息不一致或选择的多条下推记录中信息不一致,").append("不满足下推条件.").toString());
						}
					}
				}
			}
		}
	}

	@SneakyThrows
	private void pushRow(boolean assimilation, BillViewer tgtBill,
			BillDocument tgtDoc, BillDocument srcDoc, BKBookmark newRecord,
			BigDecimal pushValueInMapTree, BKRowSet mapDataRst, int number,
			boolean isNewTableAppendRow, int newTable, int tgtTableIndex,
			int startRowCount) {
		// Stays null when there is no focus field, in which case writePushedValues does not write
		// it.
		BigDecimal newPushValue = null; // 关注字段赋新值(原值加减下推值)
		// UI positioning runs only for a detail grid that is visible (nonzero height) and has data
		// or expand rows.
		if (newTable != -1
				&& tgtDoc.getMetaTable().getUIGrid(newTable).Height != 0
				&& tgtDoc.getMetaTable().getUIGrid(newTable)
						.existDataRowORExpandRow()) {
			if (isNewTableAppendRow) {
				tgtBill.gSetCurrentRow(newRecord, newTable);
			} else {
				tgtBill.setActiveGrid(newTable);
				if (tgtBill.getActiveGridRows() == 0) {
					tgtBill.setActiveRow(0);
				}

				// A new row is added when a start row is given and differs from row count + 1, or
				// the grid is empty; e.g. start 2 with 3 rows adds, start 4 with 3 rows or no
				// start row moves to row 4.
				boolean needAddNew = startRowCount != -1
						&& startRowCount != (tgtBill.getActiveGridRows() + 1)
						|| tgtBill.getActiveGridRows() == 0;

				if (needAddNew) {
					tgtBill.addNewRow();
				} else {
					tgtBill.setActiveRow(tgtBill.getActiveGridRows() + 1);
				}
				tgtBill.getBillUIForm().setRowBookMark(
						tgtBill.getActiveGrid(), tgtBill.getActiveRow(),
						newRecord);
				tgtBill.getBillUIForm().updateRow(false);
			}
		}
		int i = 0;
		HashMap pushedValueDic = new HashMap();

		// A viewer over the source document so field keys and expressions are evaluated against
		// the source's current row.
		BillViewer srcBill = new BillViewer(tgtBill.getInstanceViewerMgr(),
				srcDoc);
		for (i = 0; i < this.fieldCount; i++) {
			// pushEachRow passes null map data, but it runs only when the focus source key is
			// blank, so this branch never touches it from there.
			if (i == 0) { // 第一个为关注字段，按下推值赋值
				if (!StringUtil
						.isBlankOrNull((String) this.srcFieldKeys.get(i))) {
					mapDataRst.bkUpdateObject("Amount", pushValueInMapTree);

					// With assimilation the push value is added to the target focus value,
					// otherwise subtracted; Money in the map data is zeroed.
					newPushValue = (VarUtil.toBigDecimal(tgtBill
							.getValue((String) this.tgtFieldKeys.get(0))))
							.add(assimilation ? pushValueInMapTree
									: pushValueInMapTree.negate());

					if (this.dtlFieldIndex[i] != -1) {
						this.dtlValues[this.dtlFieldIndex[i]] = newPushValue;
					}
					mapDataRst.bkUpdateBigDecimal("Money", BigDecimal.ZERO);
				}
			} else {
				if (!StringUtil.isBlankOrNull((String) this.srcFieldKeys.get(i))) {
					String srcField = (String) this.srcFieldKeys.get(i);
					Object value = null;
					// Detail-mapped values are read on every row, while head values are read only
					// on the first row into pushedValueDic.
					if (this.dtlFieldIndex[i] != -1) {
						value = evaluateFieldValue(srcBill, srcField, i);
						this.dtlValues[this.dtlFieldIndex[i]] = value;
					} else {
						if (number == 0) {
							// 表头字段只在第一行时取值
							value = evaluateFieldValue(srcBill, srcField, i);
							pushedValueDic.put(this.tgtFieldKeys.get(i), value);
						}
					}
				}
			}
		}

		this.writePushedValues(number, tgtDoc, pushedValueDic, tgtBill,
				newRecord, tgtTableIndex, newPushValue);

		tgtBill.getBillUIForm().setFocusRow(tgtBill.getActiveGrid(),
				tgtBill.getActiveRow());
	}

	@SneakyThrows
	private static Object evaluateFieldValue(BillViewer srcBill,
			String srcField, int i) {
		// A key that is not a source field is evaluated as an expression in the source viewer.
		Object value = null;
		BillMetaFieldCollection fldCol = srcBill.getMetaTable().MetaFields;
		if (fldCol.exists(srcField)) {
			value = srcBill.getValue(srcField);
		} else {
			value = srcBill.getUIExp().evaluate(
					srcField,
					"计算 " + srcBill.getMetaTable().Caption + "下推"
							+ srcBill.getMetaTable().Caption + "中的第" + i + "字段值");
		}
		return value;
	}

	@SneakyThrows
	private void writePushedValues(int number, BillDocument tgtDoc,
			HashMap pushedValueDic, BillViewer tgtBill, BKBookmark newRecord,
			int tableIndex, Object newPushValue) {
		// The row pushRow positioned is re-applied before each write so every value goes to that
		// row.
		int tmpRow = tgtBill.getActiveRow();
		// Head values are written only for the first pushed row, matching pushRow, which collects
		// them only then.
		if (number == 0) { // 表头
			if (pushedValueDic != null) {
				for (BillMetaField field : tgtDoc.getMetaTable().HeadFields
						.values()) {
					if (pushedValueDic.containsKey(field.Key)) {
						tgtBill.setActiveRow(tmpRow);
						tgtBill.setValue(field.Key, true, false,
								true, pushedValueDic.get(field.Key));
					}
				}
			}
		}

		// A focus target field outside the detail grid is written directly, after removing its
		// cached pushed value keyed "TgtBillDtlID=<id> and TableIndex=<n>".
		if ((this.dtlFieldIndex[0] == -1)
				&& !StringUtil.isBlankOrNull((String) this.tgtFieldKeys
						.get(0))) {

			if (tgtDoc.MapPushedValueDic != null) {
				int billDtlID = tgtDoc.getPrimaryID(tableIndex, newRecord);

				String key = "TgtBillDtlID"
						+ "=" + billDtlID + " and "
						+ "TableIndex" + "=" + tableIndex;
				if (tgtDoc.MapPushedValueDic.containsKey(key)) {
					tgtDoc.MapPushedValueDic.remove(key);
				}
			}
			tgtBill.setActiveRow(tmpRow);
			tgtBill.setValue((String) this.tgtFieldKeys.get(0), true, false,
					true, newPushValue);
		}

		// Writes every flagged detail value, then runs row processing once the whole row has its
		// values.
		if (dtlGridIndex != -1) {
			for (int i = 0; i < this.dtlFieldSet.length; i++) {
				if (this.dtlFieldSet[i]) {
					try {
						tgtBill.setActiveRow(tmpRow);
						tgtBill.setValue(this.dtlMetaFields[i].Key, true,
								false, true, this.dtlValues[i]);
					} catch (Throwable ex) {

						DebugUtil.debug(">error.key:" + this.dtlMetaFields[i].Key);
						throw BKException.dealEx(ex);

					}
				}
			}

			try {
				tgtBill.setActiveRow(tmpRow);
				tgtBill.getBillUIForm().processRow(); // 明细行赋值结束后做行处理
			} catch (Throwable e2) {


				throw BKException.dealEx(e2);

			}
		}
	}

	private boolean hasHeadField() {

		// Counts from the amount index, so the focus field itself also counts when it is a head
		// field.
		for (int i = DataConstant.LNG_IDX_AMOUNT; i < this.fieldCount; i++) {
			if (this.tgtMetaFields[i] != null &&
					(this.tgtMetaFields[i].getUILocation() == EBillFieldLocation.ebflHead)) {
				return true;
			}
		}
		return false;
	}

	@SneakyThrows
	private void pushEachRow(RefParameter<Integer> selectedRowCount,
			ArrayList selectedRows, BillViewer tgtBill, BillDocument tgtDoc,
			BillDocument srcDoc, int dtlTable, int srcTable, int startRowCount,
			int unExpandIndex, BillMetaEdge metaEdge) {
		// 目标单据当前行不是第一行时，将活动行定位到开始下推的行
		if (tgtBill.getActiveRow() > 0) {
			tgtBill.setActiveRow(startRowCount);
		}
		if (dtlTable != -1) {
			tgtBill.setActiveGrid(dtlTable);
		}

		for (int i = 0; i < selectedRowCount.getValue(); i++) {
			// An expand table whose index exceeds the focus table is positioned on the same
			// bookmark as the focus table.
			if (unExpandIndex > srcTable) {
				srcDoc.setBookmark(unExpandIndex,
						(BKBookmark) selectedRows.get(i));
			}
			srcDoc.setBookmark(srcTable, (BKBookmark) selectedRows.get(i));

			BKBookmark newRecord;
			boolean isNewTableAppendRow = false;
			if (dtlTable != -1) {
				tgtDoc.setTableIndexByGridIndex(dtlTable);
				// 第一行从指定的开始行下推
				if (startRowCount != -1 && i == 0) {
					tgtBill.setActiveRow(startRowCount);
					newRecord = tgtBill.getBookMark();
					if (newRecord != null) { // 开始行已有表记录时直接使用
						isNewTableAppendRow = true;
					} else {
						newRecord = tgtDoc.addNewDtl(dtlTable);
					}
				} else {
					newRecord = tgtDoc.addNewDtl(dtlTable);
				}
				// In an expanded grid, the new record stores the viewer's data row in the
				// fieldMatrixRow__ column of the expand table.
				if (tgtDoc.getMetaTable().getUIGrid(dtlTable).isExpand()) { // 拉宽表格记录对应的数据行
					BKRowSet expandRs = tgtDoc
							.getRst(tgtDoc.getMetaTable().getUIGrid(dtlTable).ExpandTblIndex);
					expandRs.bkUpdateObject("fieldMatrixRow__", tgtBill.expandBill.getDataRow(dtlTable)); 
				}
			} else {
				newRecord = BKBookmark.valueOf(1); // 目标单据为单表时，也使用一条虚拟表记录
			}
			int startIndex = 1;
			if (metaEdge.getSrcTableIndex() > 1) {
				if (!srcDoc.getMetaTable().getTablePropItem(1).ForUpdateDB) {
					startIndex = 2;
				}
				for (int j = startIndex; j < metaEdge.getSrcTableIndex() + 1; j++) {
					srcDoc.setBkmkByTblIndex4Bills(
							metaEdge.getSrcTableIndex(), j,
							srcDoc.getRst(metaEdge.getSrcTableIndex())
									.getBookMark());
				}
			}

			tgtBill.setActiveRowIsLastRow(i + 1 == selectedRowCount.getValue());
			// No quantity tracking here: assimilation false, a zero push value and no map data; i
			// as row number writes head values only for the first row.
			pushRow(false, tgtBill, tgtDoc, srcDoc, newRecord, BigDecimal.ZERO,
					null, i, isNewTableAppendRow, dtlTable, 0, startRowCount);
		}
	}

	/**
	 * 收集映射字段中的扩展字段。
	 * */
	private int collectExpandFields(ArrayList srcField, ArrayList tgtField) {
		// Works on copies so the membership tests below always check the edge's original keys.
		ArrayList nSrfFieldKeys = (ArrayList) srcField.clone();
		ArrayList nTgtFieldKeys = (ArrayList) tgtField.clone();

		// A non-sum expand field linked to a mapped key replaces that key where it still appears
		// and is appended otherwise; e.g. Color_1 and Color_2 linked to Color turn [Qty, Color]
		// into [Qty, Color_1, Color_2].
		for (Iterator iterator = srcTable.MetaFields.values().iterator(); iterator.hasNext();) {
			BillMetaField srcExpandField = (BillMetaField) iterator.next();
			if (srcExpandField.Expand
					&& srcField.contains(srcExpandField.getLinkDataFldKey())
					&& !StringUtil.isBlankOrNull(srcExpandField
							.getLinkDataFldKey())) {
				expandTblIndex = srcTable.getUIGrid(srcExpandField.GridIndex).ExpandTblIndex;
				if (!srcExpandField.IsExpandSumField) {
					if (nSrfFieldKeys.contains(srcExpandField
							.getLinkDataFldKey())) {
						nSrfFieldKeys.set(nSrfFieldKeys.indexOf(srcExpandField
								.getLinkDataFldKey()), srcExpandField.Key);
					} else {
						nSrfFieldKeys.add(srcExpandField.Key);
					}
				}
			}
		}

		// Target expand fields follow the same rule but must also sit in a detail location and not
		// be sum fields.
		for (Iterator iterator = tgtTable.MetaFields.values().iterator(); iterator.hasNext();) {
			BillMetaField tgtExpandField = (BillMetaField) iterator.next();
			if (tgtExpandField.Expand
					&& tgtField.contains(tgtExpandField.getLinkDataFldKey())
					&& !StringUtil.isBlankOrNull(tgtExpandField
							.getLinkDataFldKey())
					&& tgtExpandField.getUILocation() == EBillFieldLocation.ebflDtl
					&& !tgtExpandField.IsExpandSumField) {
				if (nTgtFieldKeys.contains(tgtExpandField.getLinkDataFldKey())) {
					nTgtFieldKeys.set(nTgtFieldKeys.indexOf(tgtExpandField
							.getLinkDataFldKey()), tgtExpandField.Key);
				} else {
					nTgtFieldKeys.add(tgtExpandField.Key);
				}
			}
		}

		// The extended lists must stay parallel by index, so differing lengths abort the push.
		if (nSrfFieldKeys.size() != nTgtFieldKeys.size()) {
			String msg = "取扩展字段出错，源字段与目标字段的数目不一致，请检查下推配置！";
			throw new BKError(12345, "", msg);
		}
		this.srcFieldKeys = nSrfFieldKeys;
		this.tgtFieldKeys = nTgtFieldKeys;

		// The new size becomes fieldCount, which sizes the arrays built in initEdgeFields.
		return this.srcFieldKeys.size();
	}
}
