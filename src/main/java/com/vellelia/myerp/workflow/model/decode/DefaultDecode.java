/*
 * Default decoder for documents whose root element is WorkFlow. It reads the whole workflow from
 * the root, then calls doPostRead, then applies each DecodePatch whose needPatch accepts the root
 * element.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultDecode implements DecodeFactory {

	@Override
	public WorkFlow buildWorkFlow(Document doc, INodeUIFacade nodeUIFacade,
			boolean facadeAvailable) {
		Element rootElement = doc.getDocumentElement();
		WorkFlow workflow = new WorkFlow();
		workflow.readProperties(doc, rootElement);

		// doPostRead runs only after readProperties has read the complete tree.
		workflow.doPostRead();
		ArrayList<DecodePatch> decodePatchMap = new ArrayList<DecodePatch>();
		for (Iterator iterator = decodePatchMap.iterator(); iterator.hasNext();) {
			DecodePatch dp = (DecodePatch) iterator.next();
			if (dp.needPatch(rootElement, workflow)) {
				dp.doPatch(rootElement, workflow);
			}
		}
		return workflow;
	}

	@Override
	public String getKey() {
		return "WorkFlow";
	}

}
