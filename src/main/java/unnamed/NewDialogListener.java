/*
 * Opens a PolygonTemplateDialog over the window holding the template bar, passing 1, the button
 * group, the bar and the list panel. The index it passes is the one-based position of the selected
 * toggle button in the bar, or -1 when none is selected. Every child of the bar is cast to
 * JToggleButton.
 */
package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

final class NewDialogListener
		implements ActionListener
{
	private PopupEditListener owner;

	NewDialogListener(PopupEditListener owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Window w = SwingUtilities.getWindowAncestor(owner.owner.templateBar);
		int index = -1;
		Component components[] = owner.owner.templateBar
				.getComponents();
		// If several buttons are selected, the last one wins; for example, the third button
		// selected gives index 3.
		for (int i = 0; i < components.length; i++)
		{
			JToggleButton b = ((JToggleButton) components[i]);
			if (b.isSelected())
				index = (i + 1);
		}
		PolygonTemplateDialog newDialog = new PolygonTemplateDialog(
				1, w, owner.owner.buttonGroup,
				owner.owner.templateBar, owner.owner.listPanel,
				index);
		newDialog.setVisible(true);
	}
}
