/*
 * Server function that hands field mappings for the current bill to
 * MapDataManager.applyFeedBackFields. It acts only when its first parameter matches the current
 * document's meta key, ignoring case, and otherwise returns false. The remaining parameters are
 * the target bill key, pipe-separated source and target field lists, a filter condition, optional
 * override modes and an optional data-change flag.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 流程回写单据字段 线程安全
 */
public final class WFFeedBackBillFunction implements IMidFunctionImpl {

	private WFFeedBackBillFunction(MidFunction midFunction) {

	}

	@Override
	public final Object eval(MBillContext billcontext, String funcName, Object[] params) throws Throwable {

		// 和流程有关的参数
		String containBillKey = VarUtil.toString(params[0]);
		// 1.判断此函数中参数指定的表单是否为当前单据
		if (billcontext.getBillDoc() == null
				|| !containBillKey.equalsIgnoreCase(billcontext.getBillDoc().getMetaKey())) {
			return false;
		}

		// 2.初始化参数
		String billKey = VarUtil.toString(params[1]);

		String sourceFieldStr = VarUtil.toString(params[2]);
		String[] sourceFields = StringUtil.split(sourceFieldStr, "|");

		String targetFieldStr = VarUtil.toString(params[3]);
		String[] targetFields = StringUtil.split(targetFieldStr, "|");

		// Each source field pairs with the target field at the same index, so the counts must
		// match; A|B against X alone throws.
		if (sourceFields.length != targetFields.length) {
			throw new Throwable("WFFeedBackBill反填公式源字段和目标字段数量不一致,请修正配置!");
		}

		String filterCond = VarUtil.toString(params[4]);

		String overrideMode = "";
		if (params.length > 5) {
			overrideMode = VarUtil.toString(params[5]);
		}

		// When the override list lacks one entry per field, it is rebuilt. A blank mode gives true
		// for every field, and any other value is copied to every field. For fields A|B|C and mode
		// false, the result is false, false, false.
		String[] overrideModes = StringUtil.split(overrideMode, "|");
		if (overrideModes == null || overrideModes.length != sourceFields.length) {
			overrideModes = new String[sourceFields.length];

			for (int i = 0; i < overrideModes.length; i++) {
				if (StringUtil.isBlankOrNull(overrideMode)) {
					overrideModes[i] = "true";
				} else {
					overrideModes[i] = overrideMode;
				}
			}
		}

		boolean isDataChange = false;
		// The flag stays false when the seventh parameter is absent.
		if (params.length > 6) {
			isDataChange = VarUtil.toBoolean(params[6]);
		}

		MapDataManager.applyFeedBackFields(billcontext, billKey, filterCond, sourceFields, targetFields, overrideModes,
				isDataChange);

		return true;
	}

	// 供外部创建实例，第二个参数不使用
	public WFFeedBackBillFunction(MidFunction midFunction, byte marker) {
		this(midFunction);
	}
}
