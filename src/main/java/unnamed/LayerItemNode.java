/*
 * Graph node for one layer item, drawn as a filled box with a centred caption and, after
 * setSecondLine, a second box below it. ShowType, IsPrimary, IsForFilter and Filter go into the
 * node's property table at construction, and their getters read that table; caption, sourceType,
 * dataKey and direction are plain fields. Children are kept in a list that getChildren sorts by
 * screen position, along Y or X as compareTo picks from direction. Nodes are built through the two
 * static factories, and createWithPrefix names them from a shared counter.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;
import com.vellelia.myerp.common.datatype.VarUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sun.font.FontDesignMetrics;

final public class LayerItemNode extends BaseAbstractNode implements Comparable {

	private static String namePrefix = "LayerItemNode";

	private Font font = new Font("宋体", Font.BOLD, 15);

	public String referType = ELayerReferType.NONE.toString();

	public String dataKey;

	private String showType = ELayerShowType.NORMAL.toString();

	public String sourceType = ELayerSourceType.DICT.toString();

	public String caption;

	private int sortIndex = 0;

	private String secondLine;

	private int direction;

	private boolean isPrimary = false;

	private boolean isForFilter = false;

	private String filter = "";

	private List children = new ArrayList();

	/**
	 * Counts every node constructed. createWithPrefix reads it before the constructor increments
	 * it, so the first such node is named LayerItemNode0 and the counter becomes 1.
	 */
	private static int nodeCount = 0;

	/**
	 * Height of one row: a node is 25 high, or 52 once a second line is set.
	 */
	private static int rowHeight = 25;

	private LayerItemNode(int sortIndex, String name, String caption, String sourceType, String dataKey,
			String showType, int direction, boolean isPrimary, boolean isForFilter, String filter) {
		super(name, caption, 29);
		// A node starts at 80 by 25 with a matching minimum size, and draw may widen it to fit the
		// text.
		this.setHeight(rowHeight);
		this.setWidth(80);
		this.setMinHeight(rowHeight);
		this.setMinWidth(80);
		this.isPrimary = isPrimary;
		this.isForFilter = isForFilter;
		this.sortIndex = sortIndex;
		this.caption = caption;
		this.sourceType = sourceType;
		this.showType = showType;
		this.dataKey = dataKey;
		this.filter = filter;
		this.direction = direction;
		nodeCount++;
		// The getters read these entries and not the fields, so values changed through the
		// property table are what draw and the getters see.
		Object[][] tmp = {
				{ "ShowType", this.showType.toString() },
				{ "IsPrimary", this.isPrimary },
				{ "IsForFilter", this.isForFilter },
				{ "Filter", this.filter }
		};
		this.initProperties(tmp);
	}

	@Override
	public final void draw(Graphics2D g) {
		g.setFont(this.font);
		boolean isHover = (BaseElement.getHover() == this);
		if (isHover) {
			g.setColor(Color.LIGHT_GRAY);
			Stroke strokeNode = new BasicStroke(5.0F);
			g.setStroke(strokeNode);
			g.drawRect(this.getStartX() - 3, this.getStartY() - 3, this.getWidth() + 6, this.getHeight() + 6);
		}

		// The width grows to the text width plus 30 and never shrinks. A 100-pixel caption on an
		// 80-wide node makes it 130 wide, and the caption then starts (130-100)/2 = 15 pixels in.
		// The baseline sits font height plus 1 below the top.
		FontMetrics fontMetries = FontDesignMetrics.getMetrics(this.font);
		int tw = fontMetries.stringWidth(caption);
		int th = fontMetries.getHeight() + 10;
		if (this.getWidth() < tw + 30) {
			this.setWidth(tw + 30);
		}
		Stroke strokeNode0 = new BasicStroke(0.5F);
		g.setStroke(strokeNode0);
		// Filter nodes fill cyan and other nodes light blue; a primary node's caption is drawn in
		// red.
		if (this.isForFilter()) {
			g.setColor(Color.cyan);
		} else {
			g.setColor(new Color(111, 208, 255));
		}
		g.fillRect(this.getStartX(), this.getStartY(), this.getWidth(), this.getHeight() + 1);
		g.setColor(Color.black);
		g.drawRect(this.getStartX(), this.getStartY(), this.getWidth(), this.getHeight() + 1);
		if (this.isPrimary()) {
			g.setColor(Color.red);
		}

		g.drawString(this.caption, this.getStartX() + (this.getWidth() - tw) / 2,
				this.getStartY() + th - 9);
		// The second row starts one row plus 1 pixel down, has its own box, and can widen the node
		// further for its text.
		if ((this.secondLine != null) && (this.secondLine.length() > 0)) {
			g.setColor(new Color(111, 208, 255));
			g.fillRect(this.getStartX(), this.getStartY() + rowHeight + 1, this.getWidth(),
					rowHeight + 1);
			g.setColor(Color.black);
			g.drawRect(this.getStartX(), this.getStartY() + rowHeight + 1, this.getWidth(),
					rowHeight + 1);
			tw = fontMetries.stringWidth(this.secondLine);
			if (this.getWidth() < tw + 30) {
				this.setWidth(tw + 30);
			}

			g.drawString(this.secondLine, this.getStartX() + (this.getWidth() - tw) / 2,
					this.getStartY() + rowHeight + 1 + th - 9);
		}

		if (this.isSelected()) {
			Rectangle[] rs = this.getHandleRectangles();
			for (int i = 0; i < rs.length; ++i) {
				g.setColor(Color.BLACK);
				g.fillRect(rs[i].x, rs[i].y, rs[i].width, rs[i].height);
			}
		}
	}

	public final void setSecondLine(String secondLine) {
		this.secondLine = secondLine;
		// Two rows plus 2 pixels: 25*2+2 = 52 high, with a minimum of 50.
		this.setHeight(rowHeight * 2 + 2);
		this.setMinHeight(rowHeight * 2);
	}

	public final String getSecondLine() {
		return this.secondLine;
	}

	public final void addChild(LayerItemNode child) {
		this.children.add(child);
	}

	public final void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public final int getSortIndex() {
		return this.sortIndex;
	}

	public final List getChildren() {
		// The live list is sorted in place on every call and returned.
		Collections.sort(this.children);
		return this.children;
	}

	public static LayerItemNode create(int sortIndex, String name, String caption, String sourceType, String dataKey,
			String showType, int direction, boolean isPrimary, boolean isForFilter, String filter) {
		LayerItemNode n = new LayerItemNode(sortIndex, name, caption, sourceType, dataKey, showType, direction,
				isPrimary, isForFilter, filter);
		return n;

	}

	public static BaseAbstractNode createWithPrefix(int sortIndex, String caption, String sourceType, String dataKey,
			String showType, int direction, boolean isPrimary, boolean isForFilter, String filter) {
		LayerItemNode n = new LayerItemNode(sortIndex, namePrefix + nodeCount, caption, sourceType, dataKey, showType,
				direction, isPrimary, isForFilter, filter);
		return n;
	}

	public final int getDirection() {
		return this.direction;
	}

	public final String getShowType() {
		return (String) this.getPropertyValue("ShowType");
	}

	public final boolean isPrimary() {
		return ((Boolean) this.getPropertyValue("IsPrimary")).booleanValue();
	}

	public final boolean isForFilter() {
		return ((Boolean) this.getPropertyValue("IsForFilter")).booleanValue();
	}

	public final String getFilter() {
		return VarUtil.toString(this.getPropertyValue("Filter"));
	}

	@Override
	public final int compareTo(Object o) {
		LayerItemNode other = (LayerItemNode) o;
		LayerItemNode current = this;
		// Direction 0 orders by top edge and any other value by left edge; the receiving node's
		// direction decides.
		if (direction == 0) {
			return current.getStartY() - other.getStartY();
		}
		return current.getStartX() - other.getStartX();
	}
}
