/*
 * Shows the debugger's breakpoints as a tree in one shared panel, with an input row below it and a
 * toolbar of breakpoint actions. The tree is rebuilt from the list held by
 * BreakPoints.getInstance(). A change adapter registered with that object at construction lets
 * later breakpoint changes reach the panel. updateButtonStates recomputes enable states from the
 * tree selection, the node count and the global skip flag. Static helpers open modal dialogs that
 * add or replace field-change, SQL and expression breakpoints, and locateField opens a table's
 * design pane on a field.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 断点列表显示面板
 * 
 */
public final class BreakPointPanel extends JPanel {

	JSplitPane splitPane;
	ActionToolBar breakPointToolBar;
	JTree tree;
	/**
	 * Hidden root (setRootVisible(false)) whose children are one TreeNodeWrapper per breakpoint,
	 * replaced wholesale by rebuildTree.
	 */
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Yigo Application");
	JTextField inputField;
	JButton addButton;
	JButton updateButton;
	/**
	 * Created lazily by getInstance; peekInstance reads it without creating it, so it returns null
	 * until getInstance has been called once.
	 */
	private static BreakPointPanel instance = null;
	/**
	 * Tab view wrapping this panel, built on the first getBreakPointView call and reused
	 * afterwards.
	 */
	private AbstractDesignChildPane view;

	private BreakPointPanel() {
		tree = new JTree(rootNode);
		// Must run after tree is assigned, since rebuildTree reloads tree's model.
		rebuildTree();

		tree.setRootVisible(false);
		tree.setEditable(true);
		tree.setCellEditor(new TreeNodeCellEditor(tree, new BreakPointTreeRenderer()));
		tree.setCellRenderer(new BreakPointTreeRenderer());

		splitPane = new CollapsibleSplitPane();
		splitPane.setLeftComponent(new JScrollPane(tree));
		add(splitPane);

		// 下方面板，主要用于新增，更新断点
		JPanel panel = new JPanel();
		panel.setLayout(new DialogLayout(this));
		inputField = new JTextField();
		addButton = new JButton("新增");
		addButton.addActionListener(new BreakPointAddListener(this));
		updateButton = new JButton("更新");
		updateButton.addActionListener(new BreakPointTypeListener(this));

		panel.add(inputField);
		panel.add(addButton);
		panel.add(updateButton);

		splitPane.setRightComponent(panel);
		// In a vertical split the left component is the top one, so the tree sits above the input
		// row; resize weight 0.75 gives the tree three quarters of any extra height.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(0.75);
		splitPane.setResizeWeight(0.75);

		// 工具栏
		breakPointToolBar = new ActionToolBar(null);
		add(breakPointToolBar);
		// 移除所选断点
		ToolBarActionItem removeItem = new ToolBarActionItem("remove", "移除选中的断点", "remove", false, new BreakPointDeleteListener(this));
		breakPointToolBar.addAction(removeItem);
		// 移除所有断点
		ToolBarActionItem removeAllItem = new ToolBarActionItem("removeall", "移除所有断点", "removeall", false, new ClearBreakPointsAction(
				this));
		breakPointToolBar.addAction(removeAllItem);
		// 忽略断点
		ToolBarActionItem skipItem = new ToolBarActionItem("skip", "无视所有断点", "skip_brkp", true, new SkipBreakPointAction(
				this));
		// Skip is the only item built with true as the fourth argument, and it is the button
		// updateButtonStates reads as a toggle.
		breakPointToolBar.addAction(skipItem);
		// 字段值变化断点
		ToolBarActionItem fieldBreakPointItem = new ToolBarActionItem("addFieldValueChangeBreakPoint", "增加字段值变化断点", "fieldBreakPoint",
				false, new FieldBreakPointAction(this));
		breakPointToolBar.addAction(fieldBreakPointItem);
		// sql断点
		ToolBarActionItem sqlBreakPointItem = new ToolBarActionItem("addSqlBreakPoint", "增加sql断点", "sqlBreakPoint",
				false, new SqlBreakPointAction(this));
		breakPointToolBar.addAction(sqlBreakPointItem);

		// expression断点
		ToolBarActionItem expressionBreakPointItem = new ToolBarActionItem("addExpressionBreakPoint", "增加表达式断点", "fieldBreakPoint",
				false, new ExpressionBreakPointAction(this));
		breakPointToolBar.addAction(expressionBreakPointItem);

		// 布局管理器
		setLayout(new SplitLayoutManager(this));

		tree.addTreeSelectionListener(new BreakPointTreeSelectionListener(this));

		tree.addMouseListener(new BreakPointTreeMouseListener(this));

		// Nothing is selected yet, so remove and update start disabled, and removeall is enabled
		// only if breakpoints already exist.
		updateButtonStates();

		// 观察模式的监听助手
		BreakPoints.getInstance().addChangeListener(new BreakPointChangeAdapter(this));
	}

	/**
	 * Remove needs at least one selected node, update exactly one, removeall at least one
	 * breakpoint node. The skip button changes only when it differs from BreakPoints.skipAll: e.g.
	 * skipAll true with the button off sets state to 1 and repaints just that button's bounds.
	 */
	final void updateButtonStates() {
		breakPointToolBar.setActionEnabled("remove", tree.getSelectionCount() > 0);
		breakPointToolBar.setActionEnabled("removeall", rootNode.getChildCount() > 0);
		boolean skipAll = BreakPoints.getInstance().skipAll;
		ToolButtonModel skipButton = breakPointToolBar.getButton("skip");
		if (skipButton.isToggledOn() != skipAll) {
			skipButton.state = skipAll ? 1 : 0;
			breakPointToolBar.repaint(skipButton.bounds);
		}
		updateButton.setEnabled(tree.getSelectionCount() == 1);
	}

	/**
	 * Clears all nodes and re-adds one wrapper per breakpoint in list order; an empty list leaves
	 * the root childless. reload() tells the JTree the structure changed, otherwise it keeps
	 * drawing the old nodes.
	 */
	final void rebuildTree() {
		rootNode.removeAllChildren();
		BreakPoints bps = BreakPoints.getInstance();
		// Every entry must be an AbstractConfigItem or the loop throws ClassCastException.
		for (AbstractConfigItem breakPoint : (ArrayList<AbstractConfigItem>) bps.breakPoints) {
			TreeNodeWrapper nodeWrapper = new TreeNodeWrapper(breakPoint);
			rootNode.add(nodeWrapper);
		}
		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		treeModel.reload();
	}

	public final void refresh() {
		rebuildTree();
		inputField.setText("");
	}

	public static BreakPointPanel peekInstance() {
		return instance;
	}
	
	public static BreakPointPanel getInstance() {
		if (instance == null)
			instance = new BreakPointPanel();
		return instance;
	}

	public final AbstractDesignChildPane getBreakPointView() {
		if (view == null) {
			view = new ScrollPaneTab(this, "断点", "breakpoint_view.gif");
		}
		return view;
	}

	// 增加字段值变化断点，默认选中当前设计界面中的表和字段
	static void addFieldValueChangeBreakPoint(BreakPointPanel panel) {
		AbstractDesignPane active = PerspectiveManager.instance.getActivePane();
		// If there is no active pane or no design panel, activePane is null, the instanceof test
		// fails and both keys stay empty, so nothing is preselected.
		IDesignPane activePane = active == null || active.getDesignPanel() == null ? null : active.getDesignPanel().getDesignPane();
		String tableKey = "";
		String fieldKey = "";
		if (activePane instanceof FormDesignerPanel) {
			FormDesignerPanel tablePane = (FormDesignerPanel) activePane;
			tableKey = tablePane.getCurrentTable().getKey();
			// With no selection the field key is "".
			fieldKey = DesignerUtil.getCurrentKey(tablePane);
		}
		FieldBreakpointDialog dialog = new FieldBreakpointDialog(SwingUtilities.getWindowAncestor(panel), Dialog.ModalityType.APPLICATION_MODAL);
		// Scans the form picker for the first item whose value equals tableKey ignoring case, e.g.
		// "t_a" matches "T_A", passes its index to setMaxRows and refreshes the combo; no match
		// leaves the picker as it was.
		if (tableKey != null && !tableKey.isEmpty()) {
			FilterableListModel model = dialog.formPicker.comboUi.getModel();
			int size = model.getSize();
			for (int i = 0; i < size; i++) {
				LabelledValue item = (LabelledValue) model.getElementAt(i);
				if (tableKey.equalsIgnoreCase((String) item.value)) {
					dialog.formPicker.setMaxRows(i);
					dialog.formPicker.comboUi.refreshSelection();
					break;
				}
			}
		}
		// Queued before showDialog, so selecting the field runs later from the event queue rather
		// than now; fieldKey may be empty.
		SwingUtilities.invokeLater(new SelectItemTask(dialog, fieldKey));
		// A breakpoint is added only on result 0 and only when both the chosen form key and field
		// key are non-blank.
		if (dialog.showDialog() == 0) {
			String selectedTable = dialog.getFormKey();
			String selectedField = dialog.getFieldKey();
			if (!StringUtil.isBlankOrNull(selectedTable) && !StringUtil.isBlankOrNull(selectedField)) {
				// The text parsed has the form ValueChange:table,field; e.g. table T1 and field F1
				// give "ValueChange:T1,F1".
				FieldValueChangeMeta breakPoint = FieldValueChangeMeta.parse("ValueChange:" + selectedTable + "," + selectedField);
				BreakPoints.getInstance().addBreakPoint(breakPoint);
			}
		}
	}

	// 新增或修改sql断点，修改时先移除原断点
	static void editSqlBreakPoint(BreakPointPanel panel, String sql) {
		SqlBreakpointDialog dialog = new SqlBreakpointDialog(SwingUtilities.getWindowAncestor(panel), Dialog.ModalityType.APPLICATION_MODAL);
		// A null or blank sql means adding; otherwise the dialog is retitled and prefilled for
		// editing.
		if (!StringUtil.isBlankOrNull(sql)) {
			dialog.setTitle("修改sql断点");
			dialog.breakpointField.setText(sql);
		}
		if (dialog.showDialog() == 0) {
			String text = dialog.breakpointField.getText();
			// Blank text, or text equal to the original ignoring case, changes nothing, so
			// confirming an unedited dialog keeps the breakpoint.
			if (!StringUtil.isBlankOrNull(text) && !text.equalsIgnoreCase(sql)) {
				SqlFormula oldBreakPoint = null;
				// Only the first SqlFormula whose sql equals the original ignoring case is taken;
				// if none matches, oldBreakPoint stays null.
				Iterator iterator = BreakPoints.getInstance().breakPoints.iterator();
				while (iterator.hasNext()) {
					AbstractConfigItem breakPoint = (AbstractConfigItem) iterator.next();
					if (breakPoint instanceof SqlFormula && ((SqlFormula) breakPoint).sql.equalsIgnoreCase(sql)) {
						oldBreakPoint = (SqlFormula) breakPoint;
						break;
					}
				}
				// Removal comes before adding, so an edit replaces the entry: editing "select 1"
				// to "select 2" removes the match for "select 1" and adds the parse of "SQL:select
				// 2".
				BreakPoints.getInstance().removeBreakPoint(oldBreakPoint);
				SqlFormula newBreakPoint = SqlFormula.parse("SQL:" + text);
				BreakPoints.getInstance().addBreakPoint(newBreakPoint);
			}
		}
	}

	// 新增或修改表达式断点，修改时先移除原断点
	static void editExpressionBreakPoint(BreakPointPanel panel, String expression) {
		AddExpressionBreakpointDialog dialog = new AddExpressionBreakpointDialog(SwingUtilities.getWindowAncestor(panel), Dialog.ModalityType.APPLICATION_MODAL);
		if (!StringUtil.isBlankOrNull(expression)) {
			dialog.setTitle("修改表达式断点");
			dialog.expressionField.setText(expression);
		}
		if (dialog.showDialog() == 0) {
			String text = dialog.expressionField.getText();
			// Same flow as editSqlBreakPoint, but the old entry is matched by equalsExpressionText
			// and the new one is constructed directly rather than parsed.
			if (!StringUtil.isBlankOrNull(text) && !text.equalsIgnoreCase(expression)) {
				ExpressionCondition oldBreakPoint = null;
				Iterator iterator = BreakPoints.getInstance().breakPoints.iterator();
				while (iterator.hasNext()) {
					AbstractConfigItem breakPoint = (AbstractConfigItem) iterator.next();
					if (breakPoint instanceof ExpressionCondition && ((ExpressionCondition) breakPoint).equalsExpressionText(expression)) {
						oldBreakPoint = (ExpressionCondition) breakPoint;
						break;
					}
				}
				BreakPoints.getInstance().removeBreakPoint(oldBreakPoint);
				ExpressionCondition newBreakPoint = new ExpressionCondition(text, true);
				BreakPoints.getInstance().addBreakPoint(newBreakPoint);
			}
		}
	}

	// 打开表的设计界面并定位到字段
	static void locateField(BreakPointPanel panel, String tableKey, String fieldKey) {
		// Does nothing unless the table exists in the bill metadata and the field exists in that
		// table.
		if (BillUIHelp.getBillMetaData().MetaTables.exists(tableKey)
				&& BillUIHelp.getMetaTable(tableKey).MetaFields.exists(fieldKey)) {
			try {
				AbstractDesignPane pane = PerspectiveManager.instance.openBillPane(tableKey, true, null, null);
				// Mode 1 is set only when the pane is not already in it.
				if (pane.getMode() != 1) {
					pane.setMode(1);
				}
				((FormDesignerPanel) pane.getDesignPanel().getDesignPane()).switchToolPane(0);
				// Tool pane 0 is switched to before focusing; both casts assume the opened pane
				// holds a FormDesignerPanel.
				DesignerUtil.focusField((FormDesignerPanel) pane.getDesignPanel().getDesignPane(), fieldKey);
			} catch (Throwable e) {
				// Any failure, a failed cast included, is printed and swallowed, so callers get no
				// error signal.
				e.printStackTrace();
			}
		}
	}
}
