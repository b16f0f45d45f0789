/*
 * Base for diagram nodes: keeps a box (origin, size, minimum size), incoming and outgoing link
 * lists, hit-testing and eight resize handles placed around the box. Interaction runs as getHandle
 * on a press, which records the handle under the point, then resize with drag offsets, which moves
 * or grows the box for that handle. The width and height setters clamp to the minimums. Every
 * position or size setter overwrites the redraw flag with whether its own value changed. draw does
 * nothing here.
 */
package com.vellelia.myerp.billform.classicgraph.element;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseAbstractNode extends BaseElement {
	static public final int ELEMENTSIZE = 40;
	/** 端口进入的连接 */
	public ArrayList<BaseLink> inputLinks = new ArrayList<BaseLink>();
	/** 端口输出的连接 */
	public ArrayList<BaseLink> outputLinks = new ArrayList<BaseLink>();

	protected int nodeType;
	/**
	 * Adds a nodeTypeString property with an empty value on top of the id, key and caption that
	 * BaseElement registers. setKey and setCaption then write both the fields and those
	 * properties.
	 */
	public BaseAbstractNode(String key, String caption, int nodeType) {
		super();
		initProperties(new Object[][] { 
				{ "nodeTypeString", ""}});
		setNodeType(nodeType);
		setKey(key);
		setCaption(caption);
	}

	public void addInputLink(BaseLink link) {
		this.inputLinks.add(link);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this node's links.
	 */
	public ArrayList<BaseLink> getInputLinks() {
		return this.inputLinks;
	}

	public void addOutputLink(BaseLink link) {
		this.outputLinks.add(link);
	}

	public ArrayList<BaseLink> getOutputLinks() {
		return this.outputLinks;
	}

	public Iterator<BaseLink> iteratorOutputLink() {
		return this.outputLinks.iterator();
	}

	public int getNodeType() {
		return nodeType;
	}

	protected void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public boolean isResizable() {
		return false;
	}
	/**
	 * The inequalities are strict, so points exactly on the border are outside: with origin
	 * (100,100) and size 40, x must lie in 101..139.
	 */
	@Override
	public boolean containPoint(Point p) {
		return p.x > startX && p.x < startX + width && p.y > startY
				&& p.y < startY + height;
	}

	/**
	 * Empty body, so a node that does not override it paints nothing.
	 */
	@Override
	public void draw(Graphics2D gg) {
	}

	protected boolean isSelected = false;

	/**
	 * Side length in pixels of each square handle built by getHandleRectangles.
	 */
	public final static int HANDLE_SIZE = 6;
	public static final int MPENTITYSIZE_WIDTH = 22;
	public static final int MPENTITYSIZE_HEIGHT = 45;

	// 各种resizeHandle的方向
	public final static int Direction_Left_Up = 0;
	public final static int Direction_Center_Up = 1;
	public final static int Direction_Right_Up = 2;
	public final static int Direction_Center_Left = 3;
	public final static int Direction_Center_Right = 4;
	public final static int Direction_Left_Down = 5;
	public final static int Direction_Center_Down = 6;
	public final static int Direction_Right_Down = 7;

	@Override
	public void setSelected(boolean b) {
		this.isSelected = b;
	}
	
	public void fireClickedEvent(String key){
		System.out.println("clicked:"+key);
	}

	/**
	 * Starts true so a new node is painted once; the setters below replace it with whether their
	 * own value changed.
	 */
	private boolean _needRedraw = true;
	private boolean isReSizing = false;

	protected int startX, startY;
	protected int width = ELEMENTSIZE, height = ELEMENTSIZE;
	protected int minWidth = 0, minHeight = 0;

	/**
	 * Handle index recorded by getHandle and read by resize; it is -1 after a miss. Before any
	 * getHandle call it is 0, which resize treats as Direction_Left_Up.
	 */
	private int _curResizeHandle;

	/**
	 * Applies to the handle picked by the last getHandle call, so getHandle must run first. When
	 * no handle was hit, the value is -1 and nothing changes. Left and top handles shrink the size
	 * by the offset and move the origin by the actual size change. Example: Left_Up on a 40x40 node at
	 * (100,100) with offset (10,5) gives origin (110,105) and size 30x35.
	 */
	public void resize(int offsetX, int offsetY) {

		switch (_curResizeHandle) {
		case Direction_Left_Up:
			// The origin shift uses the clamped new width, so at the minimum the opposite edge
			// stays put: with width 40, minWidth 30 and offsetX 15, startX moves by 10, not 15,
			// and setWidth clamps 25 to 30.
			setStartX(startX + getWidth() - Math.max(getWidth() - offsetX, minWidth));
			setStartY(startY + getHeight() - Math.max(getHeight() - offsetY, minHeight));
			setWidth(getWidth() - offsetX);
			setHeight(getHeight() - offsetY);
			break;
		case Direction_Center_Up:
			setStartY(startY + getHeight() - Math.max(getHeight() - offsetY, minHeight));
			setHeight(getHeight() - offsetY);
			break;
		case Direction_Right_Up:
			setStartY(startY + getHeight() - Math.max(getHeight() - offsetY, minHeight));
			setWidth(getWidth() + offsetX);
			setHeight(getHeight() - offsetY);
			break;
		case Direction_Center_Left:
			setStartX(startX + getWidth() - Math.max(getWidth() - offsetX, minWidth));
			setWidth(getWidth() - offsetX);
			break;
		// Right and bottom edges move by adding the offset and leave the origin alone; a shrink
		// below the minimum is clamped by setWidth or setHeight.
		case Direction_Center_Right:
			setWidth(getWidth() + offsetX);
			break;
		case Direction_Left_Down:
			setStartX(startX + getWidth() - Math.max(getWidth() - offsetX, minWidth));
			setWidth(getWidth() - offsetX);
			setHeight(getHeight() + offsetY);
			break;
		case Direction_Center_Down:
			setHeight(getHeight() + offsetY);
			break;
		case Direction_Right_Down:
			setWidth(getWidth() + offsetX);
			setHeight(getHeight() + offsetY);
			break;
		default:
			break;
		}
	}

	public void setMinWidth(int min_w) {
		this.minWidth = min_w;
	}

	public void setMinHeight(int min_h) {
		this.minHeight = min_h;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getWidth() {

		return width;
	}

	public int getHeight() {

		return height;
	}

	/**
	 * The redraw flag compares against the requested value, not the clamped one, so asking for a
	 * width below the minimum while already at the minimum still sets the flag.
	 */
	public void setWidth(int w) {
		setNeedRedraw(width != w);
		if (w < this.minWidth) {
			this.width = this.minWidth;
		} else {
			this.width = w;
		}
	}

	public void setHeight(int h) {
		setNeedRedraw(height != h);
		if (h < this.minHeight) {
			this.height = this.minHeight;
		} else
			this.height = h;
	}

	/**
	 * No bounds check, so the origin may go negative.
	 */
	public void setStartX(int x) {
		setNeedRedraw(startX != x);
		startX = x;
	}

	public void setStartY(int y) {
		setNeedRedraw(startY != y);
		startY = y;
	}

	public void setNeedRedraw(boolean needRedraw) {
		this._needRedraw = needRedraw;
	}

	public boolean isNeedRedraw() {

		return this._needRedraw;
	}

	public boolean isSelected() {

		return isSelected;
	}

	/**
	 * Maps a handle index from getHandle to the matching AWT resize cursor; -1 or any other value
	 * gives the default cursor. A new Cursor is built on each call.
	 */
	public Cursor getResizeEntityCursor(int resizeDir) {

		switch (resizeDir) {
		case Direction_Left_Up:
			return new Cursor(Cursor.NW_RESIZE_CURSOR);
		case Direction_Center_Up:
			return new Cursor(Cursor.N_RESIZE_CURSOR);
		case Direction_Right_Up:
			return new Cursor(Cursor.NE_RESIZE_CURSOR);
		case Direction_Center_Left:
			return new Cursor(Cursor.W_RESIZE_CURSOR);
		case Direction_Center_Right:
			return new Cursor(Cursor.E_RESIZE_CURSOR);
		case Direction_Left_Down:
			return new Cursor(Cursor.SW_RESIZE_CURSOR);
		case Direction_Center_Down:
			return new Cursor(Cursor.S_RESIZE_CURSOR);
		case Direction_Right_Down:
			return new Cursor(Cursor.SE_RESIZE_CURSOR);
		default:
			return new Cursor(Cursor.DEFAULT_CURSOR);
		}
	}

	/**
	 * Builds eight HANDLE_SIZE squares just outside the box, in the order of the Direction_
	 * constants 0 to 7, which is how an index from getHandle selects a case in resize and
	 * getResizeEntityCursor. The edge squares are centred on each side: for a 40-wide box at
	 * x=100, the top-centre square starts at 100+20-3=117.
	 */
	public Rectangle[] getHandleRectangles() {

		return new Rectangle[] {
				new Rectangle(getStartX() - HANDLE_SIZE, // 左上方
						getStartY() - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(
						getStartX() + (getWidth() / 2 - HANDLE_SIZE / 2), // 正上方
						getStartY() - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(getStartX() + getWidth(), // 右上方
						getStartY() - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(getStartX() - HANDLE_SIZE, // 正左方
						getStartY() + (getHeight() / 2 - HANDLE_SIZE / 2),
						HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(getStartX() + getWidth(), // 正右方
						getStartY() + (getHeight() / 2 - HANDLE_SIZE / 2),
						HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(getStartX() - HANDLE_SIZE, // 左下方
						getStartY() + getHeight(), HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(
						getStartX() + (getWidth() / 2 - HANDLE_SIZE / 2), // 正下方
						getStartY() + getHeight(), HANDLE_SIZE, HANDLE_SIZE),
				new Rectangle(getStartX() + getWidth(), // 右下方
						getStartY() + getHeight(), HANDLE_SIZE, HANDLE_SIZE) };
	}

	/**
	 * Checks the handles in array order and stops at the first hit, storing its index for resize.
	 * A miss stores and returns -1. Each hit prints the rectangle and point to standard output.
	 */
	public int getHandle(Point p) {
		_curResizeHandle = -1;
		Rectangle[] rec = getHandleRectangles();
		for (int i = 0; i < rec.length; i++) {
			if (rec[i].contains(p)) {
				System.out.println(rec[i]+"  "+p);
				_curResizeHandle = i;
				return i;
			}
		}
		return _curResizeHandle;
	}

	public void setResizing(boolean isResizing) {
		this.isReSizing = isResizing;
	}

	public boolean isResizing() {
		return isReSizing;
	}
	
	// 是否填充颜色
	protected boolean isFillColor = false;
	public void setIsFillColor(boolean b){
		this.isFillColor=b;
	}
	public boolean isFillColor(){
		return this.isFillColor;
	}
	
	public String getFacadeInfo(){
		return "";
	}

	@Override
	public int getElementType() {
		return ElementType_Node;
	}
}
