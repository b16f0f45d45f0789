/*
 * Places a BreakPointPanel's input field and two buttons at fixed pixel positions. The field spans
 * the top row and the buttons sit right-aligned below it. Added or removed components are ignored
 * because placement reads the panel's fields directly.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

final class DialogLayout
    implements LayoutManager
{
    private BreakPointPanel dialog;

    DialogLayout( BreakPointPanel panel )
    {
        dialog = panel;
    }

    @Override
    public final void addLayoutComponent( String name, Component component )
    {

    }

    @Override
    public final void removeLayoutComponent( Component component )
    {

    }

    @Override
    public final Dimension preferredLayoutSize( Container container )
    {
        // 132 by 52 fits the layout: two 20-pixel rows at y 4 and y 28, plus a 4-pixel bottom
        // margin.
        return new Dimension( 132, 52 );
    }

    @Override
    public final Dimension minimumLayoutSize( Container container )
    {
        return new Dimension( 10, 10 );
    }

    @Override
    public final void layoutContainer( Container container )
    {
        Dimension size = container.getSize();
        dialog.inputField.setBounds( 4, 4, size.width - 8, 20 );
        // Buttons are 60 wide in 64-pixel slots counted from the right edge; at width 132 the
        // field is 124 wide, add sits at x 4 and update at x 68.
        dialog.addButton.setBounds( size.width - 64 - 64, 28, 60, 20 );
        dialog.updateButton.setBounds( size.width - 64, 28, 60, 20 );
    }
}
