/*
 * Row-set exclusion rule: a source row is excluded when the target row set, filtered to that row's
 * itemid, still has rows. The rights passed to the constructor are not kept.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IBKRowSetExclude;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;

import java.sql.SQLException;

public final class ItemExcludeFilter implements IBKRowSetExclude {
   public ItemExcludeFilter(CDBRights rights) {
   }

   public final boolean exclude(BKRowSet source, BKRowSet target) throws SQLException {
      int itemId = source.bkGetInt("itemid");
      StringBuilder filter = new StringBuilder();
      filter.append("itemid=");
      // The filter is applied to target itself, so target stays filtered to the last itemid
      // checked, e.g. "itemid=42".
      target.setFilter(filter.append(itemId).toString());
      return target.bkSize() > 0;
   }
}
