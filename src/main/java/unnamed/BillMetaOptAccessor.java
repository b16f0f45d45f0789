/*
 * Reads and writes single properties of bill operation metadata objects, choosing the field by the
 * integer code that EMetaOptProperty.get() returns. Two target types are handled, and BillMetaOpt
 * accepts fewer codes than BillMetaUIOpt. For any other target, or a code the target's switch does
 * not list, setOptProperty does nothing and getOptProperty returns null. Incoming values are
 * converted with VariantConvertor to each field's type. The getter turns most booleans, the option
 * type and the trigger lists into strings, and returns sub-option data as a SubOpData object.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.EBillUIOptType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

public final class BillMetaOptAccessor
{
  /**
   * Codes shared by both types (0, 5, 8, 11) set the field of the same name on either target.
   * Conversion errors raised by VariantConvertor are not caught here.
   */
  public static void setOptProperty(Object target, EMetaOptProperty p, Object v)
  {
    if ((target instanceof BillMetaOpt)) {
      BillMetaOpt opt = (BillMetaOpt)target;
      switch (p.get()) {
      case 0:
        opt.Key = VariantConvertor.toString(v);
        break;
      case 5:
        opt.PreCondition = VariantConvertor.toString(v);
        break;
      case 8:
        opt.CanBeReserve = VariantConvertor.toBoolean(v);
        break;
      case 11:
        opt.ReservePreCondition = VariantConvertor.toString(v);
        break;
      case 19:
        opt.OptProgID = VariantConvertor.toString(v);
        break;
      case 20:
        opt.OptInUI = VariantConvertor.toBoolean(v);
        break;
      case 21:
        opt.OptInMulti = VariantConvertor.toBoolean(v);
        break;
      case 22:
        opt.CheckRules = VariantConvertor.toString(v);
        break;
      case 24:
        opt.ReserveCheckRules = VariantConvertor.toString(v);
        break;
      case 25:
        // Trigger lists arrive as one string and are parsed by BillHelper into trigger arrays;
        // getOptProperty serialises them back with GetTBillFieldtriggerArrayStr.
        opt.setPostTriggers(BillHelper.GetTBillFieldtriggerArrayFromStr(VariantConvertor.toString(v)));
        break;
      case 26:
        opt.setPreTriggers(BillHelper.GetTBillFieldtriggerArrayFromStr(VariantConvertor.toString(v)));
        break;
      default:
        break;
      }
    }
    else if ((target instanceof BillMetaUIOpt)) {
      BillMetaUIOpt opt = (BillMetaUIOpt)target;
      switch (p.get()) {
      case 0:
        opt.Key = VariantConvertor.toString(v);
        break;
      case 1:
        opt.Caption = VariantConvertor.toString(v);
        break;
      case 2:
        opt.Icon = VariantConvertor.toString(v);
        break;
      case 3:
        opt.ShortCuts = VariantConvertor.toString(v);
        break;
      case 5:
        opt.PreCondition = VariantConvertor.toString(v);
        break;
      case 6:
        // Code 6 expects v to be a SubOpData, the same shape getOptProperty returns for this code;
        // a non-null value of another type makes the cast throw ClassCastException.
        SubOpData param;
        if ((v != null) && (((param = (SubOpData)v).subOptKeys) != null)) {
          opt.SetSubOptKeys(param.subOptKeys);
          opt.SetSubOptDataIdxes(param.subOptDataIdxes);
        }
        else {
          opt.SetSubOptKeys("");
          opt.SetSubOptDataIdxes("");
        }
        break;
      case 8:
        opt.CanBeReserve = VariantConvertor.toBoolean(v);
        break;
      case 9:
        opt.ReserveCaption = VariantConvertor.toString(v);
        break;
      case 10:
        opt.ReserveIcon = VariantConvertor.toString(v);
        break;
      case 11:
        opt.ReservePreCondition = VariantConvertor.toString(v);
        break;
      case 13:
        opt.IsInWorkFlow = VariantConvertor.toBoolean(v);
        break;
      case 14:
        opt.NeedRowCheck = VariantConvertor.toBoolean(v);
        break;
      case 15:
        // The int code is mapped to EBillUIOptType, and DEFAULT is stored as null, so a null
        // OptType means default; the getter maps null back to DEFAULT's code.
        EBillUIOptType optType;
        if ((optType = EBillUIOptType.getObject(VariantConvertor.toInt(v))) == EBillUIOptType.DEFAULT)
          opt.OptType = null;
        else
          opt.OptType = optType;
        break;
      case 16:
        opt.MultiAllow = VariantConvertor.toBoolean(v);
        break;
      case 17:
        opt.Checked = VariantConvertor.toString(v);
        break;
      case 18:
        opt.CanGray = VariantConvertor.toString(v);
        break;
      case 23:
        opt.runAsExp = VariantConvertor.toString(v);
        break;
      case 27:
        opt.ShortCuts2 = VariantConvertor.toString(v);
        break;
      case 28:
        opt.DataAffect = VariantConvertor.toBoolean(v);
        break;
      default:
        break;
      }
    }
  }

  public static Object getOptProperty(Object target, EMetaOptProperty p)
  {
    // Stays null when the target is neither BillMetaOpt nor BillMetaUIOpt.
    Object result = null;

    if ((target instanceof BillMetaOpt)) {
      BillMetaOpt opt = (BillMetaOpt)target;
      // Typed as String because every BillMetaOpt field is returned as text here; an unlisted code
      // leaves it null.
      String v = null;
      switch (p.get()) {
      case 0:
        v = opt.Key;
        break;
      case 5:
        v = opt.PreCondition;
        break;
      case 8:
        v = VariantConvertor.toString(opt.CanBeReserve);
        break;
      case 11:
        v = opt.ReservePreCondition;
        break;
      case 19:
        v = opt.OptProgID;
        break;
      case 20:
        v = VariantConvertor.toString(opt.OptInUI);
        break;
      case 21:
        v = VariantConvertor.toString(opt.OptInMulti);
        break;
      case 22:
        v = opt.CheckRules;
        break;
      case 24:
        v = opt.ReserveCheckRules;
        break;
      case 25:
        v = BillHelper.GetTBillFieldtriggerArrayStr(opt.getPostTriggers());
        break;
      case 26:
        v = BillHelper.GetTBillFieldtriggerArrayStr(opt.getPreTriggers());
        break;
      default:
        break;
      }

      result = v;
    }
    else if ((target instanceof BillMetaUIOpt)) {
      BillMetaUIOpt opt = (BillMetaUIOpt)target;
      Object v = null;
      switch (p.get()) {
      case 0:
        v = opt.Key;
        break;
      case 1:
        v = opt.Caption;
        break;
      case 2:
        v = opt.Icon;
        break;
      case 3:
        v = opt.ShortCuts;
        break;
      case 5:
        v = opt.PreCondition;
        break;
      case 6:
        // Builds a SubOpData from the string forms of the key array and the index array, matching
        // what setOptProperty reads for code 6.
        v = new SubOpData(BillHelper.GetStringArrayStr(opt.GetSubOptKeys()), BillHelper.GetIntegerArrayStr(opt.GetSubOptDataIdxes()));
        break;
      case 8:
        v = VariantConvertor.toString(Boolean.valueOf(opt.CanBeReserve));
        break;
      case 9:
        v = opt.ReserveCaption;
        break;
      case 10:
        v = opt.ReserveIcon;
        break;
      case 11:
        v = opt.ReservePreCondition;
        break;
      case 13:
        v = VariantConvertor.toString(Boolean.valueOf(opt.IsInWorkFlow));
        break;
      case 14:
        v = VariantConvertor.toString(opt.NeedRowCheck);
        break;
      case 15:
        // A null OptType is reported as DEFAULT's code, so reading after writing DEFAULT gives
        // back the same code.
        v = VariantConvertor.toString(Integer.valueOf(opt.OptType == null ? EBillUIOptType.DEFAULT.get() : opt.OptType.get()));
        break;
      case 16:
        v = VariantConvertor.toString(opt.MultiAllow);
        break;
      case 17:
        v = opt.Checked;
        break;
      case 18:
        v = opt.CanGray;
        break;
      case 23:
        v = opt.runAsExp;
        break;
      case 27:
        v = opt.ShortCuts2;
        break;
      case 28:
        // Unlike the other boolean fields, DataAffect is returned without conversion to a string.
        v = opt.DataAffect;
        break;
      default:
        break;
      }

      result = v;
    }
    return result;
  }
}
