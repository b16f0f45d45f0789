/*
 * Helper for workflow nodes. It maps node types to icon file names, creates a node of a given
 * NodeType with its default caption, and adds a NodeUI when a UI facade is available. It also
 * serializes a document to bytes. cloneNode reuses createNode, and the static imageTable, filled
 * when the class loads, backs getNodeIconFileName.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Audit;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.BranchEnd;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NodeUtil {

	/**
	 * Looks the type name up in imageTable, then appends an underscore, the status and the .png
	 * suffix. For the entry keyed by NodeType.Task.toString() and status 2, the result is
	 * task_2.png. A name not in the table returns null.
	 */
	public static String getNodeIconFileName(String typeName, int status) {
		if (imageTable.containsKey(typeName)) {
			return (String) imageTable.get(typeName) + "_" + status + ".png";
		}
		return null;
	}

	/**
	 * Each case constructs the matching subclass. Any other type, such as Event, Variant or
	 * BillBinding, reaches default and throws, so the caption and UI steps run only for a node
	 * that was created.
	 */
	public static Node createNode(NodeType type, INodeUIFacade facade,
			boolean facadeAvailable) throws Exception {
		Node node = null;
		switch (type) {
		case Begin:
			node = new Begin();
			break;
		case End:
			node = new End();
			break;
		case BranchEnd:
			node = new BranchEnd();
			break;
		case Decision:
			node = new Decision();
			break;
		case Fork:
			node = new Fork();
			break;
		case Join:
			node = new Join();
			break;
		case Task:
			node = new Task();
			break;
		case DecisionTask:
			node = new DecisionTask();
			break;
		case VoteTask:
			node = new VoteTask();
			break;
		case State:
			node = new State();
			break;
		case Audit:
			node = new Audit();
			break;
		case Embbed:
			node = new Embbed();
			break;
		case Sub:
			node = new Sub();
			break;
		case DataMap:
			node = new DataMap();
			break;
		default:
			throw new Exception("Unknown Node Type");
		}
		node.setCaption(NodeType.getDefaultNodeCaption(type));
		// When facadeAvailable is false the node is left without a NodeUI and facade is not used.
		if (facadeAvailable) {
			node.setUi(new NodeUI(facade, node));
		}
		return node;
	}

	// 仅按节点类型新建节点，不复制属性
	public static Node cloneNode(INodeUIFacade facade, Node oldNode) {
		Node newNode = null;
		try {
			newNode = createNode(oldNode.getNodeType(), facade, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newNode;
	}

	private static void createNodeXMLElement(Node node, Document rootDoc,
			Element root) {
	}
	

	/**
	 * Builds a new document with a WorkFlow root through WorkFlowXMLHelper.addElement. It then
	 * serializes the document with an identity Transformer into an in-memory byte array.
	 */
	public static byte[] saveNodeToStream4DW(Node node)
			throws IOException, ParserConfigurationException,
			TransformerException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		WorkFlowXMLHelper.addElement(document, document, "WorkFlow");
		Document rootDoc = document;
		Node workflowNode = node;
		
		// 输出
		Transformer xformer = null;
		xformer = TransformerFactory.newInstance().newTransformer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xformer.transform(new DOMSource(document), new StreamResult(out));
		byte[] bytes = out.toByteArray();
		out.close();
		return bytes;
	}
	/**
	 * Maps a NodeType's toString() to an icon base name; several types can share a base name, as
	 * DataMap and BillBinding both map to data_map.
	 */
	private static Hashtable imageTable;
	static {
		// Filled once when the class loads, before any call to getNodeIconFileName can read it.
		imageTable = new Hashtable();
		imageTable.put(NodeType.Begin.toString(), "begin");
		imageTable.put(NodeType.End.toString(), "end");
		imageTable.put(NodeType.BranchEnd.toString(), "branch_end");
		imageTable.put(NodeType.Decision.toString(), "decision");
		imageTable.put(NodeType.Fork.toString(), "fork");
		imageTable.put(NodeType.Join.toString(), "join");
		imageTable.put(NodeType.Task.toString(), "task");
		imageTable.put(NodeType.DecisionTask.toString(), "decision_task");
		imageTable.put(NodeType.VoteTask.toString(), "vote_task");
		imageTable.put(NodeType.State.toString(), "state");
		imageTable.put(NodeType.Audit.toString(), "audit");
		imageTable.put(NodeType.Embbed.toString(), "embbed");
		imageTable.put(NodeType.Sub.toString(), "sub");

		imageTable.put(NodeType.Event.toString(), "variant");
		imageTable.put(NodeType.Variant.toString(), "sub");

		imageTable.put(NodeType.DataMap.toString(), "data_map");
		imageTable.put(NodeType.BillBinding.toString(), "data_map");
	}

}
