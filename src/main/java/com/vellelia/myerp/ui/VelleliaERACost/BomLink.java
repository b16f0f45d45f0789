/*
 * Holds a pair of a parent id and a child id, set once in the constructor and only read
 * afterwards.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

public class BomLink{
	// 父ID 
	private int ParentId;
	
	// 子ID
	private int ChildId;
	public BomLink(int iParentId,int iChildId){
		this.ParentId = iParentId;
		this.ChildId = iChildId;
	}
	
	public int getParentId(){
		return ParentId;
	}
	
	public int getChildId(){
		return ChildId;
	}
}
