/*
 * Toggles periodic refresh of a PlanModelPanel from its checkbox. When the box is checked, it
 * reads a period in seconds, rejects values of 0 or below, and schedules a RefreshTask2 on a new
 * timer. When the box is unchecked, it re-enables the period field and cancels any timer.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class AutoRefreshListener implements ActionListener
{
	private PlanModelPanel owner;
	AutoRefreshListener(PlanModelPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (owner.autoRefreshBox.isSelected())
		{
			int second = VariantConvertor.toInt(owner.periodField
					.getText());

			// A period of 0 or below unticks the box and shows a message instead of scheduling
			// anything.
			if (second <= 0)
			{
				owner.autoRefreshBox.setSelected(false);
				JOptionPane
						.showMessageDialog(
								SwingUtilities
										.getWindowAncestor(owner),
								"自动刷新周期以秒为单位"
										+ "，必须填写大于 0 的整数。");
			}
			else
			{
				owner.periodField.setEnabled(false);
				// Each activation creates a fresh Timer and stores it on the owner, so the uncheck
				// branch can cancel it.
				owner.refreshTimer = new Timer();
				RefreshTask2 task = new RefreshTask2(owner);
			
				// The first run fires at once (delay 0), and the period is given in milliseconds,
				// so 5 seconds becomes 5000.
				owner.refreshTimer.schedule(task, 0,
						second * 1000);
			}
		}
		else
		{
			owner.periodField.setEnabled(true);
			if (owner.refreshTimer != null)
			{
				owner.refreshTimer.cancel();
			}
		}
	}
}
