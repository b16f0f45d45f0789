/*
 * Inner node of the meta grid row tree: it keeps its children in insertion order and reports
 * object type 1, which getMetaGridAllRow uses to tell it apart from row leaves.
 */
package com.vellelia.myerp.billui.treedata;

import java.util.ArrayList;
import java.util.List;

public class MetaGriRowGroupObject extends BaseMetaGridRowObject {
	
	private ArrayList<BaseMetaGridRowObject> arrChild = null;
	public MetaGriRowGroupObject(){
		arrChild = new ArrayList<BaseMetaGridRowObject>();
	}
	@Override
	public int getObjectType() {
		return 1;
	}
	public int getChildCount(){
		return arrChild.size();
	}
	public BaseMetaGridRowObject getChildAt(int index){
		return arrChild.get(index);
	}
	public void addChild(BaseMetaGridRowObject metaGridRowObject){
		arrChild.add(metaGridRowObject);
	}
	public void addChildren(List<BaseMetaGridRowObject> metaGridRowObjects){
		arrChild.addAll(metaGridRowObjects);
	}

}
