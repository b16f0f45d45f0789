/*
 * Describes one bill field by key, name and an optional type, and converts it to and from both a
 * binary stream and XML element attributes. Each reader takes values in the same order its
 * matching writer emits them.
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

public class BillField extends KeyPairBaseObject {
  public String key = null;

  public String name = null;

  public EBillFieldType type = null;

  public String getMetaName() {
    return "Field";
  }

  public String getKey() {
    return key;
  }

  /**
   * Reads in the same order writeExternal writes: key, name, then an int type code in which -1
   * stands for no type.
   */
  public void readExternal(ObjectInput input) throws IOException {
    this.key = input.readUTF();
    this.name = input.readUTF();
    int temp = input.readInt();
    if (temp != -1) {
      this.type = EBillFieldType.getObject(temp);
    } else {
      this.type = null;
    }
  }

  /**
   * A null type is written as -1, and readExternal turns -1 back into null instead of looking it
   * up.
   */
  public void writeExternal(ObjectOutput output) throws IOException {
    output.writeUTF(this.key);
    output.writeUTF(this.name);
    output.writeInt(this.type == null ? -1 : this.type.get());
  }

  /**
   * Missing FieldKey or FieldName attributes become empty strings, but a missing FieldType leaves
   * type null rather than parsing a default.
   */
  public void ReadProperties(Document doc, Element node, int bdfVersion) {
    this.key = XMLPropertyBag.readAttribute(node, "FieldKey", "");
    this.name = XMLPropertyBag.readAttribute(node, "FieldName", "");
    String tmp = XMLPropertyBag.readAttribute(node, "FieldType", (String) null);
    this.type = tmp == null ? null : EBillFieldType.parse(tmp);
  }

  /**
   * FieldType is written only when a type is set, so reading the element back finds the attribute
   * absent and restores null.
   */
  public void WriteProperties(Document doc, Element node, int bdfVersion) {
    XMLPropertyBag.writeAttribute(node, "FieldKey", this.key, null);
    XMLPropertyBag.writeAttribute(node, "FieldName", this.name, null);
    if (this.type != null) {
      XMLPropertyBag.writeAttribute(node, "FieldType", this.type.toString(), null);
    }
  }
}
