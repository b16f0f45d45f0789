package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The user's component properties (UserProFile.xml), one BillMetaProp per component name. There
 * is one shared instance; MetaProps stays null until the file is read.
 */
public class BillMetaUserProp extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public static final BillMetaUserProp INSTANCE = new BillMetaUserProp();

	public BillMetaUserProp() {
	}

	public GenericKeyCollection<BillMetaProp> MetaProps;

	private GenericKeyCollection<BillMetaProp> newProps() {
		GenericKeyCollection<BillMetaProp> props = new GenericKeyCollection<BillMetaProp>(BillMetaProp.class, "BillMetaProp") {
			private static final long serialVersionUID = 1L;
		};
		props.setParentItem(this);
		return props;
	}

	@Override
	public String getMetaName() {
		return "BillMetaUserProp";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.MetaProps = newProps();
		XMLPropertyBag.readProperties(doc, "BillMetaProps", element, this.MetaProps, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, "BillMetaProps", element, this.MetaProps, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		if (in.readBoolean()) {
			this.MetaProps = newProps();
			this.MetaProps.readExternal(in);
		} else {
			this.MetaProps = null;
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(this.MetaProps != null);
		if (this.MetaProps != null) {
			this.MetaProps.writeExternal(out);
		}
	}
}
