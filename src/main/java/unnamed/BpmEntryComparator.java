/*
 * Orders workflow entry infos case-insensitively by BPM key, then by meta key when the BPM keys
 * are equal. The collection passed to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoCollection;

import java.util.Comparator;

public final class BpmEntryComparator implements Comparator {
   public BpmEntryComparator(BillMetaWorkflowEntryInfoCollection entries) {
   }

   @Override
   public final int compare(Object first, Object second) {
      BillMetaWorkflowEntryInfo entry1 = (BillMetaWorkflowEntryInfo)first;
      BillMetaWorkflowEntryInfo entry2 = (BillMetaWorkflowEntryInfo)second;
      BillMetaWorkflowEntryInfo e1 = entry1;
      int result;
      // Both arguments must be BillMetaWorkflowEntryInfo with non-null keys, or the cast or
      // compareToIgnoreCase throws.
      result = entry1.getBPMKey().compareToIgnoreCase(entry2.getBPMKey());
      if (result == 0) {
         result = e1.getMetaKey().compareToIgnoreCase(entry2.getMetaKey());
      }

      return result;
   }
}
