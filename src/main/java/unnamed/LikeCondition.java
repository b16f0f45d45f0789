/*
 * Column qualifier that produces a SQL like suffix from the formatted parameter value of a bill
 * field.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPCondHelper;

public final class LikeCondition extends ColumnQualifier {
   private BillMetaField field;
   private BillDocument document;
   private MBillContext context;

   public LikeCondition(BillMetaField metaField, BillDocument billDoc, MBillContext billContext) {
      super((byte)0);
      this.field = metaField;
      this.document = billDoc;
      this.context = billContext;
   }

   @Override
   public final String getSuffix() {
      // The value is formatted again on every call. A blank or null value gives a null suffix, so
      // no like clause is added. Otherwise the suffix keeps its leading space: 'ab%' gives " like
      // 'ab%'".
      String paraValue = MAPCondHelper.formatParaValue(this.field, this.document, this.context);
      return StringUtil.isBlankOrNull(paraValue) ? null : " like " + paraValue;
   }
}
