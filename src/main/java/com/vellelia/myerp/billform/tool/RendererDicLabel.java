/*
 * Label renderer for a single shared instance. Its UI, layout, validation, repaint and paint
 * overrides do nothing while App.canPaint() is false. A highlight set through setHighlight is
 * drawn as a corner marker over the label.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

public class RendererDicLabel extends JYIGOLabel {
    private boolean              highlighted    = false;
    private int                  highlightState   = 0;

    /**
     * Declared before the static block, which reads INSTANCE and would otherwise see null.
     */
    public final static RendererDicLabel INSTANCE = new RendererDicLabel();

    public static Font        DEFAULT_FONT;

    /**
     * Runs after INSTANCE is built; only the font is kept in a field, and the background and
     * foreground values are not stored.
     */
    static
    {
        INSTANCE.getBackground();
        INSTANCE.getForeground();
        DEFAULT_FONT = INSTANCE.getFont();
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
	 * The marker is painted after the label, at its bounds, with the state last given to
	 * setHighlight.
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
     * Stores the values only; they show on the next paint.
     */
    public final void setHighlight(boolean highlighted, int state)
    {
        this.highlighted     = highlighted;
        this.highlightState  = state;
    }

}
