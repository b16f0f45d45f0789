/*
 * Swing panel that shows a debug frame's variables as a two-column name/value tree, with a text
 * detail pane and a collapse-all toolbar. showVariables stores the frame as debugContext, reads
 * its variable map and turns each entry into WatchVariable nodes through addVariable, which picks
 * a node shape by value class or by short type name and attaches fixed lists of named child nodes
 * for viewers, documents, contexts, row sets, environments and bookmarks. refresh rebuilds from
 * the stored frame, and clear empties the view. One shared instance is built when the class loads.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaSourceVariable;
import com.vellelia.myerp.uicontroldesign.debug.pub.ThreadReferenceWrap;

import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public final class VariablePanel extends JPanel {

	/**
	 * Built at class load, so getInstance returns it; getOrCreateInstance only rebuilds it if this
	 * field is null.
	 */
	private static VariablePanel instance = new VariablePanel();

	RenderedTable variableTree;
	JScrollPane treeScroll;
	JTextPane detailText;
	JScrollPane detailScroll;

	/**
	 * Both clear and showVariables replace this model's root rather than editing it.
	 */
	private TreeTableModel treeModel = new StringArrayHolder(this, false, 0, new String[] { "name", "value" });

	ActionToolBar toolBar = new ActionToolBar(null);

	private AbstractDesignChildPane variableNode;

	private DebugTraceNode debugContext;

	/**
	 * get unique instance
	 */
	public static VariablePanel getInstance() {
		return instance;
	}

	public static VariablePanel getOrCreateInstance() {
		if (instance == null) {
			instance = new VariablePanel();
		}
		return instance;
	}

	/**
	 * builds the toolbar, the variable tree and the detail pane
	 */
	private VariablePanel() {
		add(this.toolBar);
		this.toolBar.addItem(new ToolBarActionItem("collapse all", "折叠全部", "collapseall", false, new ClearAllListener(this)));

		this.variableTree = new RenderedTable(this.treeModel);
		this.variableTree.addMouseListener(new ValueDetailListener(this));
		this.treeScroll = new JScrollPane(this.variableTree);
		add(this.treeScroll);

		this.detailText = new JTextPane();
		this.detailScroll = new JScrollPane(this.detailText);
		this.detailScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(this.detailScroll);

		setLayout(new ThreePartLayout(this));
	}

	/**
	 * Created on first request and reused afterwards, so every caller gets the same tab wrapping
	 * this panel.
	 */
	public final AbstractDesignChildPane getVariableNode() {
		if (this.variableNode == null) {
			this.variableNode = new ScrollPaneTab(this, "变量", "variable_view.gif");
		}
		return this.variableNode;
	}

	/**
	 * debugContext is left untouched, so refresh after clear still rebuilds the last frame shown.
	 */
	public final void clear() {
		this.detailText.setText("");
		WatchVariable root = new WatchVariable("Variable", false, true);
		root.setKey("");
		this.treeModel.setRoot(root);

		repaint();
	}

	public final void refresh() {
		// Nothing to rebuild before the first showVariables call.
		if (debugContext == null) {
			return;
		}
		showVariables(debugContext);
	}

	public final void showVariables(DebugTraceNode element) {
		this.debugContext = element;
		// The map's insertion order gives the order of the variables in the tree; a null map
		// yields an empty root.
		LinkedHashMap varMap = (LinkedHashMap) element.getVariablesValues();

		WatchVariable root = new WatchVariable("Variable", false, true);
		root.setKey("");
		if (varMap != null) {
			for (String key : (Set<String>) varMap.keySet()) {
				Object value = varMap.get(key);
				addVariable(root, key, value);
			}
		}

		this.treeModel.setRoot(root);

		repaint();
	}

	public final void addVariable(WatchVariable root, String varName, Object varValue) {
		try {
			// Branches are tried in order and the first match wins; a null value yields the type
			// name "", which passes none of the startsWith tests.
			String typeName = getTypeName(varValue);
			// A live BillViewer adds three siblings under fixed names (viewer, its document, its
			// meta table) and does not use varName at all.
			if (varValue instanceof BillViewer) {
				BillViewer viewer = (BillViewer) varValue;
				root.addChild(createViewerNode(viewer, "IViewer"));
				BillDocument billDoc = viewer.getBillDoc();
				root.addChild(createDocumentNode(billDoc, "IDocument"));
				root.addChild(createValueNode("metaTable", viewer.getMetaTable()));
			} else if (varValue instanceof BillDocument) {
				BillDocument billDoc = (BillDocument) varValue;
				root.addChild(createDocumentNode(billDoc, "IDocument"));
				root.addChild(createValueNode("metTable", billDoc.getMetaTable()));
			} else if (JavaSourceVariable.isObjectRefrence(varValue) && typeName.startsWith("Viewer")) {
				Object viewerObj = JavaSourceVariable.getFieldValue(varValue, "_billViewer");
				WatchVariable viewerVar = createViewerNode(viewerObj, varName);
				root.addChild(viewerVar);
				Object billDoc = JavaSourceVariable.getFieldValue(viewerObj, "billDoc");
				viewerVar.addChild(createDocumentNode(billDoc, "IDocument"));
				viewerVar.addChild(createValueNode("metaTable", JavaSourceVariable.getFieldValue(viewerObj, "metaTable")));
			} else if (JavaSourceVariable.isObjectRefrence(varValue) && typeName.startsWith("MidContext")) {
				WatchVariable newVarNode = new WatchVariable(varName, false, false);
				newVarNode.setValue(varValue);
				newVarNode.setCachedValue(varValue);
				newVarNode.setKey("");
				root.addChild(newVarNode);

				// The document is reached two levels down, through _context and then currBillDoc.
				Object _context = JavaSourceVariable.getFieldValue(varValue, "_context");
				Object billDoc = JavaSourceVariable.getFieldValue(_context, "currBillDoc");
				newVarNode.addChild(createDocumentNode(billDoc, "IDocument"));
				newVarNode.addChild(createValueNode("metTable", JavaSourceVariable.getFieldValue(billDoc, "metaTable")));
			} else if (JavaSourceVariable.isJavaSourceVariable(varValue) && typeName.startsWith("Document")) {
				Object billDoc = JavaSourceVariable.getFieldValue(varValue, "_billDoc");
				WatchVariable doc = createDocumentNode(billDoc, varName);
				root.addChild(doc);
				doc.addChild(createValueNode("metaTable", JavaSourceVariable.getFieldValue(billDoc, "metaTable")));
			} else if (JavaSourceVariable.isObjectRefrence(varValue) && typeName.startsWith("BKRowSet")) {
				WatchVariable rowSetVar = new WatchVariable(varName, false, false);
				rowSetVar.setValue(varValue);
				rowSetVar.setCachedValue(varValue);
				rowSetVar.setKey("");
				root.addChild(rowSetVar);

				// The helper adds the row set's named child fields only because the node is new
				// and has no children yet.
				addRowSetChildren(varValue, rowSetVar);
			} else if (JavaSourceVariable.isJavaSourceVariable(varValue) && typeName.startsWith("Env")) {
				WatchVariable envVar = new WatchVariable(varName, false, false);
				envVar.setValue(varValue);
				envVar.setCachedValue(varValue);
				envVar.setKey("");
				root.addChild(envVar);

				addEnvChildren(varValue, envVar);

			} else if (JavaSourceVariable.isJavaSourceVariable(varValue) && typeName.startsWith("BKBookmark")) {
				WatchVariable varNode = new WatchVariable(varName, false, false);
				varNode.setValue(varValue);
				varNode.setCachedValue(varValue);
				varNode.setKey("");
				root.addChild(varNode);

				addBookmarkChildren(varValue, varNode);

			} else if (JavaSourceVariable.isSimpleVariable(varValue)) {
				// Simple values become a leaf showing the unwrapped value instead of the wrapper.
				WatchVariable newVarNode = new WatchVariable(varName, true, true);
				newVarNode.setValue(JavaSourceVariable.getValue(varValue));
				newVarNode.setKey("");
				root.addChild(newVarNode);

			} else if (JavaSourceVariable.isArrayVaiable(varValue)) {
				WatchVariable newVarNode = new WatchVariable(varName, false, false);
				Object[] value = ((Object[]) JavaSourceVariable.getValue(varValue));
				newVarNode.setValue(value);

				// The node is freshly created, so addArrayElements builds a child for every
				// element here.
				addArrayElements(value, newVarNode);
				newVarNode.setCachedValue(value);
				newVarNode.setKey("");
				root.addChild(newVarNode);
			} else {
				// Everything else goes through createValueNode, which adds a value child or leaf
				// marking based on the type name.
				root.addChild(createValueNode(varName, varValue));
			}
		} catch (Throwable e) {
			// A failure abandons only this variable; nodes already added to root before the
			// exception stay in the tree.
			e.printStackTrace();
		}
	}

	/**
	 * Child nodes carry field names only; no values are set on them here.
	 */
	private static WatchVariable createViewerNode(Object value, String name) {
		WatchVariable viewer = new WatchVariable(name, false, false);
		viewer.setValue(value);
		viewer.setCachedValue(value);
		viewer.setKey("");

		viewer.addChild(new WatchVariable("activeGrid", true, true));
		viewer.addChild(new WatchVariable("activeRow", true, true));

		viewer.addChild(new WatchVariable("billID", true, true));
		viewer.addChild(new WatchVariable("billParent", false, false));
		viewer.addChild(new WatchVariable("caption", true, true));
		viewer.addChild(new WatchVariable("gridFilters", false, false));
		viewer.addChild(new WatchVariable("key", true, true));

		return viewer;
	}

	private static WatchVariable createDocumentNode(Object value, String name) {
		WatchVariable doc = new WatchVariable(name, false, false);
		doc.setValue(value);
		doc.setCachedValue(value);
		doc.setKey("");

		doc.addChild(new WatchVariable("billID", true, true));
		doc.addChild(new WatchVariable("env", false, false));
		doc.addChild(new WatchVariable("lockNum", true, true));
		doc.addChild(new WatchVariable("metaKey", true, true));
		doc.addChild(new WatchVariable("paraDictionary", false, false));
		doc.addChild(new WatchVariable("rstMapData", false, false));
		doc.addChild(new WatchVariable("rstMapFixedFld", false, false));
		doc.addChild(new WatchVariable("rstMapTree", false, false));
		doc.addChild(new WatchVariable("rstWorkflowData", false, false));

		doc.addChild(new WatchVariable("vFilter", false, false));
		doc.addChild(new WatchVariable("vRst", false, false));
		doc.addChild(new WatchVariable("vSubRst", false, false));
		return doc;
	}

	/**
	 * Safe to call again on the same node: a null value removes existing children, and the four
	 * children are added only when the node has none, so repeated calls never duplicate them.
	 */
	public static void addRowSetChildren(Object objValue, WatchVariable rowSetVar) {
		if (objValue == null) {
			if (rowSetVar.getChildCount() > 0) {
				rowSetVar.clearChildren();
			}
			return;
		}

		if (rowSetVar.getChildCount() == 0) {
			rowSetVar.addChild(new WatchVariable("allColumnName", true, true));
			rowSetVar.addChild(new WatchVariable("curBookMark", false, false));
			rowSetVar.addChild(new WatchVariable("filter", true, true));
			rowSetVar.addChild(new WatchVariable("selectSql", true, true));
		}
	}

	public static void addBookmarkChildren(Object objValue, WatchVariable varNode) {
		if (objValue == null) {
			if (varNode.getChildCount() > 0) {
				varNode.clearChildren();
			}
			return;
		}

		if (varNode.getChildCount() == 0) {
			varNode.addChild(new WatchVariable("i", true, true));
			varNode.addChild(new WatchVariable("isDtlLineInView", true, true));
			varNode.addChild(new WatchVariable("isSubTotal", true, true));
		}
	}

	/**
	 * Unlike the row-set and bookmark helpers, a null value on a node with no children does not
	 * return, so the field children are still added.
	 */
	public static void addEnvChildren(Object objValue, WatchVariable envVar) {
		if (objValue == null && envVar.getChildCount() > 0) {
			envVar.clearChildren();
			return;
		}

		if (envVar.getChildCount() == 0) {
			// These 21 names plus the four added after the loop give the node 25 children.
			String[] fieldArray = { "_userPassword", "UserCode", "UserName", "DSN", "DSNDescription", "CorpID",
					"CorpName", "DBType", "RoleID", "RoleList", "RoleName", "LangID", "Language", "SessionID",
					"OperatorID", "pwdtype", "ErrNumer", "ContextID", "DSNSessionID", "ActiveLastTime", "ComputerName" };
			for (String field : fieldArray) {
				envVar.addChild(new WatchVariable(field, true, true));
			}
			envVar.addChild(new WatchVariable("sEnv", true, true));
			envVar.addChild(new WatchVariable("sEnvValue", true, true));
			envVar.addChild(new WatchVariable("server", true, true));
			envVar.addChild(new WatchVariable("service", true, true));
		}
	}

	/**
	 * addChildValue adds a value child for wrapper types or makes the node a leaf for
	 * primitive-like ones; an object reference with no fields is also marked leaf.
	 */
	private WatchVariable createValueNode(String varName, Object varValue) {
		WatchVariable viewerVar = new WatchVariable(varName, false, false);
		viewerVar.setValue(varValue);
		viewerVar.setCachedValue(varValue);
		viewerVar.setKey("");

		addChildValue(varValue, viewerVar);

		if (JavaSourceVariable.isObjectRefrence(varValue)) {
			if (!JavaSourceVariable.checkObjectHasFields(varValue)) {
				viewerVar.setLeaf(true);
			}
		}

		return viewerVar;
	}

	/**
	 * Existing children are reused: after trimming, only indices at or past the current child
	 * count get new nodes, e.g. 3 children and a 5-element array add only [3] and [4], leaving [0]
	 * to [2] as they were.
	 */
	public final void addArrayElements(Object[] value, WatchVariable newVarNode) {
		if (value == null || value.length == 0) {
			if (newVarNode.getChildCount() > 0) {
				newVarNode.clearChildren();
			}
			return;
		}

		// Children beyond the array's length are dropped.
		newVarNode.keepFirstChildren(value.length);
		
		for (int i = 0; i < value.length; i++) {
			if (i < newVarNode.getChildCount()) {
				continue;
			}
			WatchVariable child = new WatchVariable("[" + i + "]", false, false);
			// The key is the bare index as text, e.g. "2", while the display name is "[2]".
			child.setKey("" + i + "");
			addChildValue(value[i], child);
			newVarNode.addChild(child);
		}
	}

	/**
	 * Reduces a value to a short type name for the prefix and name tests: the last dot-separated
	 * segment of its description or canonical class name is taken and then trimmed around "(" and
	 * "$" with StringUtil; null gives "".
	 */
	public static String getTypeName(Object obj) {
		if (obj == null) {
			return "";
		}

		String typeName;
		if (JavaSourceVariable.isJavaSourceVariable(obj)) {
			typeName = JavaSourceVariable.toString(obj);
		} else {
			typeName = obj.getClass().getCanonicalName();
		}
		String[] segs = StringUtil.split(typeName, ".");
		// com.vellelia.myerp.billmeta.BillDocument(143904)
		typeName = segs[segs.length - 1];
		int pos = StringUtil.instr(typeName, "(");
		if (pos > 0) {
			typeName = StringUtil.left(typeName, pos - 1);
		}
		pos = StringUtil.instr(typeName, "$");
		if (pos > 0) {
			typeName = StringUtil.right(typeName, pos + 1);
		}
		return typeName;
	}

	/**
	 * 基本类型
	 */
	public final void addChildValue(Object varValue, WatchVariable varNode) {
		// Wrapper types get one child named value holding the unwrapped value, primitive-like
		// names turn the node itself into a leaf, and any other type, including null's empty name,
		// leaves the node unchanged.
		String typeName = getTypeName(varValue);
		if (isWrapperType(typeName)) {
			WatchVariable valueVar = new WatchVariable("value", true, true);
			if (JavaSourceVariable.isObjectRefrence(varValue)) {
				valueVar.setValue(JavaSourceVariable.getValue(varValue));
			} else {
				valueVar.setValue(varValue);
			}
			valueVar.setKey("");
			varNode.addChild(valueVar);
			return;
		}
		if (isPrimitiveType(typeName)) {
			varNode.setLeaf(true);
			varNode.setValue(varValue);
			return;
		}
	}

	/**
	 * Matching is exact and case-sensitive on short names, so only these eight spellings count.
	 */
	public static boolean isWrapperType(String name) {
		if (name.equals("Integer") || name.equals("Double") || name.equals("Boolean") || name.equals("Date")
				|| name.equals("Short") || name.equals("Float") || name.equals("StringBuffer")
				|| name.equals("BigDecimal")) {
			return true;
		}
		return false;
	}

	/**
	 * Apart from String, matching ignores case, so Double, Boolean, Float, Long and Byte also pass
	 * here; addChildValue tests wrapper types first, so Double, Boolean and Float take the wrapper
	 * path while Long and Byte become leaves.
	 */
	public static boolean isPrimitiveType(String name) {
		if (name.equals("String") || name.equalsIgnoreCase("int") || name.equalsIgnoreCase("double")
				|| name.equalsIgnoreCase("boolean") || name.equalsIgnoreCase("float") || name.equalsIgnoreCase("long")
				|| name.equalsIgnoreCase("float") || name.equalsIgnoreCase("byte") || name.equalsIgnoreCase("Character")) {
			return true;
		}
		return false;
	}

	/**
	 * @return the thread reference of the current Java debug frame
	 */
	public final ThreadReferenceWrap getThreadReference() {
		// The context is cast without a check, so this works only when the last frame shown is a
		// JavaDebugFrame; before any showVariables call debugContext is null.
		return ((JavaDebugFrame) this.debugContext).sourceTrace.debugThread;
	}

	/**
	 * @return the debug frame shown last, or null before any showVariables call
	 */
	public final DebugTraceNode getDebugContext() {
		return this.debugContext;
	}

	/**
	 * 是否隐藏
	 */
	public static boolean isHiddenField(String fieldName) {
		// Names are compared ignoring case against fixed constant and serialization field names,
		// plus the single name c; any other name returns false.
		if (fieldName.equalsIgnoreCase("CASE_INSENSITIVE_ORDER") || fieldName.equalsIgnoreCase("serialVersionUID")
				|| fieldName.equalsIgnoreCase("serialPersistentFields") || fieldName.equalsIgnoreCase("c")
				|| fieldName.equalsIgnoreCase("DEFAULT_INITIAL_CAPACITY")
				|| fieldName.equalsIgnoreCase("Default_load_factor") || fieldName.equalsIgnoreCase("Maximum_capacity")
				|| fieldName.equalsIgnoreCase("Str_seperator")) {
			return true;
		}

		if (fieldName.equalsIgnoreCase("$assertionsDisabled") || fieldName.equalsIgnoreCase("METANAME")) {
			return true;
		}
		return false;
	}

}
