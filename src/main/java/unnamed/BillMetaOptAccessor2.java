/*
 * Reads and writes single properties of operation metadata, choosing the property by the integer
 * code of an EMetaOptProperty. The public pair checks the runtime type and hands off to a private
 * overload for BillMetaOpt or BillMetaUIOpt. Any other object, or null, is ignored on set and
 * yields null on get. Setters convert the incoming value with VariantConvertor to the field's
 * type. Getters mostly return text, with boolean and enum fields turned into strings, so a value
 * read here can be passed back to the setter.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.EBillUIOptType;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public final class BillMetaOptAccessor2 {
	/**
	 * An opt of another type, or null, fails both instanceof checks and nothing is changed.
	 */
	public static void setOptProperty(Object opt, EMetaOptProperty optProperty, Object newValue) {
		if (opt instanceof BillMetaOpt) {
			BillMetaOptAccessor2.setOptProperty((BillMetaOpt) opt, optProperty, newValue);
		} else if (opt instanceof BillMetaUIOpt) {
			BillMetaOptAccessor2.setOptProperty((BillMetaUIOpt) opt, optProperty, newValue);
		}
	}

	/**
	 * Starts from null, so an opt of no handled type returns null.
	 */
	public static Object getOptProperty(Object opt,
			com.vellelia.myerp.billdesign.opt.EMetaOptProperty optProperty) {
		Object value = null;

		if (opt instanceof BillMetaOpt) {
			value = BillMetaOptAccessor2.getOptProperty((BillMetaOpt) opt, optProperty);
		} else if (opt instanceof BillMetaUIOpt) {
			value = BillMetaOptAccessor2.getOptProperty((BillMetaUIOpt) opt, optProperty);
		}

		return value;
	}

	// BillMetaOpt
	private static void setOptProperty(BillMetaOpt opt, EMetaOptProperty optProperty, Object newValue) {
		// A null optProperty throws here. Codes this type does not store fall to the default
		// branch and leave opt unchanged.
		switch (optProperty.get()) {
		case 0:
			opt.Key = VariantConvertor.toString(newValue);
			break;
		case 19:
			opt.OptProgID = VariantConvertor.toString(newValue);
			break;
		case 5:
			opt.PreCondition = VariantConvertor.toString(newValue);
			break;
		case 6:
		case 7:
		case 9:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 23:
		// The listed codes and the default return in the same way; none of them writes a field of
		// BillMetaOpt.
		default:
			return;
		case 20:
			opt.OptInUI = VariantConvertor.toBoolean(newValue);
			break;
		case 21:
			opt.OptInMulti = VariantConvertor.toBoolean(newValue);
			break;
		case 22:
			opt.CheckRules = VariantConvertor.toString(newValue);
			break;
		case 8:
			opt.CanBeReserve = VariantConvertor.toBoolean(newValue);
			break;
		case 11:
			opt.ReservePreCondition = VariantConvertor.toString(newValue);
			break;
		case 24:
			opt.ReserveCheckRules = VariantConvertor.toString(newValue);
			break;
		case 25:
			// The trigger list arrives as one string and BillHelper parses it into an array; case
			// 26 does the same for the pre-triggers. The getter turns both back into strings.
			opt.setPostTriggers(BillHelper.GetTBillFieldtriggerArrayFromStr((VariantConvertor.toString(newValue))));
			break;
		case 26:
			opt.setPreTriggers(BillHelper.GetTBillFieldtriggerArrayFromStr(VariantConvertor.toString(newValue)));
			break;
		}
	}

	/**
	 * Every result is a String. Boolean fields go through VariantConvertor.toString, and trigger
	 * arrays through GetTBillFieldtriggerArrayStr, matching what the setter parses.
	 */
	private static String getOptProperty(BillMetaOpt opt, EMetaOptProperty optProperty) {
		String str = null;
		switch (optProperty.get()) {
		case 0:
			str = opt.Key;
			break;
		case 19:
			str = opt.OptProgID;
			break;
		case 5:
			str = opt.PreCondition;
			break;
		case 6:
		case 7:
		case 9:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 23:
		default:
			// Returns null for codes with no BillMetaOpt field.
			return str;
		case 20:
			str = VariantConvertor.toString(opt.OptInUI);
			break;
		case 21:
			str = VariantConvertor.toString(opt.OptInMulti);
			break;
		case 22:
			str = opt.CheckRules;
			break;
		case 8:
			str = VariantConvertor.toString(opt.CanBeReserve);
			break;
		case 11:
			str = opt.ReservePreCondition;
			break;
		case 24:
			str = opt.ReserveCheckRules;
			break;
		case 25:
			str = BillHelper.GetTBillFieldtriggerArrayStr(opt.getPostTriggers());
			break;
		case 26:
			str = BillHelper.GetTBillFieldtriggerArrayStr(opt.getPreTriggers());
			break;
		}
		return str;
	}

	// BillMetaUIOpt
	private static void setOptProperty(BillMetaUIOpt opt, EMetaOptProperty optProperty, Object newValue) {
		switch (optProperty.get()) {
		case 0:
			opt.Key = VariantConvertor.toString(newValue);
			break;
		case 1:
			opt.Caption = VariantConvertor.toString(newValue);
			break;
		case 2:
			opt.Icon = VariantConvertor.toString(newValue);
			break;
		case 3:
			opt.ShortCuts = VariantConvertor.toString(newValue);
			break;
		case 27:
			opt.ShortCuts2 = VariantConvertor.toString(newValue);
			break;
		case 28:
			opt.DataAffect = VariantConvertor.toBoolean(newValue);
			break;
		case 5:
			opt.PreCondition = VariantConvertor.toString(newValue);
			break;
		case 6:
			OptPropertyValue opv;
			// Case 6 expects an OptPropertyValue; a non-null value of any other type throws
			// ClassCastException. A null value, or null subOptKeys, clears both the keys and the
			// data indexes together. The opv assignment only serves the null check.
			if (newValue != null && (opv = (OptPropertyValue) newValue).subOptKeys != null) {
				opt.SetSubOptKeys(((OptPropertyValue) newValue).subOptKeys);
				opt.SetSubOptDataIdxes(((OptPropertyValue) newValue).subOptDataIdxes);
			} else {
				opt.SetSubOptKeys("");
				opt.SetSubOptDataIdxes("");
			}
			break;
		case 8:
			opt.CanBeReserve = VariantConvertor.toBoolean(newValue);
			break;
		case 9:
			opt.ReserveCaption = VariantConvertor.toString(newValue);
			break;
		case 10:
			opt.ReserveIcon = VariantConvertor.toString(newValue);
			break;
		case 11:
			opt.ReservePreCondition = VariantConvertor.toString(newValue);
			break;
		case 13:
			opt.IsInWorkFlow = VariantConvertor.toBoolean(newValue);
			break;
		case 14:
			opt.NeedRowCheck = VariantConvertor.toBoolean(newValue);
			break;
		case 15:
			EBillUIOptType eOptType;
			// DEFAULT is stored as null. For example, passing DEFAULT's code sets OptType to null,
			// and the getter maps null back to DEFAULT's code.
			if ((eOptType = EBillUIOptType.getObject(VariantConvertor.toInt(newValue))) == EBillUIOptType.DEFAULT)
				opt.OptType = null;
			else
				opt.OptType = eOptType;
			break;
		case 16:
			opt.MultiAllow = VariantConvertor.toBoolean(newValue);
			break;
		case 17:
			opt.Checked = VariantConvertor.toString(newValue);
			break;
		case 18:
			opt.CanGray = VariantConvertor.toString(newValue);
			break;
		case 23:
			opt.runAsExp = VariantConvertor.toString(newValue);
			break;
		}
	}

	/**
	 * Most codes give a String, but case 28 returns the DataAffect field as it is, and case 6
	 * returns an OptPropertyValue. Codes without a case return null.
	 */
	private static Object getOptProperty(BillMetaUIOpt opt, EMetaOptProperty optProperty) {
		Object val = null;

		switch (optProperty.get()) {
		case 0:
			val = opt.Key;
			break;
		case 1:
			val = opt.Caption;
			break;
		case 2:
			val = opt.Icon;
			break;
		case 3:
			val = opt.ShortCuts;
			break;
		case 27:
			val = opt.ShortCuts2;
			break;
		case 28:
			val = opt.DataAffect;
			break;
		case 5:
			val = opt.PreCondition;
			break;
		case 6:
			// Packs both arrays as strings into the same holder type that the setter's case 6
			// unpacks.
			val = new OptPropertyValue(BillHelper.GetStringArrayStr(opt.GetSubOptKeys()),
					BillHelper.GetIntegerArrayStr(opt.GetSubOptDataIdxes()));
			break;
		case 8:
			val = VariantConvertor.toString(Boolean.valueOf(opt.CanBeReserve));
			break;
		case 9:
			val = opt.ReserveCaption;
			break;
		case 10:
			val = opt.ReserveIcon;
			break;
		case 11:
			val = opt.ReservePreCondition;
			break;
		case 13:
			val = VariantConvertor.toString(Boolean.valueOf(opt.IsInWorkFlow));
			break;
		case 14:
			val = VariantConvertor.toString(opt.NeedRowCheck);
			break;
		case 15:
			// Reports a null OptType as DEFAULT's code, the reverse of the setter's mapping.
			val = VariantConvertor.toString(Integer.valueOf(null == opt.OptType ? EBillUIOptType.DEFAULT.get() : opt.OptType.get()));
			break;
		case 16:
			val = VariantConvertor.toString(opt.MultiAllow);
			break;
		case 17:
			val = opt.Checked;
			break;
		case 18:
			val = opt.CanGray;
			break;
		case 23:
			val = opt.runAsExp;
			break;
		}
		return val;
	}
}
