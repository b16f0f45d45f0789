package com.vellelia.myerp.ui.BillBaseUI;

/**
 * 统计项：代码、名称、外文名称、是否启用。
 */
public class TypeStatisticalGroup {
	private String code;
	private String name;
	private String foreignName;
	private boolean status;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getForeignName() {
		return foreignName;
	}

	public void setForeignName(String foreignName) {
		this.foreignName = foreignName;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
