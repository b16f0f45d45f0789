/*
 * Builds a static table, once when the class loads, that maps each virtual key to the
 * VirtualProperty grouping its underlying property names. Each entry is stored under the same
 * string as its VirtualProperty key, so VPMap.get(key).getKey() returns that key. The nodeBill and
 * nodeChartAttribute groups list the names accessed through NodeBill and ChartAttribute.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.util.HashMap;

public class VirtualPropertyMap{
	
	/**
	 * Public and mutable, so any code can replace or edit the table after init has run.
	 */
	public static HashMap VPMap;
	
	static{
		
		init();
	}
	
	
	private static void init()
	{
		VPMap = new HashMap();
		
		
		VirtualProperty nodeBillProperty = new VirtualProperty("nodeBill");
		nodeBillProperty.addPropertyKey("nodeBillType");
		nodeBillProperty.addPropertyKey("nodeBillKey");
		nodeBillProperty.addPropertyKey("nodeBillSrc");
		VPMap.put("nodeBill", nodeBillProperty);
		
		VirtualProperty customExecuteWorkItemProperty = new VirtualProperty("customExecuteWorkItemWrap");
		customExecuteWorkItemProperty.addPropertyKey("customExecuteWorkItem");
		customExecuteWorkItemProperty.addPropertyKey("customExecuteWorkItemFormula");
		VPMap.put("customExecuteWorkItemWrap", customExecuteWorkItemProperty);
		
		VirtualProperty chartAttributeProperty = new VirtualProperty("nodeChartAttribute");
		chartAttributeProperty.addPropertyKey("chartGroup");
		chartAttributeProperty.addPropertyKey("chartID");
		VPMap.put("nodeChartAttribute", chartAttributeProperty);
		
		// Thirteen keys, the largest of the four groups, kept in the order of the calls below.
		VirtualProperty timeOutProperty = new VirtualProperty("customTimeOut");
		
		timeOutProperty.addPropertyKey("timeOutEnable");
		timeOutProperty.addPropertyKey("timeOutTimeType");
		timeOutProperty.addPropertyKey("timeOutYear");
		timeOutProperty.addPropertyKey("timeOutMon");
		timeOutProperty.addPropertyKey("timeOutWeek");
		timeOutProperty.addPropertyKey("timeOutDay");
		timeOutProperty.addPropertyKey("timeOutWorkday");
		timeOutProperty.addPropertyKey("timeOutSecond");
		timeOutProperty.addPropertyKey("timeOutParticpatorType");
		timeOutProperty.addPropertyKey("timeOutParticpatorFormula");
		timeOutProperty.addPropertyKey("timeOutTrigger");
		timeOutProperty.addPropertyKey("timeOutBinaryResult");
		timeOutProperty.addPropertyKey("timeOutUserInfo");
		VPMap.put("customTimeOut", timeOutProperty);
	}
	
}
