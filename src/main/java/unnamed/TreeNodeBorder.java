/*
 * Border for a tree-grid cell. It paints dotted connector lines, then the expand or collapse icon,
 * an optional check box and an optional image, then solid 1-pixel edges on the chosen sides.
 * paintBorder reads package-private fields the constructor leaves null or false: currentRow,
 * rendererPane, owner, indent, hasToggle, expanded, showCheckBox, checked and imageHolder.
 * currentRow and rendererPane must be set before painting. Each level indents 18 pixels, and the
 * toggle, check box and image slots are each 18 wide. fillTreeNodeLoc reports the same offsets for
 * a row.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.ITreeNodeProfile;
import com.vellelia.myerp.ui.override.JYIGOCheckBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

public final class TreeNodeBorder implements ITreeNodeProfile, Border {
	private boolean showTop = true;
	private boolean showLeft = true;
	private boolean showRight = true;
	private boolean showBottom = true;

	int indent;

	boolean hasToggle;
	boolean expanded;
	/**
	 * Icons come from the current look and feel's UIManager entries when the border is created.
	 */
	private Icon expandedIcon = (Icon)UIManager.get("Tree.expandedIcon");
	private Icon collapsedIcon = (Icon)UIManager.get("Tree.collapsedIcon");
	
	JYIGOCheckBox checkBox;
	
	private IconPanel iconRenderer;
	
	Insets borderInsets;
	
	Color lineColor;
	
	Position2 nodeLoc;
	
	BillFormRow2 currentRow;
	
	CellRendererPane rendererPane;
	JComponent owner;
	
	boolean showCheckBox;
	boolean checked;
	
	IconInfo imageHolder;
	
	
	public TreeNodeBorder(boolean showTop, boolean showLeft, boolean showRight, boolean showBottom) {
		this.showTop = showTop;
		this.showLeft = showLeft;
		this.showRight = showRight;
		this.showBottom = showBottom;
		this.nodeLoc = new Position2();
		this.lineColor = Color.lightGray;
		this.borderInsets = new Insets(1, 0, 1, 1);
		this.iconRenderer = new IconPanel(this);
		this.checkBox = new JYIGOCheckBox("");
		this.checkBox.setOpaque(false);
		
		
		this.currentRow = null;
		this.rendererPane = null;
		this.owner = null;
		this.showCheckBox = false;
		this.checked = false;
		this.imageHolder = null;
	}

	public final Insets getBorderInsets(Component c) {
		return this.borderInsets;
	}
	
	/**
	 * Left edge of a row's toggle slot: startPos plus 18 per level. For a row with a toggle, it
	 * shifts to centre the icon in a 16-pixel slot, clamped at 0. For example, level 2, startPos 0
	 * and a 9-pixel icon give 36 + (16 - 9) / 2 = 39.
	 */
	private int computeIndent(int level, int startPos, boolean expanded, boolean hasToggle) {
		Icon icon = expanded ? this.expandedIcon : this.collapsedIcon;
		int indent = (startPos + 18 * level);
		if(hasToggle) {
			indent += (16 - icon.getIconWidth()) / 2;
			if(indent < 0) {
				indent = 0;
			}
		}
		return indent;
	}
	
	public final void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
		Icon icon = expanded ? this.expandedIcon : this.collapsedIcon; 
		
		int toggleLeft = this.indent + x;
		// Centres the toggle icon vertically; height 20 and a 9-pixel icon give y + 5.
		int toggleTop = (height - icon.getIconHeight()) / 2 + y;
		
		
		int toggleLeft2 = 0;
		int toggleTop2 = 0;
		
		int checkboxLeft = 0;
		int checkboxTop = 0;
		
		// Fails if currentRow is still null.
		GridRowState linkLine = this.currentRow.ensureLinkLine();
		
		if(this.hasToggle) {
			// Same centring as computeIndent. toggleLeft2 and toggleTop2 keep the icon's spot
			// before toggleLeft moves on.
			toggleLeft += (16 - icon.getIconWidth()) / 2;
			if(toggleLeft < 0) {
				toggleLeft = 0;
			}
			
			toggleLeft2 = toggleLeft;
			toggleTop2 = toggleTop;
		}
		// From here toggleLeft walks right past each 18-pixel slot, the toggle and then the check
		// box, ending where the image goes.
		toggleLeft += 18;
		
		if(this.showCheckBox) {
			checkboxLeft = toggleLeft;
			checkboxTop = y;
		}
		
		if(this.showCheckBox) {
			toggleLeft += 18;
		}
		
		int imageLeft = toggleLeft;
		int imageTop = 0;
		if(this.imageHolder != null) {
			// Centres the image using imageHolder.index in place of a height; height 20 and index
			// 16 give y + 2.
			imageTop = y + (height - this.imageHolder.index) / 2;
		}
		
		// Connector lines are drawn in cell-local coordinates until the matching translate back.
		g.translate(x, y);
		
		int iconWidth = icon.getIconWidth();
		int iconHeight = icon.getIconHeight();
		int verticalLineX = toggleLeft + iconWidth / 2;
		int verticalLineStartY = 3;
		if(this.imageHolder != null) {
			verticalLineStartY = (height - this.imageHolder.index) / 2;
		}
		
		Graphics2D g2d = (Graphics2D)g;
		
		// An all-ones dash pattern gives a 1-on, 1-off dotted line.
		float dashPattern[] = { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
		Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(stroke);
		// Short segment at the bottom of the cell, drawn when the link line is marked modified and
		// this row is expanded.
		if(linkLine.modified && this.currentRow.isToggleExpand()) {
			g.drawLine(verticalLineX, height - verticalLineStartY, verticalLineX, height);	
		}
		// One full-height vertical line for each row in linkLine.items, at the centre of that
		// row's toggle slot.
		for(BillFormRow2 row : (ArrayList<BillFormRow2>)linkLine.items) {
			int rowLeft = this.computeIndent(row.getLevel(), x, row.isToggleExpand(), row.isHasToggle()) + iconWidth / 2;
			g.drawLine(rowLeft, 0, rowLeft, height); 
		}
		// Elbow from the parent level (level - 1): a vertical line to mid-height, or the full
		// height when locked, then 9 pixels to the right.
		if(linkLine.row != null) {
			int level = this.currentRow.getLevel() - 1;
			boolean expanded = linkLine.row.isToggleExpand();
			boolean hasToggle = linkLine.row.isHasToggle();
			boolean lookLikeLeaf2 = expanded;
			Icon toggleIcon = lookLikeLeaf2 ? this.expandedIcon : this.collapsedIcon;
			int indent = (x + 18 * level);
			if(hasToggle) {
				indent += (16 - toggleIcon.getIconWidth()) / 2;
				if(indent < 0) {
					indent = 0;
				}
				// Inside the hasToggle branch, so the 18-pixel toggle slot is added only when the
				// linked row has a toggle.
				if(hasToggle) {
					indent += 18;
				}
			}
			if(this.showCheckBox) {
				indent += 18;
			}						
			indent += (iconWidth / 2);
			if(linkLine.locked) {
				g.drawLine(indent, 0, indent, height); 
			} else {
				g.drawLine(indent, 0, indent, height / 2); 
			}
			g.drawLine(indent, height / 2, indent + 9, height / 2);
		} else if(!linkLine.enabled) {
			int indent = this.computeIndent(this.currentRow.getLevel(), x, this.currentRow.isToggleExpand(), true) + iconWidth / 2;
			if(linkLine.locked) {
				g.drawLine(indent, 0, indent, height); 
			} else {
				g.drawLine(indent, 0, indent, height / 2); 
			}
			g.drawLine(indent, height / 2, indent + 9, height / 2);
		}
		g2d.setStroke(oldStroke);
		
		g.translate(-x, -y);
		
		
		Color oldColor = g.getColor();
		
		if(this.hasToggle) {
			this.iconRenderer.icon = icon;
			// The icon is stamped through the renderer pane at its saved spot with a 1-pixel
			// margin on every side.
			this.rendererPane.paintComponent(g, this.iconRenderer, this.owner, toggleLeft2 - 1, toggleTop2 - 1, iconWidth + 2, iconHeight + 2, true);
		}
		if(this.showCheckBox) {
			this.checkBox.setSelected(this.checked);
			// The check box is rendered 18x18 at the top of the cell, in the current checked
			// state.
			this.rendererPane.paintComponent(g, this.checkBox, this.owner, checkboxLeft, checkboxTop, 18, 18, true);
		}
		if(this.imageHolder != null) {
			this.imageHolder.icon.paintIcon(c, g, imageLeft, imageTop);
		}
		
        g.translate( x, y );

        // Edges are solid fills after translating, so (0,0) is the cell corner; a null lineColor
        // skips all four.
        if(lineColor != null) {
			g.setColor(lineColor);
		
			//Paint the head
			if(showTop) {
				g.fillRect(0, 0, width, 1);
			}
			
			//Paint the left side
			if(showLeft) {
				g.fillRect(0, this.borderInsets.top, 1, height);
			}
			
			//Paint the right
			if(showRight) {
				// Right and bottom lines sit inside the insets; width 100 with a right inset of 1
				// puts the right edge at x 99.
				g.fillRect(width - this.borderInsets.right, this.borderInsets.top, 1, height);
			}
			
			//Paint the tail
			if(this.showBottom) {
				g.fillRect(0, height - this.borderInsets.bottom, width, 1);
			}
		}
		
		g.translate(-x, -y);
		g.setColor(oldColor);
	}
	
	public final boolean isBorderOpaque() {
		return false;
	}

	/**
	 * Writes the row's indent to row and the text start to column. The column is level times 18,
	 * plus 18 for the toggle and 2 for padding, plus 18 each for a check box and an image. For
	 * example, level 1 with a check box and no image gives row 18 and column 56. It also copies
	 * the row's hasToggle into this border.
	 */
	public final void fillTreeNodeLoc(BillFormRow2 row, Position2 treeNodeLoc) {
		this.hasToggle = row.isHasToggle();
		treeNodeLoc.row = row.getLevel() * 18;
		treeNodeLoc.column = treeNodeLoc.row + 18 + 2;
		if(this.showCheckBox) {
			treeNodeLoc.column += 18;
		}
		if(this.imageHolder != null) {
			treeNodeLoc.column += 18;
		}
	}
}
