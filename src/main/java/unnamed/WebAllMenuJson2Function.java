package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.util.ArrayList;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class WebAllMenuJson2Function implements IMidFunctionImpl {

	private WebAllMenuJson2Function(WebFormula formula) {
	}

	public WebAllMenuJson2Function(WebFormula formula, byte b) {
		this(formula);
	}

	@Override
	@SneakyThrows
	public final Object eval(MBillContext context, String name, Object[] args) {
		if (context == null) {
			UICommand.overSession(0);
		} else if (context.getEnv() == null) {
			UICommand.overSession(0);
		}
		JSONArray array = new JSONArray();
		// Once the session is over, only a one-element error command array is written and the menu
		// is not read. Every path answers through context.write and returns "".
		if (ContextUtil.isOverSession(context)) {
			JSONObject errorCommand = new JSONObject();
			errorCommand.put("cmd", "error");
			errorCommand.put("message", "没有登录");
			errorCommand.put("throwErr", true);
			array.add(errorCommand);
			context.write(array.toString());
			UICommand.overSession(0);
			return "";
		} else {
			// The context ID is set before the menu is fetched, so the menu call runs with it in
			// place.
			context.getEnv().setContextID("WebAllMenuJson2");
			String xml = UICommand.getRfcMenuOpt(context).getAllMenuByOperator();
			JSONObject menuCommand = new JSONObject();
			menuCommand.put("cmd", "allmenu");
			menuCommand.put("content", JSONUtil.xmlStr2Json(xml).toString());
			array.add(menuCommand);
			ArrayList comList;
			// A null command list adds nothing, and the menu entry is still written.
			if ((comList = App.getCommands(context)) != null) {
				array.addAll(comList);
			}

			App.addVersion(context);

			ArrayList jsList;
			if ((jsList = App.getJavascriptList(ContextUtil.get())) != null) {
				for (String js : (ArrayList<String>) jsList) {
					JSONObject objJS = new JSONObject();
					objJS.put("cmd", "javascript");
					objJS.put("content", js);
					array.add(objJS);
				}
			}

			context.write(array.toString());
			return "";
		}
	}

}
