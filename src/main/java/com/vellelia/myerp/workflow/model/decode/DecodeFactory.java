/*
 * Contract for turning a parsed workflow DOM into a WorkFlow; getKey names the root tag under
 * which DecodeUtil looks the factory up.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;

public interface DecodeFactory {
	public WorkFlow buildWorkFlow(Document doc,
			INodeUIFacade nodeUIFacade, boolean facadeAvailable) ;
	public String getKey();
}
