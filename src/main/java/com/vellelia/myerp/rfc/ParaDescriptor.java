package com.vellelia.myerp.rfc;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of Para: attributes name and type, and the element text as content.
 */
public class ParaDescriptor extends XMLClassDescriptorImpl {

	public ParaDescriptor() {
		super();
		setXMLName("para");
		setJavaClass(Para.class);

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_content", "PCDATA", NodeType.Text);
		desc.setImmutable(true);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Para) object).getContent();
			}

			public void setValue(Object object, Object value) {
				((Para) object).setContent((String) value);
			}
		});
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Para) object).getName();
			}

			public void setValue(Object object, Object value) {
				((Para) object).setName((String) value);
			}
		});
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_type", "type", NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Para) object).getType();
			}

			public void setValue(Object object, Object value) {
				((Para) object).setType((String) value);
			}
		});
		addFieldDescriptor(desc);
	}
}
