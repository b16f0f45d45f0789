/*
 * Hosts a non-floating design toolbar in the top 28-pixel row of a one-column FormLayout, with a
 * second row of preferred height below it. The constructor only builds the empty toolbar, and
 * addButtons must be called afterwards to fill it. addButtons reads the callback and remote mode
 * from the main pane and the meta data from BillDesignSetting. Every button listener is handed
 * this panel, so actions reach the main pane and currentComponent through it. Each call of
 * addButtons appends another full set of buttons. refreshPane cancels the selected design pane,
 * and if no pane is selected afterwards, clearComponent removes currentComponent.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class BillDesignToolBarPanel extends JPanel {

	/**
	 * Supplies the callback, the remote-mode flag and the selected design pane for every other
	 * method here.
	 */
	BillDesignMainPane mainPane;
	BaseDesignToolBar toolBar;
	/**
	 * Public field; inside this class only clearComponent reads or resets it after construction.
	 */
	public Component currentComponent;

	public BillDesignToolBarPanel(BillDesignMainPane panel) {
		super();
		this.mainPane = null;
		this.toolBar = null;
		this.currentComponent = null;
		this.mainPane = panel;
		// One column that fills and grows with the panel; row 1 is fixed at 28 pixels for the
		// toolbar, and row 2 takes its preferred height.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:28px:none,fill:pref:none"));
		this.toolBar = new BaseDesignToolBar("main", true, null, -1);
		// A floating toolbar could be dragged out of its fixed cell, so dragging is turned off.
		this.toolBar.setFloatable(false);
		// Column 1, row 1, spanning one cell each way.
		this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
	}

	public final void addButtons() {
		IDesignCallback callback = this.mainPane.getCallback();
		BillMetaData metaData = BillDesignSetting.getMetaData();
		// Remote mode with meta data that lacks a WorkflowClient table puts an initialise-workflow
		// button first. The later workflow-settings check is the exact opposite on that table, so
		// at most one of the two buttons appears, and neither appears outside remote mode or when
		// the meta data is null.
		if (this.mainPane.isRemoteMode() && (metaData != null) && !(metaData.MetaTables.exists("WorkflowClient"))) {
			ImageIcon workflowIcon = callback.loadImage("workflow", true);
			JButton btnInitWorkflow = new JButton("初始化工作流", workflowIcon);
			btnInitWorkflow.setOpaque(false);
			btnInitWorkflow.addActionListener(new ClearAndRefreshAction(this));
			this.toolBar.add(btnInitWorkflow);
		}
		// Each standard button uses loadImage(name, true) as its icon and loadImage(name, false)
		// as its disabled icon. It is made non-opaque so the toolbar background shows through, and
		// buttons appear in the order they are added.
		ImageIcon icon = callback.loadImage("new", true);
		JButton btnNew = new JButton("新建", icon);
		btnNew.setDisabledIcon(callback.loadImage("new", false));
		btnNew.addActionListener(new CollapseActionListener2(this));
		btnNew.setOpaque(false);
		this.toolBar.add(btnNew);
		icon = callback.loadImage("copy_new", true);
		JButton btnClone = new JButton("复制新建", icon);
		btnClone.setDisabledIcon(callback.loadImage("clone", false));
		btnClone.addActionListener(new ExpandActionListener2(this));
		btnClone.setOpaque(false);
		this.toolBar.add(btnClone);
		icon = callback.loadImage("delete_form", true);
		JButton btnDelete = new JButton("删除", icon);
		btnDelete.setDisabledIcon(callback.loadImage("delete_form", false));
		btnDelete.addActionListener(new RefreshActionListener6(this));
		btnDelete.setOpaque(false);
		this.toolBar.add(btnDelete);
		icon = callback.loadImage("import", true);
		JButton btnImport = new JButton("引入", icon);
		btnImport.setDisabledIcon(callback.loadImage("import", false));
		btnImport.addActionListener(new RefreshViewActionListener(this));
		btnImport.setOpaque(false);
		this.toolBar.add(btnImport);
		// Separators split the toolbar into creation and import actions, save and cancel, the
		// design tools, and exit.
		this.toolBar.addSeparator();
		icon = callback.loadImage("save", true);
		JButton btnSave = new JButton("保存", icon);
		btnSave.setDisabledIcon(callback.loadImage("save", false));
		btnSave.addActionListener(new SavePaneAction(this));
		btnSave.setOpaque(false);
		this.toolBar.add(btnSave);
		icon = callback.loadImage("cancel", true);
		JButton btnCancel = new JButton("取消", icon);
		btnCancel.setDisabledIcon(callback.loadImage("cancel", false));
		btnCancel.addActionListener(new CancelEditAction(this));
		btnCancel.setOpaque(false);
		this.toolBar.add(btnCancel);
		this.toolBar.addSeparator();
		icon = callback.loadImage("push_design", true);
		JButton btnValidate = new JButton("业务流程", icon);
		btnValidate.setDisabledIcon(callback.loadImage("push_design", false));
		btnValidate.addActionListener(new ValidateActionListener(this));
		btnValidate.setOpaque(false);
		this.toolBar.add(btnValidate);
		icon = callback.loadImage("mgt_design", true);
		JButton btnReload = new JButton("迁移设计", icon);
		btnReload.setDisabledIcon(callback.loadImage("mgt_design", false));
		btnReload.addActionListener(new ReloadActionListener(this));
		btnReload.setOpaque(false);
		this.toolBar.add(btnReload);
		icon = callback.loadImage("menu_design", true);
		JButton btnOwner = new JButton("菜单管理", icon);
		btnOwner.setDisabledIcon(callback.loadImage("menu_design", false));
		btnOwner.addActionListener(new OwnerActionListener(this));
		btnOwner.setOpaque(false);
		this.toolBar.add(btnOwner);
		icon = callback.loadImage("config_design", true);
		JButton btnRefresh = new JButton("配置管理", icon);
		btnRefresh.setDisabledIcon(callback.loadImage("config_design", false));
		btnRefresh.addActionListener(new RefreshActionListener(this));
		btnRefresh.setOpaque(false);
		this.toolBar.add(btnRefresh);
		icon = callback.loadImage("menu_design", true);
		JButton btnReset = new JButton("批量修改", icon);
		btnReset.setDisabledIcon(callback.loadImage("menu_design", false));
		btnReset.addActionListener(new ResetActionListener(this));
		btnReset.setOpaque(false);
		if (this.mainPane.isRemoteMode() && (metaData != null) && metaData.MetaTables.exists("WorkflowClient")) {
			JButton btnWorkflow;
			try {
				// If loading this image throws anything, the stack trace is printed and the button
				// is built with text only, so it is still added.
				ImageIcon workflowIcon = new ImageIcon(ResourceUtil.getImage("workflow_16.png"));
				btnWorkflow = new JButton("工作流设置", workflowIcon);
				btnWorkflow.setDisabledIcon(workflowIcon);
			} catch (Throwable ex) {
				ex.printStackTrace();
				btnWorkflow = new JButton("工作流设置");
			}
			btnWorkflow.addActionListener(new NoOpActionListener(this));
			btnWorkflow.setOpaque(false);
			this.toolBar.add(btnWorkflow);
		}
		this.toolBar.addSeparator();
		icon = callback.loadImage("exit", true);
		JButton btnExit = new JButton("退出", icon);
		btnExit.setDisabledIcon(callback.loadImage("exit", false));
		btnExit.addActionListener(new ExitConfirmListener(this));
		btnExit.setOpaque(false);
		this.toolBar.add(btnExit);
	}

	/**
	 * Reads the selection twice. The first pane, if any, is cancelled, and the selection is
	 * checked again after cancel, so the component is cleared only when no pane is selected at
	 * that point, including when none was selected to begin with.
	 */
	public final void refreshPane() {
		IDesignPane pane = this.mainPane.getSelectedDesignPane();
		if (pane != null) {
			pane.cancel();
		}
		pane = this.mainPane.getSelectedDesignPane();
		if (pane == null) {
			this.clearComponent();
		}
	}

	/**
	 * Removes currentComponent from this panel if it is set and then nulls the field, so a second
	 * call changes nothing.
	 */
	public final void clearComponent() {
		if (this.currentComponent != null) {
			this.remove(this.currentComponent);
		}
		this.currentComponent = null;
	}
}
