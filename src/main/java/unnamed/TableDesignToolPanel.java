package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 设计子表视图的按钮工具条。<br>
 */
public final class TableDesignToolPanel extends JPanel {

	/**
	 * 按钮工具条对象
	 */
	private BaseDesignToolBar toolBar = null;
	/**
	 * 业务表定义界面的引用
	 */
	BillTableDesignPanel owner = null;

	/**
	 * @param aOwner
	 *            设计面板的子表定义对象
	 */
	public TableDesignToolPanel(final BillTableDesignPanel aOwner) {
		super();
		this.owner = aOwner;
		// A single growing cell in both directions, so the toolbar fills the whole panel.
		this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		this.toolBar = new BaseDesignToolBar("General", false);
		this.toolBar.setFloatable(false);
		this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
		// The ids 101 to 105 are the per-button values handed to CommandButton together with the
		// label. Buttons 104 and 105 share the "format_copy" icon.
		this.createToolButton(this.toolBar, 101, "new_tab_item", "添加表", null);
		this.createToolButton(this.toolBar, 102, "merge_tab_panel", "删除表", null);
		this.createToolButton(this.toolBar, 103, "merge_panel", "表属性设置", null);
		this.toolBar.addSeparator();
		this.createToolButton(this.toolBar, 104, "format_copy", "删除字段", null);
		this.toolBar.addSeparator();
		this.createToolButton(this.toolBar, 105, "format_copy", "重新生成序时簿数据源", null);

		return;
	}

	/**
	 * 按钮创建调用函数。
	 * 
	 * @param parent
	 *            -父控件
	 * @param grade
	 *            -Action序号信息
	 * @param imageKey
	 *            -图片标识
	 * @param command
	 *            -名称信息
	 * @param actionName
	 *            -未使用
	 * @return -提交命令按钮
	 */
	private CommandButton createToolButton(final JToolBar parent, final int grade, final String imageKey, final String command, final String actionName) {
		// loadImage(key, true) gives the normal icon, and loadImage(key, false) gives the disabled
		// one.
		CommandButton commandButton = new CommandButton(DesignerImageBroker.loadImage(imageKey, true), grade, command);
		commandButton.setOpaque(false);
		commandButton.setDisabledIcon(DesignerImageBroker.loadImage(imageKey, false));
		// Each button gets its own TableCommandListener bound to this panel.
		commandButton.addActionListener(new TableCommandListener(this));
		parent.add(commandButton);
		return commandButton;
	}

}
