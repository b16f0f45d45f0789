/*
 * Index description: vColumnIndex is the column list and vColumnID the index name in DBFactory's
 * CREATE INDEX text.
 */
package com.vellelia.myerp.workflow.db.model;

/**
 * 数据库索引描述
 */
public class IndexGroup{

	
	public String vColumnIndex="";
	public String vColumnID="";
	public boolean isUnique = false;

	public IndexGroup(String _vColumnIndex,String _vColumnID,boolean _isUnique){
		this.vColumnIndex = _vColumnIndex;
		this.vColumnID = _vColumnID;
		this.isUnique = _isUnique;
	}

}
