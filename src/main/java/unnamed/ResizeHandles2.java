/*
 * Eight square resize handles around a rectangle, for drawing and hit-testing. layoutHandles
 * stores the rectangle and centres a handle on each corner and each edge midpoint. paintHandles
 * draws the outline and handles, and hitTest maps a point to a handle code. layoutHandles must run
 * first, since bounds starts empty and the handles start with negative size. Instances come only
 * from create().
 */
package unnamed;

import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public final class ResizeHandles2
{
    private Rectangle bounds;
    private Rectangle nwHandle;
    private Rectangle wHandle;
    private Rectangle swHandle;
    private Rectangle sHandle;
    private Rectangle seHandle;
    private Rectangle eHandle;
    private Rectangle neHandle;
    private Rectangle nHandle;
    /**
     * A 6px handle with a 3px offset centres each handle on its anchor point, spanning 3px to
     * either side.
     */
    private static int handleSize;
    private static int handleOffset;
    private static Color handleColor;
    
    static {
        ResizeHandles2.handleSize = 6;
        ResizeHandles2.handleOffset = ResizeHandles2.handleSize / 2;
        ResizeHandles2.handleColor = ColorUtil.parseColor("02,f3,2f");
        new Color(31, 104, 252);
        new ResizeHandles2();
    }
    
    private ResizeHandles2() {
        this.bounds = new Rectangle();
        // A width and height of -1 make Rectangle.contains return false, so hitTest matches no
        // handle before layoutHandles runs.
        this.nwHandle = new Rectangle(-1, -1, -1, -1);
        this.wHandle = new Rectangle(-1, -1, -1, -1);
        this.swHandle = new Rectangle(-1, -1, -1, -1);
        this.sHandle = new Rectangle(-1, -1, -1, -1);
        this.seHandle = new Rectangle(-1, -1, -1, -1);
        this.eHandle = new Rectangle(-1, -1, -1, -1);
        this.neHandle = new Rectangle(-1, -1, -1, -1);
        this.nHandle = new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
        new Rectangle(-1, -1, -1, -1);
    }
    
    public final void layoutHandles(final int x, final int y, final int w, final int h) {
        this.bounds.setRect(x, y, w, h);
        final int x2 = this.bounds.x;
        final int y2 = this.bounds.y;
        final int width = this.bounds.width;
        final int height = this.bounds.height;
        // The midpoints use a halving shift, which rounds down. For example x=10 and width=101
        // give mx=60.
        final int mx = x2 + (width >> 1);
        final int my = y2 + (height >> 1);
        // For bounds (10,20,100,40) the midpoints are mx=60 and my=40, so nw is at (7,17), n at
        // (57,17), e at (107,37) and se at (107,57), each 6x6.
        this.nwHandle.setBounds(x2 - ResizeHandles2.handleOffset, y2 - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.nHandle.setBounds(mx - ResizeHandles2.handleOffset, y2 - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.neHandle.setBounds(x2 + width - ResizeHandles2.handleOffset, y2 - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.wHandle.setBounds(x2 - ResizeHandles2.handleOffset, my - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.eHandle.setBounds(x2 + width - ResizeHandles2.handleOffset, my - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.swHandle.setBounds(x2 - ResizeHandles2.handleOffset, y2 + height - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.sHandle.setBounds(mx - ResizeHandles2.handleOffset, y2 + height - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
        this.seHandle.setBounds(x2 + width - ResizeHandles2.handleOffset, y2 + height - ResizeHandles2.handleOffset, ResizeHandles2.handleSize, ResizeHandles2.handleSize);
    }
    
    private static void drawHandle(final Graphics g, final int x, final int y, final int w, final int h, final boolean selected) {
        // The fill appears only for selected handles; the outline is always drawn and leaves g set
        // to the outline colour.
        if (selected) {
            g.setColor(ResizeHandles2.handleColor);
            g.fillRect(x, y, w, h);
        }
        g.setColor(ColorUtil.parseColor("02,8f,1d"));
        // Graphics.drawRect covers w+1 by h+1 pixels, so the outline extends one pixel past the
        // filled area.
        g.drawRect(x, y, w, h);
    }
    
    public final void paintHandles(final Graphics g, final boolean isFocused, final boolean isPrimary) {
        final Color old_c = g.getColor();
        // Nothing is drawn unless the handles are focused; when they are, all eight are drawn
        // filled.
        if (isFocused) {
            g.setColor(ColorUtil.parseColor("00,f0,ff"));
            g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            g.setColor(ResizeHandles2.handleColor);
            drawHandle(g, this.nwHandle.x, this.nwHandle.y, this.nwHandle.width, this.nwHandle.height, true);
            drawHandle(g, this.nHandle.x, this.nHandle.y, this.nHandle.width, this.nHandle.height, true);
            drawHandle(g, this.neHandle.x, this.neHandle.y, this.neHandle.width, this.neHandle.height, true);
            drawHandle(g, this.wHandle.x, this.wHandle.y, this.wHandle.width, this.wHandle.height, true);
            drawHandle(g, this.eHandle.x, this.eHandle.y, this.eHandle.width, this.eHandle.height, true);
            drawHandle(g, this.swHandle.x, this.swHandle.y, this.swHandle.width, this.swHandle.height, true);
            drawHandle(g, this.sHandle.x, this.sHandle.y, this.sHandle.width, this.sHandle.height, true);
            drawHandle(g, this.seHandle.x, this.seHandle.y, this.seHandle.width, this.seHandle.height, true);
        }
        // Restores the caller's colour, which drawHandle and the outline changed.
        g.setColor(old_c);
    }
    
    public final int hitTest(final Point point) {
        // The test area grows by half a handle on every side, from x-3 to x+w+3, so the parts of
        // handles that stick outside the rectangle still hit. Points outside it return -1.
        final Rectangle t_bounds = new Rectangle(this.bounds.x - ResizeHandles2.handleOffset, this.bounds.y - ResizeHandles2.handleOffset, this.bounds.width + ResizeHandles2.handleSize, this.bounds.height + ResizeHandles2.handleSize);
        if (t_bounds.contains(point)) {
            // Handles are checked in a fixed order, and where they overlap on small rectangles the
            // first match wins. The codes run nw 0, w 1, sw 2, s 3, se 4, e 5, ne 6 and n 7; for
            // bounds (10,20,100,40), the point (60,20) gives 7.
            if (this.nwHandle.contains(point)) {
                return 0;
            }
            if (this.nHandle.contains(point)) {
                return 7;
            }
            if (this.neHandle.contains(point)) {
                return 6;
            }
            if (this.wHandle.contains(point)) {
                return 1;
            }
            if (this.eHandle.contains(point)) {
                return 5;
            }
            if (this.swHandle.contains(point)) {
                return 2;
            }
            if (this.sHandle.contains(point)) {
                return 3;
            }
            if (this.seHandle.contains(point)) {
                return 4;
            }
            // Points inside the grown area but on no handle, such as (50,40) in the example above,
            // give 8.
            return 8;
        }
        else {
            return -1;
        }
    }
    
    public static ResizeHandles2 create() {
        return new ResizeHandles2();
    }
}
