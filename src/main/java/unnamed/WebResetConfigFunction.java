package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;

public final class WebResetConfigFunction implements IMidFunctionImpl {

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		// Cached digests are cleared before the metadata reloads, and the context's menu is
		// refreshed last.
		SPM.clearAllMD5ByKey();
		MBillMetaData.refreshMetaData();
		
		IRfcMenuOpt opt = UICommand.getRfcMenuOpt(context);
		opt.refresh();
		
		// Always reports true; any failure propagates as a throwable instead.
		return true;
	}

	private WebResetConfigFunction(WebFormula formula) {
	}

	public WebResetConfigFunction(WebFormula formula, byte marker) {
		this(formula);
	}

}
