/*
 * Draws a rounded toolbar strip in a diagram that holds one icon button per row of a table
 * registry. The buttons are laid out left to right, and the bar's width grows with the button
 * count. Moving the bar with setX or setY lays the buttons out again so they keep their place. Hit
 * testing passes down to the buttons, and leaving the mouse is passed up to the parent.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedList;

public final class ButtonBarElement extends DiagramElement
{

	private LinkedList<IconElement> buttons;

    /**
     * Width and height are set before the buttons are loaded. layoutButtons then recomputes the
     * width, so the bar only gets its final width once the buttons exist.
     */
    public ButtonBarElement(IElementClientSite client, TableRegistry registry)
    {
        super(client);
        buttons = new LinkedList<IconElement>();
        width = 5;
        height = 28;
        loadButtons(registry);
        layoutButtons();
    }

    private void loadButtons(TableRegistry registry)
    {
        // Each row gives the button tag in index 1 and the image in index 3. Index 4 is read only
        // when the row has more than four entries, as the hover image.
        for (Iterator<Object[]> iterator = ((LinkedList<Object[]>) registry.rows).iterator(); iterator.hasNext();)
        {
            Object row[] = iterator.next();
            IconElement button = new IconElement(clientSite);
            button.setTag(VariantConvertor.toInt(row[1]));
            button.setImage((Image)row[3]);
            if (row.length > 4)
                button.setHoverImage((Image)row[4]);
            button.setParent(this);
            buttons.add(button);
        }

    }

    /**
     * Fills a vertical gradient from white at the top to light gray at the bottom, then draws a
     * gray rounded border, restores the caller's color, and draws every button on top of it.
     */
    @Override
    public final void draw(Graphics g, boolean focus, boolean sized, IElementDrawAspect aspect, int ox, int oy)
    {
        int xx = x + ox;
        int yy = y + oy;
        Color save = g.getColor();
        GradientPaint p = new GradientPaint(xx + width / 2, yy, ColorUtil.parseColor("ff,ff,ff"), xx + width / 2, yy + height, ColorUtil.parseColor("f3,f3,f3"), true);
        ((Graphics2D)g).setPaint(p);
        g.fillRoundRect(xx, yy, width, height, 10, 10);
        g.setColor(ColorUtil.parseColor("c3,c3,c3"));
        g.drawRoundRect(xx, yy, width, height, 10, 10);
        g.setColor(save);
        IconElement button;
        // The loop's update clause draws each button after the body has fetched it, so every
        // button is drawn exactly once, in list order.
        for (Iterator<IconElement> iterator = buttons.iterator(); iterator.hasNext(); button.draw(g, focus, sized, aspect, ox, oy))
            button = iterator.next();

    }

    @Override
    public final int getGroupingFlag()
    {
        return 0;
    }

    @Override
    public final void mouseLeave(DiagramElement newObject)
    {
        // Passes mouse-leave on to the parent without handling it here, so parent must be set
        // before this is called.
        parent.mouseLeave(newObject);
    }

    /**
     * Returns the first button that contains the point, or null. It never returns the bar itself,
     * so a click on the empty part of the bar hits nothing.
     */
    @Override
    public final DiagramElement hitTest(int ox, int oy, int width, int height)
    {
        IconElement accumulate = null;
        for (Iterator<IconElement> iterator = buttons.iterator(); iterator.hasNext();)
        {
            IconElement button = iterator.next();
            if (button.ptInElement(ox, oy, width, height))
            {
            	accumulate = button;
                break;
            }
        }
        return accumulate;
    }

    @Override
    public final void drawHover(Graphics g, boolean focus, IElementDrawAspect aspect, int ox, int oy)
    {
    }

    @Override
    public final boolean ptInElement(int ox, int oy, int width, int height)
    {
        boolean accumulate = super.ptInElement(ox, oy, width, height);
        return accumulate;
    }

    @Override
    public final boolean isInplaceEditable()
    {
        return false;
    }

    @Override
    public final boolean isNeedOptAnchor()
    {
        return false;
    }

    @Override
    public final int getBottom()
    {
        return y + height;
    }

    @Override
    public final int getRight()
    {
        return x + width;
    }

    @Override
    public final int getPrimaryType()
    {
        return 2;
    }

    @Override
    public final int getSecondrayType()
    {
        return -1;
    }

    @Override
    public final boolean isSystemElement()
    {
        return true;
    }

    @Override
    public final boolean isLinkable()
    {
        return false;
    }

    // places the buttons side by side, 23 pixels apart, and grows the bar to fit them
    private void layoutButtons()
    {
        // Width restarts at 5 on every call, so repeated layouts don't keep growing the bar. With
        // three buttons, they land at x+5, x+28 and x+51, and the width ends at 74.
        width = 5;
        height = 28;
        IconElement button;
        for (Iterator<IconElement> iterator = buttons.iterator(); iterator.hasNext(); width += 23)
        {
            button = iterator.next();
            button.setX(x + width);
            // Each button sits 5 pixels below the bar's top edge.
            button.setY(y + 5);
        }

    }

    @Override
    public final void setX(int x)
    {
        // The base position is updated before the layout runs, because layoutButtons reads the new
        // x.
        super.setX(x);
        layoutButtons();
    }

    @Override
    public final void setY(int y)
    {
        super.setY(y);
        layoutButtons();
    }


}
