/*
 * Keeps the dialog's table, add button and delete button enabled exactly while its enable check
 * box is selected, setting all three from the box's state on every change event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxEnableListener2 implements ChangeListener
{
	private PercentColorFilterDialog panel;
	
	CheckBoxEnableListener2(PercentColorFilterDialog source)
	{
		panel = source;
	}

	public final void stateChanged(ChangeEvent e)
	{
		if (this.panel.enableCheckBox.isSelected())
		{
			this.panel.table.setEnabled(true);
			this.panel.addButton.setEnabled(true);
			this.panel.deleteButton.setEnabled(true);
		}
		else
		{
			this.panel.table.setEnabled(false);
			this.panel.addButton.setEnabled(false);
			this.panel.deleteButton.setEnabled(false);
		}
	}
}
