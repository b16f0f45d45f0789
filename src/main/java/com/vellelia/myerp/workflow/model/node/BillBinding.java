/*
 * Node that binds a bill by its meta key and carries a list of participators. The key is stored as
 * an XML attribute and the participators as a ParticipatorCollection child element. The
 * readProfile and readCollection overrides read both back.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.enums.NodeType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 介绍： 单据绑定
 * 
 */
public class BillBinding extends Node {
	private static final long serialVersionUID = 1L;

	private String metaKey = "";
	private List participatorCollection = new ArrayList();

	public void readProfile(Document doc, Element node) {
		super.readProfile(doc, node);
		metaKey = DomHelper.readAttribute(node, "MetaKey", "");
	}

	public void readCollection(Document doc, Element node) {
		if ("ParticipatorCollection".equals(node.getTagName())) {
			// Participator entries are appended to the current list, which is not cleared first.
			NodeDomUtil.readCollection(doc, node, participatorCollection, Participator.class);
		} else {
			super.readCollection(doc, node);
		}
	}

	@Override
	public void writeProperties(Document doc, Element node) {
		super.writeProperties(doc, node);
		// Read back in readProfile with the same empty-string default.
		DomHelper.writeAttribute(node, "MetaKey", metaKey, "", true);
		NodeDomUtil.writeCollection(doc, node, "ParticipatorCollection", participatorCollection);
	}

	public String getTagName() {
		return "BillBinding";
	}

	public NodeType getNodeType() {
		return NodeType.BillBinding;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getMetaKey() {
		return metaKey;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this node.
	 */
	public List getParticipatorCollection() {
		return participatorCollection;
	}

	public void setParticipatorCollection(List collectionList) {
		this.participatorCollection = collectionList;
	}
}
