/*
 * Compares a key string with a field value according to the field's data type.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public final class ValueEqualityUtil {
   public static boolean valueEquals(String key, Object value, EBillFieldType fieldDataType) {
      boolean result;
      // Integer and status types compare as longs, so key "7" equals the value Integer 7. Every
      // other type compares text, which means key must be non-null.
      switch(fieldDataType.get()) {
      case EBillFieldType.ebftConstInt:
      case EBillFieldType.ebftConstStatus:
         result = VariantConvertor.toLong(key) == VariantConvertor.toLong(value);
         break;
      default:
         result = key.equals(VariantConvertor.toString(value));
         break;
      }

      return result;
   }
}
