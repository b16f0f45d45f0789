/*
 * Builds a panel that holds a single non-floatable toolbar of command buttons for the bill
 * designer. Each button carries a command number, an icon name and a title. Each button also gets
 * a CommandActionListener2 built around this panel. The undo and redo buttons are kept in public
 * fields so that other code can reach them.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class DesignToolPanel extends JPanel {

	private BaseDesignToolBar toolBar = null;
	BillDesignPanel designer = null;

	public CommandButton undoButton;
	public CommandButton redoButton;

	public DesignToolPanel(final BillDesignPanel designer) {
		this.designer = designer;
		// A one-cell layout that grows in both directions, so the toolbar fills the whole panel.
		setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		this.toolBar = new BaseDesignToolBar("General", false);
		this.toolBar.setFloatable(false);
		add(this.toolBar, new CellConstraints(1, 1, 1, 1));
		this.undoButton = addToolButton(this.toolBar, 5, "undo", "撤销", null);

		this.redoButton = addToolButton(this.toolBar, 6, "redo", "重做", null);

		addToolButton(this.toolBar, 14, "arrow", "指针", null);

		addToolButton(this.toolBar, 401, "mapOpt", "来源状态", null);
		addToolButton(this.toolBar, 402, "setPassStatus", "通过状态", null);
		addToolButton(this.toolBar, 403, "setUnPassStatus", "不通过状态", null);
		this.toolBar.addSeparator();
		addToolButton(this.toolBar, 404, "setStatusFldKey", "审批状态单据保存字段", null);
		addToolButton(this.toolBar, 405, "improtDefaultConf", "导入默认审批流", null);
	}

	/**
	 * The enabled and disabled icons are loaded under the same name and differ only in the boolean
	 * flag passed to DesignerImageBroker.
	 */
	private CommandButton addToolButton(JToolBar toolBarX, int ci, String ico, String title, String group) {
		CommandButton button = new CommandButton(DesignerImageBroker.loadImage(ico, true), ci, title);
		button.setOpaque(false);
		button.setDisabledIcon(DesignerImageBroker.loadImage(ico, false));

		// Each button gets its own listener instance, and every one of them refers back to this
		// panel.
		button.addActionListener(new CommandActionListener2(this));
		toolBarX.add(button);
		return button;
	}
}
