/*
 * Check box UI built on the skin's Windows delegate that seeds missing dashed-rectangle gap
 * defaults and, for flat-bordered boxes, paints the border again over the finished painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.skin.windows.WindowsCheckBoxUI;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class BillCheckBoxUI extends WindowsCheckBoxUI {

    /**
     * Each gap key is written as 0 only when absent, so existing values are kept; this happens
     * before the superclass defaults are installed.
     */
    public void installDefaults(AbstractButton b) {
        if (UIManager.get("Button.dashedRectGapX") == null) {
            UIManager.put("Button.dashedRectGapX", Integer.valueOf(0));
        }
        if (UIManager.get("Button.dashedRectGapY") == null) {
            UIManager.put("Button.dashedRectGapY", Integer.valueOf(0));
        }
        if (UIManager.get("Button.dashedRectGapWidth") == null) {
            UIManager.put("Button.dashedRectGapWidth", Integer.valueOf(0));
        }
        if (UIManager.get("Button.dashedRectGapHeight") == null) {
            UIManager.put("Button.dashedRectGapHeight", Integer.valueOf(0));
        }
        super.installDefaults(b);
    }

    /**
     * For flat-bordered boxes the colours are reset to null after painting and the border is drawn
     * across the whole component bounds.
     */
    public synchronized void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        JCheckBox jc = (JCheckBox) c;
        if (jc.isBorderPaintedFlat()) {
            jc.setBackground(null);
            jc.setForeground(null);
            Dimension size = c.getSize();
            Border border = jc.getBorder();
            if (border != null) {
                border.paintBorder(c, g, 0, 0, size.width, size.height);
            }
        }
    }

}
