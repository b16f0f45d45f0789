/*
 * Builds a non-floating toolbar for a BillLinkedTablePanel with insert-row, delete-row, undo and
 * redo buttons, and each button reports to an ActionHandler built with this panel. Icons come from
 * the owner's design callback, so the owner must already return a callback when the constructor
 * runs, since owner is assigned before any button is made. The undo and redo buttons are also kept
 * in package-visible fields.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 编辑区工具栏面板
 * 
 */
final class DesignToolBarPanel3 extends JPanel {
	/** 所属关联表格面板 */
	BillLinkedTablePanel owner = null;
	/** 设计工具栏 */
	private BaseDesignToolBar toolBar = null;
	/** ‘撤销’按钮 */
	CommandButton undoButton = null;
	/** ‘重做’按钮 */
	CommandButton redoButton = null;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 *         所属关联表格面板
	 */
	public DesignToolBarPanel3(BillLinkedTablePanel owner) {
		super();
		this.owner = owner;
		// A single growing cell holds the toolbar, so it fills the panel in both directions.
		this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		this.toolBar = new BaseDesignToolBar("General", true);
		this.toolBar.setFloatable(false);
		this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
		//行操作
		this.createToolButton(this.toolBar,202,"append_row","插入行","插入行");
		// The btnId argument is the command number stored in each CommandButton. The separator
		// sets the two row commands apart from undo and redo.
		this.createToolButton(this.toolBar,203,"delete_row","删除行","删除行");
		this.toolBar.addSeparator();
		//撤销/重做
		this.undoButton = this.createToolButton(this.toolBar,5,"undo","撤销","撤销");
		this.redoButton = this.createToolButton(this.toolBar,6,"redo","重做","重做");
	}

	/**
	 * 创建工具按钮
	 * 
	 * @param toolbar
	 *            工具栏
	 * @param btnId
	 *            按钮ID
	 * @param csId
	 *            图标名称
	 * @param text
	 *            显示文本
	 * @param tooltip
	 *            提示文本
	 * @return 生成的命令按钮对象
	 */
	private CommandButton createToolButton(JToolBar toolbar, int btnId, String csId, String text, String tooltip) {
		// Each icon name is loaded twice: the image loaded with true becomes the normal icon and
		// the image loaded with false becomes the disabled icon.
		IDesignCallback callback = owner.getDesignCallback();
		CommandButton button;
		// Every call in this class passes a tooltip. The constructor without a tooltip is reached
		// only when null is passed.
		if (tooltip != null) {
			button = new CommandButton(tooltip, callback.loadImage(csId, true), btnId, text);
		} else {
			button = new CommandButton(callback.loadImage(csId, true), btnId, text);
		}
		button.setDisabledIcon(callback.loadImage(csId, false));
		button.setOpaque(false);
		// A new ActionHandler is created for each button, and each one refers back to this panel.
		button.addActionListener(new ActionHandler(this));
		toolbar.add(button);
		return button;
	}
}
