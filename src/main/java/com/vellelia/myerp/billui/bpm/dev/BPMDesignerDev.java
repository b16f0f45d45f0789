/*
 * Holds the designer's editor definitions and finds the editor for a property key. A lazily
 * created shared instance is filled either by load, which reads the BPMDesignerDev.xml resource
 * through a remote resolver into ReadProperties, or by readExternal. Both paths put Editor entries
 * into one EditorCollection. containKey and getEditor scan that collection case-insensitively.
 * Until one of the fill paths runs, containKey returns false and getEditor returns null.
 */
package com.vellelia.myerp.billui.bpm.dev;

import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.bpm.element.node.AuditNode;
import com.vellelia.myerp.billui.bpm.element.node.BeginNode;
import com.vellelia.myerp.billui.bpm.element.node.BranchEndNode;
import com.vellelia.myerp.billui.bpm.element.node.DataMapNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionTaskNode;
import com.vellelia.myerp.billui.bpm.element.node.EmbbedNode;
import com.vellelia.myerp.billui.bpm.element.node.EndNode;
import com.vellelia.myerp.billui.bpm.element.node.ForkNode;
import com.vellelia.myerp.billui.bpm.element.node.JoinNode;
import com.vellelia.myerp.billui.bpm.element.node.StateNode;
import com.vellelia.myerp.billui.bpm.element.node.SubNode;
import com.vellelia.myerp.billui.bpm.element.node.TaskNode;
import com.vellelia.myerp.billui.bpm.element.node.VoteTaskNode;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BPMDesignerDev extends XMLPropertyBagObject implements Externalizable {

	/**
	 * Becomes true only when load finishes without throwing; readExternal leaves it unchanged.
	 */
	private boolean isLoaded = false;

	/**
	 * Stays null until ReadProperties meets an EditorCollection child element or readExternal
	 * runs.
	 */
	private EditorCollection editorCollection = null;
	
	private static BPMDesignerDev INSTANCE;
	
	/**
	 * Creates the instance on first call and returns the same one afterwards; it does not load
	 * anything, so callers check isLoaded or call load themselves.
	 */
	public static BPMDesignerDev getInstanceNotNull() {
		if (INSTANCE == null) {
			INSTANCE = new BPMDesignerDev();
		}
		return INSTANCE;
	}
	
	public boolean isLoaded() {
		return this.isLoaded;
	}

	@Override
	public String getMetaName() {
		return DevConstDefine.BPMDesignerDev;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads into the existing collection, creating an empty one first when none is set.
		if (this.editorCollection == null) {
			this.editorCollection = new EditorCollection(this);
		}
		this.editorCollection.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Needs a collection to be set; with a null editorCollection this call throws
		// NullPointerException.
		this.editorCollection.writeExternal(out);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		// Non-element children such as text and comments are skipped. Each matching child replaces
		// the field, so if several EditorCollection elements appear, the last one wins.
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String strNodeName = node.getNodeName();
				if (strNodeName.equalsIgnoreCase(DevConstDefine.EditorCollection)) {
					this.editorCollection = new EditorCollection(this);
					this.editorCollection.ReadProperties(doc, el, flag);
				}
			}
		}
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// The collection is written under a child element named EditorCollection, which is the
		// name ReadProperties matches when reading back.
		XMLPropertyBag.writeProperties(doc, DevConstDefine.EditorCollection, element, this.editorCollection, flag);
	}

	public EditorCollection getEditorCollection() {
		return this.editorCollection;
	}

	public void load() {
		IMetaResourceResolver resolver = new BillMetaRemoteResolver();
		// Any Throwable from the read is logged and swallowed, so callers never see the failure;
		// isLoaded then stays false and whatever was read before the failure remains.
		try {
			XMLPropertyBag.readProperties(resolver, "BPMDesignerDev.xml", "PropertyBag", "BPMDesignerDev", this, 0, 7);
			this.isLoaded = true;
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}
	
	public boolean containKey(String key) {
		if (this.editorCollection == null) {
			return false;
		}
		// A linear, case-insensitive comparison against each editor's key.
		for (Editor editor : this.editorCollection.Elements.values()) {
			if (editor.getKey().equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	public Editor getEditor(String key, PropertyHolder propertyHolder) {
		if (this.editorCollection == null) {
			return null;
		}
		//第一次通过Editor的key找
		for (Editor editor : this.editorCollection.Elements.values()) {
			if (editor.getKey().equalsIgnoreCase(key)) {
				return editor;
			}
		}
		//通过元素类型前缀和Editor的key一起找
		String typeStr = this.getMatchElementTypeStr(propertyHolder);
		if (typeStr != null) {
			key = typeStr + "." + key;
		}
		for (Editor editor : this.editorCollection.Elements.values()) {
			if (editor.getKey().equalsIgnoreCase(key)) {
				return editor;
			}
		}
		return null;
	}
	
	/**
	 * The checks run in this order and the first match wins, so a holder that is an instance of
	 * several listed types gets the earliest type's string. A null holder fails every instanceof
	 * test and yields null.
	 */
	public String getMatchElementTypeStr(PropertyHolder propertyHolder) {
		if (propertyHolder instanceof BeginNode) {
			return "Begin";
		} else if (propertyHolder instanceof AuditNode) {
			return "Audit";
		} else if (propertyHolder instanceof DecisionTaskNode) {
			return "DecisionTask";
		} else if (propertyHolder instanceof TaskNode) {
			return "Task";
		} else if (propertyHolder instanceof DecisionNode) {
			return "Decision";
		} else if (propertyHolder instanceof ForkNode) {
			return "Fork";
		} else if (propertyHolder instanceof JoinNode) {
			return "Join";
		} else if (propertyHolder instanceof StateNode) {
			return "State";
		} else if (propertyHolder instanceof BranchEndNode) {
			return "Branch";
		} else if (propertyHolder instanceof EndNode) {
			return "End";
		} else if (propertyHolder instanceof VoteTaskNode) {
			return "VoteTask";
		} else if (propertyHolder instanceof DataMapNode) {
			return "DataMap";
		} else if (propertyHolder instanceof SubNode) {
			return "Sub";
		} else if (propertyHolder instanceof EmbbedNode) {
			return "Embbed";
		} else if (propertyHolder instanceof WorkflowProperties) {
			return "Workflow";
		}
		return null;
	}
	
}
