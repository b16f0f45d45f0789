/*
 * Allocates new integer IDs and node name and caption strings for items.
 */
package com.vellelia.myerp.billform.exgraph.base;

public interface IGraphClientSite {

    public int applyNewID();
	
	public String applyNewNodeName(int typeID);
	
	public String applyNewCaption(int itemType, int typeID);
}
