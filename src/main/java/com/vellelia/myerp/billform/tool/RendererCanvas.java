/*
 * Single shared label captioned with the canvas text and given an etched border. Its UI, layout,
 * validation and painting overrides do nothing while App.canPaint() is false.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

/**
 * 画布
 *
 */
public class RendererCanvas extends JYIGOLabel {
    public final static RendererCanvas INSTANCE = new RendererCanvas();

    private boolean                  highlighted  = false;
    private int                      highlightState = 0;
    
    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private RendererCanvas() {
        super();
        setBorder(BorderFactory.createEtchedBorder());
        setText("画布");
    }

    public void setUI(ComponentUI ui)
    {
        if(!App.canPaint())
        {
            return;
        }
        super.setUI(ui);
    }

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

    public void validate()
    {
        if(!App.canPaint())
        {
            return;
        }
        super.validate();
    }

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
    }
    
    /**
     * Calls super.doLayout directly, so the canPaint check in this class's doLayout is not applied
     * after resizing; the layout runs right after the new bounds are set.
     */
    public void setBounds(int left, int top, int width, int height) {
    	super.setBounds(left, top, width, height);
    	super.doLayout();
    }
}
