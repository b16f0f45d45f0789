/*
 * Holds one formula's metadata and a collection of parameter items, and persists them two ways: as
 * a binary Externalizable stream and as XML attributes and elements. Each path reads fields in the
 * order they are written, so a change to one method of a pair must be mirrored in the other.
 */
package unnamed;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormulaPropertyBag extends XMLPropertyBagObject implements Externalizable {
   private static String metaName = "Formula";
   public String name = null;
   public String caption = null;
   public String result = null;
   private int type = 0;
   public String example = null;
   /**
    * Created with the object and returned as the same instance by getChildren, so changes made
    * through the getter affect what is saved.
    */
   private ParameterCollection2 children = new ParameterCollection2();

   @Override
   public String getMetaName() {
      return metaName;
   }

   public FormulaPropertyBag() {
   }

   public FormulaPropertyBag(XMLPropertyBagObject parent) {
      this.setParentItem(parent);
   }

   @Override
   public void readExternal(ObjectInput input) throws IOException {
      this.name = StringUtil.readUTF(input);
      this.caption = StringUtil.readUTF(input);
      this.result = StringUtil.readUTF(input);
      this.type = input.readInt();
      this.children.readExternal(input);
      this.example = StringUtil.readUTF(input);
   }

   @Override
   public void writeExternal(ObjectOutput output) throws IOException {
      StringUtil.writeUTF(output, this.name);
      StringUtil.writeUTF(output, this.caption);
      StringUtil.writeUTF(output, this.result);
      output.writeInt(this.type);
      this.children.writeExternal(output);
      StringUtil.writeUTF(output, this.example);
   }

   @Override
   public void ReadProperties(Document document, Element element, int flags) {
      this.name = XMLPropertyBag.readAttribute(element, "Name", "");
      this.caption = XMLPropertyBag.readAttribute(element, "Caption", "");
      this.result = XMLPropertyBag.readAttribute(element, "Result", "");
      this.type = XMLPropertyBag.readAttributeInt(element, "Type", 0);
      this.children.ReadProperties(document, element, flags);
      this.example = XMLPropertyBag.readElement(element, "example", "");
   }

   @Override
   public void WriteProperties(Document document, Element element, int flags) {
      XMLPropertyBag.writeAttribute(element, "Name", this.name, "");
      XMLPropertyBag.writeAttribute(element, "Caption", this.caption, "");
      XMLPropertyBag.writeAttribute(element, "Result", this.result, "");
      XMLPropertyBag.writeAttribute(element, "Type", Integer.valueOf(this.type), Integer.valueOf(0));

      for (int i = 0; i < this.children.Count(); ++i) {
         // Each child is written under its own meta name, so every item must be a ParameterItem
         // or the cast fails.
         XMLPropertyBag.writeProperties(document, ((ParameterItem) this.children.Item(i)).getMetaName(), element, (IXMLPropertyBag) this.children.Item(i), flags);
      }

      XMLPropertyBag.writeElement(document, element, "example", this.example);
   }

   public final ParameterCollection2 getChildren() {
      return this.children;
   }
}
