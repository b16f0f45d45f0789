/*
 * A mid-tier function that deletes objects by id. args[0] is the object key and args[1] is a
 * comma-separated id list; each id is converted with VarUtil.toInt and passed to
 * MapMidHelper.deleteObject, and the function returns true once all are processed.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class DeleteObjectFunction3 implements IMidFunctionImpl {
   private DeleteObjectFunction3(OAFormula formula) {
   }

   @Override
   public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
      String objectKey = args[0].toString();
      String idList;
      String[] ids;
      if ((ids = (idList = args[1].toString()).split(",")) == null && idList.length() > 0) {
         ids = idList.split(",");
      }

      if (ids == null) {
         return false;
      } else if (ids.length == 0) {
         return false;
      } else {
         for(int i = 0; i < ids.length; ++i) {
            MapMidHelper.deleteObject(context, objectKey, VarUtil.toInt(ids[i]));
         }

         return true;
      }
   }

   /**
    * Delegates to the private constructor; the formula is not stored, and eval does not use it.
    */
   public DeleteObjectFunction3(OAFormula formula, byte unused) {
      this(formula);
   }
}
