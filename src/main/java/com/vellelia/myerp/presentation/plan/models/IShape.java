package com.vellelia.myerp.presentation.plan.models;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Contract for a shape on the plan canvas. The int constants are event, handle and mode codes that
 * implementations compare against, so each value must stay distinct.
 */
public interface IShape {

	/**
	 * The default size of the square handles.
	 */
	public static final int HANDLE_SIZE = 6;

	/** The mouse cursor has been dragged while pressed. */
	public static final int CURSOR_DRAGGED = 0;

	/** A rectangle shape has been dragged. */
	public static final int RECT_DRAGGED = 1;

	/** A selection is being dragged. */
	public static final int DRAG_SELECT = 2;

	/** A multi-selection is being dragged. */
	public static final int DRAG_MULTISELECT = 3;

	/** A shape has been right pressed. */
	public static final int RIGHT_PRESSED = 4;

	/** A shape has been left-pressed. */
	public static final int LEFT_PRESS = 5;

	/** A shape has been released after being left-pressed. */
	public static final int LEFT_RELEASED = 6;

	/** The cursor is over the SouthWest resize handle. */
	public static final int SW_RESIZE_CURSOR = 7;

	/** The cursor is over the SouthEast resize handle. */
	public static final int SE_RESIZE_CURSOR = 8;

	/** The cursor is over the NorthWest resize handle. */
	public static final int NW_RESIZE_CURSOR = 9;

	/** The cursor is over the NorthEast resize handle. */
	public static final int NE_RESIZE_CURSOR = 10;

	/** The cursor is over the North resize handle. */
	public static final int N_RESIZE_CURSOR = 11;

	/** The cursor is over the South resize handle. */
	public static final int S_RESIZE_CURSOR = 12;

	/** The cursor is over the West resize handle. */
	public static final int W_RESIZE_CURSOR = 13;

	/** The cursor is over the East resize handle. */
	public static final int E_RESIZE_CURSOR = 14;

	/** The cursor is in the shape's area away from its handles. */
	public static final int CENTER_CURSOR = 15;

	/** Multi-selection mode. */
	public static final int SELECT_MULTI = 16;

	/** A point on the shape is being dragged. */
	public static final int POINTMOVE = 17;

	public static final int LINEPOINTMOVE = 18;

	public boolean isSelected();

	public void processCursorEvent(MouseEvent e);

	public void draw(Graphics2D g);

	public boolean setselect(boolean value);

	public boolean contain(Point p);

	/**
	 * Implementations must override these lower-case names exactly; a method spelled setType would
	 * not implement the interface.
	 */
	public void settype(String t);

	public String gettype();

	public void dragCursorEvent(MouseEvent e, int handle);

	public Rectangle[] getHandleRectangles();

	public int getHandle(final Point p);

	public int getWidth();

	public int getHeight();

	public void setWidth(int w);

	/**
	 * The name is spelled SetHeigth, and implementers must use that exact spelling to override it.
	 */
	public void SetHeigth(int h);

	public void setTextFormula(String cal);

	public String getTextFormula();

	public void setText(String TITLETEXT);

	public int getStroke();

	// 用户扩展字段
	public void setTAG(String tag);

	public String getTAG();

	public void setFillColor(boolean cor);

}
