/*
 * Accepts the field selection dialog when the watched component is clicked. It takes the
 * expression from the expression panel, marks the dialog as confirmed and disposes it.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * 选择框确认监听
 */
public final class DialogConfirmMouseListener implements MouseListener {

	private JFieldSelectDialog dialog;

	public DialogConfirmMouseListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// 获取选择框上的表达式字段
		dialog.expression = dialog.expressionPanel.getExpression();
		dialog.confirmed = true;
		dialog.dispose();
	}

	@Override
	public final void mouseEntered(MouseEvent e) {}

	@Override
	public final void mouseExited(MouseEvent e) {}

	@Override
	public final void mousePressed(MouseEvent e) {}

	@Override
	public final void mouseReleased(MouseEvent e) {}
}
