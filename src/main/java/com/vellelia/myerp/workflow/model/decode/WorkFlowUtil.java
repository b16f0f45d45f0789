/*
 * Loads and saves WorkFlow models as XML and offers lookups over a workflow's node list. The
 * decode methods parse a file or a byte array and pass the DOM to DecodeUtil.buildWorkFlow. The
 * save methods get a DOM from DecodeUtil.createXML and serialize it with four-space indentation,
 * to bytes or to a file. Checked exceptions from parsing and transforming are rethrown unchanged
 * through sneakyThrow, so callers can receive them although no throws clause declares them.
 * getAllTransitions also edits nodes, dropping transitions that lack a source or destination node.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class WorkFlowUtil {
	/**
	 * Unlike the byte-array overload, this one passes a null facade to buildWorkFlow as is rather
	 * than replacing it with a DefaultNodeUIFacade.
	 */
	public static WorkFlow decode(File file, INodeUIFacade facade, boolean forEditor) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			Document document = parser.parse(file);
			WorkFlow workFlow = DecodeUtil.buildWorkFlow(document, facade, forEditor);
			return workFlow;
		} catch (Throwable e) {
			// sneakyThrow never returns; the throw keyword only tells the compiler this path ends
			// here.
			throw sneakyThrow(e);
		}
	}

	/**
	 * A null facade falls back to a DefaultNodeUIFacade. Parsing goes through
	 * WorkFlowXMLHelper.createDocument, which applies the same entity and DTD restrictions.
	 */
	public static WorkFlow decode(byte[] content, INodeUIFacade facade, boolean forEditor) {
		if (facade == null) {
			facade = new DefaultNodeUIFacade();
		}
		Document doc = WorkFlowXMLHelper.createDocument(content);
		WorkFlow workFlow = DecodeUtil.buildWorkFlow(doc, facade, forEditor);
		return workFlow;
	}

	/**
	 * Creates any missing parent directories and the file first. It then replaces the file's whole
	 * content with the XML produced with forEditor true and keys included.
	 */
	public static void saveToFile(WorkFlow workFlow, File file) throws IOException {
		if (!file.exists()) {
			File p_file = file.getParentFile();
			if (p_file != null && !p_file.exists()) {
				p_file.mkdirs();
			}
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(saveToStream(workFlow, true));
		fos.flush();
		fos.close();
	}

	public static byte[] saveToStream(WorkFlow workFlow, boolean forEditor) {
		return saveToStream(workFlow, forEditor, true);
	}

	/**
	 * containKey is what reaches DecodeUtil.createXML. The indent-amount key is the Apache
	 * transformer property, used together with INDENT to get four spaces per nesting level.
	 */
	public static byte[] saveToStream(WorkFlow workFlow, boolean forEditor, boolean containKey) {
		try {
			Document doc = DecodeUtil.createXML(workFlow, containKey);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(os);
			trans.transform(source, result);
			byte[] con = os.toByteArray();
			os.close();
			return con;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns each transition found in any node's transition list, once per distinct object by
	 * equals, in first-seen order. Transitions whose source or destination node is null are not
	 * returned and are also removed from their node's list, so this call changes the workflow.
	 * Removal waits until the inner loop ends, because removing while iterating would throw
	 * ConcurrentModificationException.
	 */
	public static List getAllTransitions(WorkFlow workFlow) {
		List nodes = workFlow.getNodes();
		List result = new ArrayList();
		List nodeRemoveList = new ArrayList();
		Iterator iterator = nodes.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			// The same removal list is reused for every node, so it must be emptied before each
			// node's scan.
			nodeRemoveList.clear();
			List t_transitions = node.getTransitionCollection();
			Iterator transitionsIterator = t_transitions.iterator();
			while (transitionsIterator.hasNext()) {
				Transition transition = (Transition) transitionsIterator.next();
				if (transition.getSourceNode() == null || transition.getDestNode() == null) {
					nodeRemoveList.add(transition);
				} else {
					if (!result.contains(transition)) {
						result.add(transition);
					}
				}
			}
			node.getTransitionCollection().removeAll(nodeRemoveList);
		}
		return result;
	}

	/**
	 * Matching ignores case, so keys that differ only in case resolve to the first such node in
	 * list order. A null nodeKey matches nothing, and null is returned when no node matches.
	 */
	public static Node findNodeByKey(WorkFlow workFlow, String nodeKey) {
		Iterator iterator = workFlow.getNodes().iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			if (node.getKey().equalsIgnoreCase(nodeKey)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Compares the unboxed id and returns the first node in list order with that id, or null if
	 * none matches.
	 */
	public static Node findNodeByID(WorkFlow workFlow, int id) {
		Iterator iterator = workFlow.getNodes().iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			if (node.getId().intValue() == id) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Hands out the next free node ID and advances the mark stored on the workflow. A mark of -1
	 * means none is recorded yet, so the ID is computed as one past the highest existing ID, but
	 * never below 2. Example: with no mark and node IDs 1, 5 and 3, maxID becomes 6, 6 is returned
	 * and the mark becomes 7. The next call then returns 7 without scanning.
	 */
	public static int applyNewID(WorkFlow workFlow) {
		int maxID = workFlow.getNodeIDUsedMark();
		if (maxID == -1) {
			maxID = 2;
			Iterator iterator = workFlow.getNodes().iterator();
			while (iterator.hasNext()) {
				Node node = (Node) iterator.next();
				if (node.getId().intValue() >= maxID) {
					maxID = node.getId().intValue() + 1;
				}
			}
		}
		workFlow.setNodeIDUsedMark(maxID + 1);
		return maxID;
	}

	// rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
