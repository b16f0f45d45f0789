/*
 * Host callbacks for selection-change notification, meta table access and page selection by index.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

interface BillTableHost {
   void onSelectionChanged(TableFieldCollector collector);

   BillMetaLinkedTable getMetaTable();

   void selectPage(int index);
}
