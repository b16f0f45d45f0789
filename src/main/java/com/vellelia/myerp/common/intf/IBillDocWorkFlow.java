package com.vellelia.myerp.common.intf;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The workflow data carried by a bill document: its work items, kept with the document in XML and
 * in its serialized form.
 */
public interface IBillDocWorkFlow {

	public void clear();

	public void readAttribute(Document document, Element element, String name, int version);

	public void writeAttribute(Document document, Element element, String name, int version);

	public void readExternal(ObjectInput input) throws IOException;

	public void writeExternal(ObjectOutput output) throws IOException;

	public void addWorkItem(Serializable workItem);

	public void removeWorkItem(Serializable workItem);

	public int getWorkItemCount();

	public Serializable getWorkItem(int index);
}
