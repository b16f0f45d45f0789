/*
 * Captures the participator lists of a workflow's nodes as standalone VirtualNode entries keyed by
 * node ID. It can store them as an indented XML byte array, read them back from a file, and apply
 * them to a workflow again. A model is filled either by the WorkFlow constructor or by decode on
 * an empty instance. After that, saveToStream serializes it, or loadDataToWorkFlow copies each
 * list onto the node with the matching ID. The list field is the state these methods share.
 */
package com.vellelia.myerp.workflow.model.localmodel;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LocalModel {
	
	/**
	 * Root element name written by saveToStream; decode does not check it and reads VirtualNode
	 * children of whatever root element the file has.
	 */
	private static final String LOCAL_MODEL = "LocalModel";
	/**
	 * Child element name shared by saveToStream and decode, so renaming it makes previously
	 * written output unreadable.
	 */
	private static final String VIRTUAL_NODE = "VirtualNode";
	
	/**
	 * Raw list of VirtualNode entries shared by the constructor, decode, saveToStream and
	 * loadDataToWorkFlow; setVirtualNodeList replaces it outright.
	 */
	private List virtualNodeList = new ArrayList();
	
	/**
	 * Keeps only nodes that implement IProperty and have at least one participator, so a node with
	 * an empty list gets no entry and is left untouched by a later loadDataToWorkFlow.
	 */
	public LocalModel(WorkFlow workflow) {
		List nodeList = workflow.getNodes();
		Iterator nodeListIter = nodeList.iterator();
		while(nodeListIter.hasNext()){
			Node node = (Node) nodeListIter.next();
			if(node instanceof IProperty){
				IProperty property = (IProperty) node;
				if(property.getParticipatorCollection().size()>0){
					VirtualNode virtualNode = new VirtualNode();
					virtualNode.setID(node.getId());
					virtualNode.setParticipatorCollection(property.getParticipatorCollection());
					virtualNodeList.add(virtualNode);	
				}
			}
		}
	}
	
	public LocalModel(){
	}
	
	/**
	 * Matches entries to nodes by ID. An ID with no node, or a node that does not implement
	 * IProperty, is skipped without error. The entry's list replaces the node's collection rather
	 * than being merged into it.
	 */
	public void loadDataToWorkFlow(WorkFlow workflow){
		Iterator virtualNodeIter = virtualNodeList.iterator();
		while(virtualNodeIter.hasNext()){
			VirtualNode virtualNode = (VirtualNode)virtualNodeIter.next();
			Node node = workflow.getNodeByID(virtualNode.getID());
			if(node !=null && node instanceof IProperty){
				IProperty property = (IProperty)node;
				property.setParticipatorCollection(virtualNode.getParticipatorCollection());
			}
		}
	}

	/**
	 * Appends one VirtualNode per VirtualNode child of the root to the current list without
	 * clearing it, so decoding twice, or into a constructor-built model, keeps the earlier
	 * entries.
	 */
	public void decode(File file) {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs from the parsed file
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();  
			Document doc = docBuilder.parse(file);
			Element localModelElement = doc.getDocumentElement();
			LinkedList localModelList = DomHelper.getChildNodes(localModelElement, VIRTUAL_NODE);
			Iterator<Element> iterator = localModelList.iterator();
			while (iterator.hasNext()) {
				Element virtualNodeEle = iterator.next();
				VirtualNode virtualNode = new VirtualNode();
				virtualNode.readProperties(doc, virtualNodeEle);
				virtualNodeList.add(virtualNode);
			}
		} catch (Throwable e) {
			// Checked parser and I/O exceptions leave this method unchanged even though it
			// declares none; the throw keyword only satisfies the compiler, because sneakyThrow
			// never returns.
			throw sneakyThrow(e);
		}
	}
	
	public byte[] saveToStream(){
		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();  
			Document doc = docBuilder.newDocument();
			Element localModel = doc.createElement(LOCAL_MODEL);
			doc.appendChild(localModel);	
			Iterator iterator = virtualNodeList.iterator();
			while(iterator.hasNext()){
				VirtualNode virtualNode = (VirtualNode)iterator.next();
				Element virtualNodeEle = doc.createElement(VIRTUAL_NODE);
				// Each element is attached to the root before writeProperties fills in its ID
				// attribute and ParticipatorCollection child.
				localModel.appendChild(virtualNodeEle);
				virtualNode.writeProperties(doc,virtualNodeEle);
			}
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output property key sets the indent width to four spaces on Apache-derived
			// transformers, including the JDK's built-in one; OutputKeys.INDENT alone only turns
			// indenting on.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			ByteArrayOutputStream byteOutPutStream = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(byteOutPutStream));
			byte[] bytes = byteOutPutStream.toByteArray();
			byteOutPutStream.close();			
			return bytes;
		}catch(Throwable e){
			throw sneakyThrow(e);
		}
	}

	/**
	 * @return the virtualNodeList
	 */
	public List getVirtualNodeList() {
		return virtualNodeList;
	}

	/**
	 * @param virtualNodeList the virtualNodeList to set
	 */
	public void setVirtualNodeList(List virtualNodeList) {
		this.virtualNodeList = virtualNodeList;
	}

	// rethrows the original exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, and callers infer T as RuntimeException, so a
		// checked exception escapes methods that declare none.
		throw (T) thrown;
	}

}
