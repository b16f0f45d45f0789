/*
 * Holds one bill field's key, name and optional type, and moves them through two forms: Java
 * externalization (readExternal/writeExternal) and XML attributes
 * (ReadProperties/WriteProperties). The field key is also what getKey returns. A missing type is
 * carried as -1 in the binary form and as an absent FieldType attribute in XML, so both round
 * trips bring it back as null.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.KeyPairBaseObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.EBillFieldType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillFieldMeta extends KeyPairBaseObject {
	public String fieldKey = null;
	public String fieldName = null;
	public EBillFieldType fieldType = null;

	public BillFieldMeta() {
	}

	@Override
	public String getMetaName() {
		return "Field";
	}

	@Override
	public String getKey() {
		return this.fieldKey;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException {
		this.fieldKey = input.readUTF();
		this.fieldName = input.readUTF();
		// -1 is the marker writeExternal writes for a null type; any other number is resolved
		// through EBillFieldType.getObject.
		int type = input.readInt();
		if (type != -1) {
			this.fieldType = EBillFieldType.getObject(type);
		} else {
			this.fieldType = null;
		}

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The three values must be written in the same order readExternal reads them back.
		output.writeUTF(this.fieldKey);
		output.writeUTF(this.fieldName);
		output.writeInt(this.fieldType == null ? -1 : this.fieldType.get());
	}

	@Override
	public void ReadProperties(Document doc, Element ele, int tag) {
		this.fieldKey = XMLPropertyBag.readAttribute(ele, "FieldKey", "");
		this.fieldName = XMLPropertyBag.readAttribute(ele, "FieldName", "");
		// The null default tells an absent attribute apart from an empty one, so a field with no
		// FieldType attribute keeps a null type.
		String type = XMLPropertyBag.readAttribute(ele, "FieldType", (String) null);
		if (type == null) {
			this.fieldType = null;
		} else {
			this.fieldType = EBillFieldType.parse(type);
		}

	}

	@Override
	public void WriteProperties(Document doc, Element ele, int tag) {
		XMLPropertyBag.writeAttribute(ele, "FieldKey", this.fieldKey, (String) null);
		XMLPropertyBag.writeAttribute(ele, "FieldName", this.fieldName, (String) null);
		if (this.fieldType != null) {
			XMLPropertyBag.writeAttribute(ele, "FieldType", this.fieldType.toString(), (String) null);
		}

	}
}
