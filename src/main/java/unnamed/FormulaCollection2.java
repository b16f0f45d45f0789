/*
 * Holds FormulaPropertyBag items under the meta name FormulaCollection with item tag Formula, and
 * gives them an Externalizable form: an int count, then each item's own externalized data in
 * values() order.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public final class FormulaCollection2 extends GenericNoKeyCollection implements Externalizable {
   private static String metaName = "FormulaCollection";
   private static String itemTagName = "Formula";

   @Override
   public final String getMetaName() {
      return metaName;
   }

   FormulaCollection2() {
      super(FormulaPropertyBag.class, itemTagName);
   }

   @Override
   public final void readExternal(ObjectInput objectInput) throws IOException {
      // Reads the count written by writeExternal and appends that many items, each built with this
      // collection, to whatever is already held.
      int count = objectInput.readInt();

      for(int i = 0; i < count; ++i) {
         FormulaPropertyBag object = new FormulaPropertyBag(this);
         object.readExternal(objectInput);
         this.Add(object);
      }

   }

   @Override
   public final void writeExternal(ObjectOutput objectOutput) throws IOException {
      objectOutput.writeInt(this.Count());
      Iterator iterator = this.values().iterator();

      while(iterator.hasNext()) {
         FormulaPropertyBag object = (FormulaPropertyBag)iterator.next();
         object.writeExternal(objectOutput);
      }

   }
}
