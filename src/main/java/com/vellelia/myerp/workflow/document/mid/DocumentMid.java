package com.vellelia.myerp.workflow.document.mid;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.SQLException;

/**
 * Workflow-side view of the document bound to a process instance. The implementations here return
 * docType 0 for bills and 100 for dictionaries. Any other type comes from a creator registered in
 * DocumentMidManager.
 */
public interface DocumentMid {
	/**
	 * 获取辅助文档的数据
	 * 
	 * 对于单据文档，FieldKey是单据的字段Key
	 * */
	public Object getFieldValue(String fieldKey);
	/**
	 * 设置辅助文档的数据
	 * 对于单据文档，FieldKey是单据的字段Key
	 * */
	public void setFieldValue(MBillContext _ctx, String fieldKey,Object value);
	/**
	 * 获取辅助文档状态
	 * @return
	 */
	public int getState();
	/**
	 * 设置辅助文档状态
	 * @param newStatu
	 */
	public void setState(MBillContext _ctx,int newStatu);
	/**
	 * 文档类型决定状态信息、数据信息的获取方式
	 * @return
	 */
	public int getDocType();
	/**
	 * 在其中做移动过程中文档数据的转换
	 * * 在节点成功完成时调用
	 * @param instanceID
	 * @throws SQLException 
	 */
	public void transData(MBillContext _ctx, int instanceID) throws SQLException;
	/**
	 * 保存文档所作数据
	 */
	public void saveDoc(MBillContext _ctx);
	/**
	 * 见值重置原流程时的状态信息
	 * @throws SQLException 
	 */
	public void resetStatus() throws SQLException;
	/**
	 * 获取流程绑定的文档Key
	 * @return
	 */
	public String getMetaKey();
	/**
	 * 重新加载单据，单据控件在修复的过程中，如果没有重新加载单据，那么
	 * 辅助文档就无法及时更新数据
	 * 
	 * 这个接口每次更新控件数据之后都应该被调用
	 */
	public void reloadDoc(MBillContext _ctx);
	/**
	 * 获得辅助文档的ID
	 * @return
	 */
	public int getBillID();
	/**
	 * 获取DocID
	 * @return
	 */
	public int getDocID();
	/**
	 * 因为在处理过程中因为涉及到数据的组合、分解而需要修改Docid
	 * 在这修改，在保存时也把变化的数据应用修改上
	 * @param docID
	 */
	public void setDocID(int docID);
}
