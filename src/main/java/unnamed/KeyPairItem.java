/*
 * Holds one "Item" metadata entry, a key and a class name, and stores both as XML attributes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.KeyPairBaseObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KeyPairItem extends KeyPairBaseObject {
	public String key = null;

	public String className = null;

	@Override
	public String getMetaName() {
		return "Item";
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public void WriteProperties(Document doc, Element preliminaryElement,
			int version) {
		// The "Key" and "Class" attribute names must match those read in ReadProperties, or a
		// stored item loses its values when it is reloaded.
		XMLPropertyBag.writeAttribute(preliminaryElement, "Key", this.key,
				(String) null);
		XMLPropertyBag.writeAttribute(preliminaryElement, "Class",
				this.className, (String) null);
	}

	@Override
	public void ReadProperties(Document doc, Element preliminaryElement,
			int version) {
		// Both attributes default to null when they are missing from the element.
		this.key = XMLPropertyBag.readAttribute(preliminaryElement, "Key",
				(String) null);
		this.className = XMLPropertyBag.readAttribute(preliminaryElement,
				"Class", (String) null);
	}

	@Override
	public void readExternal(ObjectInput input) {
	}

	@Override
	public void writeExternal(ObjectOutput output) {
	}
}
