package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPCondHelper;

/**
 * Between condition of a "key@one" field: its value is the lower bound and the value of the
 * "key@two" field of the same table the upper bound. With one bound only, the condition falls
 * back to ">=" or "<="; with none, the suffix is null.
 */
public final class BetweenCondition extends ColumnQualifier {
   private BillMetaField field;
   private BillDocument document;
   private MBillContext context;
   private BillMetaLinkedTable linkTable;

   public BetweenCondition(BillMetaField metaField, BillDocument billDoc, MBillContext billContext, BillMetaLinkedTable linkTable) {
      super((byte)0);
      this.field = metaField;
      this.document = billDoc;
      this.context = billContext;
      this.linkTable = linkTable;
   }

   @Override
   public final String getSuffix() {
      String fromValue = MAPCondHelper.formatParaValue(this.field, this.document, this.context);
      String toValue = null;
      BillMetaField toField = this.linkTable.MetaFields.Item(this.field.Key.split("@")[0] + "@two");
      if (toField != null) {
         toValue = MAPCondHelper.formatParaValue(toField, this.document, this.context);
      }

      boolean hasFrom = !StringUtil.isBlankOrNull(fromValue);
      boolean hasTo = !StringUtil.isBlankOrNull(toValue);
      if (hasFrom && hasTo) {
         return " between " + fromValue + " and " + toValue;
      } else if (hasFrom) {
         return ">=" + fromValue;
      } else if (hasTo) {
         return "<=" + toValue;
      }
      return null;
   }
}
