/*
 * Converts between a WorkFlow and its XML DOM. buildWorkFlow picks a DecodeFactory by the
 * document's root tag and lets that factory decode. createXML first prepares each node for saving
 * and prunes its transitions. It then writes the whole workflow under a WorkFlow root element, the
 * tag DefaultDecode's key matches, so its output can be fed back to buildWorkFlow. createXML
 * changes the passed workflow in place.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DecodeUtil {
	public static final WorkFlow buildWorkFlow(Document doc,
			INodeUIFacade nodeUIFacade, boolean facadeAvailable) {
		// The registry is rebuilt on every call and holds only DefaultDecode under the key
		// WorkFlow, so only a document whose root tag is WorkFlow finds a factory.
		HashMap<String, DecodeFactory> factories = new HashMap<String, DecodeFactory>();
		DefaultDecode defaultDecode = new DefaultDecode();
		factories.put(defaultDecode.getKey(), defaultDecode);

		DecodeFactory factory = factories.get(doc.getDocumentElement()
				.getTagName());
		WorkFlow workflow = factory.buildWorkFlow(doc, nodeUIFacade, facadeAvailable);
		return workflow;
	}

	public static final Document createXML(WorkFlow workflow,
			boolean facadeAvailable) throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		Document document = documentBuilder.newDocument();

		Element element = document.createElement("WorkFlow");
		document.appendChild(element);

		List<Node> nodeList = workflow.getNodes();
		for (Iterator<Node> iterator = nodeList.iterator(); iterator.hasNext();) {
			Node node = iterator.next();

			// Every node, and for a Task each node in its assistance collection, gets
			// doModifyBeforeSave before anything is written.
			node.doModifyBeforeSave();
			if (node instanceof Task) {
				Task task = (Task) node;
				List<Node> assistanceList = task.getAssistanceCollection();
				for (Iterator<Node> iterator2 = assistanceList.iterator(); iterator2
						.hasNext();) {
					Node assistanceNode = iterator2.next();
					assistanceNode.doModifyBeforeSave();
				}
			}
			// Transitions are gathered first and removed after the loop, because removing from the
			// collection while iterating over it would throw ConcurrentModificationException.
			List<Transition> removeList = new ArrayList<Transition>();
			for (Iterator<Transition> iterator2 = node.getTransitionCollection()
					.iterator(); iterator2.hasNext();) {
				Transition transition = iterator2.next();
				// This is an identity test: a node keeps only transitions whose source is that
				// very node, so afterwards each node's collection lists only its outgoing
				// transitions.
				if (transition.getSourceNode() != node) {
					removeList.add(transition);
				}
			}
			node.getTransitionCollection().removeAll(removeList);
		}
		// Writing starts only after every node has been prepared and pruned, so the serialized
		// model reflects all of those changes.
		workflow.writeProperties(document, element);

		// 输出
		return document;
	}
}
