/*
 * Contract for a link drawn between two FlowNode objects: calcAnchor derives its position from the
 * end nodes, draw and drawDescription paint it using selection and signal flags, ptInLine and
 * hitTestArea test points against it, and the getters expose its start point and bounding edges.
 */
package com.vellelia.myerp.billform.exgraph.base;

import java.awt.Color;
import java.awt.Graphics;

import unnamed.ValueHolder;
import unnamed.LinkMemento;
import unnamed.FlowNode;

public interface ILinkLine {
    /**
     * Interface constants are implicitly static and final and are shared by every implementation.
     */
    public final static int FUNCTIONTYPE_NORMALROUTE = 0;
    public final static int FUNCTIONTYPE_SIGNALROUTE = 1;
    public final static int FUNCTIONTYPE_LINK = 2;
    public final static int DIRECT_X = 0;
    public final static int DIRECT_Y = 1;
    public final static int DEFAULT_X_DELTA = 10;
    public final static int DEFAULT_Y_DELTA = 5;
    public final static Color ANCHOR_COLOR = new Color(0, 120, 105);
    public final static int ANCHOR_RECT_SIZE = 7;
    public final static int ROUNDANGLE_OFFSET = 15;
    public final static float STROKE_SIZE = 1.0f;
    public final static float[] LINK_STROKE_CUT = {5, 5};
    public final static float[] SIGNAL_STROKE_CUT = {15, 5, 3, 5};

    void draw(Graphics pGraphics, boolean pIsSelected, boolean pIsSignal,
		IElementDrawAspect pClientElement, String pLinkDescription);

    void drawDescription(Graphics pGraphics, String pDescription);

    void calcAnchor(FlowNode pFrom, FlowNode pTo);

    boolean ptInLine(int x, int y);

    int hitTestArea(int x, int y, ValueHolder pPart);

	int getXBegin();

	int getYBegin();

	int getBottom();

	int getRight();

	int getLeft();

	int getTop();
	
	/**
	 * backupMeno and restore form a pair: the LinkMemento one returns is the type the other
	 * accepts, so a caller can snapshot a link and later hand the snapshot back.
	 */
	LinkMemento backupMeno();
	
	public void restore(LinkMemento pMemento);
	
	public void setTransitionFunctionType(int pType);
}
