/*
 * Holds one node ID and its participator list and maps them to and from an XML element: the ID as
 * an attribute, and the participators under a ParticipatorCollection child written and read by
 * NodeDomUtil.
 */
package com.vellelia.myerp.workflow.model.localmodel;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualNode {
	
	private static final String ID_N = "ID";
	
	/**
	 * Stays -1 until setID or readProperties assigns an ID.
	 */
	private int ID = -1;
	
	private List participatorCollection = new ArrayList();
	
	public VirtualNode(){
		
	}
	
	/**
	 * @return the participatorCollection
	 */
	public List getParticipatorCollection() {
		return participatorCollection;
	}
	/**
	 * @param participatorCollection the participatorCollection to set
	 */
	public void setParticipatorCollection(List participatorCollection) {
		this.participatorCollection = participatorCollection;
	}
	
	/**
	 * @return the iD
	 */
	public int getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}
	
	public void writeProperties(Document doc, Element node){
		node.setAttribute(ID_N, ""+ID);
		NodeDomUtil.writeCollection(doc, node, "ParticipatorCollection", participatorCollection);
	}
	
	public void readProperties(Document doc, Element element){
		// Throws NumberFormatException when the ID attribute is absent or not an integer.
		ID = Integer.parseInt(element.getAttribute(ID_N));
		LinkedList nodeList = DomHelper.getChildNodes(element, "ParticipatorCollection");
		// getFirst throws NoSuchElementException if there is no ParticipatorCollection child; only
		// the first such child is read, and its entries are appended to the existing list.
		Element particapatorCollectionElement = (Element)nodeList.getFirst();	
		NodeDomUtil.readCollection(doc,particapatorCollectionElement, participatorCollection, Participator.class);	
	}
}
