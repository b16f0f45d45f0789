/*
 * Editable combo-box renderer with a corner-marker highlight. Two shared instances are built at
 * class load, and default colours and font are read from INSTANCE. Its paint does nothing while
 * App.canPaint() is false.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComboBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import unnamed.CornerMarkerPainter;

public class RendererComboBox extends JYIGOComboBox {
    private boolean              highlighted    = false;
    private int                  highlightState   = 0;

    /**
     * Must stay above the colour fields and static block that read it during textual static
     * initialisation.
     */
    public final static RendererComboBox INSTANCE = new RendererComboBox();

    public final static RendererComboBox INSTANCE_CELL  = new RendererComboBox();

    public static Color       defaultBackground = INSTANCE.getBackground();

    public static Color       defaultForeground = INSTANCE.getForeground();

    public static Font        DEFAULT_FONT;

    static
    {
        DEFAULT_FONT = INSTANCE.getFont();
    }

    public RendererComboBox() {
        super();
        // Editable, so the value is shown in the editor field rather than as a plain selected
        // item.
        setEditable(true);
    }

    public void paint(Graphics g)
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.paint(g);
        // The marker is drawn over the combo box using its bounds and the stored state.
        if(highlighted)
        {
            Rectangle rect = getBounds();
            CornerMarkerPainter.instance.paintCorner(g, rect, highlightState);
        }
    }

    public final void setHighlight(boolean highlighted, int state)
    {
        this.highlighted     = highlighted;
        this.highlightState  = state;
    }
    
    /**
     * doLayout is not overridden in this class, so the inherited layout runs right after the
     * bounds change.
     */
    public void setBounds(int left, int top, int width, int height) {
    	super.setBounds(left, top, width, height);
    	doLayout();
    }
    
    /**
     * Selects the item equal to str through setSelectedItem.
     */
    public final void selectItem(String str) {
    	super.setSelectedItem(str);
    }
    
    public Color getForeground(){
    	return super.getForeground();
    }
}
