/*
 * Holds a collection of data rows and two data-access slots that start null; the constructor fills
 * only the row collection.
 */
package unnamed;

import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;

import java.util.Collection;

public final class DataRowHolder {
   IMapDataRowAccess dataAccess = null;
   IMapDataRowAccess secondaryDataAccess = null;
   Collection rows = null;

   public DataRowHolder(Collection operDataRows) {
      this.rows = operDataRows;
   }
}
