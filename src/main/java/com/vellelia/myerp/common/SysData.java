package com.vellelia.myerp.common;

/**
 * A record of a nested-set tree: ID, code, level and the left and right values.
 */
public class SysData {
	private int ID;

	private String code;

	private int level;

	protected int tLeft;

	protected int tRight;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTLeft() {
		return tLeft;
	}

	public int getTRight() {
		return tRight;
	}
}
