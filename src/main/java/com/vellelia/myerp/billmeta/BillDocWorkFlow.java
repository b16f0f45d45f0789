/*
 * Keeps a document's workflow work items in a list that is created on first use, and moves them
 * through XML properties and Java externalization. readAttribute and readExternal replace the list
 * only when there is at least one item to read; otherwise the list stays as it was. On write, XML
 * gets one WorkItem element per item, and the binary form is a count followed by the items, with
 * an absent list written as zero items.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.intf.IBillDocWorkFlow;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class BillDocWorkFlow implements IBillDocWorkFlow {

	private ArrayList workItems = null;

	@Override
	public void clear() {
		if (workItems != null) {
			workItems.clear();
		}
	}

	@Override
	public void readAttribute(Document document, Element element, String name, int version) {
		List children = XMLPropertyBag.enumChildren(document, element, name);

		if (children.size() > 0) {
			workItems = new ArrayList();
		}

		for (Iterator it = children.iterator(); it.hasNext();) {
			Element cEle = (Element) it.next();

			WorkItem workItem = new WorkItem();

			workItem.readProperty(document, cEle, version);

			workItems.add(workItem);
		}
	}

	@Override
	public void writeAttribute(Document document, Element element, String name, int version) {
		if (workItems != null)
			for (Iterator it = workItems.iterator(); it.hasNext();) {
				WorkItem workItem = (WorkItem) it.next();

				Element cEle = document.createElement("WorkItem");

				element.appendChild(cEle);

				workItem.writeProperty(document, cEle, version);
			}
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException {
		int count = input.readInt();

		if (count > 0) {
			workItems = new ArrayList();
		}

		for (int i = 0; i < count; i++) {
			WorkItem workItem = new WorkItem();

			workItem.read(input);

			workItems.add(workItem);
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeInt(workItems == null ? 0 : workItems.size());

		if (workItems != null)
			for (Iterator it = workItems.iterator(); it.hasNext();) {
				WorkItem workItem = (WorkItem) it.next();

				try {
					workItem.write(output);
				} catch (Throwable e) {
					// Failures from an item that are not I/O errors are wrapped, so the method
					// only throws IOException.
					throw e instanceof IOException ? (IOException) e : new IOException(e);
				}
			}
	}

	@Override
	public void addWorkItem(Serializable workItem) {
		if (workItems == null) {
			workItems = new ArrayList();
		}

		workItems.add((WorkItem) workItem);
	}

	@Override
	public void removeWorkItem(Serializable workItem) {
		if (workItems != null) {
			int size = workItems.size();

			for (int i = 0; i < size; i++) {
				WorkItem item = (WorkItem) workItems.get(i);

				// Only the first item with a matching ID is removed.
				if (item.getID() == ((WorkItem) workItem).getID()) {
					workItems.remove(i);

					break;
				}
			}
		}
	}

	@Override
	public int getWorkItemCount() {
		if (workItems == null) {
			return 0;
		} else {
			return workItems.size();
		}
	}

	@Override
	public Serializable getWorkItem(int index) {
		// index must be below getWorkItemCount(); until an item is read or added the list is null.
		return (Serializable) workItems.get(index);
	}
}
