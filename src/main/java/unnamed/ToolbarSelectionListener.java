/*
 * On any toolbar action, sets the main drawing panel to draw mode 4 and stores the 1-based
 * position of the selected template toggle in GeometryUtil.dbType.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

final class ToolbarSelectionListener implements ActionListener {
	private PolygonTemplateDialog owner;

	ToolbarSelectionListener(PolygonTemplateDialog owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// 设置绘制的画板
		owner.listPanel.getMainPanel().setDrawMode(4);

		Component[] components = owner.templateBar.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Every template-bar component must be a JToggleButton or the cast fails. If several
			// are selected, the last one wins; if none is selected, dbType keeps its value.
			JToggleButton dbtn = (JToggleButton) components[i];
			if (dbtn.isSelected()) {
				// 保存选中的数据库类型
				GeometryUtil.dbType = i + 1;
			}
		}
	}
}
