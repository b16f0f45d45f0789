/*
 * Button renderer whose UI, layout, validation and painting overrides do nothing while
 * App.canPaint() is false. Two shared instances are built at class load, and default colours and
 * font are read from INSTANCE. A highlight set through setHighlight is drawn as a corner marker on
 * top of the normal button painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

public class RendererButton extends JYIGOButton {
    private boolean              highlighted   = false;
    private int                  highlightState  = 0;

    /**
     * INSTANCE must stay declared above the colour fields and the static block, since those read
     * it in textual initialisation order.
     */
    public final static RendererButton INSTANCE = new RendererButton();

    public final static RendererButton INSTANCE_CELL  = new RendererButton();
    
    public static Color       defaultBackground = INSTANCE.getBackground();
    
    public static Color       defaultForeground = INSTANCE.getForeground();

    public static Font        DEFAULT_FONT;
    
    static
    {
        DEFAULT_FONT = INSTANCE.getFont();
    }

    public RendererButton() {
        super();
        // The etched border is set only when skin buttons are off; otherwise the inherited border
        // stays.
        if( BillFormSkin.useSkinButton == false )
        {
            this.setBorder(BorderFactory.createEtchedBorder());
        }
    }
    
    public void doLayout()
    {
    	if( ! App.canPaint() )
    	{
    		return;
    	}
    	super.doLayout();
    }
    
    /** 设置组件UI. 
     */
    public void setUI(ComponentUI ui)
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.setUI(ui);
    }
    
    /** 更新组件. 
     */
    public void updateUI()
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.updateUI();
    }
    
    /** 校验组件. 
     */
    public void validate()
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.validate();
    }
    
    /** 重画组件. 
     */
    public void repaint()
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.repaint();
    }
    
    /**
     * The marker is drawn after super.paint, so it lies on top of the button. It gets this
     * button's bounds, whose position is relative to its parent.
     */
    public void paint(Graphics g)
    {
    	if(!App.canPaint())
		{
			return;
		}
    	super.paint(g);
        if(highlighted)
        {
            Rectangle rect = getBounds();
            CornerMarkerPainter.instance.paintCorner(g, rect, highlightState);
        }
    }
    
    /**
     * Only stores the values; nothing is repainted here, so the change shows on the next paint.
     */
    public final void setHighlight(boolean highlighted, int state)
    {
        this.highlighted     = highlighted;
        this.highlightState  = state;
    }
}
