/*
 * A node of a drawable tree. It carries dictionary identity (id, code and name), layer data and
 * display text, a parent link, a lazily created child list, and a layout box (x, y, width, height)
 * with level, left and widthIncludeChild values that callers set. ptInRect hit-tests the box, and
 * paint draws it inset by Gap on every side: it fills and outlines the rectangle, wraps the text
 * inside it, and joins it to the parent's inset box with a line from Geometry.calcLinkLine. Both
 * the node's box and its parent's box must be set before paint gives a meaningful picture.
 */
package com.vellelia.myerp.billui.canvas;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;

public class ModelDRTreeNode{

	private int primaryID = -1;

	public void setPrimaryID(int primaryID){
		this.primaryID = primaryID;
	}

	public int getPrimaryID(){
		return this.primaryID;
	}

	private int id = -1;

	public void setID(int id){
		this.id = id;
	}

	public int getID(){
		return this.id;
	}

	private int dictID = -1;

	private String dictCode = null;

	private String dictName = null;

	private int layerIndex = -1;

	private String layerItemKey = null;

	private String text = null;

	private ModelDRTreeNode parent = null;

	public void setLayerIndex(int layerIndex){
		this.layerIndex = layerIndex;
	}

	public int getLayerIndex(){
		return this.layerIndex;
	}

	public void setLayerItemKey(String layerItemKey){
		this.layerItemKey = layerItemKey;
	}

	public String getLayerItemKey(){
		return this.layerItemKey;
	}

	public void setText(String text){
		this.text = text;
	}

	public String getText(){
		return this.text;
	}

	public void setParent(ModelDRTreeNode parent){
		this.parent = parent;
	}

	public ModelDRTreeNode getParent(){
		return this.parent;
	}

	public void setDictID(int dictID){
		this.dictID = dictID;
	}

	public int getDictID(){
		return this.dictID;
	}

	public void setDictCode(String dictCode){
		this.dictCode = dictCode;
	}

	public String getDictCode(){
		return this.dictCode;
	}

	public void setDictName(String dictName){
		this.dictName = dictName;
	}

	public String getDictName(){
		return this.dictName;
	}

	/**
	 * Strict test against the box trimmed by Gap on the left, right and bottom, while the top edge
	 * uses y itself; for example, x=100 and width=60 accept x from 106 to 154, and y=50 and
	 * height=40 accept y from 51 to 84.
	 */
	public boolean ptInRect(int x,int y){
		return x > (this.x + Gap) && x < (this.x + width - Gap) && y > this.y && y < (this.y + height - Gap);
	}

	/**
	 * Stays null until addChild, addCollection or reverseAddCollection runs; getChildSize and
	 * iterator treat null as empty, but getChildAt does not.
	 */
	private ArrayList<ModelDRTreeNode> arrChild = null;

	public void addChild(ModelDRTreeNode node){
		if(arrChild == null){
			arrChild = new ArrayList<>();
		}

		arrChild.add(node);
	}

	public int getChildSize(){
		return arrChild == null ? 0 : arrChild.size();
	}

	public Iterator<ModelDRTreeNode> iterator(){
		return arrChild == null ? new ArrayList<ModelDRTreeNode>().iterator() : arrChild.iterator();
	}

	/**
	 * Throws NullPointerException if no child was ever added, and IndexOutOfBoundsException for an
	 * index outside the list.
	 */
	public ModelDRTreeNode getChildAt(int index){
		return arrChild.get(index);
	}

	/**
	 * Empties the list but keeps it allocated; the children's parent links are left as they were.
	 */
	public void clear(){
		if(arrChild != null){
			arrChild.clear();
		}
	}

	public void addCollection(ArrayList<ModelDRTreeNode> arr){
		if(arrChild == null){
			arrChild = new ArrayList<>();
		}

		arrChild.addAll(arr);
	}

	/**
	 * Appends after any existing children in reverse order, so [a,b,c] adds c, b, a; an empty arr
	 * still allocates the list.
	 */
	public void reverseAddCollection(ArrayList<ModelDRTreeNode> arr){
		int size = arr.size();

		if(arrChild == null){
			arrChild = new ArrayList<>();
		}

		for(int i = size - 1; i >= 0; i--){
			arrChild.add(arr.get(i));
		}
	}

	/**
	 * The layout box fields stay at -1 until they are set, so paint and ptInRect work on that
	 * value if called earlier.
	 */
	private int x = -1;

	private int y = -1;

	private int width = -1;

	private int height = -1;

	private int level = 0;

	/**
	 * Pixel inset applied on each side of the box when drawing, and on three sides in ptInRect.
	 */
	public static final int Gap = 5;

	public void setX(int x){
		this.x = x;
	}

	public int getX(){
		return this.x;
	}

	public void setY(int y){
		this.y = y;
	}

	public int getY(){
		return this.y;
	}

	public void setWidth(int width){
		this.width = width;
	}

	public int getWidth(){
		return this.width;
	}

	public void setHeight(int height){
		this.height = height;
	}

	public int getHeight(){
		return this.height;
	}

	public void setLevel(int level){
		this.level = level;
	}

	public int getLevel(){
		return this.level;
	}

	/**
	 * widthIncludeChild and left are only stored and returned by this class.
	 */
	private int widthIncludeChild = 0;

	public void setWidthIncludeChild(int widthIncludeChild){
		this.widthIncludeChild = widthIncludeChild;
	}

	public int getWidthIncludeChild(){
		return this.widthIncludeChild;
	}

	private int left = 0;

	public void setLeft(int left){
		this.left = left;
	}

	public int getLeft(){
		return this.left;
	}

	private static final Color borderColor = Color.decode("#5a95fa");

	private static final Color fillColor = Color.decode("#e4eeff");

	private static final Color lineColor = Color.decode("#adb7bf");

	/**
	 * Horizontal margin between the drawn rectangle's sides and the wrapped text.
	 */
	private static final int TextPadding = 8;

	/**
	 * Works on the inset rectangle, so x=100 and width=60 give dx=105 and dwidth=50. The caller's
	 * colour is restored after each coloured step, which keeps it unchanged for whatever is drawn
	 * next.
	 */
	public void paint(Graphics g){
		int dx = (x + Gap);
		int dy = (y + Gap);
		int dwidth = (width - Gap - Gap);
		int dheight = (height - Gap - Gap);
		Color oldColor = g.getColor();

		g.setColor(fillColor);
		g.fillRect(dx,dy,dwidth,dheight);
		g.setColor(borderColor);
		g.drawRect(dx,dy,dwidth,dheight);
		g.setColor(oldColor);

		// Text starts TextPadding right of the rectangle and is 2*TextPadding narrower, so it
		// never touches the border on either side.
		TextRendererHelper.drawMultiLineTextEx(g,g.getFont(),text,dx + TextPadding,dy,dwidth - TextPadding - TextPadding,dheight,3,3);

		// A node without a parent draws no connector; otherwise the line's endpoints come from
		// calcLinkLine given both inset boxes.
		if(parent != null){
			int px = (parent.getX() + Gap);
			int py = (parent.getY() + Gap);
			int pwidth = (parent.getWidth() - Gap - Gap);
			int pheight = (parent.getHeight() - Gap - Gap);

			PointPair pair = Geometry.calcLinkLine(px,py,pwidth,pheight,dx,dy,dwidth,dheight);

			oldColor = g.getColor();
			g.setColor(lineColor);
			g.drawLine(pair.firstPoint.x,pair.firstPoint.y,pair.secondPoint.x,pair.secondPoint.y);
			g.setColor(oldColor);
		}
	}
}
