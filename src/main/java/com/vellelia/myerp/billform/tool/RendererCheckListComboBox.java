/*
 * Combo-box renderer with no constructor of its own. Two shared instances are built at class load,
 * and default colours and font are read from INSTANCE. Its UI, validation, repaint and paint
 * overrides do nothing while App.canPaint() is false.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComboBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

public class RendererCheckListComboBox extends JYIGOComboBox {
    private boolean              highlighted     = false;
    private int                  highlightState    = 0;

    /**
     * Declared before the colour fields and static block, which need it already built when they
     * initialise in textual order.
     */
    public final static RendererCheckListComboBox INSTANCE = new RendererCheckListComboBox();
 
    public final static RendererCheckListComboBox INSTANCE_CELL  = new RendererCheckListComboBox();

    public static Color       defaultBackground = INSTANCE.getBackground();

    public static Color       defaultForeground = INSTANCE.getForeground();

    public static Font        DEFAULT_FONT;

    static
    {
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
     * Paints only the inherited combo box; no corner marker is drawn here.
     */
    public void paint(Graphics g)
    {
    	if(!App.canPaint())
		{
			return;
		}
		super.paint(g);
    }

}
