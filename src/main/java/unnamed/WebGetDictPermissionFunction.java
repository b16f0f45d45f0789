package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * webgetdictpermission(dictKey, id): whether the logged-in operator may use the dictionary entry,
 * that is whether the entry is found in the dictionary with the operator's data rights applied.
 */
public final class WebGetDictPermissionFunction implements IMidFunctionImpl {
   private WebGetDictPermissionFunction(WebFormula fm) {
   }

   @Override
   public final Object eval(MBillContext bc, String functionName, Object[] values) {
      String data = "" + values[0];
      int id = VarUtil.toInt(values[1]);
      IDictionary dictionaryInstance = BKDictionarys.INSTANCE.getDictionaryInstance(bc.getEnv(), data, "", "", false);
      return dictionaryInstance.existsItem(id);
   }

   /**
    * The byte argument is ignored.
    */
   public WebGetDictPermissionFunction(WebFormula fm, byte unused) {
      this(fm);
   }
}
