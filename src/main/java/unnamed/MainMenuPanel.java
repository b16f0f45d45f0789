/*
 * Builds the designer's main menu bar in a two-column FormLayout panel and shows a license label
 * in the second column. The menus are system, file, workflow, window, view, tools and help. Every
 * item made through createMenuItem registers this panel as its listener, so actionPerformed picks
 * the action by comparing the event source with the item fields. The recent-forms submenu is
 * filled by loadHistoryMenu instead. Its items share a separate listener and carry the form key as
 * their action command. Expressions run through evaluateExpression, which catches failures and
 * returns an empty string.
 */
package unnamed;

import com.vellelia.myerp.applite.About;
import com.vellelia.myerp.applite.InternalMenuBar;
import com.vellelia.myerp.applite.JHeavyMenu;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.tools.CreateIndex.BillIndexForm;
import com.vellelia.myerp.ui.BillUIBiz.MsgMenuManager;
import com.vellelia.myerp.ui.ReMigrate.ReMigrateFrame;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class MainMenuPanel extends JPanel implements ActionListener {
	/**
	 * Host applet. Actions read its login ini values, work panel, tool bar and about dialog, and
	 * call its clearMenus, buildLayout, cleanup, initialize and exit methods.
	 */
	private MainApplet frame;

	/**
	 * Package-private bar that holds every top-level menu; the constructor places it in cell
	 * (1,1).
	 */
	InternalMenuBar menuBar;

	private JMenu systemMenu = null;
	private JMenu fileMenu = null;
	private JMenu workflowMenu = null;
	private JMenu windowMenu = null;
	private JMenu toolsMenu = null;
	private JMenu viewMenu = null;
	private JMenu helpMenu = null;

	// 系统菜单
	private JMenuItem changePasswordItem, switchRoleItem, logoffItem, exitItem;
	// 文件菜单
	private JMenuItem newConfigItem, switchConfigItem, newFormItem, copyFormItem, deleteFormItem, importFormItem;

	/**
	 * Submenu whose items loadHistoryMenu rebuilds on each call, so it must be created before the
	 * first call.
	 */
	private JMenu historyMenu;

	private JMenuItem saveItem, cancelItem, workflowItem, migrateDesignItem, menuDesignItem, configManagerItem,
			newJavaFileItem, key2IdItem, mappingImportItem;
	// 工作流子菜单
	private JMenuItem newWorkflowItem, importWorkflowItem, workflowSettingsItem;
	// 窗口菜单
	private JMenuItem closeAllWindowsItem, menuTreeItem, resourceBrowserItem, formPropertyItem, controlPropertyItem,
			cellPropertyItem, gridPropertyItem, rowColPropertyItem, modelPropertyItem;
	private JMenuItem debugThreadItem, debugExprItem, breakPointItem, execExprItem, variableItem, consoleItem;
	// 查看菜单
	private JCheckBoxMenuItem statusBarItem;
	// 工具菜单
	private JMenuItem calculatorItem, settingsItem;
	// 帮助菜单
	private JMenuItem aboutItem, createIndexItem, remigrateItem;

	/**
	 * One listener shared by all history items, built around this panel. History items are not
	 * fields, so they are told apart by the action command, not by source identity.
	 */
	private ActionListener historyListener = new MetaTableActionListener(this);

	/**
	 * 主菜单面板
	 * 
	 * @param frame
	 *            父容器
	 */
	public MainMenuPanel(MainApplet frame) {
		// Assigned before the menus are built because the help menu reads frame.getLoginUIIni.
		this.frame = frame;

		// Column 1 holds the menu bar and column 2 the optional license label, in a single row at
		// preferred size.
		FormLayout layout = new FormLayout("fill:pref:none,fill:pref:none", // columns
				"fill:pref:none"); // rows

		setLayout(layout);

		menuBar = new InternalMenuBar();

		menuBar.setAutoscrolls(false);
		menuBar.setShowDefaultLogo(false);

		// 系统菜单

		systemMenu = MainMenuPanel.createMenu("系统(S)", 'S');
		{
			changePasswordItem = createMenuItem("更改密码(C)", 'C');
			systemMenu.add(changePasswordItem);
			switchRoleItem = createMenuItem("切换角色(R)", 'R');
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			// The switch-role item is always created and listened to. It is added to the menu only
			// when the metadata's formula collection has an entry under the lowercased
			// "_SwitchRoleExp", the expression the switch-role action evaluates.
			if (metaData.getExpFormulaCollection() != null
					&& metaData.getExpFormulaCollection().exists("_SwitchRoleExp".toLowerCase())) {
				systemMenu.add(switchRoleItem);
			}
			logoffItem = createMenuItem("注销(L)", 'L');
			systemMenu.add(logoffItem);
			exitItem = createMenuItem("退出(X)", 'X');
			systemMenu.add(exitItem);
		}
		menuBar.add(systemMenu);

		// 文件菜单

		fileMenu = MainMenuPanel.createMenu("文件(F)", 'F');
		{
			newConfigItem = createMenuItem("新建配置...(N)", 'N');
			fileMenu.add(newConfigItem);
			switchConfigItem = createMenuItem("切换配置...(W)", 'W');
			fileMenu.add(switchConfigItem);
			fileMenu.addSeparator();

			newFormItem = createMenuItem("新增表单...(E)", 'E');
			fileMenu.add(newFormItem);
			copyFormItem = createMenuItem("复制表单...(P)", 'P');
			fileMenu.add(copyFormItem);
			deleteFormItem = createMenuItem("删除表单(D)", 'D');
			fileMenu.add(deleteFormItem);
			importFormItem = createMenuItem("引入表单...(I)", 'I');
			fileMenu.add(importFormItem);

			historyMenu = MainMenuPanel.createMenu("打开历史表单(H)", 'H');
			fileMenu.add(historyMenu);

			// Runs after historyMenu has been created and added, so its removeAll has a menu to
			// clear and the recent forms appear between import and save.
			loadHistoryMenu();

			fileMenu.addSeparator();

			saveItem = createMenuItem("保存(S)", 'S');
			fileMenu.add(saveItem);
			cancelItem = createMenuItem("取消(C)", 'C');
			fileMenu.add(cancelItem);
			fileMenu.addSeparator();

			workflowItem = createMenuItem("业务流程(B)", 'B');
			fileMenu.add(workflowItem);
			migrateDesignItem = createMenuItem("迁移设计(M)", 'M');
			fileMenu.add(migrateDesignItem);
			menuDesignItem = createMenuItem("菜单设计(U)", 'U');
			fileMenu.add(menuDesignItem);
			configManagerItem = createMenuItem("配置管理(A)", 'A');
			fileMenu.add(configManagerItem);

			fileMenu.addSeparator();

			newJavaFileItem = createMenuItem("新增Java文件(J)", 'J');
			fileMenu.add(newJavaFileItem);

			fileMenu.addSeparator();

			key2IdItem = createMenuItem("Key2ID申请设计(K)", 'K');
			fileMenu.add(key2IdItem);

			fileMenu.addSeparator();

			mappingImportItem = createMenuItem("映射关系导入(Z)", 'Z');
			fileMenu.add(mappingImportItem);
		}
		menuBar.add(fileMenu);

		// 工作流菜单

		workflowMenu = MainMenuPanel.createMenu("工作流(O)", 'O');
		{
			newWorkflowItem = createMenuItem("新增流程...(N)", 'N');
			workflowMenu.add(newWorkflowItem);
			importWorkflowItem = createMenuItem("导入流程...(I)", 'I');
			workflowMenu.add(importWorkflowItem);

			workflowSettingsItem = createMenuItem("工作流设置(S)", 'S');
			workflowMenu.add(workflowSettingsItem);
		}
		menuBar.add(workflowMenu);

		// 窗口菜单

		windowMenu = MainMenuPanel.createMenu("窗口(W)", 'W');
		{
			closeAllWindowsItem = createMenuItem("关闭所有窗口(A)", 'A');
			windowMenu.add(closeAllWindowsItem);

			windowMenu.addSeparator();

			menuTreeItem = createMenuItem("菜单树(T)", 'T');
			windowMenu.add(menuTreeItem);
			resourceBrowserItem = createMenuItem("资源浏览器(E)", 'E');
			windowMenu.add(resourceBrowserItem);

			windowMenu.addSeparator();

			formPropertyItem = createMenuItem("表单属性(F)", 'F');
			windowMenu.add(formPropertyItem);
			controlPropertyItem = createMenuItem("控件属性(O)", 'O');
			windowMenu.add(controlPropertyItem);
			cellPropertyItem = createMenuItem("单元格属性(C)", 'C');
			windowMenu.add(cellPropertyItem);
			gridPropertyItem = createMenuItem("表格属性(G)", 'G');
			windowMenu.add(gridPropertyItem);
			rowColPropertyItem = createMenuItem("行列属性(R)", 'R');
			windowMenu.add(rowColPropertyItem);
			modelPropertyItem = createMenuItem("模型属性(K)", 'K');
			windowMenu.add(modelPropertyItem);

			windowMenu.addSeparator();

			debugThreadItem = createMenuItem("调试(D)", 'D');
			windowMenu.add(debugThreadItem);
			debugExprItem = createMenuItem("调试表达式(X)", 'X');
			windowMenu.add(debugExprItem);
			breakPointItem = createMenuItem("断点(B)", 'B');
			windowMenu.add(breakPointItem);
			execExprItem = createMenuItem("执行表达式(N)", 'N');
			windowMenu.add(execExprItem);
			variableItem = createMenuItem("变量(V)", 'V');
			windowMenu.add(variableItem);
			consoleItem = createMenuItem("控制台信息(S)", 'S');
			windowMenu.add(consoleItem);
		}
		menuBar.add(windowMenu);

		// 查看菜单

		viewMenu = MainMenuPanel.createMenu("查看(V)", 'V');
		{
			// Built directly rather than through createMenuItem, so it sets its own mnemonic and
			// listener. It starts selected, and each toggle copies its state to frame.toolBar
			// visibility.
			statusBarItem = new JCheckBoxMenuItem("状态条(S)");
			statusBarItem.setMnemonic('S');
			statusBarItem.setSelected(true);
			statusBarItem.addActionListener(this);

			viewMenu.add(statusBarItem);
		}
		menuBar.add(viewMenu);

		// 工具菜单

		toolsMenu = MainMenuPanel.createMenu("工具(T)", 'T');
		{
			calculatorItem = createMenuItem("计算器(C)", 'C');
			toolsMenu.add(calculatorItem);

			toolsMenu.addSeparator();

			settingsItem = createMenuItem("设置(S)", 'S');
			toolsMenu.add(settingsItem);
		}
		menuBar.add(toolsMenu);

		// 帮助菜单

		helpMenu = MainMenuPanel.createMenu("帮助(H)", 'H');
		{
			aboutItem = createMenuItem("关于...(A)", 'A');
			helpMenu.add(aboutItem);
			createIndexItem = createMenuItem("CreateIndex", 'C');
			// The CreateIndex and Remigrate items are always created but only added when the
			// matching ShowTest ini value converts to true.
			if (VariantConvertor.toBoolean(frame.getLoginUIIni("ShowTest", "CreateIndex"))) {
				helpMenu.add(createIndexItem);
			}
			remigrateItem = createMenuItem("Remigrate", 'R');
			if (VariantConvertor.toBoolean(frame.getLoginUIIni("ShowTest", "ReMigrate"))) {
				helpMenu.add(remigrateItem);
			}

		}
		menuBar.add(helpMenu);

		add(menuBar, new CellConstraints(1, 1, 1, 1));

		String customer;

		// Starts empty and has the expression result appended, so customer is always a String. A
		// failed evaluation leaves it as the empty string returned by evaluateExpression.
		customer = "";

		try {
			customer = customer
					+ evaluateExpression("midevalexp({if(IsDogStyle(),GetMapDogRegisterCustomerName(),\"liccustomer\")})", "");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A result equal to "liccustomer" in any case (the expression's else branch) adds no
		// label. A blank name in TrialMode gives a red unlicensed notice, a name in TrialMode
		// gives red trial text, and otherwise the text is black. Example: customer "ACME" with
		// TrialMode false gives the black label "授权ACME使用".
		if (!customer.equalsIgnoreCase("liccustomer")) {
			JLabel dogInfo;

			if (StringUtil.isBlankOrNull(customer) && BillUIAppConfig.TrialMode) {
				dogInfo = new JLabel("本软件未经商业授权");
				dogInfo.setForeground(Color.red);
			} else if (BillUIAppConfig.TrialMode) {
				dogInfo = new JLabel("授权" + customer + "试用");
				dogInfo.setForeground(Color.red);
			} else {
				dogInfo = new JLabel("授权" + customer + "使用");
				dogInfo.setForeground(Color.black);
			}
			add(dogInfo, new CellConstraints(2, 1, 1, 1));
		}
	}

	/**
	 * Static because it touches no instance state. Menus get no listener here; only their items
	 * dispatch actions.
	 */
	private static JMenu createMenu(String text, char mnemonic) {
		JMenu menu;

		menu = new JHeavyMenu();
		menu.setText(text);
		menu.setMnemonic(mnemonic);
		return menu;
	}

	private JMenuItem createMenuItem(String text, char mnemonic) {
		JMenuItem menuItem;

		menuItem = new JMenuItem(text);
		// A zero char skips setting a mnemonic; every caller in this class passes a letter.
		if (mnemonic > 0) {
			menuItem.setMnemonic(mnemonic);
		}
		// This registration is what routes the item into actionPerformed; an item built any other
		// way must register itself, as statusBarItem does.
		menuItem.addActionListener(this);
		return menuItem;
	}

	/**
	 * 加载历史表单菜单
	 */
	public final void loadHistoryMenu() {
		// Clears first so repeated calls of this public method replace the entries instead of
		// appending duplicates.
		this.historyMenu.removeAll();

		Vector<String> list = FormOpenHistory.getRecent();
		for (String line : list) {
			// Each recent entry is expected as "label|path"; entries with no '|' give a single
			// element and are skipped.
			String[] arr = line.split("\\|");
			if (arr.length > 1) {
				String path = arr[1];
				File file = null;
				String key = null;

				file = new File(path);
				// A missing file leaves key null, so its entry is dropped.
				if (file.exists()) {
					key = file.getName();
					// The key is the file name after the first '_' with a trailing ".xml" removed
					// in any case. Example: "X_SaleOrder.XML" becomes "SaleOrder.XML" and then
					// "SaleOrder". With no '_', indexOf returns -1 and the whole name is kept.
					key = key.substring(key.indexOf('_') + 1);
					if (key.toUpperCase().endsWith(".XML")) {
						key = key.substring(0, key.length() - 4);
					}
				}

				if ((key != null)) {
					BillMetaData billMetaData = BillUIHelp.getBillMetaData();
					// An entry is kept only when the key is a known meta table and the recorded
					// path equals the config path now resolved for that key. Entries recorded
					// under another configuration or path therefore drop out.
					if (billMetaData.MetaTables.exists(key)) {
						String configPath = DesignerConfigUtil.getConfigPathByBillKey(key);
						if (path.equals(configPath)) {
							JMenuItem menuItem = new JMenuItem(arr[0]);
							menuItem.setActionCommand(key);
							menuItem.addActionListener(historyListener);
							this.historyMenu.add(menuItem);
						}
					}
				}
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {

		// Each branch compares identity against a field. Any Throwable not caught inside a branch
		// reaches the outer catch and is shown in an error box.
		Object sourceObj = actionEvent.getSource();
		try {
			if (sourceObj == changePasswordItem) { // 更改密码
				BillStock billStock = new BillStock(App.getGlobalEnv(), AbstractFormHost.getInstance());
				billStock.onCommand("SetPassWord", null);
			} else if (sourceObj == switchRoleItem) { // 切换角色
				// Menus are cleared before the role expression runs. The layout is rebuilt only if
				// the session ID is positive afterwards; otherwise the frame is left with no
				// menus.
				frame.clearMenus();
				evaluateExpression("_SwitchRoleExp()", "切换角色");

				boolean hasLogin = App.getGlobalEnv().getSessionID() > 0;
				if (hasLogin) {
					frame.buildLayout();
				}
			} else if (sourceObj == logoffItem) { // 注销
				int dialogResult = JOptionPane.showConfirmDialog(null, App.t("确定要注销吗?"), "注销",
						JOptionPane.YES_NO_OPTION);
				if (dialogResult != JOptionPane.YES_OPTION) {
					return;
				}
				// After confirmation the message menu is reset. A non-blank System/Logoff ini
				// expression then replaces the default path, which releases the designer, cleans
				// up the frame and reinitializes it.
				MsgMenuManager.getInstance().resetMenu();
				String expStr = frame.getLoginUIIni("System", "Logoff");
				if (!StringUtil.isBlankOrNull(expStr)) {
					evaluateExpression(expStr, "注销时发生错误");
				} else {
					MainApplet.releaseDesigner();

					frame.cleanup();
					frame.initialize();
				}
			} else if (sourceObj == exitItem) { // 退出
				// Starts at -1 so the finally block exits only after a YES answer. In that case
				// the frame still exits even if the exit expression or release throws; the error
				// box is shown first.
				int dialogResult = -1;
				try {
					dialogResult = JOptionPane.showConfirmDialog(null,
							App.t("Confirm") + " " + App.t("Exit"), "",
							JOptionPane.YES_NO_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
						String expStr = frame.getLoginUIIni("System", "Exit");
						if (!StringUtil.isBlankOrNull(expStr)) {
							evaluateExpression(expStr, "退出时发生错误");
						} else {
							MainApplet.releaseDesigner();
						}
					}
				} catch (Throwable e) {
					App.showErrorBox(e);
				} finally {
					if (dialogResult == JOptionPane.YES_OPTION) {
						frame.exit();
					}
				}
			} else if (sourceObj == newConfigItem) { // 新建配置
				DesignerConfigUtil.showNewConfigDialog();
			} else if (sourceObj == switchConfigItem) { // 切换配置
				DesignerConfigUtil.showChangeConfigDialog();
			} else if (sourceObj == newFormItem) { // 新增表单
				BillTableActions.showBillFormWizard(-1, null);
			} else if (sourceObj == copyFormItem) { // 复制表单
				BillTableActions.editSelectedTable();
			} else if (sourceObj == deleteFormItem) { // 删除表单
				BillTableActions.instance.deleteSelectedMetaTable();
			} else if (sourceObj == importFormItem) { // 引入表单
				BillTableActions.openXmlFile();
			} else if (sourceObj == saveItem) { // 保存
				// Save and cancel act on the active design pane and do nothing when no pane is
				// active.
				AbstractDesignPane designPane = PerspectiveManager.instance.getActivePane();
				if (designPane != null) {
					designPane.save2();
				}
			} else if (sourceObj == cancelItem) { // 取消
				AbstractDesignPane designPane = PerspectiveManager.instance.getActivePane();
				if (designPane != null) {
					designPane.cancelEdit();
				}
			} else if (sourceObj == workflowItem) { // 业务流程
				PerspectiveManager.instance.openBillPane("##PushDesignMainPane##", true, null, null);
			} else if (sourceObj == migrateDesignItem) { // 迁移设计
				PerspectiveManager.instance.openBillPane("##MgtDesignMainPane##", true, null, null);
			} else if (sourceObj == menuDesignItem) { // 菜单设计
				// The opened pane is cast to AllMenuTreeDesign and told to reload its menus each
				// time it is chosen.
				AllMenuTreeDesign pane = (AllMenuTreeDesign) PerspectiveManager.instance.openBillPane("AllMenuDesign",
						true, null, null);
				pane.reloadMenus();
			} else if (sourceObj == configManagerItem) { // 配置管理
				PerspectiveManager.instance.openBillPane("##OptConfigDesignMainPane##", true, null, null);
			} else if (sourceObj == newJavaFileItem) { // 新增Java文件
				DesignerUtil.getResourceTreeMgr().getJavaSourceRootNode();
				JavaSourceTreeNode.sendPackageEvent(new ConfigLocation(ConfigManager.getInstance().getConfig("")));
			} else if (sourceObj == key2IdItem) { // Key2ID申请设计
				IdRangeSettingDialog idRangDlg = new IdRangeSettingDialog(
						SwingUtilities.getWindowAncestor(this.frame.applet.getContentPane()),
						Dialog.ModalityType.APPLICATION_MODAL);
				idRangDlg.showDialog();
			} else if (sourceObj == mappingImportItem) { // 映射关系导入
				// After confirmation, the boolean from syncEdgesToMapRelations selects the
				// completion or failure message. Exceptions get their own error box and do not
				// reach the outer catch.
				int dialogResult = JOptionPane.showConfirmDialog(this.frame.applet,
						App.t("是否确认导入所有平台下推关系?"), App.t("提示"), JOptionPane.YES_NO_OPTION);
				if (dialogResult != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					boolean flag = DesignerConfigUtil.syncEdgesToMapRelations();
					if (flag) {
						JOptionPane.showMessageDialog(this.frame.applet, "导入完成!");
					} else {
						JOptionPane.showMessageDialog(this.frame.applet, "导入失败!");
					}

				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}
			} else if (sourceObj == newWorkflowItem) { // 新增流程
				WorkflowHelper.fetchByKey("");
			} else if (sourceObj == importWorkflowItem) { // 导入流程
				WorkflowHelper.openWorkflowDialog();
			} else if (sourceObj == workflowSettingsItem) { // 工作流设置
				WorkflowHelper.openWorkflowSettings();
			} else if (sourceObj == closeAllWindowsItem) { // 关闭所有窗口
				int dialogResult = JOptionPane.showConfirmDialog(this.frame.applet,
						App.t("是否确认关闭所有运行窗口?"), App.t("提示"), JOptionPane.YES_NO_OPTION);
				if (dialogResult != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					// Closing all windows releases the designer; failures are shown without
					// leaving the handler.
					MainApplet.releaseDesigner();
				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}
			} else if (sourceObj == menuTreeItem) { // 菜单树
				// Each window-menu item opens the named view in frame.workPanel, passing true as
				// the second argument.
				frame.workPanel.showView("YIGODesigner_RunAllMenu", true);
			} else if (sourceObj == resourceBrowserItem) { // 资源浏览器
				frame.workPanel.showView("YIGODesigner_DesignAllMenu", true);
			} else if (sourceObj == formPropertyItem) { // 表单属性
				frame.workPanel.showView("YIGODesigner_BillProperty", true);
			} else if (sourceObj == controlPropertyItem) { // 控件属性
				frame.workPanel.showView("YIGODesigner_ControlProperty", true);
			} else if (sourceObj == cellPropertyItem) { // 单元格属性
				frame.workPanel.showView("YIGODesigner_CellProperty", true);
			} else if (sourceObj == modelPropertyItem) { // 模型属性
				frame.workPanel.showView("WorkFlowModelProperty", true);
			} else if (sourceObj == gridPropertyItem) { // 表格属性
				frame.workPanel.showView("YIGODesigner_GridProperty", true);
			} else if (sourceObj == rowColPropertyItem) { // 行列属性
				frame.workPanel.showView("YIGODesigner_RangksProperty", true);
			} else if (sourceObj == debugThreadItem) { // 调试
				frame.workPanel.showView("DebugThreadViewer", true);
			} else if (sourceObj == debugExprItem) { // 调试表达式
				frame.workPanel.showView("ExpressionDebugger", true);
			} else if (sourceObj == breakPointItem) { // 断点
				frame.workPanel.showView("BreakPointViewer", true);
			} else if (sourceObj == execExprItem) { // 执行表达式
				frame.workPanel.showView("ExpDisplayViewer", true);
			} else if (sourceObj == variableItem) { // 变量
				frame.workPanel.showView("VariableViewer", true);
			} else if (sourceObj == consoleItem) { // 控制台信息
				frame.workPanel.showView("ConsoleViewer", true);
			} else if (sourceObj == statusBarItem) { // 状态条
				frame.toolBar.setVisible(statusBarItem.isSelected());
			} else if (sourceObj == calculatorItem) { // 计算器
				try {
					// Starts the calculator through cmd.exe; an IOException is only printed.
					Runtime.getRuntime().exec("cmd.exe /c start calc");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (sourceObj == settingsItem) { // 设置
				Window parent = SwingUtilities.getWindowAncestor(this.frame.applet.getContentPane());
				SettingsDialog dlg = new SettingsDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);
				dlg.showDialog();
			} else if (sourceObj == aboutItem) { // 关于
				// The About dialog is created once and kept on the frame; later openings call
				// RefreshInfo on it instead. Both paths evaluate the register info again and set
				// it before showing the dialog.
				if (frame.about == null) {
					frame.about = new About(new Frame());
					String str = "";
					try {
						str = str + evaluateExpression("midevalexp({GetMapDogRegisterInfo()})", "");
					} catch (Throwable e) {
						e.printStackTrace();
					}
					frame.about.setDogInfo(str);
					frame.about.setVisible(true);
				} else {
					frame.about.RefreshInfo();
					String str = "";
					try {
						str = str + evaluateExpression("midevalexp({GetMapDogRegisterInfo()})", "");
					} catch (Throwable e) {
						e.printStackTrace();
					}
					frame.about.setDogInfo(str);
					frame.about.setVisible(true);
				}
			} else if (sourceObj == createIndexItem) {
				new BillIndexForm(App.getGlobalEnv());
			} else if (sourceObj == remigrateItem) {
				new ReMigrateFrame(App.getGlobalEnv());
			} else if (sourceObj == null) {
				EntityGenerator.INSTANCE.generateAll();
			}
		} catch (Throwable ex) { // 显示异常错误信息
			App.showErrorBox(ex);
		}
	}

	/**
	 * Passes errorMsg to the evaluator along with the expression. Any Throwable is printed and the
	 * default "" is returned, so callers never see an exception from here and get "" on failure.
	 */
	private static Object evaluateExpression(String expStr, String errorMsg) {
		Object results = "";
		try {
			results = DesignerUtil.getBillUIExp().evaluate(expStr, errorMsg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return results;
	}
}// end class MainMenuPanel
