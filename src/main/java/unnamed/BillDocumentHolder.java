/*
 * Holds one BillDocument in a public field that callers can read or replace.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;

public final class BillDocumentHolder {
   public BillDocument document = null;

   public BillDocumentHolder(BillDocument doc) {
      this.document = doc;
   }
}
