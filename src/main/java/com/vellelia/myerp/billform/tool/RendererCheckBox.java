/*
 * Check-box renderer drawn with BillCheckBoxUI and no border when painting is enabled. Two shared
 * instances are built at class load, and default colours and font are read from INSTANCE. UI,
 * layout, validation and painting overrides do nothing while App.canPaint() is false. A highlight
 * set through setHighlight adds a corner marker after normal painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOCheckBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

public class RendererCheckBox extends JYIGOCheckBox {
    private boolean              highlighted    = false;
    private int                  highlightState   = 0;
    
    /**
     * Must precede the colour fields and static block, which read INSTANCE in textual
     * initialisation order.
     */
    public final static RendererCheckBox INSTANCE = new RendererCheckBox();

    public final static RendererCheckBox INSTANCE_CELL  = new RendererCheckBox();

    public static Color       defaultBackground = INSTANCE.getBackground();

    public static Color       defaultForeground = INSTANCE.getForeground();

    public static Font        DEFAULT_FONT;

    static
    {
        DEFAULT_FONT = INSTANCE.getFont();
    }

    public RendererCheckBox() {
        super();
        // The custom UI and border removal apply only when painting is enabled; otherwise the
        // overridden setUI would discard the UI anyway.
        if( App.canPaint() ) {
	        setUI( new BillCheckBoxUI() );
	        setBorder(null);
        }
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
    
    public void doLayout()
    {
    	if(!App.canPaint())
		{
			return;
		}
    	super.doLayout();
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
     * The marker uses this component's bounds and the stored state, and is painted over the check
     * box.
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
     * Stores the flag and state only; they take effect on the next paint.
     */
    public final void setHighlight(boolean highlighted, int state)
    {
        this.highlighted     = highlighted;
        this.highlightState  = state;
    }
}
