/*
 * Builds the main Swing window of a bill designer and wires its menus, toolbar, keyboard shortcuts
 * and tabbed design area to the rest of the tool. The constructor stores the resource resolver and
 * the loaded bill metadata in the static BillDesignSetting, and it does so before the tab pane and
 * bill list are built, because later calls read both from there. User commands are passed to the
 * selected menu pane or design pane. Bills are added to the tree in the bill list panel, and the
 * other panes report back through the IDesignOptListener callbacks to keep that tree, the tabs and
 * the toolbar in step. It can also create and save a workflow client table in the metadata.
 */
package com.vellelia.myerp.billdesign;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billdesign.base.IMenuPane;
import com.vellelia.myerp.billdesign.bill.BillMetaDesignHelper;
import com.vellelia.myerp.billdesign.bill.IDesignOptListener;
import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;
import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaPreproccess;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIGlobalInit;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.model.decode.WorkFlowXMLHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AboutAction;
import unnamed.AboutDialog;
import unnamed.BillFormDesignPane;
import unnamed.BillListViewAction;
import unnamed.BillFormListPanel;
import unnamed.TableChoiceItem;
import unnamed.BillTableTreePane;
import unnamed.ButtonPanel;
import unnamed.CloseAllAction;
import unnamed.ConfigSettingsDialog;
import unnamed.CopyAction4;
import unnamed.CutAction;
import unnamed.DesignState;
import unnamed.BillDesignTabbedPane;
import unnamed.EscapeAction;
import unnamed.ImportWorkflowAction;
import unnamed.BillDesignCommandListener;
import unnamed.LoadConfigAction;
import unnamed.MenuDesignPane2;
import unnamed.MenuTabbedPane;
import unnamed.FormulaEditor3;
import unnamed.NewConfigAction;
import unnamed.NewOptAction;
import unnamed.PasteAction2;
import unnamed.PropertyViewAction;
import unnamed.BillDesignCloseListener;
import unnamed.RedoAction3;
import unnamed.SessionCheckTimerAction;
import unnamed.SaveAction;
import unnamed.TemplateSaveAsAction;
import unnamed.TitleBar;
import unnamed.BillDesignToolBarPanel;
import unnamed.ComponentToolBar;
import unnamed.UndoAction4;

/**
 * Top-level panel of the designer, and the listener that its design panes report to. Many action
 * classes receive this instance and call back into its public and static methods.
 */
public class BillDesignMainPane extends JPanel implements
	IDesignOptListener {

    private JMenuBar menuBar = null;
    private BillFormListPanel billManager = null;
    private BillDesignTabbedPane tabPane = null;
    private BillDesignToolBarPanel toolBarPane = null;
    private ComponentToolBar toolsStatusBar = null;
    /**
     * Host-supplied callback, used for images, the remote-mode check, config load/new, the window
     * title and closing; most methods dereference it without a null check.
     */
    private IDesignCallback callback = null;
    private JBillSplitPane splitPane = null;
    private ImageIcon logoIcon = null;

    /**
     * Left-hand tabs of the split pane; doNew, doDelete, doClone and doImport act on whichever of
     * its menu panes is selected.
     */
    private MenuTabbedPane menuPaneTabs = null;

    /**
     * Static, so it is shared by every instance; hasWorkflowTable's result is written here each
     * time isWorkflowEnabled or initWorkflowIcon runs.
     */
    private static boolean workflowEnabled = true;

    /**
     * After the constructor this refers to the second File item, the initial/complete state
     * toggle, because the field is assigned twice.
     */
    private JMenuItem newMenuItem = null;
    /**
     * Starts true while the split pane shows both sides; toggleFold flips it on each call.
     */
    private boolean splitFolded = true;

    /**
     * Scheduled in the constructor with a period of 300 and the flag true, so each new pane adds
     * its own task to the shared TimerMgr.
     */
    private SessionCheckTimerAction refreshTask = new SessionCheckTimerAction();

    /**
     * The resolver must be stored before loadMetaData runs, because that method reads it back from
     * BillDesignSetting rather than taking it as a parameter.
     */
    public BillDesignMainPane(IDesignCallback callback,
	    IMetaResourceResolver resolver) {
	// Scheduled before any UI is built, so it is registered even if a later step in this
	// constructor throws.
	TimerMgr.INSTANCE.addTimerTask(300, refreshTask, true);
	this.callback = callback;
	BillDesignSetting.setResourceResolver(resolver);
	CommonImplements.setFormulaEditor(new FormulaEditor3(resolver));
	BillMetaPreproccess.setForBillDesigner(true);

	// Alias of this; the rest of the constructor goes through it.
	BillDesignMainPane pane = BillDesignMainPane.this;
	// 第一个是背景，而第二个则是文字的颜色
	UIManager.put("Menu.background", new Color(4, 100, 172));
	UIManager.put("Menu.foreground", Color.white); // 文字颜色
	// 预先加载资源文件（图片）
	if (!DesignState.initialized) {
	    // Guarded by the static DesignState.initialized flag, so these shared images are loaded
	    // once per JVM however many panes are built; the deleteOpt result is not stored here.
	    DesignState.initImage = pane.callback.loadImage("Init", true);
	    DesignState.auditedImage = pane.callback.loadImage("Audited", true);
	    DesignState.operationImage = pane.callback.loadImage("operation",
		    true);
	    DesignState.statusImage = pane.callback.loadImage("status", true);
	    pane.callback.loadImage("deleteOpt", true);
	    DesignState.initialized = true;
	}

	// Row 1 holds the 25px title/menu bar, row 2 the toolbar, row 3 has zero height and gets no
	// component, and row 4 grows to hold the split pane.
	pane.setLayout(new FormLayout("fill:pref:grow",// 列描述（单列）
		"fill:25px:none,fill:pref:none,fill:0px:none,fill:pref:grow")); // 行描述

	pane.logoIcon = pane.callback.loadImage("title_logo", true);
	pane.menuBar = new TitleBar(pane);
	pane.add(pane.menuBar, new CellConstraints(1, 1, 1, 1));

	pane.toolBarPane = new BillDesignToolBarPanel(pane);
	pane.add(pane.toolBarPane, new CellConstraints(1, 2, 1, 1));

	// 配置 tabPane
	BillMetaData data = loadMetaData();
	// Published before BillDesignTabbedPane and BillFormListPanel are constructed, so they can see
	// the metadata; it may be null when helper.load fails.
	BillDesignSetting.setMetaData(data);
	pane.tabPane = new BillDesignTabbedPane(pane);

	// 配置splitPane
	BillSplitDistance topDistance = new BillSplitDistance(true, 220, 0.0);
	// The left side starts at a width of 220 and the right side gets the rest; both are given in
	// BillSplitDistance units.
	BillSplitDistance bottomDistance = new BillSplitDistance(false, 0, 1.0);
	// Only the bill list tab is added here; getSelectedMenuPane therefore returns that panel
	// unless other code adds more tabs.
	pane.menuPaneTabs = new MenuTabbedPane();
	pane.billManager = new BillFormListPanel(pane.tabPane, pane.callback);
	pane.toolsStatusBar = pane.billManager.controlPanel;
	ImageIcon ii = pane.callback.loadImage("bill", true); // 标签图标
	pane.menuPaneTabs.addTab("单据 ", ii, pane.billManager);

	// Must follow setMetaData, because hasWorkflowTable reads the metadata stored there.
	pane.initWorkflowIcon();
	pane.splitPane = new JBillSplitPane(JSplitPane.HORIZONTAL_SPLIT,
		topDistance, bottomDistance, pane.menuPaneTabs, pane.tabPane);
	pane.splitPane.setDividerSpan(10);
	pane.splitPane.setResizable(true);
	pane.splitPane.setOneTouchExpandable(true);

	// Row 4 is the only growing row, so the split pane takes all spare height.
	pane.add(pane.splitPane, new CellConstraints(1, 4, 1, 1));

	// When metadata loaded, load() reads it a second time from the resolver, checks its version
	// and pushes it into the bill list; when it did not load, the list stays empty.
	if (data != null) {
	    BillUIGlobalInit.init();
	    // 加载配置文件信息
	    pane.load();
	}

	// 以下是菜单部分
	// 菜单栏
	pane.menuBar.setBackground(new Color(4, 100, 172));
	JMenuItem menuItem;
	JMenu menu = new JMenu("文件(F)"); // 文件菜单
	menu.setMnemonic('F');

	// Loading or creating a local config is offered only outside remote mode, and importing a
	// workflow only inside it.
	if (!pane.callback.isRemoteMode()) {
	    // 载入配置
	    menuItem = new JMenuItem("载入配置(O)");
	    menuItem.setMnemonic('O');
	    menuItem.addActionListener(new LoadConfigAction(pane));
	    menu.add(menuItem);
	    // 新建配置
	    menuItem = new JMenuItem("新建配置");
	    menuItem.addActionListener(new NewConfigAction(pane));
	    menu.add(menuItem);
	    menu.addSeparator(); // 加分隔线
	}

	// 新建
	pane.newMenuItem = new JMenuItem("新建(N)");
	pane.newMenuItem.setMnemonic('N');
	pane.newMenuItem.addActionListener(new NewOptAction(pane));
	menu.add(pane.newMenuItem);
	// 切换初始/完成状态
	pane.newMenuItem = new JMenuItem("初始/完成状态");
	// Replaces the reference held by newMenuItem; the New item above stays in the menu with its
	// listener.
	pane.newMenuItem.addActionListener(new BillDesignCommandListener(pane));
	menu.add(pane.newMenuItem);

	// 服务器模式
	if (pane.callback.isRemoteMode()) {
	    // 导入
	    menuItem = new JMenuItem("引入工作流");
	    menuItem.addActionListener(new ImportWorkflowAction(pane));
	    menu.add(menuItem);
	}
	// 重新登入
	menuItem = new JMenuItem("重新登入");
	menuItem.addActionListener(new BillDesignCloseListener(pane));
	menu.add(menuItem);
	// 将文件菜单加到菜单栏
	pane.menuBar.add(menu);

	menu = new JMenu("视图(V)");
	JCheckBoxMenuItem ckMenuItem;
	ckMenuItem = new JCheckBoxMenuItem("单据列表");
	ckMenuItem.setSelected(true);
	ckMenuItem.addActionListener(new BillListViewAction(pane));
	menu.add(ckMenuItem);
	// 属性项已创建但不加入菜单
	ckMenuItem = new JCheckBoxMenuItem("属性");
	ckMenuItem.setSelected(true);
	ckMenuItem.addActionListener(new PropertyViewAction(pane));
	menu.addSeparator();
	menuItem = new JMenuItem("关闭所有");
	menuItem.addActionListener(new CloseAllAction(pane));
	menu.add(menuItem);
	pane.menuBar.add(menu);
	// 帮助菜单
	menu = new JMenu("帮助");
	menuItem = new JMenuItem("关于...");
	menuItem.addActionListener(new AboutAction(pane));
	menu.add(menuItem);
	pane.menuBar.add(menu);

	// 菜单结束

	// 添加工具栏按钮
	pane.toolBarPane.addButtons();
	// 将以上操作映射到键盘快捷键，方便操作
	ActionMap actionMap = pane.getActionMap();
	// WHEN_IN_FOCUSED_WINDOW makes each shortcut fire while any component in this window has
	// focus, not only when this panel does. Each entry pairs a key stroke with an action name in
	// inputMap, and the same name with an action in actionMap, so both names must match. Every
	// action gets this pane and a byte of 0.
	InputMap inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK,
			false), "copy"); // 复制
	actionMap.put("copy", new CopyAction4(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK,
			false), "paste"); // 粘贴
	actionMap.put("paste", new PasteAction2(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK,
			false), "cut"); // 剪切
	actionMap.put("cut", new CutAction(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK,
			false), "undo"); // 撤销
	actionMap.put("undo", new UndoAction4(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK,
			false), "redo"); // 重做
	actionMap.put("redo", new RedoAction3(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK,
			false), "template_saveas"); // 模板另存为
	actionMap.put("template_saveas", new TemplateSaveAsAction(pane, (byte) 0));
	inputMap.put(
		KeyStroke
			.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
		"escape"); // Esc
	actionMap.put("escape", new EscapeAction(pane, (byte) 0));
	inputMap.put(
		KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK,
			false), "save"); // 保存
	actionMap.put("save", new SaveAction(pane, (byte) 0));
    }

    /**
     * Read from the callback each time, never cached.
     */
    public final boolean isRemoteMode() {
	return this.callback.isRemoteMode();
    }

    public final IDesignCallback getCallback() {
	return this.callback;
    }

    /**
     * 调用删除
     */
    public final void doDelete() {
	// Does nothing when no menu pane is selected; the same pattern is used in doClone, doNew and
	// doImport.
	IMenuPane pane = this.menuPaneTabs.getSelectedMenuPane();
	if (pane != null) {
	    pane.doDeleteOpt();
	}
    }

    /**
     * 调用克隆
     */
    public final void doClone() {
	IMenuPane pane = this.menuPaneTabs.getSelectedMenuPane();
	if (pane != null) {
	    pane.doCloneOpt();
	}
    }

    /**
     * True only when metadata is loaded and it contains a table keyed WorkflowClient; false when
     * the metadata is null.
     */
    private static boolean hasWorkflowTable() {
	BillMetaData m = BillDesignSetting.getMetaData();
	if (m != null) {
	    return m.MetaTables.exists("WorkflowClient");
	}
	return false;
    }

    /**
     * True only in remote mode with a WorkflowClient table; it also updates the static
     * workflowEnabled field as a side effect.
     */
    public final boolean isWorkflowEnabled() {
	workflowEnabled = hasWorkflowTable();
	if (workflowEnabled && this.callback.isRemoteMode()) {
	    return true;
	}
	return false;
    }

    /**
     * Preloads the workflow16 image under the same condition as isWorkflowEnabled; it runs again
     * after initWorkflow adds the table.
     */
    private void initWorkflowIcon() {
	workflowEnabled = hasWorkflowTable();
	if (workflowEnabled && this.callback.isRemoteMode()) {
	    this.callback.loadImage("workflow16", true);
	}
    }

    /**
     * Alternates on each call: the first call collapses the left side with a zero-width divider,
     * and the next restores the layout and the span of 10 set in the constructor.
     */
    public final void toggleFold() {
	if (splitFolded) {
	    this.splitPane.setDividerSpan(0);
	    this.splitPane.foldFirst();
	    splitFolded = false;

	} else {
	    this.splitPane.setDividerSpan(10);
	    this.splitPane.resetFold();
	    splitFolded = true;
	}
    }

    /**
     * 切换属性视图
     */
    public final void togglePropPane() {
	// Has no effect when no tab is selected.
	IDesignPane pane = getSelectedDesignPane();
	if (pane != null) {
	    pane.togglePropPane();
	}
    }

    /**
     * 新建
     */
    public final void doNew() {
	IMenuPane pane = this.menuPaneTabs.getSelectedMenuPane();
	if (pane != null) {
	    pane.doNewOpt();
	}
    }

    /**
     * 导入
     */
    public final void doImport() {
	IMenuPane pane = this.menuPaneTabs.getSelectedMenuPane();
	if (pane != null) {
	    pane.doImportOpt();
	}
    }

    /**
     * 业务流设计
     */
    public final void openPushDesign() {
	// Each singleton designer is found by a fixed "##...##" id, so a second request selects the
	// open tab instead of adding a duplicate; the same check guards openMgtDesign, openMenuDesign
	// and openOptConfigDesign.
	if (this.tabPane.containsPane("##PushDesignMainPane##")) {
	    this.tabPane.selectPane("##PushDesignMainPane##");
	    return;
	}
	PushDesignMainPane pushPane = new PushDesignMainPane(this.callback,
		BillDesignSetting.getResourceResolver());
	this.tabPane.addDesignTab("业务流程", pushPane, this.callback);
    }

    /**
     * 迁移设计
     */
    public final void openMgtDesign() {
	if (this.tabPane.containsPane("##MgtDesignMainPane##")) {
	    this.tabPane.selectPane("##MgtDesignMainPane##");
	    return;
	}
	MgtDesignMainPane pushPane = new MgtDesignMainPane(this.callback,
		BillDesignSetting.getResourceResolver());
	this.tabPane.addDesignTab("迁移设计", pushPane, this.callback);
    }

    /**
     * 菜单管理
     */
    public final void openMenuDesign() {
	if (this.tabPane.containsPane("##MenuDesignMainPane##")) {
	    this.tabPane.selectPane("##MenuDesignMainPane##");
	    return;
	}
	MenuDesignPane2 menuPane = new MenuDesignPane2(this,
		BillDesignSetting.getMetaData(), this.callback,
		BillDesignSetting.getResourceResolver());
	this.tabPane.addDesignTab("菜单管理", menuPane, this.callback);
    }

    /**
     * 配置管理
     */
    public final void openOptConfigDesign() {
	if (this.tabPane
		.containsPane("##OptConfigDesignMainPane##")) {
	    this.tabPane.selectPane("##OptConfigDesignMainPane##");
	    return;
	}
	ButtonPanel buttonPanel = new ButtonPanel(this.callback,
		BillDesignSetting.getResourceResolver());
	this.tabPane.addDesignTab("配置管理", buttonPanel, this.callback);
    }

    /**
     * Only selects an already open batch edit tab; when none is open, nothing happens.
     */
    public final void openBatchEdit() {
	if (this.tabPane.containsPane("##BatchEditMainPane##")) {
	    this.tabPane.selectPane("##BatchEditMainPane##");
	}
    }

    /**
     * 载入配置文件
     */
    public final void loadConfigFile() {
	// The null check means a pane built without a callback ignores this request; newConfigFile
	// behaves the same way.
	if (this.callback != null) {
	    this.callback.loadConfig();
	}
    }

    /**
     * 新建配置文件
     */
    public final void newConfigFile() {
	if (this.callback != null) {
	    this.callback.newConfig();
	}
    }

    /**
     * 载入到界面
     */
    public void load() {
	// Loads fresh metadata from the resolver rather than reusing what the constructor stored.
	BillMetaData metaData = loadMetaData();
	if (metaData != null) {
	    String configVersion = metaData.getConfigVersion();
	    if (!StringUtil.isBlankOrNull(configVersion)) {
		// The version is compared as an integer with 208. For example, "209" shows the message and
		// ends the JVM with exit code 0, while "208" or a blank version carries on loading.
		if (VariantConvertor.toInt(configVersion) > VariantConvertor
			.toInt("208")) {
		    JOptionPaneEx.showMessageDialog(this, "配置工具版本过低 请更新！");
		    System.exit(0);
		}
	    }
	}

	// Runs even when metaData is null, so a failed load clears the shared metadata and passes null
	// to the bill list.
	BillDesignSetting.setMetaData(metaData);
	this.billManager.loadMetaData(metaData);
	// All tabs are closed because they were built from the previous metadata; this call is
	// separate from the confirm-and-close used by clearTabs.
	this.tabPane.closeAllTabs();
	this.callback.setDocumentTitle(BillDesignSetting.getResourceResolver()
		.getConfigURL());

	// The workflow dictionaries are built only in remote mode, from the same metadata the bill
	// list received.
	if (this.callback.isRemoteMode()) {
	    WorkFlowDics.init(metaData);
	}
    }

    /**
     * Reads from BillDesignSetting's resolver, so setResourceResolver must have run first. It
     * returns null when helper.load(0) reports failure.
     */
    private static BillMetaData loadMetaData() {
	IMetaResourceResolver resolver = BillDesignSetting
		.getResourceResolver();
	BillMetaDesignHelper helper = new BillMetaDesignHelper(resolver);
	BillMetaData result = null;
	if (helper.load(0)) {
	    result = helper.getMetaData();
	}
	return result;
    }

    public final IDesignPane getSelectedDesignPane() {
	Component comp = this.tabPane.getSelectedComponent();
	if (comp != null) {
	    // Every component in the tab pane must implement IDesignPane, or this cast throws
	    // ClassCastException.
	    return (IDesignPane) comp;
	} else {
	    return null;
	}
    }

    public final void refreshBillTable(String currentEditorKey) {
	// Bills still held in newBillsByKey under this key only need the tree reloaded and the pending
	// entry dropped; all other keys are relinked.
	if (!this.billManager.hasNewBill(currentEditorKey)) {
	    this.billManager.relinkTable(currentEditorKey);
	} else {
	    this.billManager.billTreePanel.treeModel.reload();
	    this.billManager.newBillsByKey.remove(currentEditorKey);
	}
    }

    public final void notifyNewBill(ArrayList bills) {
	this.billManager.fireNewBill(bills);
    }

    public final void removeBillTable(String billKey) {
	// Pending new tables are added to the tree one by one, and the path of the first (index 0) is
	// kept so that it can be selected and scrolled into view.
	if (this.billManager.hasNewBill(billKey)) {
	    ArrayList bills = this.billManager.getNewBill(billKey);
	    int index = 0;
	    TreePath selectTreePath = null;

	    for (Iterator iterator = bills.iterator(); iterator.hasNext(); index++) {
		BillMetaTable table = (BillMetaTable) iterator.next();
		TreePath treePath = this.billManager.billTreePanel.addTable(table);
		if (index == 0) {
		    selectTreePath = treePath;
		}
	    }
	    // Dropped after the loop, so later hasNewBill calls for this key return false.
	    this.billManager.newBillsByKey.remove(billKey);
	    if (selectTreePath != null) {
		this.billManager.billTreePanel.selectPath(selectTreePath);
		this.billManager.billTreePanel.scrollToPath(selectTreePath);
	    }
	} else {
	    // With no pending tables, the tree gets a fresh model on the same root node, and the old
	    // selection is restored if there was one.
	    BillTableTreePane treePane = this.billManager.billTreePanel;
	    TreePath selectedPath = treePane.tree.getSelectionPath();
	    // 重建树模型
	    treePane.treeModel = new DefaultTreeModel(treePane.rootNode);
	    treePane.tree.setModel(treePane.treeModel);

	    if (selectedPath != null) {
		this.billManager.billTreePanel.selectPath(selectedPath);
		this.billManager.billTreePanel.scrollToPath(selectedPath);
	    }
	}
	// Both branches end with a relink, whether or not tables were pending.
	this.billManager.relinkTable(billKey);
    }

    public final ArrayList getBillTables(String billKey) {
	return this.billManager.getNewBill(billKey);
    }

    public final ArrayList getBillTableCache(String billKey) {
	return this.billManager.getRelatedTables(billKey);
    }

    /**
     * local adds to the pending new-bill list and otherwise to the related-table list; a list must
     * already exist for billKey in the chosen map, and biller must be a BillMetaTable for the tree
     * call below.
     */
    public final void addBillTable(String billKey, Object biller, boolean local) {
	if (!local) {
	    ((ArrayList) this.billManager.relatedTablesByKey.get(billKey)).add(biller);
	} else {
	    ((ArrayList) this.billManager.newBillsByKey.get(billKey)).add(biller);
	}
	this.billManager.billTreePanel.addTable((BillMetaTable) biller);
    }

    public final boolean containsBill(String billKey) {
	return this.billManager.hasNewBill(billKey);
    }

    @Override
    public boolean fireItemClose(Component comp) {
	// The current selection is remembered so that focus can return to it when a different tab is
	// closed.
	Component selectedComp = this.tabPane.getSelectedComponent();
	// The tab being closed is selected first, so the save prompt below refers to the visible pane.
	this.tabPane.setSelectedComponent(comp);
	IDesignPane designPane = (IDesignPane) comp;
	// Ends any edit still in progress so that isModified counts it.
	designPane.endEdit();
	// Yes saves and closes; Cancel or closing the dialog returns false and keeps the tab; No
	// closes without saving after refreshing the toolbar.
	if (designPane.isModified()) {
	    int result = JOptionPaneEx.showConfirmDialog(this, "当前界面已修改,是否保存！",
		    "界面设计", JOptionPane.YES_NO_CANCEL_OPTION);
	    if (result == JOptionPane.YES_OPTION) {
		designPane.save();
	    } else if (result == JOptionPane.CANCEL_OPTION
		    || result == JOptionPane.CLOSED_OPTION) {
		return false;
	    } else {
		this.toolBarPane.refreshPane();
	    }
	}
	this.tabPane.remove(comp);
	// With no tabs left the toolbar's component area is cleared; otherwise the earlier selection
	// is restored, unless that earlier tab was the one removed.
	if (this.tabPane.getTabCount() == 0) {
	    this.toolBarPane.clearComponent();
	} else if (selectedComp != comp) {
	    this.tabPane.setSelectedComponent(selectedComp);
	}
	return true;
    }

    @Override
    public void fireItemNew(Component comp) {
	doNew();
    }

    @Override
    public void fireToolChanged(IDesignPane designPane, int index) {
	// The tool component for the given index may be null, which empties the toolbar slot below.
	Component comp = designPane.getToolPane(index);
	if (designPane instanceof BillFormDesignPane) {
	    BillFormDesignPane billDesignPane = (BillFormDesignPane) designPane;
	    // Only bill form panes with a linked table sync the bill tree; any other pane just has its
	    // tool component swapped in.
	    if (billDesignPane.getLinkedTable() != null) {
		// 在单据树中查找并选中同 Key 的叶子节点
		String key = billDesignPane.getKey();
		BillTableTreePane treePane = this.billManager.billTreePanel;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePane.treeModel
			.getRoot();
		// Holds the parents whose children are still being visited, for a depth-first walk without
		// recursion.
		Stack<DefaultMutableTreeNode> stack = new Stack<>();
		// Each branch node is pushed before its first child is visited; the loop ends after a
		// match or when the walk returns to the root with nothing left.
		while (node != null) {
		    boolean moved;
		    if (!node.isLeaf()) {
			stack.push(node);
			node = (DefaultMutableTreeNode) node.getFirstChild();
			moved = true;
		    } else {
			// Every leaf's user object must be a TableChoiceItem, or this cast throws; a leaf
			// whose table is null is skipped. Matching ignores case, so "SaleOrder" finds a leaf
			// keyed "SALEORDER", and only the first match is selected.
			TableChoiceItem nodeObject = (TableChoiceItem) node
				.getUserObject();
			BillMetaTable table = nodeObject.table;
			if (table != null && key.equalsIgnoreCase(table.Key)) {
			    TreePath path = new TreePath(node.getPath());
			    treePane.tree.setSelectionPath(path);
			    treePane.tree.scrollPathToVisible(path);
			    break;
			}
			moved = false;
		    }
		    // 没有下一个兄弟节点时回到父节点继续
		    while (true) {
			// After a move, a non-null node is visited next. If the node is null, the finished
			// level's parent is popped and its next sibling is tried. With nothing left to pop,
			// node stays null and the outer loop stops.
			if (moved) {
			    if (node == null && !stack.empty()
				    && (node = stack.pop()) != null) {
				moved = false;
				continue;
			    }
			    break;
			}
			// A leaf that did not match moves on to its next sibling.
			node = node.getNextSibling();
			moved = true;
		    }
		}
	    }
	}
	BillDesignToolBarPanel toolBar = this.toolBarPane;
	if (comp != null) {
	    Dimension preferredSize = comp.getPreferredSize();
	    // Every tool component is forced to a preferred height of 28 and keeps its own preferred
	    // width.
	    preferredSize.height = 28;
	    comp.setPreferredSize(preferredSize);
	}
	// The swap happens only when the component changed, which avoids a needless revalidate and
	// repaint when the same tool is shown again.
	if (toolBar.currentComponent != comp) {
	    if (toolBar.currentComponent != null) {
		toolBar.remove(toolBar.currentComponent);
	    }
	    if (comp != null) {
		toolBar.add(comp, new CellConstraints(1, 2, 1, 1));
	    }
	    toolBar.currentComponent = comp;
	    toolBar.revalidate();
	    toolBar.repaint();
	}
    }

    public boolean createNewConfig(String newConfig) {
	return BillDesignSetting.getResourceResolver()
		.createNewConfig(newConfig);
    }

    // 处理工具栏
    @Override
    public int getControlFlag() {
	// Returns the type selected in the bill list's control bar, which is the same ComponentToolBar
	// the constructor stored.
	return this.toolsStatusBar.selectedType;
    }

    @Override
    public void resetToolsStatus() {
	final ComponentToolBar tmpBar = this.toolsStatusBar;
	// Sets the selected type to 14 and moves focus to the arrow button.
	tmpBar.setSelectedType(14);
	tmpBar.arrowButton.requestFocus();
    }

    @Override
    public void updateToolsStatus(int type, String typeText) {
	this.toolsStatusBar.setSelectedType(type);
    }

    /**
     * Passes the changed flag to the tab pane, which updates that pane's tab title.
     */
    public final void setPaneSelected(IDesignPane pane, boolean changed) {
	this.tabPane.refreshTabTitle(pane, changed);
    }

    /**
     * Returns false when the user cancels while saving open tabs; closeDesign then leaves the
     * window open.
     */
    public boolean onClose() {
	return this.tabPane.confirmSaveAll();
    }

    public final void closeDesign() {
	if (onClose()) {
	    this.callback.fireClose();
	}
    }

    @Override
    public void fireCommand(String command, Object data) {
	// The command name is matched ignoring case; a null data value is ignored.
	if (command.equalsIgnoreCase("OpenLinkMetaTable")) {
	    if (data != null) {
		BillMetaTable table = (BillMetaTable) data;
		this.tabPane.openMetaTable(table);
	    }
	} else if (command
		.equalsIgnoreCase("OpenLinkWorkflow")) {
	}
    }

    /**
     * Returns false after printing the error and showing a failure dialog if any step throws.
     * Because the catch takes Throwable, errors are handled here as well as exceptions.
     */
    public final boolean initWorkflow() {
	try {
	    // 增加工作流表格
	    BillMetaData metaData = BillDesignSetting.getMetaData();
	    BillMetaLinkedTable linkedTable = null;
	    // The ID attribute of the new table takes the next Key2ID value as text.
	    int nextKey2ID = BillKey2ID.getNextKey2ID();
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
		    .newInstance();
	    DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
	    Document doc = db.newDocument();
	    Element elem = WorkFlowXMLHelper.addElement(doc, doc, "PropertyBag");
	    Element table = WorkFlowXMLHelper.addElement(doc, elem,
		    "BillMetaTable");
	    // The key must be exactly WorkflowClient, because hasWorkflowTable looks the table up by
	    // that name.
	    table.setAttribute("Key", "WorkflowClient");
	    table.setAttribute("Caption", "工作流客户端工作项管理");
	    table.setAttribute("TableType", "Bill");
	    table.setAttribute("ID", nextKey2ID + "");
	    table.setAttribute("LockVersion", "1");
	    table.setAttribute("PrintTemplate", "");
	    table.setAttribute("TableCount", "0");
	    table.setAttribute("TableTypeExtend", "WorkflowClient");
	    table.setAttribute("Version", "0.519");
	    table.setAttribute("bTotal", "False");
	    table.setAttribute("m_lGridCount", "0");
	    table.setAttribute("sUIoptKey", "");

	    WorkFlowXMLHelper.addElement(doc, table,
		    "BillMetaFieldCollection");
	    Element panel = WorkFlowXMLHelper.addElement(doc, table,
		    "BillMetaUIPanel");
	    panel.setAttribute("Width", "0.0");
	    panel.setAttribute("Cols", "1");
	    panel.setAttribute("Rows", "1");
	    panel.setAttribute("ColWidth", "");
	    panel.setAttribute("RowHeight", "");
	    WorkFlowXMLHelper.addElement(doc, table,
		    "BillMetaAscends");
	    // The linked table is filled by reading the XML built above, with 1 passed as the third
	    // argument to ReadProperties.
	    linkedTable = new BillMetaLinkedTable();
	    linkedTable.ReadProperties(doc, table, 1);
	    // Set to 0 after reading, so the Key2ID value read from the XML is replaced before the
	    // table is saved.
	    linkedTable.Key2ID = 0;
	    IMetaResourceResolver resolver = BillDesignSetting
		    .getResourceResolver();
	    // The linked table is saved through the resolver first; the metadata entry that refers to
	    // it is added and saved afterwards.
	    linkedTable.save(resolver, true);

	    // The bill entry copies key, caption, type and Key2ID from the linked table, so it carries
	    // the same Key2ID of 0.
	    BillMetaTable billTable = new BillMetaTable();
	    billTable.setLinkedTable(linkedTable);
	    billTable.Key = linkedTable.Key;
	    billTable.Caption = linkedTable.Caption;
	    billTable.TableType = linkedTable.TableType;
	    billTable.Key2ID = linkedTable.Key2ID;
	    metaData.addMetaTable(billTable);
	    metaData.save(resolver);
	    // Re-checks for the WorkflowClient table now that it has been added, and loads the
	    // workflow icon if in remote mode.
	    this.initWorkflowIcon();
	} catch (Throwable e) {
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(this, "初始化工作流失败");
	    return false;
	}
	return true;
    }

    /**
     * Static accessor for the logo loaded in the constructor; it may be null if the callback
     * returned no image.
     */
    public static ImageIcon getLogoIcon(BillDesignMainPane mainPane) {
	return mainPane.logoIcon;
    }

    public static void showSettingsDialog(BillDesignMainPane mainPane) {
	// The nearest Frame ancestor is cast to JFrame, so the pane must sit inside a JFrame or inside
	// no frame; with no frame the dialog gets a null owner.
	Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(
		Frame.class, mainPane);
	ConfigSettingsDialog dialog = new ConfigSettingsDialog(
		(JFrame) parentFrame);
	dialog.setVisible(true);
    }

    /**
     * Static accessor for the callback held by the given pane.
     */
    public static IDesignCallback getPaneCallback(BillDesignMainPane mainPane) {
	return mainPane.callback;
    }

    /**
     * Unlike load(), this goes through the tab pane's confirm-and-close, and then empties the
     * toolbar's component area.
     */
    public static void clearTabs(BillDesignMainPane mainPane) {
	mainPane.tabPane.closeAllWithConfirm();
	mainPane.toolBarPane.clearComponent();
    }

    public static void showAboutDialog(BillDesignMainPane mainPane) {
	Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(
		Frame.class, mainPane);
	// The background image is loaded by file name through the callback each time the dialog opens.
	BufferedImage logoImage = mainPane.callback
		.loadBufferedImage("about_background.jpg");
	AboutDialog aboutDialog = new AboutDialog(parentFrame, "关于配置管理工具",
		logoImage);
	aboutDialog.setVisible(true);

    }

}
