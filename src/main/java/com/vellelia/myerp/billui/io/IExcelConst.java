package com.vellelia.myerp.billui.io;

/**
 * Tags mark head fields, detail fields and linking keys in Excel templates; SINGLE, BATCH and
 * DICTIONARY select the import mode.
 */
public interface IExcelConst {
	//当用Excel model时，在模板中标示主表字段的头标志 如***_Number ***_ID等
	public final static String strHeadTag = "HeadField";
	//当用Excel model时，在模板中标示明细字段的头标志 如***_Number ***_ID等
	public final static String strDtlTag = "DtlField";
	//当用Excel model时，在模板中标示导入时的关联键
	public final static String strBillKeyTag = "BillKey";
	//当用Excel model时，在模板中标示导入时的主表行和明细行之间连接的关联键
	public final static String RELATIONALKEY = "RelationalKey";
	
	
	//当用Excel + model方式时：既不是批量导入，也不是字典导入
	public final static int SINGLE = 0;
	//当用Excel + model方式时：批量导入
	public final static int BATCH = 1;
	//当用Excel + model方式时：字典导入
	public final static int DICTIONARY = 2;

}
