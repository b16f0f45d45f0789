package com.vellelia.myerp.common;

/**
 * One node of a nested-set tree: its ID, parent, code, level, left and right values and whether
 * it has children.
 */
public class SysTreeData {

	private int ID;
	private int ParentID;
	private String Code;
	private int Level;
	private int TLeft;
	private int TRight;
	private boolean HasChild;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		this.ParentID = parentID;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		this.Level = level;
	}

	public int getTLeft() {
		return TLeft;
	}

	public void setTLeft(int tLeft) {
		this.TLeft = tLeft;
	}

	public int getTRight() {
		return TRight;
	}

	public void setTRight(int tRight) {
		this.TRight = tRight;
	}

	public boolean getHasChild() {
		return HasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.HasChild = hasChild;
	}
}
