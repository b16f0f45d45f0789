package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

public final class WebAllMenuJsonFunction implements IMidFunctionImpl {

	private WebAllMenuJsonFunction(WebFormula formula) {
	}

	public WebAllMenuJsonFunction(WebFormula formula, byte b) {
		this(formula);
	}

	@Override
	public Object eval(MBillContext ctx, String function, Object[] args) throws Throwable {
		// An expired session writes a message and returns before any menu work.
		if ( ContextUtil.isOverSession(ctx)) {
			ctx.write("没有登录");
			UICommand.overSession( 0 );
			return "";
		}
		ctx.getEnv().setContextID("WebAllMenuJson");
		// The context ID is set first, so the menu lookup runs under it.
		IRfcMenuOpt menuOpt = UICommand.getRfcMenuOpt(ctx);
		String menuStr = menuOpt.getAllMenuByOperator();
		// The menu arrives as XML and is written out as JSON. The return value is always ""
		// because output goes through ctx.write.
		ctx.write( JSONUtil.xmlStr2JsonStr(menuStr) );
		
		return "";
	}

}
