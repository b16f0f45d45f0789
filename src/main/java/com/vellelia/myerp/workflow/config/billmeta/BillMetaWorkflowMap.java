/*
 * Maps a bill meta key to a workflow key and a start action, with the meta key as the object's
 * key. Fields round-trip as XML attributes and as three binary strings, in the same order on read
 * and write.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *单据与流程的映射关系类
 */
public class BillMetaWorkflowMap extends KeyPairObject implements Externalizable {
    private String metaKey;
    private String workflowKey;
    private String startAction;

    public BillMetaWorkflowMap() {
	super();
	// Keys start as null, whereas ReadProperties passes the empty string as the fallback for a
	// missing attribute.
	this.metaKey = null;
	this.workflowKey = null;
	this.startAction = "";
    }

    @Override
    public String getMetaName() {
	return "BillMetaWorkflowMap";
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
	// Reads metaKey, workflowKey, startAction in the order writeExternal writes them.
	metaKey = StringUtil.readUTF(in);
	workflowKey = StringUtil.readUTF(in);
	startAction = StringUtil.readUTF(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
	StringUtil.writeUTF(out, metaKey);
	StringUtil.writeUTF(out, workflowKey);
	StringUtil.writeUTF(out, startAction);

    }

    @Override
    public String getKey() {
	// Returns metaKey, so two maps for the same bill meta have the same key.
	return this.metaKey;
    }

    @Override
    public void ReadProperties(Document document, Element element, int level) {
	metaKey = XMLPropertyBag.readAttribute(element, "MetaKey", "");
	workflowKey = XMLPropertyBag.readAttribute(element, "WorkflowKey", "");
	// The start action is stored under the XML attribute name StartCaption, not StartAction; read
	// and write must both use that name.
	startAction = XMLPropertyBag.readAttribute(element, "StartCaption", "");
    }

    @Override
    public void WriteProperties(org.w3c.dom.Document document, org.w3c.dom.Element element, int level) {
	XMLPropertyBag.writeAttribute(element, "MetaKey", metaKey, "");
	XMLPropertyBag.writeAttribute(element, "WorkflowKey", workflowKey, "");
	XMLPropertyBag.writeAttribute(element, "StartCaption", startAction, "");
    }

    public String getMetaKey() {
	return metaKey;
    }

    public void setMetaKey(String metaKey) {
	this.metaKey = metaKey;
    }

    public String getWorkflowKey() {
	return workflowKey;
    }

    public void setWorkflowKey(String workflowKey) {
	this.workflowKey = workflowKey;
    }

    public String getStartAction() {
	return startAction;
    }

    public void setStartAction(String startCaption) {
	this.startAction = startCaption;
    }
}
