/*
 * Builds a Swing designer panel that holds a BillMetaGraphController graph view, plus a separate
 * toolbar of four exclusive mode toggles and undo, redo, delete and rearrange buttons, and binds
 * Ctrl+Z, Ctrl+Y, Escape and Delete to action objects. The panel and the graph controller share
 * one WrapperMetaData built from BillDesignSetting.getMetaData(). save writes that metadata back
 * through the resolver, and cancel replaces it with a freshly loaded copy. Both clear the
 * controller's command history, and updateCmdStatus keeps the undo and redo buttons in step with
 * it.
 */
package com.vellelia.myerp.billdesign.mgt;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import unnamed.BillFormContext;
import unnamed.BillMetaGraphController;
import unnamed.CommandHistory;
import unnamed.DesignMainPaneAction;
import unnamed.DesignPaneCommandAction;
import unnamed.DesignPaneRefreshAction;
import unnamed.DesignPaneResetAction;
import unnamed.DesignPaneSetModeOneAction;
import unnamed.DesignPaneSetModeTwoAction;
import unnamed.DesignPaneSetModeZeroAction;
import unnamed.DesignPaneSyncAction;
import unnamed.DesignPaneUpdateAction;
import unnamed.MetaTableSync;
import unnamed.MgtDesignAction;
import unnamed.MgtDesignSaveAction;
import unnamed.MigrationSourceIconPainter;
import unnamed.ReportTableItem;
import unnamed.ResetLayoutAction;

public class MgtDesignMainPane extends JPanel implements IDesignPane, IBaseCmdCallback {
	/**
	 * The constructor, save, cancel, resetSelection and updateCmdStatus all use this graph view
	 * for its model, command history, mode and dirty flag.
	 */
	public BillMetaGraphController gridPane = null;
	public IDesignCallback callback = null;
	private BaseDesignToolBar toolBar = null;
	/**
	 * Must stay the same object as gridPane.metaData; cancel swaps in a new instance and reassigns
	 * both.
	 */
	private WrapperMetaData metaDataWrapper = null;
	private IMetaResourceResolver resolver = null;
	public JToggleButton pointerButton = null;
	public JToggleButton billButton = null;
	private JToggleButton newTableButton = null;
	public JToggleButton newLinkButton = null;
	private JButton undoButton = null;
	private JButton redoButton = null;
	private JButton deleteButton = null;

	public MgtDesignMainPane(IDesignCallback callBack, IMetaResourceResolver resolver) {
		this.resolver = resolver;
		this.callback = callBack;

		// These setters are called on the classes rather than on this instance, and they run again
		// each time a pane is built. A true flag loads the normal icon and false the disabled one,
		// as the setDisabledIcon calls below show.
		MigrationSourceIconPainter.setIcon(this.callback.loadImage("form", true));
		ReportTableItem.setDetailIcon(this.callback.loadImage("mgt_detail_table", true));
		ReportTableItem.setSummaryIcon(this.callback.loadImage("mgt_sum_table", true));
		ReportTableItem.setBalanceIcon(this.callback.loadImage("mgt_balance_table", true));
		ReportTableItem.setVirtualIcon(this.callback.loadImage("mgt_detail_virtual_table", true));
		ReportTableItem.setPeriodIcon(this.callback.loadImage("mgt_period_sum_table", true));

		this.setLayout(new java.awt.GridLayout(1, 1));

		// This single-cell FormLayout replaces the GridLayout set just before it and lets the
		// graph view fill the panel and grow with it.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));

		ImageIcon icon = this.callback.loadImage("search", true);
		this.gridPane = new BillMetaGraphController(this, this, icon);
		this.add(this.gridPane, new CellConstraints(1, 1, 1, 1));
		// The toolbar is never added to this panel; callers obtain it through getToolPane.
		this.toolBar = new BaseDesignToolBar("general", true);
		ImageIcon imageIcon = this.callback.loadImage("arrow", true);
		this.pointerButton = new JToggleButton("指针", imageIcon);
		ImageIcon img2 = this.callback.loadImage("arrow", false);
		this.pointerButton.setDisabledIcon(img2);
		this.pointerButton.setOpaque(false);

		ImageIcon imgBill = this.callback.loadImage("bill", true);
		this.billButton = new JToggleButton("单据", imgBill);
		ImageIcon imgBill2 = this.callback.loadImage("bill", false);
		this.billButton.setDisabledIcon(imgBill2);
		this.billButton.setOpaque(false);

		ImageIcon icon3 = this.callback.loadImage("new_mgt_table", true);
		this.newTableButton = new JToggleButton("新建迁移表", icon3);
		ImageIcon icon4 = this.callback.loadImage("new_mgt_table", false);
		this.newTableButton.setDisabledIcon(icon4);
		this.newTableButton.setOpaque(false);

		ImageIcon icon5 = this.callback.loadImage("new_mgt_link", true);
		this.newLinkButton = new JToggleButton("新建连接", icon5);
		ImageIcon icon6 = this.callback.loadImage("new_mgt_link", false);
		this.newLinkButton.setDisabledIcon(icon6);
		this.newLinkButton.setOpaque(false);

		this.toolBar.add(this.pointerButton);
		this.pointerButton.addActionListener(new DesignPaneResetAction(this));
		this.toolBar.add(this.billButton);
		this.billButton.addActionListener(new DesignPaneSetModeZeroAction(this));
		this.newTableButton.addActionListener(new DesignPaneSetModeOneAction(this));
		this.toolBar.add(this.newTableButton);
		this.toolBar.add(this.newLinkButton);
		this.newLinkButton.addActionListener(new DesignPaneSetModeTwoAction(this));
		// Grouping makes the four mode toggles mutually exclusive, so selecting one clears the
		// others.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.pointerButton);
		buttonGroup.add(this.billButton);
		buttonGroup.add(this.newTableButton);
		buttonGroup.add(this.newLinkButton);

		ImageIcon icon7 = this.callback.loadImage("undo", true);
		this.undoButton = new JButton("撤消", icon7);
		ImageIcon icon8 = this.callback.loadImage("undo", false);
		this.undoButton.setDisabledIcon(icon8);
		this.undoButton.addActionListener(new DesignPaneRefreshAction(this));
		// Undo and redo stay disabled until updateCmdStatus reads the command history.
		this.undoButton.setEnabled(false);
		this.undoButton.setOpaque(false);
		this.toolBar.add(this.undoButton);
		ImageIcon icon9 = this.callback.loadImage("redo", true);
		this.redoButton = new JButton("重做", icon9);
		ImageIcon icon10 = this.callback.loadImage("redo", false);
		this.redoButton.setDisabledIcon(icon10);
		this.redoButton.addActionListener(new DesignPaneUpdateAction(this));
		this.redoButton.setEnabled(false);
		this.redoButton.setOpaque(false);
		this.toolBar.add(this.redoButton);
		ImageIcon icon11 = this.callback.loadImage("delete", true);
		this.deleteButton = new JButton("删除", icon11);
		ImageIcon icon12 = this.callback.loadImage("delete", false);
		this.deleteButton.setDisabledIcon(icon12);
		this.deleteButton.addActionListener(new DesignPaneSyncAction(this));
		this.deleteButton.setOpaque(false);
		this.toolBar.add(this.deleteButton);
		ImageIcon icon13 = this.callback.loadImage("rearrange", true);
		final JButton rearrangeButton = new JButton("重排", icon13);
		ImageIcon icon14 = this.callback.loadImage("rearrange", false);
		rearrangeButton.setDisabledIcon(icon14);

		rearrangeButton.addActionListener(new DesignPaneCommandAction(this));
		rearrangeButton.setOpaque(false);
		this.toolBar.add(rearrangeButton);
		this.toolBar.setFloatable(false);
		// The wrapper must be assigned to the graph view before refreshTables draws the tables
		// from it.
		this.metaDataWrapper = new WrapperMetaData(BillDesignSetting.getMetaData());
		this.gridPane.metaData = this.metaDataWrapper;
		this.gridPane.refreshTables(this.metaDataWrapper, this.gridPane.isShowTables());

		ActionMap am = this.getActionMap();
		// With WHEN_IN_FOCUSED_WINDOW these keys fire whenever the window holding the pane has
		// focus, even when another child component owns the keyboard focus.
		InputMap im = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Each keystroke maps to a name in the InputMap, and each name maps to an action object in
		// the ActionMap, so the two name strings of a pair must match exactly.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false), "undo");
		am.put("undo", new MgtDesignAction(this, (byte) 0));

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false), "redo");
		am.put("redo", new DesignMainPaneAction(this, (byte) 0));

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "cancel");
		am.put("cancel", new ResetLayoutAction(this, (byte) 0));

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "delete");
		am.put("delete", new MgtDesignSaveAction(this, (byte) 0));
	}

	/**
	 * The editing hooks from here to doCmd have empty bodies in this pane.
	 */
	public void redo() {
	}

	public void undo() {
	}

	public void copy() {
	}

	public void paste() {
	}

	public void cut() {
	}

	public void doCmd(int cmdIndex) {
	}

	/**
	 * This key is a fixed string, so every instance of the pane reports the same key.
	 */
	public String getKey() {
		return "##MgtDesignMainPane##";
	}

	public String getTooltip() {
		return null;
	}

	public Component getSourcePanel() {
		return null;
	}

	/**
	 * First writes the graph back into the metadata tables. If MetaTableSync.saveMetaTables
	 * returns false, the method returns before anything else, so the metadata is not saved and the
	 * history and dirty flag keep their values. On success it saves through the resolver, clears
	 * the history and the dirty flag, and refreshes the command state.
	 */
	public void save() {
		new MetaTableSync();
		// The graph model is read through the controller cast to BillFormContext; any other
		// controller type would throw ClassCastException here.
		if (!MetaTableSync.saveMetaTables(this.metaDataWrapper, ((BillFormContext) this.gridPane).model.getGraphModel(),
				this.resolver)) {
			return;
		}
		BillMetaData billMetaData = this.metaDataWrapper.getMetaData();

		billMetaData.save(this.resolver);
		this.gridPane.cmdManager.clear();

		this.gridPane.dirty = false;
		this.gridPane.updateCmdStatus();
	}

	public int getActiveToolID() {
		return 0;
	}

	/**
	 * Ignores the index and returns the same toolbar for every slot.
	 */
	public Component getToolPane(int toolPaneIndex) {
		return this.toolBar;
	}

	/**
	 * Enables undo and redo only when the controller's history reports it can undo or redo; save
	 * and cancel rely on this after they clear the history.
	 */
	public void updateCmdStatus() {
		CommandHistory cmd = this.gridPane.cmdManager;
		this.undoButton.setEnabled(cmd.canUndo());
		this.redoButton.setEnabled(cmd.canRedo());
	}

	public void resetStatus() {
	}

	public void fireIsViewPropertyChanged(String propertyName, String propertyValue, boolean newSelected) {
	}

	/**
	 * Puts the graph back in mode 0 with newNodeType -1 and shows the pointer toggle as the
	 * selected one.
	 */
	public final void resetSelection() {
		this.gridPane.setMode(0);
		this.gridPane.newNodeType = -1;
		this.pointerButton.setSelected(true);
		this.billButton.setSelected(false);
		this.newLinkButton.setSelected(false);
		this.newTableButton.setSelected(false);
	}

	public Component toComponent() {
		return this;
	}

	/**
	 * Discards unsaved edits by rebuilding the wrapper, reloading its metadata from the resolver,
	 * reloading the five table kinds and then syncing the graph to them. The history is cleared
	 * before updateCmdStatus runs, so the buttons reflect the emptied history.
	 */
	public void cancel() {
		this.metaDataWrapper = new WrapperMetaData(BillDesignSetting.getMetaData());
		// The graph view must point at the new wrapper as well, or it would keep showing and
		// editing the discarded one.
		this.gridPane.metaData = this.metaDataWrapper;
		BillMetaData billMetaData = this.metaDataWrapper.getMetaData();

		billMetaData.load(this.resolver);
		billMetaData.reloadMetaTable(EBillTableType.ebttDetail);
		billMetaData.reloadMetaTable(EBillTableType.ebttSum);
		billMetaData.reloadMetaTable(EBillTableType.ebttBalance);
		billMetaData.reloadMetaTable(EBillTableType.ebttDetailVirtual);
		billMetaData.reloadMetaTable(EBillTableType.ebttPeriodSum);

		// The sync runs only after all five reloads, so the graph is rebuilt from the freshly
		// loaded tables.
		MetaTableSync tableSync = new MetaTableSync();
		tableSync.syncMetaTables(this.metaDataWrapper, ((BillFormContext) this.gridPane).model.getGraphModel(),
				this.gridPane.isShowTables());

		this.gridPane.cmdManager.clear();

		this.updateCmdStatus();
		this.gridPane.repaint();
	}

	public void togglePropPane() {
	}

	public void update() {
	}

	@Override
	public void endEdit() {
	}

	@Override
	public boolean isModified() {
		// Returns the graph view's checkChangesSaved result unchanged.
		return this.gridPane.checkChangesSaved();
	}

}
