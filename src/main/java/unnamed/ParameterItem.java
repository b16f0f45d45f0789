/*
 * Holds a parameter's title, description and integer type. It saves them either as a binary stream
 * through Externalizable or as the XML attributes Title, Description and Type. Both forms carry
 * the same three values, and each read method must consume them in the order its write method
 * produces them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParameterItem extends XMLPropertyBagObject
		implements Externalizable {
	/**
	 * Static, so every instance reports the same meta name.
	 */
	private static String metaName = "Parameter";
	public String title = null;
	public String description = null;
	private int type = 0;

	@Override
	public String getMetaName() {
		return metaName;
	}

	public ParameterItem() {
	}

	/**
	 * True only when type is exactly 1.
	 */
	public final boolean isTypeOne() {
		return this.type == 1 ? true : false;
	}

	public ParameterItem(XMLPropertyBagObject parent) {
		this.setParentItem(parent);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException {
		this.title = StringUtil.readUTF(input);
		this.description = StringUtil.readUTF(input);
		this.type = input.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		StringUtil.writeUTF(output, this.title);
		StringUtil.writeUTF(output, this.description);
		output.writeInt(this.type);
	}

	@Override
	public void ReadProperties(Document doc, Element root, int version) {
		// Missing attributes fall back to an empty title and description and to type 0.
		this.title = XMLPropertyBag.readAttribute(root, "Title", "");
		this.description = XMLPropertyBag.readAttribute(root, "Description", "");
		this.type = XMLPropertyBag.readAttributeInt(root, "Type", 0);
	}

	@Override
	public void WriteProperties(Document doc, Element root, int version) {
		XMLPropertyBag.writeAttribute(root, "Title", this.title, "");
		XMLPropertyBag.writeAttribute(root, "Description", this.description, "");
		XMLPropertyBag.writeAttribute(root, "Type", Integer.valueOf(this.type), Integer.valueOf(0));
	}
}
