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

	/**
	 * The level as the record reports it through getLevel, which a subclass may redefine.
	 */
	public int getLevel2() {
		return getLevel();
	}

	public int getTLeft() {
		return tLeft;
	}

	public int getTRight() {
		return tRight;
	}
}
