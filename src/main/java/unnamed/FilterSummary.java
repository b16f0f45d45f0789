/*
 * Holds a filter definition and renders it as a one-line summary of its key, filter and
 * null-filter arrays.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public final class FilterSummary {
   public BillMetaFilters filters = null;

   public FilterSummary(BillMetaFilters filters) {
      this.filters = filters;
   }

   @Override
   public final String toString() {
      String summary = "";
      if (filters != null && filters.Key != null && filters.Key.size() > 0) {
          summary = "Key:"
                  + VariantConvertor
                          .toString(BillHelper.GetStringArrayStr(this.filters.Key))
                  + ";过滤条件:"
                  + VariantConvertor
                          .toString(BillHelper.GetStringArrayStr(this.filters.Filter))
                  + ";空值过滤条件:"
                  + VariantConvertor.toString(BillHelper
                          .GetStringArrayStr(this.filters.NullFilter));
      }

      return summary;
   }
}
