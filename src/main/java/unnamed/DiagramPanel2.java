/*
 * Swing panel that paints a tree from its layout model. It clears the area to white, then draws
 * each node as a labeled box with a line to its parent, recursing from the root. The preferred
 * size is a plain field that stays 0 by 0 until a caller sets it.
 */
package unnamed;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class DiagramPanel2 extends JPanel {

    public TreeLayouter2 model = null;
	public Dimension preferredSize = new Dimension(0, 0);

    public DiagramPanel2() {
        super();
    }
    
    @Override
    public void paintComponent(Graphics g) {
    	int width = this.getWidth();
    	int height = this.getHeight();
    	Color oldColor = g.getColor();
    	g.setColor(Color.white);
    	g.fillRect(0, 0, width, height);
    	// Restores the caller's color so the boxes and text are drawn with it.
    	g.setColor(oldColor);
    	
        if (this.model != null) {
        	drawNode(g, this.model.root);
        }
    }

    private void drawNode(Graphics g, TreeNode2 node) {
    	// Node fields give the cell: startOffset is x, endOffset is y, prevIndex is width and
    	// nextIndex is height, inset 5 on each side; e.g. startOffset 100 and prevIndex 80 give x
    	// 105 and width 70.
    	int x = node.startOffset + 5;
    	int y = node.endOffset + 5;
    	int w = node.prevIndex - 5 - 5;
    	int h = node.nextIndex - 5 - 5;
    	
    	g.drawRect(x, y, w, h); // Control Rect.
		TextRendererHelper.drawMultiLineTextEx(g, g.getFont(), node.label + "  " + node.column, x, y, w, h, 3, 3);
    	// 绘制连线. 
		if (node.parent != null) {
			// The parent's box gets the same 5-pixel inset so the line meets the drawn rectangles.
			PointPair linkLine = Geometry.calcLinkLine(node.parent.startOffset + 5, node.parent.endOffset + 5, node.parent.prevIndex - 5 - 5, node.parent.nextIndex - 5 - 5, x, y, w, h);
			g.drawLine(linkLine.firstPoint.x, linkLine.firstPoint.y, linkLine.secondPoint.x, linkLine.secondPoint.y);
		}
		
    	// 递归算法.
    	if (node.childCount() > 0) {
    		for (TreeNode2 child : (ArrayList<TreeNode2>) node.children) {
    			this.drawNode(g, child);
    		}
    	}
    }
    
    @Override
    public Dimension getPreferredSize() {
        return this.preferredSize;
    }

}
