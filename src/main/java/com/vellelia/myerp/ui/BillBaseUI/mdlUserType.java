/*
 * Holds integer interface-number constants; SYSINFO_ID and CorpAW_ID are both 10000.
 */
package com.vellelia.myerp.ui.BillBaseUI;

/*
用户类型常量
*/
public class mdlUserType {
	 ///_______________常量定义______________
    public static final int SYSINFO_ID = 10000;//系统信息的接口号
    public static final int CorpAW_ID = 10000;//公司产品单元接口号10000
}
