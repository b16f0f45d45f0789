/*
 * Global formulas on bill fields are parsed once into ParsedExp objects and ordered through a
 * dependency graph. When inputs change they are recalculated in that order, and results are
 * written back to the bill form. Lazily built state (preprocessed and sorted flags, parsedExpMap,
 * sortedLocations, fieldOrderComparator) is filled on first use, and reInit clears it. Inserting
 * or deleting grid rows shifts the row-based locations kept in each parsed expression, and a row
 * delete is refused while another row's formula still reads that row. Cell-state work (deleting
 * rows, add-new checks, copy and paste of rows) needs
 * initGlobalEnabledVisibleCellEnabledWhenCheckRule to have run first, or it throws.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTNumConstrant;
import com.vellelia.myerp.exp.EvalVisitor2;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.ILocation;
import com.vellelia.myerp.exp.dependence.ParsedExp;
import com.vellelia.myerp.expand.FieldMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.json.JSONObject;

import org.apache.commons.collections.comparators.FixedOrderComparator;

import unnamed.FormulaDependResolver;
import unnamed.CellValueListener;
import unnamed.ActiveRowListener;
import unnamed.DependencyGraph;
import unnamed.LocationDependence;
import unnamed.LocationSet;
import unnamed.GridRowMap;
import unnamed.BillFieldLocation;
import unnamed.MetaFieldLocation;
import unnamed.GridFilterExp;
import unnamed.BillErrorSyncListener;
import unnamed.DependenceNode;
import unnamed.GridFieldSet;
import unnamed.GridFormulaDependencies;

/**
 * Lazy steps call each other: getParsedExp triggers preprocessGlobalFormula, and
 * getSortedLocations triggers sortGlobalFormulaFields. Callers can therefore start at any public
 * method without priming the state first.
 */
public class GlobalFormulaManager implements IProcessGlobalFormula{
	private final BillViewer billViewer;
	private DependItemManager dependItemManager;		 			// 项管理器
	/**
	 * Set at the very start of preprocessGlobalFormula, before it calls getParsedExp. If it were
	 * set later, that call would find it false and re-enter preprocessing without end.
	 */
	private boolean preprocessed = false;

	/**
	 * Cached per linked table object and rebuilt in getLinkedTableHelper when the table instance
	 * differs.
	 */
	private GridRowMap linkedTableHelper;

	//~~~~~~~~~~~~~~~~~~~字段顺序
	private boolean sorted = false;
	/**
	 * Field locations in dependency order, so a formula comes after the formulas it reads. It
	 * stays null when no field has a parsed formula.
	 */
	private LinkedList sortedLocations; 						// 字段顺序
	/**
	 * Built from sortedLocations on the first sortFieldsByGlobalFormula call, and dropped each
	 * time the sort is redone.
	 */
	private FixedOrderComparator fieldOrderComparator;
	/**
	 * Keyed by BillMetaField. It stays null until the first setParsedExp, and getParsedExp returns
	 * null in that case.
	 */
	private Map parsedExpMap;

	/**
	 * Created only by initGlobalEnabledVisibleCellEnabledWhenCheckRule. The row copy/paste, delete
	 * and add-new checks below throw while it is null.
	 */
	private GridFormulaDependencies cellStateManager;

	public GlobalFormulaManager(BillViewer billViewer){
		this.billViewer = billViewer;
	}

	/**
	 * Created on first request and kept across reInit, which does not touch it.
	 */
	public DependItemManager getDependItemManager() {
		if (dependItemManager == null) {
			dependItemManager = new DependItemManager(this.billViewer);
		}
		return dependItemManager;
	}

	public void preprocessGlobalFormula() throws Throwable {
		preprocessed = true;
		BillMetaLinkedTable meta = billViewer.getMetaTable();
		// Only fields flagged GlobalFormula are parsed. A field whose DefaultFormulaValue is null
		// or empty gets no entry, so it stays out of the dependency graph.
		for(BillMetaField f : (Iterable<BillMetaField>) meta.MetaFields){
			if (f.GlobalFormula) {
				ParsedExp p = this.getParsedExp(f);
				// An expression already registered through setParsedExp is kept, so preprocessing
				// never overwrites it.
				if(p == null && f.DefaultFormulaValue != null && f.DefaultFormulaValue.length() > 0){
					this.setParsedExp(f, this.preprocessFieldGlobalFormula(f, f.DefaultFormulaValue));
				}
			}
		}
	}

	// 重新初始化所有数据
	public void reInit(){
		// Clears parsed expressions, ordering and the cell state manager so that all of them are
		// rebuilt on next use. The item manager and the linked-table helper are kept.
		preprocessed = false;
		parsedExpMap = null;
		sorted = false;
		sortedLocations = null;
		fieldOrderComparator = null;
		cellStateManager = null;
	}

	/**
	 * FormulaDependResolver is handed this manager, the parsed expression, the visitor and the
	 * field, so dependency information is recorded while the tree is walked. Any Throwable is
	 * rethrown unchanged through sneakyThrow, so no throws clause is needed.
	 */
	@Override
	public ParsedExp preprocessFieldGlobalFormula(BillMetaField metaField, String e) {
		try {
			ParsedExp parsedExp = new ParsedExp(e);
			ParseDependVisitor visitor = new ParseDependVisitor();
			parsedExp.root.jjtAccept(visitor, new FormulaDependResolver(this,parsedExp, visitor, metaField));
			return parsedExp;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Handles field references into grids whose matrix expands one field into several. Each such
	 * reference is rebound to the expanded field that matches billField, or turned into constant 0
	 * when no match exists.
	 */
	@Override
	public void replaceExpandFieldNode(BillMetaField billField, ParsedExp parsedExp) {
		try {
			ArrayList<MetaFieldLocation> fieldNodes = parsedExp.fieldNodes;
			if(fieldNodes != null){
				for(Iterator<MetaFieldLocation> it = fieldNodes.iterator(); it.hasNext();){
					MetaFieldLocation location = it.next();
					BillMetaField f = location.getMetaField();
					int gridIndex = f.GridIndex;
					if(gridIndex >= 0){
						FieldMatrix matrix = billViewer.expandBill.getMatrix(gridIndex);
						if(matrix.isFieldExpandToMoreFields(f)){ 							// 引用字段将会被展开
							BillMetaField expandedField = matrix.getExpandedFieldByTargetField(f , billField);
							if(expandedField != null){ 										// 引用字段被展开为具体某个单元格的对象字段
								location.setMetaField(expandedField);
							} else{ 														// 展开后找不到对应的字段,这里用0替换
								ASTNumConstrant c = new ASTNumConstrant(0);
								c.setText(String.valueOf(0));
								// Removing it through the iterator keeps fieldNodes consistent
								// with the tree once the node is swapped out.
								it.remove(); 										// 从字段节点列表中移除,并在解析树中用常量0替换该节点

								// The location is also a tree node. The loop pushes the child
								// index at each level from the node up to the root, so the root's
								// child index ends on top.
								Node node = (Node) location;
								Stack stack = new Stack();
								// Example: root, then child A at index 2, then the node at index
								// 1. The stack gets 1 then 2, and node ends as the root.
								for(Node parent = node.jjtGetParent(); parent != null; node = parent, parent = parent.jjtGetParent()){
									stack.push(parent.getChildIndex(node));
								}
								Node parent = node;
								// Pops every index but the last, walking down to the direct
								// parent: popping 2 moves from root to A.
								while(stack.size() > 1){
									parent = parent.jjtGetChild((Integer) stack.pop());
								}
								// The last index (1 in the example) is the old node's slot in its
								// parent, and the constant is added there.
								parent.jjtAddChild(c, (Integer) stack.pop());
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * A new GridRowMap is made only when none is cached or the linked table instance has changed.
	 */
	public final GridRowMap getLinkedTableHelper() {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		String linkedTableKey = metaTable.Key;
		BillMetaLinkedTable lt = metaTable.getParentMetaData().MetaTables.ItemNotNull(linkedTableKey).getLinkedTable();
		if (this.linkedTableHelper == null || linkedTableHelper.linkedTable != lt){
			this.linkedTableHelper = new GridRowMap(lt);
		}
		return this.linkedTableHelper;
	}

	/**
	 * The first pass makes sure every formula field has a dependence for each of its rows, because
	 * calcFieldAtRow evaluates only rows that lack one. This fills the dependency items that the
	 * check below reads.
	 */
	public void beforeDeleteRow(int gridIndex, int rowIndex) throws Throwable{
		if(isEmpty() == false){
			for(ILocation i : (LinkedList<ILocation>) this.sortedLocations){
				if(i instanceof BillFieldLocation){
					BillMetaField f = ((BillFieldLocation) i).field;
					if(f.GridIndex < 0){ 																// 表头字段
						calcFieldAtRow(f, -1);
					} else{ 																			// 表体字段
						int[] rowIndexes = getFieldRowIndexs(f);
						for(int fieldRow : rowIndexes){
							calcFieldAtRow(f, fieldRow);
						}
					}
				}
			}
		}

		// Only formulas of fields in the same grid as the deleted row are checked.
		for(BillMetaField field : (Iterable<BillMetaField>) billViewer.getMetaTable().MetaFields){
			if(field.GridIndex != gridIndex)
				continue;
			if(getParsedExp(field) == null)
				continue;

			ParsedExp parsedExp = getParsedExp(field);
			if(parsedExp.dependences == null) {
				continue;
			}
			for(IDependence dependence : (ArrayList<IDependence>) parsedExp.dependences){
				ILocation target = dependence.getTarget();
				// A dependence whose own target is the deleted row is skipped, since that row goes
				// away with it.
				if(target.getGridIndex() == gridIndex && target.getRowIndex() == rowIndex)
					continue;
				LocationSet dependItems = dependence.getDependItems();
				if(dependItems == null)
					continue;
				for(Iterator items = dependItems.locationIterator(); items.hasNext();){
					ILocation i = (ILocation) items.next();
					if(i.getGridIndex() == gridIndex && i.getRowIndex() == rowIndex){
						// Any other target that lists the deleted row among its items blocks the
						// delete with this exception.
						throw new RuntimeException(i.toString() + "被" + target + "引用,不能删除行.");
					}
				}
			}
		}
	}

	/**
	 * Recalculates before shifting locations, so dependences still point at the old row numbers
	 * while values are computed. After that, locations are adjusted and dependences targeting the
	 * removed row are dropped.
	 */
	public void deleteRow(int gridIndex, int rowIndex, ArrayList fields) throws Throwable{
		if(!isEmpty()){
			GlobalFormulaContext context = new GlobalFormulaContext(this);
			for(Iterator iterator = fields.iterator(); iterator.hasNext();){
				BillMetaField field = (BillMetaField)iterator.next();
				// Each passed field at the deleted row counts as a value change. A field list with
				// no entries adds none, and then no recalculation happens.
				context.addValueChange(getDependItemManager().getFieldAtRowItem(field, rowIndex));
			}
			for(Iterator iterator = getSortedLocations().iterator(); iterator.hasNext();){
				ILocation i = (ILocation) iterator.next();
				if(i instanceof BillFieldLocation){
					BillMetaField field = ((BillFieldLocation) i).field;
					ParsedExp parsedExp = getParsedExp(field);
					if(parsedExp.dependences == null) { continue; }
					for(IDependence dependence : (ArrayList<IDependence>) parsedExp.dependences){
						ILocation target = dependence.getTarget();
						// A formula whose result sat on the deleted row is recorded as a
						// dependency change.
						if(target.getGridIndex() == gridIndex && target.getRowIndex() == rowIndex){
							context.addDependChange((BillFieldLocation)target);
						}
					}
				}
			}
			// Only value changes start recalculation; recorded dependency changes alone do not.
			if(context.valueChangeCount() > 0){
				this.calcGlobalFormulas(context);
			}
		}
		for(BillMetaField field : (Iterable<BillMetaField>) billViewer.getMetaTable().MetaFields){
			if(field.GridIndex != gridIndex)
				continue;
			if(getParsedExp(field) == null)
				continue;
			ParsedExp parsedExp = getParsedExp(field);
			// 节点依赖
			if(parsedExp.locationNodes != null){
				for(ILocationNode node : (ArrayList<ILocationNode>) parsedExp.locationNodes){
					node.getLocation().deleteRow(gridIndex, rowIndex);
				}
			}
			if(parsedExp.dependences != null){
				for(Iterator iterator = parsedExp.dependences.iterator(); iterator.hasNext();){
					IDependence dependence = (IDependence) iterator.next();
					ILocation target = dependence.getTarget();
					if(target.getGridIndex() == gridIndex && target.getRowIndex() == rowIndex){
						// Dropped so that row lookups in getDependence never return the removed
						// row's record.
						iterator.remove();
						continue;
					}
					// Each remaining target and its items are adjusted for the removed row.
					target.deleteRow(gridIndex, rowIndex);
					LocationSet dependItems = dependence.getDependItems();
					if(dependItems != null){
						for(Iterator items = dependItems.locationIterator(); items.hasNext();)
							((ILocation) items.next()).deleteRow(gridIndex, rowIndex);

					}
				}
			}
		}
	}

	/**
	 * Only formula fields of the grid where rows were inserted are adjusted, both their tree
	 * location nodes and every dependence target and item. Synchronized so concurrent inserts do
	 * not interleave these updates.
	 */
	@Override
	public synchronized void insertRowAfterIndex(int gridIndex, int rowIndex, int insertRowCount) throws Throwable{
		for(BillMetaField field : (Iterable<BillMetaField>) billViewer.getMetaTable().MetaFields){
			if(field.GridIndex != gridIndex)
				continue;
			if(getParsedExp(field) == null)
				continue;
			// 全局公式依赖其它对象
			ParsedExp parsedExp = getParsedExp(field);
			// 节点依赖
			if(parsedExp.locationNodes != null){
				for(ILocationNode node : (ArrayList<ILocationNode>) parsedExp.locationNodes){
					node.getLocation().insertRowAfterIndex(gridIndex, rowIndex, insertRowCount);
				}
			}
			if(parsedExp.dependences != null)
				for(IDependence dependence : (ArrayList<IDependence>) parsedExp.dependences){
					dependence.getTarget().insertRowAfterIndex(gridIndex, rowIndex, insertRowCount);
					LocationSet dependItems = dependence.getDependItems();
					if(dependItems != null){
						for(Iterator items = dependItems.locationIterator(); items.hasNext();)
							((ILocation) items.next()).insertRowAfterIndex(gridIndex, rowIndex, insertRowCount);
					}
				}
		}
	}

	/**
	 * Adds a fresh dependence for the row and returns the evaluated value without writing it to
	 * the form. Unlike calcFieldAtRow, it does not check whether the row already has one.
	 */
	public Object calcGlobalFormulaForDefaultValue(int row, BillMetaField field) throws Throwable {
		BillFieldLocation location = this.getDependItemManager()	.getFieldAtRowItem(field, row);
		ParsedExp parsedExp = getParsedExp(field);
		IDependence dependence = new LocationDependence(this, location);
		parsedExp.addDependence(dependence);
		return evalExpression(field, row, dependence, false);
	}


	/**
	 * Sorting happens on first access. It can still return null when no field has a formula.
	 */
	private LinkedList getSortedLocations() throws Throwable
	{
		if (!sorted){
			sortGlobalFormulaFields();
		}
		return sortedLocations;
	}

	/**
	 * Sorts the given list in place into formula order and returns that same list. For example,
	 * with sorted order [C, A], input [A, C] becomes [C, A]. A field absent from the sorted set
	 * makes the comparator throw, because of UNKNOWN_THROW_EXCEPTION.
	 */
	public List sortFieldsByGlobalFormula(List fields) throws Throwable {
		LinkedList locations = getSortedLocations();
		if (locations == null) {
			return fields;
		}
		int count = locations.size();
		if (count == 0) {
			return fields;
		}
		// Keys come only from field locations, in topological order.
		if (fieldOrderComparator == null) {
			List keys = new ArrayList();
			for (int index = 0; index < count; index++) {
				ILocation location = (ILocation) locations.get(index);
				if (location instanceof BillFieldLocation) {
					BillFieldLocation fieldLocation = (BillFieldLocation) location;
					BillMetaField field = fieldLocation.field;
					keys.add(field);
				}
			}
			fieldOrderComparator = new FixedOrderComparator(keys);
			fieldOrderComparator.setUnknownObjectBehavior(
					FixedOrderComparator.UNKNOWN_THROW_EXCEPTION);
		}
		Collections.sort(fields, fieldOrderComparator);
		return fields;
	}

	public void sortGlobalFormulaFields() throws Throwable {
		if (!preprocessed){
			preprocessGlobalFormula();
		}
		// Marked sorted before the early return, so a bill without formulas is not re-scanned on
		// every call. In that case sortedLocations remains null.
		this.sorted = true;
		sortedLocations = null;
		fieldOrderComparator = null;
		DependencyGraph graph = new DependencyGraph();
		for (BillMetaField field : (Iterable<BillMetaField>) billViewer.getMetaTable().MetaFields) {
			// 如果没有公式就不添加到分析树中
			if(getParsedExp(field) != null && (field.GridIndex < 0 || field.getColIndexInExpandedGrid() != -1)){
				BillFieldLocation fieldLocation = new BillFieldLocation(field);
				if (graph.nodes == null) {
					graph.nodes = new ArrayList();
				}
				DependenceNode node = new DependenceNode(fieldLocation);
				graph.nodes.add(node);
			}
		}

		if (graph.nodes == null || graph.nodes.size() == 0) {
			return;
		}
		// The graph gets this manager so it can read each field's parsed expression when linking
		// nodes.
		graph.buildEdges(this);
		sortedLocations = new LinkedList();
		LinkedList cycledLocations = new LinkedList();
		// On failure, cycledLocations holds the fields forming the cycle, and they are named in
		// the message.
		if (!graph.topologicalSort(sortedLocations, cycledLocations)) {
			throw new RuntimeException("表达式存在循环,请重新设置.详细字段为:" + cycledLocations + ".");
		}
	}

	/**
	 * Calling this can start preprocessing and sorting.
	 */
	public boolean isEmpty() throws Throwable {
		LinkedList locations = getSortedLocations();
		if(locations == null || locations.size() == 0)
			return true;
		return false;
	}

	public void resetGridGlobalFormulas(int gridIndex) throws Throwable
	{
		// Does nothing before the first sort, so it never triggers parsing itself.
		if (!preprocessed || !sorted || isEmpty())
			return;
		for (Iterator iterator = sortedLocations.iterator(); iterator.hasNext();) {
			ILocation location = (ILocation) iterator.next();
			if (!(location instanceof BillFieldLocation))
				continue;
			BillMetaField field = ((BillFieldLocation) location).field;
			if (field.GridIndex != gridIndex) {
				continue;
			}
			ParsedExp pe = getParsedExp(field);
			// An empty list rather than null. Later calcFieldAtRow and calcGlobalFormulas calls
			// then find no row dependence and evaluate each row again.
			pe.dependences = new ArrayList();
		}
	}

	/**
	 * Evaluates the formula at a row only when no dependence exists yet for that field location.
	 * rowIndex -1 stands for a header field. The new dependence is added before evaluation so that
	 * the evaluator records its items into it.
	 */
	private void calcFieldAtRow(BillMetaField f, int rowIndex) throws Throwable {
		BillFieldLocation fieldAtRowItem = getDependItemManager().getFieldAtRowItem(f, rowIndex);
		ParsedExp parsedExp = getParsedExp(f);
		if (parsedExp.dependences == null) {
			IDependence d = new LocationDependence(this, fieldAtRowItem);
			parsedExp.addDependence(d);
			evalExpression(f, rowIndex, d, false);
		}
		else{
			// 该行还没有依赖对象时才计算
			{
				boolean hasDepends = false;
				for(IDependence dep : (ArrayList<IDependence>) parsedExp.dependences){
					if((dep.getTarget()).equals(fieldAtRowItem)){
						hasDepends = true;
						break;
					}
				}
				if(!hasDepends){
					IDependence d = new LocationDependence(this, fieldAtRowItem);
					parsedExp.addDependence(d);
					evalExpression(f, rowIndex, d, false);
				}
			}
		}
	}

	/**
	 * Makes the target grid and row active while the tree is evaluated with an EvalVisitor2 bound
	 * to the dependence. The previous active grid and rows are restored in finally, even when
	 * evaluation throws.
	 */
	private Object evalExpression(BillMetaField field, int rowIndex, IDependence dependence, boolean throwException) throws Throwable {
		int gridIndex = field.GridIndex;
		ExpEvaluaterDebug evalContext = billViewer.getUIExp();
		ParsedExp pe = getParsedExp(field);
		EvalVisitor2 visitor = new EvalVisitor2(evalContext, dependence);
		GridAndRows gr = billViewer.setActiveGridAndRow(gridIndex, rowIndex);
		Object result = null;
		try {
			// In new-designer mode the expression is pushed with a stack trace for the debug
			// evaluator. It is popped with the result, which stays null if evaluation failed.
			if (DataConstant.isNewDesigner) {
				evalContext.pushExpression(field, EControlProperty.globalFormula, pe.expression, (new RuntimeException()).getStackTrace());
			}
			try {
				result = pe.root.jjtAccept(visitor, evalContext);
			}
			catch (Throwable t) {
				throw t;
			}
		}
		finally {
			if (DataConstant.isNewDesigner) {
				evalContext.popExpression(result);
			}
			billViewer.restoreActiveGridAndRows(gr);
		}
		return result;
	}

	// 取字段在明细表格中所在的行号
	public int[] getFieldRowIndexs(BillMetaField field) throws Throwable
	{
		// Callers must pass a detail field. Header fields with a negative GridIndex are not
		// supported here.
		int gridIndex = field.GridIndex;
		assert (gridIndex >= 0);
		BillMetaLinkedTable metaTable = field.getParentLinkedTable();
		FieldMatrix matrix = billViewer.getMatrix(gridIndex);
		// With bookmarked fixed rows, the expansion matrix is scanned. Matrix row r maps to grid
		// row r+1, so a field found in matrix rows 0 and 2 gives [1, 3].
		if (metaTable.getUIGrid(gridIndex).isFixRowHasBookmark()) {
			int gridCol = field.getColIndexInExpandedGrid();
			IntArrayList rowIndexs = new IntArrayList();
			int rowCount = matrix.getRowCount();
			for (int row = 0; row < rowCount; ++row) {
				com.vellelia.myerp.expand.Cell cell = matrix.getRow(row).get(gridCol);
				if ((cell != null) && cell.getField() == field) {
					rowIndexs.add(row + 1);
				}
			}
			return rowIndexs.toIntArray();
		}
		EBillFieldLocation location = field.getUILocation();
		// A fixed-row field in a grid without a matrix sits on one row, and the UI form reports
		// which.
		if ((location == EBillFieldLocation.ebflUIFixRow) && (matrix == null)) {
			return new int[] {
					billViewer.getBillUIForm().getRowIndex(field) };
		}
		boolean isDataRow = location == EBillFieldLocation.ebflUIDataRow;
		IntArrayList rowIndexs = new IntArrayList();
		BillFormTableModel2 model = billViewer.getBillForm().getGridModel(gridIndex);
		int rowCount = model.getRowCount();
		int gridCol = field.getColIndexInExpandedGrid();
		// A field with no column in the expanded grid has no rows.
		if (gridCol == -1) {
			return new int[0];
		}
		// Row 0 is skipped; scanning starts at grid row 1.
		for (int row = 1; row < rowCount; ++row) {
			if (!isDataRow) {
				billViewer.getBillUIForm().showDtlLineByRow(gridIndex, model, row);
				Object mf = model.getOtherColumnMetaData(row, gridCol);
				// Non-data-row fields are matched by the per-row column metadata, since different
				// rows of one column can hold different fields.
				if (mf == field) {
					rowIndexs.add(row);
				}
			}
			else {
				BKBookmark bm = billViewer.getBookMark(gridIndex, row);
				// Data-row fields cover every row except fixed rows and subtotal rows.
				if ((bm != null) && (bm.isFixRow() || bm.isSubTotal()))
					continue;
				rowIndexs.add(row);
			}
		}

		return rowIndexs.toIntArray();
	}

	/**
	 * Recalculates only what one location needs, walking its depend locations recursively under a
	 * fresh version number. Returns at once if a calculation is already running (fixedIds), which
	 * also stops re-entry from value-change events.
	 */
	public void calcLocation(GlobalFormulaContext context, BillMetaField field, int rowIndex) throws Throwable {
		if (context.fixedIds) {
			return;
		}
		BillFieldLocation fieldLocation = getDependItemManager().getFieldAtRowItem(field, rowIndex);
		int changeVersion = context.nextVersion();
		List visitLocations = new ArrayList();
		try {
			context.fixedIds = true;
			calcRecursive(context, visitLocations, fieldLocation, changeVersion);
		}
		finally {
			context.fixedIds = false;
		}
	}

	/**
	 * The list holds the path of locations currently being evaluated, pushed before recursion and
	 * popped after. Returns true when this location's value was written, or when its change
	 * version is newer than every location on the path.
	 */
	private boolean calcRecursive(GlobalFormulaContext context, List visitExpLocations, BillFieldLocation fieldLocation, int changeVersion) throws Throwable {
		BillMetaField field = fieldLocation.field;
		int rowIndex = fieldLocation.getRowIndex();
		ParsedExp parsedExp = getParsedExp(field);
		List dependFieldLocations = context.getDependLocations(parsedExp, field, rowIndex);
		// 有依赖位置时先递归计算各依赖位置
		if ((dependFieldLocations != null) && (dependFieldLocations.size() > 0)) {
			visitExpLocations.add(fieldLocation);
			boolean isDependChanged = false;
			for (Iterator i = dependFieldLocations.iterator(); i.hasNext();) {
				BillFieldLocation dependLocation = (BillFieldLocation) i.next();
				// A self-reference is skipped so the recursion cannot loop on the same location.
				if (dependLocation.equals(fieldLocation))
					continue;
				if (calcRecursive(context, visitExpLocations, dependLocation, changeVersion)) {
					isDependChanged = true;
				}
			}
			visitExpLocations.remove(visitExpLocations.size() - 1);
			// 如果其他点发生变动。
			if (isDependChanged) {
				boolean isNewer = false; // 节点位置是否有新对象产生 ，有可能是新产生，有可能已经存在
				IDependence dependence = parsedExp.getDependence(field, rowIndex);
				if (dependence == null) {
					isNewer = true;
					dependence = new LocationDependence(this, fieldLocation);
					parsedExp.addDependence(dependence);
				}
				// 修改当前表达式Id
				context.fixedId = isNewer ? context.getMaxSourceVersion(field, parsedExp, rowIndex) : context.getMaxDependVersion(dependence);
				Object value = evalExpression(field, rowIndex, dependence, false);
				// 已有的依赖对象，直接赋值。
				if (!isNewer) {
					Object uiValue = BillHelper.ConvertValue(value, field);
					billViewer.getBillUIForm().setValue(field.GridIndex, rowIndex, field, false, false, false, uiValue);
					context.addDependChange(fieldLocation);
					return true;
				}
				LocationSet dependItems = dependence.getDependItems(); 								// 执行参与点
				// 参与点与依赖位置相交时才赋值
				boolean notIncludeDeps = false;
				// For a new dependence, the value is written only if some item found during
				// evaluation intersects a location that was recursed into. notIncludeDeps becomes
				// true on the first such intersection.
				if ((dependFieldLocations != null) && (dependFieldLocations.size() != 0) && (dependItems != null) && (dependItems.locations != null)) {
					label: for (Iterator i = dependItems.locations.iterator(); i.hasNext();) {
						ILocation l = (ILocation) i.next();
						for (Iterator i2 = dependFieldLocations.iterator(); i2.hasNext();) {
							ILocation l2 = (ILocation) i2.next();
							if (l.intersects(l2)) {
								notIncludeDeps = true;
								break label;
							}
						}
					}
				}
				if (notIncludeDeps) {
					Object uiValue = BillHelper.ConvertValue(value, field);
					billViewer.getBillUIForm().setValue(field.GridIndex, rowIndex, field, false, false, false, uiValue);
					context.addDependChange(fieldLocation);
					return true;
				}
			}
		}

		// A location reached with an empty path is the starting point, and it reports no change
		// through this route.
		if (visitExpLocations.size() == 0) {
			return false;
		}
		int selfChangeVersion = context.getChangeVersion(fieldLocation);
		int maxDependVersion = 0;
		// Example: path [A] with A at version 3, and this location at version 5, so the result is
		// true.
		for (int i = 0; i < visitExpLocations.size(); i++) {
			BillFieldLocation baseloc = (BillFieldLocation) visitExpLocations.get(i);
			maxDependVersion = Math.max(maxDependVersion, context.getChangeVersion(baseloc));
		}
		if (selfChangeVersion > maxDependVersion) {
			return true;
		}
		return false;
	}

	/**
	 * Works to a fixed point. Each pass walks the formula fields in sorted order and evaluates
	 * those whose expression depends on recorded changes, for the header location or for each of
	 * the field's grid rows. Passes repeat until one leaves valueChangeCount unchanged. The
	 * context is always reset afterwards, and fixedIds blocks nested calls during the run.
	 */
	public void calcGlobalFormulas(GlobalFormulaContext context) throws Throwable {
		if (context.fixedIds) {
			return;
		}
		int changeVersion = context.nextVersion();
		int beforeVCount = context.valueChangeCount();
		try {
			context.fixedIds = true;
			do {
				for (Iterator iterator = getSortedLocations().iterator(); iterator.hasNext();) {
					ILocation i = (ILocation) iterator.next();
					if (i instanceof BillFieldLocation) {
						BillMetaField metaField = ((BillFieldLocation) i).field;

						ParsedExp parsedExp = getParsedExp(metaField);
						if (!context.dependsOnChanges(parsedExp))
							continue;
						// 表头字段
						if (metaField.GridIndex < 0) {
							IDependence dependence = null;
							if(parsedExp.dependences != null){
								for (Iterator dependenceIt = parsedExp.dependences.iterator(); dependenceIt.hasNext();) {
									IDependence depends = (IDependence) dependenceIt.next();
									ILocation loc = depends.getTarget();
									if ((loc instanceof BillFieldLocation) && ((BillFieldLocation) loc).field.equals(metaField)) {
										dependence = depends;
										break;
									}
								}
							}
							boolean isNewer = dependence == null;
							BillFieldLocation baseLoc;
							if (isNewer) {
								getDependItemManager();
								baseLoc = DependItemManager.fieldLocation(metaField);
							} else {
								baseLoc = (BillFieldLocation) dependence.getTarget();
							}
							boolean isNewerChange = isNewer && context.hasNewerSource(parsedExp, metaField, -1);
							// An existing dependence is re-evaluated at most once per call,
							// because it is marked visited with this call's version, and only when
							// the context finds it outdated.
							boolean isDependChange = (!isNewer) && (!dependence.isVisited(changeVersion)) && (context.isOutdated(dependence));
							if ((isNewerChange) || (isDependChange)) {
								if (isNewer) {
									dependence = new LocationDependence(this, baseLoc);
									parsedExp.addDependence(dependence);
								}
								dependence.setVisited(changeVersion);
								context.fixedId = isNewer ? context.getMaxSourceVersion(metaField, parsedExp, -1) : context.getMaxDependVersion(dependence);
								Object value = evalExpression(metaField, -1, dependence, false);
								// A newly created dependence that is not outdated after evaluation
								// is kept for later checks, but its value is not written.
								if ((isNewer) && (!context.isOutdated(dependence))) {
									continue;
								}
								Object uiValue = BillHelper.ConvertValue(value, metaField);
								billViewer.getBillUIForm().setValue(metaField, false, false, false, uiValue);
								context.addDependChange(baseLoc);
							}
						}
						else {
							// A detail field is handled per row, each row with its own dependence
							// found by getDependence.
							int[] rowIndexes = getFieldRowIndexs(metaField);
							for (int rowIndex : rowIndexes) {
								IDependence dependence = parsedExp.getDependence(metaField, rowIndex);
								boolean isNewer = dependence == null;
								BillFieldLocation baseLoc = isNewer ? getDependItemManager().getFieldAtRowItem(metaField, rowIndex) : (BillFieldLocation) dependence.getTarget();
								boolean isNewerChange = isNewer && context.hasNewerSource(parsedExp, metaField, rowIndex);
								boolean isDependChange = (!isNewer) && (!dependence.isVisited(changeVersion)) && (context.isOutdated(dependence));
								if ((isNewerChange) || (isDependChange)) {
									if (isNewer) {
										dependence = new LocationDependence(this, baseLoc);
										parsedExp.addDependence(dependence);
									}
									dependence.setVisited(changeVersion);
									context.fixedId = isNewer ? context.getMaxSourceVersion(metaField, parsedExp, rowIndex) : context.getMaxDependVersion(dependence);
									Object value = evalExpression(metaField, rowIndex, dependence, false);

									if ((isNewer) && (!context.isOutdated(dependence))) {
										continue;
									}
									Object uiValue = BillHelper.ConvertValue(value, metaField);
									billViewer.getBillUIForm().setValue(metaField.GridIndex, rowIndex, metaField, false, false, false, uiValue);
									context.addDependChange(baseLoc);
								}
							}
						}
					}
				}
				// Stops once a full pass adds no value change. Otherwise the new count becomes the
				// baseline for the next pass.
				if (context.valueChangeCount() == beforeVCount) {
					break;
				}
				beforeVCount = context.valueChangeCount();
			}
			while (true);
		}
		finally {
			context.fixedIds = false;
			context.reset();
		}
	}

	/**
	 * Shows the lifecycle stage, or each sorted location with its parsed expression. Errors while
	 * reading an expression are ignored so printing never fails.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (!preprocessed){
			sb.append("Not isPreporcessGlobalFormula");
		}
		else if (!this.sorted){
			sb.append("Not isSortGlobalFormula");
		} else if (sortedLocations == null || sortedLocations.size() == 0){
			sb.append("empty");
		} else{
			for(ILocation lc : (LinkedList<ILocation>) sortedLocations){
				sb.append(lc.toString());
				if(lc instanceof BillFieldLocation){
					BillFieldLocation fl = (BillFieldLocation) lc;
					BillMetaField f = fl.field;
					try {
						if(this.getParsedExp(f) != null){
							sb.append("\t").append(this.getParsedExp(f));
						}
					} catch (Throwable e) {
						// 忽略这些
					}
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * The first call triggers preprocessing. Returns null for fields without a formula.
	 */
	@Override
	public ParsedExp getParsedExp(BillMetaField f) throws Throwable {
		if (!preprocessed)
			preprocessGlobalFormula();
		if (parsedExpMap == null)
			return null;
		return (ParsedExp) parsedExpMap.get(f);
	}

	@Override
	public void setParsedExp(BillMetaField f, ParsedExp pe) {
		if (parsedExpMap == null)
			parsedExpMap = new HashMap();
		parsedExpMap.put(f, pe);
	}

	/**
	 * Runs only while no cell state manager exists. A new manager starts inactive, so on creation
	 * the block wraps billViewer in a Viewer and attaches error sync, value-change and active-row
	 * listeners. Later calls do nothing until reInit clears the manager.
	 */
	public void initGlobalEnabledVisibleCellEnabledWhenCheckRule() throws Throwable{
		if(cellStateManager == null){
			cellStateManager = new GridFormulaDependencies();
			IViewer viewer = new Viewer(billViewer);
			if(!cellStateManager.active){
				cellStateManager.viewer = viewer;
				new BillErrorSyncListener(viewer);
				cellStateManager.active = true;
				viewer.addUIValueChangedListener(new CellValueListener(cellStateManager, viewer));
				cellStateManager.activeRowListener = new ActiveRowListener(cellStateManager);
				viewer.addActiveRowChangedListener(cellStateManager.activeRowListener);
			}
		}
	}

	/**
	 * Requires the cell state manager from initGlobalEnabledVisibleCellEnabledWhenCheckRule, and
	 * fails with BKError otherwise.
	 */
	public void deleteDtlAndChildrenDtl(int row, int gridIndex) throws Throwable {
		if(cellStateManager == null){
			throw new BKError("不应该出现的错误,全局公式属性对象为空.");
		}
		cellStateManager.deleteDtlRow(row, gridIndex);
	}

	/**
	 * 某个明细是否可以新增
	 */
	public boolean isGridCanAddNew(int gridIndex) throws Throwable{
		// When the metadata does not enable globalFormulaPropertyAsERP, adding is always allowed.
		if(!billViewer.getMetaTable().getParentMetaData().globalFormulaPropertyAsERP){
			return true;
		}
		if(cellStateManager == null){
			throw new BKError("不应该出现的错误,全局公式属性对象为空.");
		}
		cellStateManager.buildDependencies();

		GridFilterExp gridfilter = null;
		if(cellStateManager.gridDependencies != null) {
			for(Iterator iterator = cellStateManager.gridDependencies.iterator(); iterator.hasNext();) {
				GridFilterExp item = (GridFilterExp) iterator.next();
				if(item.gridIndex == gridIndex) {
					gridfilter = item;
					break;
				}
			}
		}
		// Every filter field of the grid must hold a value. An int field that is null or 0, or a
		// string field that is null or empty, blocks adding. Any other field type raises BKError.
		if(gridfilter != null) {
			List<BillMetaField> filters = (List<BillMetaField>) gridfilter.fields;
			for(BillMetaField f : filters) {
				Object object = cellStateManager.viewer.getValue(f.Key);
				
				EBillFieldType billFieldType = f.FieldType;
				if (billFieldType.isInt()) {
					if (object == null || VarUtil.toInt(object) == 0) {
						return false;
					} else {
						continue;
					}
				} else if (billFieldType.isString()) {
					if (object == null || VarUtil.toString(object).length() == 0) {
						return false;
					} else {
						continue;
					}
				}
				throw new BKError("依赖字段只支持整型和字符串,不支持" + billFieldType + "类型.");
			}
		}

		return true;
	}

	/*
	 * 是否是其它公式引用的依赖字段。
	 */
	public final boolean isDependedOn(BillMetaField f) {
		try{
			boolean hasDependent = false;
			if(this.cellStateManager != null){
				GridFormulaDependencies cleStateContext = cellStateManager;
				if(f.mirrorSourceField != null){
					hasDependent = true;
				}else if(f.GridIndex >= 0 && f.mirrorFields != null && f.mirrorFields.size() > 0) {
					hasDependent = true;
				} else{
					List<GridFieldSet> list = cleStateContext.buildDependencies();
					for(GridFieldSet gfs : list){
						if(gfs.fields.contains(f)){
							hasDependent = true;
							break; 
						}
					}
				}
			}
			if(hasDependent){
				return true;
			}
			LinkedList locations = getSortedLocations();
			if(locations != null){
				for(ILocation lc : (LinkedList<ILocation>) locations){
					if(lc instanceof BillFieldLocation){
						BillFieldLocation bfl = (BillFieldLocation) lc;
						ParsedExp expResult = getParsedExp(bfl.field);
						// Sorted field locations are built only from fields that have a parsed
						// expression, so expResult is not null here.
						if(expResult.containsField(f)){
							// 公式包含本字段
							return true;
						}
					}
				}
			}
			return false;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

	/*
	 * 根据规则动态计算复制行的json对象
	 */
	public String getRowContents(int viewOrderIndex, int[] rows) throws Throwable {
		if (this.cellStateManager == null) {
			throw new RuntimeException("不正确的调用");
		}
		JSONObject json = null;

		BillViewer billViewer = ((Viewer) cellStateManager.viewer).getBillViewer();
		GridAndRows gr = billViewer.getActiveGridAndRows();
		json = cellStateManager.exportRows(viewOrderIndex, rows);
		billViewer.restoreActiveGridAndRows(gr);

		return json.toString();
	}

	/*
	 * 根据规则动态粘贴行的json对象
	 */
	public void pasteRowJSONs(String jsonRows) throws Throwable {
		if (this.cellStateManager == null) {
			throw new RuntimeException("不正确的调用");
		}
		JSONObject json = JSONObject.fromObject(jsonRows);
		BillViewer billViewer = ((Viewer) cellStateManager.viewer).getBillViewer();
		GridAndRows gr = billViewer.getActiveGridAndRows();
		cellStateManager.importRows(json, true);
		billViewer.restoreActiveGridAndRows(gr);

	}

	/**
	 * Static access to the private viewer for code that holds only a manager.
	 */
	public static BillViewer getBillViewer(GlobalFormulaManager manager) {
		return manager.billViewer;
	}

	// 不包装原异常,直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
