/*
 * Editable combo-box renderer for date values. Two shared instances are built at class load, and
 * default colours and font are read from INSTANCE. Its UI, layout, validation and painting
 * overrides do nothing while App.canPaint() is false. Background changes are copied to the editor
 * component, and a highlight set through setHighlight is drawn as a corner marker after normal
 * painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ComboBoxEditor;
import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

public class RendererDate extends JYIGOComboBox {
    private boolean              highlighted     = false;
    private int                  highlightState    = 0;

    /**
     * INSTANCE must stay above defaultBackground, defaultForeground and the static block, which
     * read it as static fields initialise in textual order.
     */
    public final static RendererDate INSTANCE = new RendererDate();

    public final static RendererDate INSTANCE_CELL  = new RendererDate();

    public static Color       defaultBackground = INSTANCE.getBackground();

    public static Color       defaultForeground = INSTANCE.getForeground();

    public static Font        DEFAULT_FONT;

    static
    {
        DEFAULT_FONT = INSTANCE.getFont();
    }
    
    /** 构造方法. 
     */
    public RendererDate()
    {
    	// Editable, so the shown value sits in the editor component that setBackground also
    	// colours.
    	setEditable(true);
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
     * Copies the background to the editor component so the editable text area matches the combo
     * box. The null checks cover a combo with no editor or an editor without a component.
     */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        final ComboBoxEditor editor = getEditor();
        if( editor != null )
        {   
            final Component editorComponent = editor.getEditorComponent();
            if (editorComponent != null)
            {
                editorComponent.setBackground(bg);
            }
        }
    }
    
    /** 设置颜色. 
     * @param fg 颜色. 
     */
    public void setForeground(Color fg) {
    	// Unlike setBackground, this does not forward the colour to the editor component.
    	super.setForeground(fg);
    }
    
    /** 设置字体. 
     * @param font 字体. 
     */
    public void setFont(Font font) {
    	super.setFont(font);
    }
    
    /** 返回颜色. 
     * @return 颜色. 
     */
    public Color getForeground() {
		return super.getForeground();
	}

	/** 返回字体. 
	 * @return 字体. 
	 */
	public Font getFont() {
		return super.getFont();
	}
	
	/**
	 * Selects the item equal to str through setSelectedItem.
	 */
	public final void selectItem(String str) {
    	setSelectedItem(str);
    }
	
	/**
	 * Stores the flag and state only; nothing is repainted until the next paint.
	 */
	public final void setHighlight(boolean highlighted, int state)
    {
        this.highlighted     = highlighted;
        this.highlightState  = state;
    }
	
	/**
	 * super.doLayout runs the inherited layout directly, so the canPaint check in this class's
	 * doLayout is not applied after resizing.
	 */
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		super.doLayout();
	}
}
