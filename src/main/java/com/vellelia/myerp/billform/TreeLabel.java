/*
 * A JLabel that can draw its own text, optionally struck through, instead of the normal label
 * painting. Painting is skipped entirely while App.canPaint() is false. setOnwnerDraw chooses
 * which of the two painting paths runs.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.JLabel;
import javax.swing.plaf.ColorUIResource;

public class TreeLabel extends JLabel {
	private boolean strikeThrough = false;
	private boolean ownerDraw = false;

	@Override
	public void setBackground(Color color){
		// A look-and-feel default colour is replaced by null, so the label has no background of
		// its own and takes its parent's, unless a caller sets an explicit colour.
		if (color instanceof ColorUIResource){
		    color=null;
		 }
		super.setBackground(color);

	}

    @Override
    public void paint(Graphics g) {
    	if (!App.canPaint()){
    		return; //不让进行绘制
    	}

    	// The owner-draw path paints the border, then the background if opaque, then the text at x
    	// 0 and baseline 12, ignoring icon and alignment, and finally restores the previous
    	// graphics colour.
    	if (ownerDraw) {
    		super.paintBorder(g);
            Color oldColor = g.getColor();
            // paint the background
            if (isOpaque()) {
                g.setColor(getBackground());
                Dimension size = this.getSize();
                g.fillRect(0, 0, size.width, size.height);
            }

            // draw the text
            Graphics2D g2 = (Graphics2D)g;

            String text = this.getText();

            g.setColor(getForeground());

            // The length check keeps an empty string out of the AttributedString path, which
            // rejects attributes on zero-length text.
            if (strikeThrough && text.length() > 0) {
                // create a new attributed string
                Font font = getFont();
                AttributedString as = new AttributedString(text);
                as.addAttribute(TextAttribute.FONT, font);
                as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, 0, text.length());
                g2.drawString(as.getIterator(), 0, 12);
            } else {
            	g.drawString(text, 0, 12);
            }

            g.setColor(oldColor);
		} else {
		    super.paint(g);
		}
    }

    @Override
    public Dimension getPreferredSize() {
    	Dimension d_tree = super.getPreferredSize();
        Dimension d = d_tree;
        if (d_tree != null) {
            // Adds 3 pixels of width, so a preferred size of 80x16 becomes 83x16.
            d = new Dimension(d_tree.width + 3, d_tree.height);
        }
        return d;
    }

    public void setSelected(boolean isSelected) {

    }

    public void setFocus(boolean hasFocus) {

    }

    public void setStrikeThrough(boolean strike) {
        strikeThrough = strike;
    }

    public void setOnwnerDraw(boolean owner) {
    	ownerDraw = owner;
    }
}
