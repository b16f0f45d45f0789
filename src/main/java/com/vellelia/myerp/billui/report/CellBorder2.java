/*
 * A Swing border for one report cell that paints each side as a filled strip of its own width and
 * color, and saves itself to and loads itself from XML attributes. Each side has a width, a color
 * and a flag saying whether it is a real border, and the int field border packs the four flags as
 * bits. setBorderFlag copies bits to flags and setBorderByFlag does the reverse, so code that
 * changes one form must call the matching method before the other form is read. paintBorder draws
 * a side when its color is set and either its flag is on or virtual lines are shown.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.billform.prop.PropertyTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

import org.dom4j.Element;

public class CellBorder2 extends EmptyBorder implements Xmlization{
    private static final long serialVersionUID = 1L;

    /**
     * Bit mask of the real sides, built from the *_BORDER_BIT constants; for example, top plus
     * right gives 2 + 4 = 6.
     */
    public int border = 0;

    public int left = 1;

    public int top = 1;

    public int right = 1;

    public int bottom = 1;

    /**
     * Side colors start as null, and a null color stops paintBorder from drawing that side even
     * when it is flagged.
     */
    protected Color leftColor = null;

    protected Color topColor = null;

    protected Color rightColor = null;

    protected Color bottomColor = null;
    
    protected boolean leftFlag = false;
    
    protected boolean topFlag = false;
    
    protected boolean rightFlag = false;
    
    protected boolean bottomFlag = false;
    
    public Color borderColor = null;

    public CellBorder2(int top, int left, int bottom, int right,
                       Color matteColor) {
        super(top, left, bottom, right);
        // Field initializers run after super returns and leave every side at 1, so the widths are
        // set again here on the fields that computeInsets reads.
        setBorderInsets(top, left, bottom, right);
        this.leftColor = matteColor;
        this.topColor = matteColor;
        this.rightColor = matteColor;
        this.bottomColor = matteColor;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets insets = getBorderInsets(c);
        Color oldColor = g.getColor();
        
        // Translating lets each strip be placed from the border's own origin; the reverse
        // translate and the color restore at the end hand the Graphics back to the caller
        // unchanged.
        g.translate(x, y);
        int xDraw = 0;
        int yDraw = 0;
        int xDrawWidth = 0;
        int yDrawHeight = 0;
        // Top
        if ((topColor != null) && (showVirtualLine || topFlag)) {
            g.setColor(topColor);
            xDraw = 0;
            yDraw = 0;
            xDrawWidth = width;
            yDrawHeight = insets.top;            
            g.fillRect(xDraw, yDraw, xDrawWidth, yDrawHeight);
        }
        // Left
        if ((leftColor != null) && (showVirtualLine || leftFlag)) {
            g.setColor(leftColor);
            xDraw = 0;
            yDraw = 0;
            xDrawWidth = insets.left;
            yDrawHeight = height;            
            g.fillRect(xDraw, yDraw, xDrawWidth, yDrawHeight);
        }
        // Bottom
        if ((bottomColor != null) && (showVirtualLine || bottomFlag)) {
            g.setColor(bottomColor);
            xDraw= 0;
            // The bottom strip starts insets.bottom above the lower edge; with height 20 and a
            // bottom width of 2 it fills rows 18 and 19. Strips overlap at the corners, and the
            // side painted later covers the earlier ones there.
            yDraw= height - insets.bottom;
            xDrawWidth= width;
            yDrawHeight= insets.bottom;
            g.fillRect(xDraw, yDraw, xDrawWidth, yDrawHeight);
        }
        // Right
        if ((rightColor != null) && (showVirtualLine || rightFlag)) {
            g.setColor(rightColor);
            xDraw= width - insets.right;
            yDraw= 0;
            xDrawWidth= insets.right;
            yDrawHeight = height;
            g.fillRect(xDraw, yDraw, xDrawWidth, yDrawHeight);  
        }

        g.translate(-x, -y);        
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Each call fills a new Insets object, so a caller can change the result without changing
        // the border.
        return getBorderInsets();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Writes the current widths into the caller's Insets and returns that same object.
        return computeInsets(insets);
    }

    @Override
    public Insets getBorderInsets() {
        return computeInsets(new Insets(0, 0, 0, 0));
    }

    private Insets computeInsets(Insets insets) {
        insets.left = left;
        insets.top = top;
        insets.right = right;
        insets.bottom = bottom;
        return insets;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int newBorder) {
        border = newBorder;
    }

    public void setLeftWidth(int newLeftWidth) {
        left = newLeftWidth;
    }

    public void setTopWidth(int newTopWidth) {
        top = newTopWidth;
    }

    public void setRightWidth(int newRightWidth) {
        right = newRightWidth;
    }

    public void setBottomWidth(int newBottomWidth) {
        bottom = newBottomWidth;
    }

    /**
     * Resets the widths only; colors, flags and the border bits stay as they are.
     */
    public void resotreDefault() {
        left = CellBorder2.DEFAULT_LINE_WIDTH;
        top = CellBorder2.DEFAULT_LINE_WIDTH;
        right = CellBorder2.DEFAULT_LINE_WIDTH;
        bottom = CellBorder2.DEFAULT_LINE_WIDTH;
    }

    public void setColor(Color newTopColor, Color newLeftColor,
                         Color newBottomColor, Color newRightColor) {
        topColor = newTopColor;
        leftColor = newLeftColor;
        bottomColor = newBottomColor;
        rightColor = newRightColor;
    }
    
    public void setBorderColor(Color color) {
    	this.borderColor = color;
    }
    
    /**
     * Gives borderColor to flagged sides and light gray to the others, so the flags must be set
     * first, for example by setBorderFlag. If borderColor is null, flagged sides get a null color
     * and are not drawn.
     */
    public void setColor() {
        this.setColor(
        		topFlag?borderColor:defaultNoBorderColor,
        		leftFlag?borderColor:defaultNoBorderColor,
        		bottomFlag?borderColor:defaultNoBorderColor,
        		rightFlag?borderColor:defaultNoBorderColor			
        );
    }
    
    public void setBorderInsets(int newTop, int newLeft, int newBottom, int newRight) {
        top = newTop;
        left = newLeft;
        bottom = newBottom;
        right = newRight;
    }

    public void setBorderFlag() {
        // Example: border 10 is TOP (2) plus BOTTOM (8), which turns on topFlag and bottomFlag and
        // clears the other two.
        topFlag = (border & TOP_BORDER_BIT) != 0;
        leftFlag = (border & LEFT_BORDER_BIT) != 0;
        bottomFlag = (border & BOTTOM_BORDER_BIT) != 0;
        rightFlag = (border & RIGHT_BORDER_BIT) != 0;
    }

    public void setBorderByFlag() {
        // Each bit is distinct, so adding them gives the same result as OR-ing them; with all four
        // flags on the result is FULL_BORDER, 15.
        border = 0;
        border += topFlag ? TOP_BORDER_BIT:0;
        border += leftFlag ? LEFT_BORDER_BIT:0;
        border += bottomFlag ? BOTTOM_BORDER_BIT:0;
        border += rightFlag ? RIGHT_BORDER_BIT:0;
    }

    public void setBorderFlag(boolean newTopFlag, boolean newLeftFlag,
                              boolean newBottomFlag, boolean newRightFlag) {
        topFlag = newTopFlag;
        leftFlag = newLeftFlag;
        bottomFlag = newBottomFlag;
        rightFlag = newRightFlag;
    }
    
    public static final Color defaultNoBorderColor = Color.lightGray;
    public static final Color defaultBorderColor = Color.black;
    
    public static final int DEFAULT_LINE_WIDTH = 1;

    public static final int LEFT_BORDER_BIT = 1;

    public static final int TOP_BORDER_BIT = 2;

    public static final int RIGHT_BORDER_BIT = 4;

    public static final int BOTTOM_BORDER_BIT = 8;

    public static final int FULL_BORDER = LEFT_BORDER_BIT | TOP_BORDER_BIT |
                                          RIGHT_BORDER_BIT | BOTTOM_BORDER_BIT;
    
    /**
     * When true, any side with a color is drawn even if it is not flagged; with setColor,
     * unflagged sides get light gray and so show as faint grid lines.
     */
    private boolean showVirtualLine = true;
                                              
    public boolean isShowVirtualLine() {
		return showVirtualLine;
	}
    
    public void setShowVistualLine(boolean show) {
    	showVirtualLine = show;
    }
    
    @Override
    public void generateXML(Element element) {
    	// Only flagged sides are written. Each becomes an attribute named l, t, r or b that holds
    	// the width and the color joined by a colon.
    	generateXMLFlag(element, leftFlag, "l", left, leftColor);
    	generateXMLFlag(element, topFlag, "t", top, topColor);
    	generateXMLFlag(element, rightFlag, "r", right, rightColor);
    	generateXMLFlag(element, bottomFlag, "b", bottom, bottomColor);
    }
    
    @Override
    public void creatByXML(Element element) {
    	// Each attribute present turns its flag on and restores the width and color from the two
    	// parts around the colon. Flags of absent sides are not cleared, and the border bits are
    	// rebuilt from the flags at the end. A value with no colon, or a width that is not a
    	// number, throws.
    	String sideAttr = element.attributeValue("l");
    	if (sideAttr != null) {
    		leftFlag = true;
    		String[] singleStr = sideAttr.split(":");
    		left = Integer.parseInt(singleStr[0]);
    		leftColor = PropertyTools.stringToColor(singleStr[1]);
    	}
    	
    	sideAttr = element.attributeValue("t");
    	if (sideAttr != null) {
    		topFlag = true;
    		String[] singleStr = sideAttr.split(":");
    		top = Integer.parseInt(singleStr[0]);
    		topColor = PropertyTools.stringToColor(singleStr[1]);
    	}
    	
    	sideAttr = element.attributeValue("r");
    	if (sideAttr != null) {
    		rightFlag = true;
    		String[] singleStr = sideAttr.split(":");
    		right = Integer.parseInt(singleStr[0]);
    		rightColor = PropertyTools.stringToColor(singleStr[1]);
    	}
    	
    	sideAttr = element.attributeValue("b");
    	if (sideAttr != null) {
    		bottomFlag = true;
    		String[] singleStr = sideAttr.split(":");
    		bottom = Integer.parseInt(singleStr[0]);
    		bottomColor = PropertyTools.stringToColor(singleStr[1]);
    	}
    	
    	this.setBorderByFlag();
    }

	private void generateXMLFlag(Element element, boolean flag,
			String attrName, int width, Color color) {
		if (flag) {
    		element.addAttribute(attrName, width + ":" + PropertyTools.colorToString(color));
    	}
	}
}
