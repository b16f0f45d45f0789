/*
 * Builds the migration-table design screen: a toolbar of four mutually exclusive tool toggles plus
 * undo, redo, delete and rearrange buttons, above a TableRelationDesignPanel that edits a wrapper
 * around the bill metadata. The editor panel owns the command manager. updateCmdStatus reads that
 * manager to enable undo and redo, then notifies the registered config listener. cancel releases
 * the IDs of added tables and rebuilds the metadata and table links from a fresh load. save
 * persists through BillMetaSaver and clears the history only on success. Several interface methods
 * here have empty bodies.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public final class MgtDesignMainPane2 extends JPanel implements IBaseCmdCallback, IDesignPane {
	/**
	 * Holds the canvas, the command manager and the modified flag used by updateCmdStatus, cancel
	 * and save.
	 */
	TableRelationDesignPanel editorPane = null;
	private BaseDesignToolBar toolBar = null;
	/**
	 * cancel replaces this with a new wrapper and points editorPane.metaData at the same new
	 * object, so the two stay in step.
	 */
	private WrapperMetaData metaWrapper = null;
	JToggleButton pointerButton = null;
	JToggleButton billButton = null;
	private JToggleButton newMgtTableButton = null;
	JToggleButton newLinkButton = null;
	private JButton undoButton = null;
	private JButton redoButton = null;
	private JButton deleteButton = null;
	/**
	 * Stays null until setConfigChangedListener is called; updateCmdStatus notifies it only when
	 * it is set.
	 */
	private IConfigChangedListener configChangedListener = null;

	public MgtDesignMainPane2() {
		// These are static setters on MigrationSourceMarker and MigrationTableNode, so the icons
		// apply class-wide and are in place before the editor pane below is created.
		MigrationSourceMarker.setIcon(DesignerImageBroker.loadImage("form", true));
		MigrationTableNode.setDetailIcon(DesignerImageBroker.loadImage("mgt_detail_table", true));
		MigrationTableNode.setSummaryIcon(DesignerImageBroker.loadImage("mgt_sum_table", true));
		MigrationTableNode.setBalanceIcon(DesignerImageBroker.loadImage("mgt_balance_table", true));
		MigrationTableNode.setVirtualIcon(DesignerImageBroker.loadImage("mgt_detail_virtual_table", true));
		MigrationTableNode.setPeriodIcon(DesignerImageBroker.loadImage("mgt_period_sum_table", true));
		// A single column fills the width. Row 1 takes the toolbar's preferred height, and row 2
		// grows to take the rest for the editor.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));
		ImageIcon searchIcon = DesignerImageBroker.loadImage("search", true);
		this.editorPane = new TableRelationDesignPanel(this, this, searchIcon);
		this.toolBar = new BaseDesignToolBar("general", false);
		this.toolBar.setFloatable(false);
		ImageIcon arrowIcon = DesignerImageBroker.loadImage("arrow", true);
		this.pointerButton = new JToggleButton("指针", arrowIcon);
		ImageIcon arrowDisabledIcon = DesignerImageBroker.loadImage("arrow", false);
		this.pointerButton.setDisabledIcon(arrowDisabledIcon);
		// Non-opaque buttons let the toolbar's background show through.
		this.pointerButton.setOpaque(false);
		ImageIcon billIcon = DesignerImageBroker.loadImage("bill", true);
		this.billButton = new JToggleButton("单据", billIcon);
		ImageIcon billDisabledIcon = DesignerImageBroker.loadImage("bill", false);
		this.billButton.setDisabledIcon(billDisabledIcon);
		this.billButton.setOpaque(false);
		ImageIcon newTableIcon = DesignerImageBroker.loadImage("new_mgt_table", true);
		this.newMgtTableButton = new JToggleButton("新建迁移表", newTableIcon);
		ImageIcon newTableDisabledIcon = DesignerImageBroker.loadImage("new_mgt_table", false);
		this.newMgtTableButton.setDisabledIcon(newTableDisabledIcon);
		this.newMgtTableButton.setOpaque(false);
		ImageIcon newLinkIcon = DesignerImageBroker.loadImage("new_mgt_link", true);
		this.newLinkButton = new JToggleButton("新建连接", newLinkIcon);
		ImageIcon newLinkDisabledIcon = DesignerImageBroker.loadImage("new_mgt_link", false);
		this.newLinkButton.setDisabledIcon(newLinkDisabledIcon);
		this.newLinkButton.setOpaque(false);
		this.toolBar.add(this.pointerButton);
		this.pointerButton.addActionListener(new ClearStateListener(this));
		this.toolBar.add(this.billButton);
		this.billButton.addActionListener(new RestoreStateListener(this));
		this.newMgtTableButton.addActionListener(new ModeOneActionListener(this));
		this.toolBar.add(this.newMgtTableButton);
		this.toolBar.add(this.newLinkButton);
		this.newLinkButton.addActionListener(new ModeResetActionListener(this));
		// The group makes the four tool toggles mutually exclusive. None of them is selected at
		// construction.
		ButtonGroup group = new ButtonGroup();
		group.add(this.pointerButton);
		group.add(this.billButton);
		group.add(this.newMgtTableButton);
		group.add(this.newLinkButton);
		ImageIcon undoIcon = DesignerImageBroker.loadImage("undo", true);
		this.undoButton = new JButton("撤消", undoIcon);
		ImageIcon undoDisabledIcon = DesignerImageBroker.loadImage("undo", false);
		this.undoButton.setDisabledIcon(undoDisabledIcon);
		this.undoButton.addActionListener(new ErrorHandlingActionListener(this));
		// Undo and redo start disabled; updateCmdStatus later sets them from the command manager's
		// canUndo and canRedo.
		this.undoButton.setEnabled(false);
		this.undoButton.setOpaque(false);
		this.toolBar.add(this.undoButton);
		ImageIcon redoIcon = DesignerImageBroker.loadImage("redo", true);
		this.redoButton = new JButton("重做", redoIcon);
		ImageIcon redoDisabledIcon = DesignerImageBroker.loadImage("redo", false);
		this.redoButton.setDisabledIcon(redoDisabledIcon);
		this.redoButton.addActionListener(new ExecuteActionListener(this));
		this.redoButton.setEnabled(false);
		this.redoButton.setOpaque(false);
		this.toolBar.add(this.redoButton);
		ImageIcon deleteIcon = DesignerImageBroker.loadImage("delete", true);
		this.deleteButton = new JButton("删除", deleteIcon);
		ImageIcon deleteDisabledIcon = DesignerImageBroker.loadImage("delete", false);
		this.deleteButton.setDisabledIcon(deleteDisabledIcon);
		this.deleteButton.addActionListener(new ApplyValueListener(this));
		this.deleteButton.setOpaque(false);
		this.toolBar.add(this.deleteButton);
		ImageIcon rearrangeIcon = DesignerImageBroker.loadImage("rearrange", true);
		// This button is a local variable, not a field, so no other method here can change its
		// state.
		JButton rearrangeButton = new JButton("重排", rearrangeIcon);
		ImageIcon rearrangeDisabledIcon = DesignerImageBroker.loadImage("rearrange", false);
		rearrangeButton.setDisabledIcon(rearrangeDisabledIcon);
		rearrangeButton.addActionListener(new SubmitActionListener(this));
		rearrangeButton.setOpaque(false);
		this.toolBar.add(rearrangeButton);
		this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
		this.add(this.editorPane, new CellConstraints(1, 2, 1, 1));
		// The same wrapper is assigned to the editor's field and also passed to reloadMetaData, so
		// both refer to one object.
		this.metaWrapper = new WrapperMetaData(BillUIHelp.getBillMetaData());
		this.editorPane.metaData = this.metaWrapper;
		this.editorPane.reloadMetaData(this.metaWrapper, this.editorPane.getLayoutContext());
		ActionMap actionMap = this.getActionMap();
		// WHEN_IN_FOCUSED_WINDOW makes these keys work while any component in this pane's window has
		// focus.
		InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Each key stroke is mapped to a name in the input map, and the action map binds that name
		// to an action. The false argument makes the binding fire on key press rather than
		// release.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false), "undo");
		actionMap.put("undo", new RefreshAction5(this, (byte)0));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false), "redo");
		actionMap.put("redo", new SafeRunAction(this, (byte)0));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "cancel");
		actionMap.put("cancel", new ClearSelectionAction(this, (byte)0));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "delete");
		actionMap.put("delete", new SubmitAction(this, (byte)0));
	}

	/**
	 * Returns the editor to tool mode 0 with no pending node type (-1) and marks only the pointer
	 * toggle as selected.
	 */
	public final void resetToPointerMode() {
		this.editorPane.setToolMode(0);
		this.editorPane.newNodeType = -1;
		this.pointerButton.setSelected(true);
		this.billButton.setSelected(false);
		this.newLinkButton.setSelected(false);
		this.newMgtTableButton.setSelected(false);
	}

	@Override
	public final void updateCmdStatus() {
		// Button state is derived fresh from the editor's command manager each time rather than
		// tracked here.
		UndoRedoManager manager = this.editorPane.commandManager;
		this.undoButton.setEnabled(manager.canUndo());
		this.redoButton.setEnabled(manager.canRedo());
		if (this.configChangedListener != null) {
			this.configChangedListener.configChanged();
		}

	}

	@Override
	public final void cancel() {
		// The key of each table added while editing is passed to releaseBillIDByKey before the
		// wrapper holding those tables is discarded.
		Iterator iterator = this.metaWrapper.getAddMgtTableCols().values().iterator();

		while(iterator.hasNext()) {
			BillMetaTable table;
			BillKey2ID.releaseBillIDByKey((table = (BillMetaTable)iterator.next()).Key);
		}

		this.metaWrapper = new WrapperMetaData(BillUIHelp.getBillMetaData());
		this.editorPane.metaData = this.metaWrapper;
		BillMetaData metaData;
		(metaData = this.metaWrapper.getMetaData()).load(BillDesignSetting.getResolverByConfigName(""));
		metaData.reloadMetaTable(EBillTableType.ebttDetail);
		metaData.reloadMetaTable(EBillTableType.ebttSum);
		metaData.reloadMetaTable(EBillTableType.ebttBalance);
		metaData.reloadMetaTable(EBillTableType.ebttDetailVirtual);
		metaData.reloadMetaTable(EBillTableType.ebttPeriodSum);
		BillMetaSaver saver;
		(saver = new BillMetaSaver()).refreshTableLinks(this.metaWrapper, this.editorPane.canvas.getGraphModel(), this.editorPane.getLayoutContext());
		// Clearing the history before updateCmdStatus makes the buttons reflect an empty history
		// after the reload.
		this.editorPane.commandManager.clear();
		this.updateCmdStatus();
		this.editorPane.repaint();
	}

	@Override
	public final void copy() {
	}

	@Override
	public final void cut() {
	}

	@Override
	public final void doCmd(int cmd) {
	}

	@Override
	public final int getActiveToolID() {
		// Returns 0 whichever toggle is selected.
		return 0;
	}

	@Override
	public final Component getToolPane(int index) {
		// The same toolbar is returned for every index.
		return this.toolBar;
	}

	@Override
	public final void paste() {
	}

	@Override
	public final void redo() {
	}

	@Override
	public final void resetStatus() {
	}

	@Override
	public final boolean save() {
		new BillMetaSaver();
		// On success, the history is cleared, the editor's modified flag is reset and the editor's
		// own updateCmdStatus runs. On failure, nothing changes and false is returned.
		if (BillMetaSaver.saveMetaData(this.metaWrapper, this.editorPane.canvas.getGraphModel())) {
			this.editorPane.commandManager.clear();
			this.editorPane.modified = false;
			this.editorPane.updateCmdStatus();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final void togglePropPane() {
	}

	@Override
	public final void undo() {
	}

	@Override
	public final void fireIsViewPropertyChanged(String name, String value, boolean isView) {
	}

	@Override
	public final boolean isModified() {
		// Defers to the editor panel, which tracks unsaved changes.
		return this.editorPane.checkUnsavedChanges();
	}

	@Override
	public final Component getSourcePanel() {
		// There is no source panel, so callers always get null.
		return null;
	}

	@Override
	public final void update() {
	}

	@Override
	public final String getKey() {
		// A fixed key identifies this pane.
		return "##MgtDesignMainPane##";
	}

	@Override
	public final void endEdit() {
	}

	@Override
	public final String getTooltip() {
		return null;
	}

	@Override
	public final JComponent getComponent() {
		return this;
	}

	@Override
	public final void setConfigChangedListener(IConfigChangedListener listener) {
		// Only one listener is kept. A later call replaces the earlier one, and null stops
		// notifications.
		this.configChangedListener = listener;
	}
}
