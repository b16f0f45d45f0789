/*
 * Non-floating toolbar panel with undo and redo buttons, a separator, and insert-row and
 * delete-row buttons. Each button carries a numeric command id and gets its own
 * CommandActionListener4 bound to this panel; only undo and redo are kept in fields.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

final class UndoRedoToolPanel extends JPanel {
	BillOptPanel designer = null;

	private BaseDesignToolBar toolBar = null;

	CommandButton undoButton = null;
	CommandButton redoButton = null;

	public UndoRedoToolPanel(BillOptPanel parent) {
		this.designer = parent;

		// 主面板
		{
			FormLayout mainPanelLayout = new FormLayout(
					"fill:pref:grow",
					"fill:pref:grow");
			this.setLayout(mainPanelLayout);
		}

		// ToolBar
		{
			this.toolBar = new BaseDesignToolBar("General", false, null, 0);
			toolBar.setFloatable(false);
			this.add(toolBar, new CellConstraints(1, 1, 1, 1));

			// 撤销
			undoButton = this.createToolButton(toolBar, 5, "undo", "撤销", null);
			// 重做
			redoButton = this.createToolButton(toolBar, 6, "redo", "重做", null);

			toolBar.addSeparator();

			// 插入行
			createToolButton(toolBar, 202, "append_row", "插入行", null);

			// 删除行
			createToolButton(toolBar, 203, "delete_row", "删除行", null);
		}
	}

	// 创建ToolBar按钮
	private CommandButton createToolButton(JToolBar targetToolBar, int cmdId, String typeName, String toolTip, String lblName) {
		// The icon is loaded with true for the normal state and false for the disabled one; the
		// tooltip is passed straight to the button.
		CommandButton button = new CommandButton(DesignerImageBroker.loadImage(typeName, true), cmdId, toolTip);

		button.setDisabledIcon(DesignerImageBroker.loadImage(typeName, false));
		button.setOpaque(false);
		button.addActionListener(new CommandActionListener4(this));

		targetToolBar.add(button);

		return button;
	}
}
