/*
 * A connection line between two field nodes on a design canvas, carrying a Condition property and,
 * for feedback links, a FeedBackType. Construction registers the link in both nodes' link lists
 * and keys it by the two node keys. draw recomputes the endpoints and the round end handles from
 * the nodes' boxes on every call. contains and getHandleAt test against the values from the last
 * draw, so draw must run before hit testing. getHandleAt also records the hovered handle, and draw
 * uses it to paint that handle yellow.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * 一个链接：FeedBack as 链接线
 *
 */
public final class EntityConnection extends FormControl{
	/**
	 * 链接起点字段
	 */
	public BillFieldNode from = null;
	
	/**
	 * 链接终点字段
	 */
	public BillFieldNode to = null;
		// location holders
	public int x1 = 0;
	public int y1 = 0;
	public int x2 = 0;
	public int y2 = 0;
	/**
	 * 是否为反馈链接
	 */
	public boolean feedBackEnabled = false;
	/**
	 * The handles are null until the first draw; they are 7x7 circles around the endpoints.
	 */
	private Ellipse2D.Double fromHandle = null;
	private Ellipse2D.Double toHandle = null;
	/**
	 * In draw, 0 is solid, 1 is red dashed with no arrowhead and 2 is blue; every constructor
	 * replaces the -1.
	 */
	public int lineStyle = -1;
	/**
	 * 0 is the start handle, 1 the end handle and -1 none. getHandleAt sets it and draw reads it.
	 */
	public int hoveredHandle = -1;
	
	
	/**
	 * 构造
	 */
	public EntityConnection(BillFieldNode from,BillFieldNode to,boolean feedBackEnabled){
		// Delegates with line style 0 and the given feedBackEnabled.
		this(from,to,0,feedBackEnabled);
	}
	
	/**
	 * 构造
	 */
	public EntityConnection(BillFieldNode from,BillFieldNode to){
		this(from,to,0,false);
	}
	
	/**
	 * 构造
	 */
	public EntityConnection(BillFieldNode from,BillFieldNode to,int lineStyle,boolean feedBackEnabled){
		super();
		this.from = from;
		// The start node records this link in inLinks and the end node in outLinks.
		this.from.inLinks.add(this);
		this.to = to;
		this.to.outLinks.add(this);
		this.lineStyle = lineStyle;
		this.feedBackEnabled = feedBackEnabled;
		// Example: node keys "A" and "B" give the key "A-B".
		this.setKey(from.getKey() + "-"+to.getKey());
		if (this.feedBackEnabled ){
			// Feedback links start with FeedBackType ChangedValue and Condition "True"; other
			// links get only Condition.
			this.initProperties(new Object[][]{
					{"FeedBackType",EFeedBackType.ChangedValue.toString()},
					{"Condition","True"},
			});
			return;
		}
		this.initProperties(new Object[][]{{"Condition","True"}});
	}
	

	/**
	 * 设置反馈类型
	 * @param feedBackType
	 */
	public final void setFeedBackType(EFeedBackType feedBackType){
		this.setPropertyValue("FeedBackType", feedBackType.toString());
	}
	
	/**
	 * 绘制
	 */
	public final void draw(Graphics2D g2, IEntityDrawAspect aspect,
			boolean highLight) {
		// UPDATE THE LINE
		if ((this.from.x + this.from.width) < this.to.x) {
			// The four cases pick box sides by horizontal overlap, each at the vertical middle.
			// Example: from at x 0, width 100, and to at x 150 join from's right edge (100) to
			// to's left edge (150).
			this.x1 = this.from.x + this.from.width;
			this.y1 = this.from.y + (this.from.height / 2);
			this.x2 = this.to.x;
			this.y2 = this.to.y + (this.to.height / 2);
		} else if ((this.from.x < this.to.x)
				&& ((this.from.x + this.from.width) >= this.to.x)) {
			this.x1 = this.from.x;
			this.y1 = this.from.y + (this.from.height / 2);
			this.x2 = this.to.x;
			this.y2 = this.to.y + (this.to.height / 2);
		} else if ((this.from.x >= this.to.x)
				&& (this.from.x <= (this.to.x + this.to.width))) {
			this.x1 = this.from.x + this.from.width;
			this.y1 = this.from.y + (this.from.height / 2);
			this.x2 = this.to.x + this.to.width;
			this.y2 = this.to.y + (this.to.height / 2);
		} else if (this.from.x > (this.to.x + this.to.width)) {
			this.x1 = this.from.x;
			this.y1 = this.from.y + (this.from.height / 2);
			this.x2 = this.to.x + this.to.width;
			this.y2 = this.to.y + (this.to.height / 2);
		}

		// The -3 offset with size 7 puts each handle around its endpoint.
		this.fromHandle = new Ellipse2D.Double(this.x1 - 3, this.y1 - 3, 7, 7);
		this.toHandle = new Ellipse2D.Double(this.x2 - 3, this.y2 - 3, 7, 7);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Color oldStyle = g2.getColor();
		{
			int width = 1;
			Stroke s = g2.getStroke();
			// The line is drawn 2 pixels wide when selected or highlighted, otherwise 1.
			if ((FormControl.selectedControl == this) || (highLight)) {
				width = 2;
			}
			switch (this.lineStyle) {
			case 0:
				g2.setStroke(new BasicStroke(width));
				break;
			case 1:
				g2.setColor(Color.red);
				g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 1, new float[] { 2 }, 0));
				break;
			case 2:
				g2.setColor(Color.blue);
				break;
			}
			// 端点字段不存在时用红色显示
			if(this.from.dataField.isNotExist()||this.to.dataField.isNotExist()){
				g2.setColor(Color.red);
			}
			g2.drawLine(this.x1, this.y1, this.x2, this.y2);
			if(this.lineStyle != 1){
				// The arrowhead is two short strokes from the computed points to (x2, y2), drawn
				// in the line's stroke and colour.
				PointPair pair = Geometry.calcArrow(this.x1, this.y1, this.x2, this.y2, 10, 5);
				g2.drawLine(pair.firstPoint.x, pair.firstPoint.y, x2, y2);
				g2.drawLine(pair.secondPoint.x, pair.secondPoint.y, x2, y2);
			}
			// The stroke is restored here and the colour at the end, so later painting is
			// unaffected.
			g2.setStroke(s);
		}

		// Handles are painted only when highlighted, in the current line colour, with the hovered
		// one in yellow.
		if (highLight) {
			Color c = g2.getColor();
			if (this.hoveredHandle == 0) {
				g2.setColor(Color.yellow);
			}
			g2.fill(this.fromHandle);
			g2.setColor(c);

			if (this.hoveredHandle == 1) {
				g2.setColor(Color.yellow);
			}
			g2.fill(this.toHandle);
			g2.setColor(c);

		}

		g2.setColor(oldStyle);
	}

	/**
	 * 获取句柄
	 * @param point
	 * @return
	 */
	public final int getHandleAt(Point point) {
		// The start handle is tested first, so where both handles overlap it wins.
		if (this.fromHandle.contains(point)) {
			this.hoveredHandle = 0;
			return 0;
		} else if (this.toHandle.contains(point)) {
			this.hoveredHandle = 1;
			return 1;
		}
		this.hoveredHandle = -1;
		return -1;
	}

	/**
	 * 获取孩子
	 */
	@Override
	public final FormControl getChildAt(int x, int y) {
		if (this.contains(new Point(x, y))) {
			return this;
		}
		return null;
	}
	
	/**
	 * 是否包含点
	 */
	@Override
	public final boolean contains(Point point) {
		double dist = TriangleArea.minTriangleDistance(this.x1, this.y1,this.x2, this.y2, point.x, point.y);
		// A point counts as on the line when the computed distance from the last drawn segment is
		// below 3.
		return dist < 3;
	}
	
	/**
	 * 获取生效条件
	 * @return
	 */
	public final String getCondition(){
		return VarUtil.toString(this.getPropertyValue("Condition"));
	}
}
