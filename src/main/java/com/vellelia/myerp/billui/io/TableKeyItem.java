package com.vellelia.myerp.billui.io;

/**
 * 配置文件中配置的单据-单据类型对应实体
 */
class TableKeyItem {

	/**
	 * 初始化配置文件中配置的单据-单据类型对应实体
	 * 
	 * @param initTableKey
	 *            单据ID
	 * @param initParameter
	 *            参数
	 * @param initBillTypeID
	 *            单据类型ID
	 */
	public TableKeyItem(String initTableKey, String initParameter, String initBillTypeID) {
		// Arguments must be non-null, because the getters call isEmpty on them.
		tableKey = initTableKey;
		billTypeID = initBillTypeID;
		parameter = initParameter;
	}

	/** 单据ID */
	public String tableKey = "";
	/** 单据类型ID */
	public String billTypeID = "";
	/** 参数 */
	public String parameter = "";

	/**
	 * 取带" | "分隔的参数
	 * 
	 * @return 带分隔符的参数
	 */
	public String getParameter() {
		// An empty parameter yields "" even when billTypeID is set. Parameter "p" with type "t"
		// gives "|p|t".
		if (parameter.isEmpty()) {
			return "";
		}

		if (billTypeID.isEmpty()) {
			return "|" + parameter;
		}

		return "|" + parameter + "|" + billTypeID;
	}

	/**
	 * 取元数据键（单据+单据类型）
	 * 
	 * @return 元数据键
	 */
	public String getMetaKey() {
		// Key "K" with type "t" gives "K|t".
		if (billTypeID.isEmpty()) {
			return tableKey;
		}

		return tableKey + "|" + billTypeID;
	}
}
