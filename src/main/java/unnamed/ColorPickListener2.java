/*
 * Handles a click on a color button in a grid panel by reading the button's background color and
 * passing it to the panel's listener through applyColor.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ColorPickListener2 implements ActionListener
{
	private ColorGridPanel elem = null;

	ColorPickListener2(ColorGridPanel f)
	{
		elem = f;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The cast assumes this listener is registered only on ColorButton instances; any other
		// source throws ClassCastException.
		ColorButton btn = (ColorButton) e.getSource();
		Color color = btn.getBackground();
		elem.listener.applyColor(color);
	}
}
