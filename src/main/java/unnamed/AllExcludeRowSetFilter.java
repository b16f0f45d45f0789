/*
 * Row-set exclusion rule that ignores its rights argument and both row sets and reports every pair
 * as excluded.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IBKRowSetExclude;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;

public final class AllExcludeRowSetFilter implements IBKRowSetExclude {
    public AllExcludeRowSetFilter(CDBRights rights) {
    }

    public final boolean exclude(BKRowSet rowSet, BKRowSet otherRowSet) {
       return true;
    }
 }
