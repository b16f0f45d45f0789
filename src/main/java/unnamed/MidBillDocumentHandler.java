/*
 * Carries out bill document operations on a context that must be an MBillContext, because every
 * method casts it. Loading, deleting and saving all go through MBillDoc or MBillOperation, and
 * each method rethrows any throwable unchanged through sneakyThrow. markDocument and loadDocument
 * both build a document filtered to one primary key value and load it; markDocument then deletes
 * it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

public final class MidBillDocumentHandler implements BillDocumentHandler {
   @Override
   public final void markDocument(IMapContext context, String key, int id) {
      try {
         BillMetaLinkedTable metaTable = context.getMetaTable(key);
         BillDocument document = new BillDocument(context.getEnv(), metaTable);
         // The filter compares the primary field of property item 1 with the id as plain text, so
         // a column "ID" and id 42 give "ID=42".
         document.setTableFilter(0, metaTable.PropItems.Item(1).GetPrimaryField().DBColumnName + "=" + id);
         // The document is registered on the context before loading, so the load works with the
         // document that was just built.
         context.setBillDoc(document);
         MBillDoc.loadObject((MBillContext)context, document);
         MBillDoc.deleteObject((MBillContext)context, document);
      } catch (Throwable thrown) {
         // sneakyThrow never returns; the throw keyword only lets this line compile as the end of
         // the method.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void removeDocument(IMapContext context, BillDocument document) {
      try {
         MBillDoc.deleteObject((MBillContext)context, document);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void updateDocument(IMapContext context, BillDocument metaTable) {
      try {
         context.setBillDoc(metaTable);
         MBillDoc.loadObject((MBillContext)context, metaTable);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void insertDocument(IMapContext context, BillDocument metaTable) {
      try {
         context.setBillDoc(metaTable);
         // Saving runs the "saveObject" sub-operation with the given document as the context's
         // current one.
         MBillOperation.MidSubOperationWC((MBillContext)context, metaTable, "saveObject", true);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final BillDocument loadDocument(IMapContext context, String key, int id) {
      try {
         BillMetaLinkedTable metaTable = context.getMetaTable(key);
         BillDocument document = new BillDocument(context.getEnv(), metaTable);
         document.setTableFilter(0, metaTable.PropItems.Item(1).GetPrimaryField().DBColumnName + "=" + id);
         context.setBillDoc(document);
         MBillDoc.loadObject((MBillContext)context, document);
         return document;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable unchanged without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so checked exceptions leave the calling methods
      // without any throws clause.
      throw (T) thrown;
   }
}
