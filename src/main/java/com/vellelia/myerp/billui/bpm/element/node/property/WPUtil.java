package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billui.bpm.element.workflow.PropertyConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Every helper casts model.getCustomObject() to TWorkflowProperty. A model holding any other
 * custom object throws ClassCastException.
 */
public class WPUtil {
	public static Object getWFValue(BaseModel model,String key){
		TWorkflowProperty wp = (TWorkflowProperty)model.getCustomObject();
		return wp.getPropertyValue(key);
	}
	
	public static List<TWFBillInfo> getBillInfoCollection(BaseModel model){
		TWorkflowProperty wp = (TWorkflowProperty)model.getCustomObject();
		WFBillInfoCollection  ret = (WFBillInfoCollection) wp.getPropertyValue(PropertyConstants.BILL_INFO_COLLECTION);
		
		// Returns the live list, so changes made by callers go straight into the model.
		return ret.getList();
	}
	
	/**
	 * Returns null when there are no bills. getPropertyValue(BILL_INFO_KEY) instead falls back to
	 * the stored value.
	 */
	public static String getBillKey(BaseModel model){
		TWorkflowProperty wp = (TWorkflowProperty)model.getCustomObject();
		WFBillInfoCollection  ret = (WFBillInfoCollection) wp.getPropertyValue(PropertyConstants.BILL_INFO_COLLECTION);
		
		if(ret.getList().size() > 0){
			return ret.getList().get(0).getMetaKey();
		}
		
		return null;
	}
	
	/**
	 * Returns the first node whose key matches exactly, with case sensitivity, or null if none
	 * does. A node with a null key throws NullPointerException.
	 */
	public static BaseAbstractNode findNodeByKey(BaseModel model,String key){
		ArrayList<BaseAbstractNode> ret = (ArrayList<BaseAbstractNode>) model.getNodeArray();
		for(BaseAbstractNode n : ret){
			if(n.getKey().equals(key))
				return n;
		}
		
		return null;
	}
}
