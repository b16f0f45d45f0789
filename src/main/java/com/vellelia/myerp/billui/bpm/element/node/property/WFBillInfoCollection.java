package com.vellelia.myerp.billui.bpm.element.node.property;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bills are kept in insertion order. Index 0 supplies the workflow's bill key, both in
 * TWorkflowProperty and in WPUtil.getBillKey.
 */
public class WFBillInfoCollection {
	private ArrayList<TWFBillInfo> list = new ArrayList<TWFBillInfo>();

	
	public ArrayList<TWFBillInfo> getList() {
		return list;
	}
	
	public void setList(ArrayList<TWFBillInfo> list) {
		this.list = list;
	}
	
	public void addBillInfo(TWFBillInfo billInfo){
		list.add(billInfo);
	}
	
	public Iterator<TWFBillInfo> iterator(){
		return list.iterator();
	}
	
	@Override
	public String toString(){
		String s = "";
		for(TWFBillInfo t : list){
			s = s +  "[" + t.toString() + "]";
		}
		return s;
	}
}
