package com.vellelia.myerp.rfc;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of Exp: the element text is the expression.
 */
public class ExpDescriptor extends XMLClassDescriptorImpl {

	public ExpDescriptor() {
		super();
		setXMLName("exp");
		setJavaClass(Exp.class);

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_content", "PCDATA", NodeType.Text);
		desc.setImmutable(true);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Exp) object).getContent();
			}

			public void setValue(Object object, Object value) {
				((Exp) object).setContent((String) value);
			}
		});
		addFieldDescriptor(desc);
	}
}
