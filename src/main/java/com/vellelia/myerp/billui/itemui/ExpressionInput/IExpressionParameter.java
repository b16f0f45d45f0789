package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.IFileResolver;

/**
 * 表达式使用的构建参数。
 */
public interface IExpressionParameter 
{
	/**
	 * 元数据解析工具
	 */
	public IFileResolver getFileResolver();
	/**
	 * 当前单据的字段元数据
	 */
	public BillMetaFieldCollection getCurrentBillFieldCollection();
	/**
	 * 所有单据的表元数据
	 */
	public BillMetaTableCollection getTableCollection();
	/**
	 * 获得其他单据的字段元数据
	 */
	public BillMetaFieldCollection getBillFieldCollection(String billKey);
	/**
	 * 当前单据的关键字
	 */
	public String getCurrentBillKey();
	/**
	 * 得到公式定义的内容
	 */
	public String getExpFormulaContent(String metaName);
}
