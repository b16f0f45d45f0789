/*
 * Form function that writes diagnostic warnings about the current bill view. eval first logs the
 * operator, client ID, DSN session ID, form caption and view ID, then walks the form's head fields
 * and, for each one whose unit type is a dictionary, logs the dictionary key together with the IDs
 * of all its items gathered by collectDictValues. It has no state, the formula passed to the
 * constructor is not kept, and it always returns true.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.ArrayList;
import java.util.Iterator;

public final class DictionaryLogFunction
implements IUIFunctionImpl {
	public DictionaryLogFunction(WebFormula formula) {
	}

	public final Object eval(BillViewer billViewer, String name, Object[] args)
	throws Throwable
	{
		String clientID = billViewer.getClientID();
		Env env = App.getEnv(billViewer);
		String dsnSessionID = env.getDSNSessionID();
		String loginName = env.getUserName();

		BillMetaLinkedTable bmt = billViewer.getMetaTable();
		StringBuffer logInfo = new StringBuffer(128);
		logInfo.append("【操作员:").append(loginName).append(",ClientID:").append(clientID).append(",DSNSessionID:").append(dsnSessionID).append("】.");
		logInfo.append("【BillViewer:").append(bmt.Caption).append(",BillViewerID:").append(billViewer.getViewID()).append("】.");
		DebugUtil.warn(logInfo.toString());

		BillMetaFieldCollection headFields = billViewer.getMetaTable().HeadFields;
		Env _ctx = App.getEnv(billViewer);
		// Fields whose unit type is not a UnitDict are skipped, so a form with no dictionary head
		// fields logs only the header lines.
		for (BillMetaField headField : headFields) {
			IUnitType unitType = billViewer.getBillUIForm().getUnitType(headField);
			if ((unitType instanceof UnitDict)) {
				IDictionary dict = ((UnitDict) unitType).getDictionary();
				DebugUtil.warn("【操作员：" + _ctx.getUserName() + ",字典:" + dict.getItemKey() + "】" + collectDictValues(dict));
			}
		}

		return Boolean.valueOf(true);
	}

	/**
	 * Runs a blur query with the "%" pattern on the dictionary's own item key and reads the "id"
	 * field of every returned item; the text starts with "-1;" and each value is followed by ";",
	 * so IDs 5 and 7 give "-1;5;7;".
	 */
	private static Object collectDictValues(IDictionary dict) throws Throwable {
		ArrayList ids = dict.blurQuery("%", dict.getItemKey(), false);
		StringBuffer sb = new StringBuffer("-1;");
		for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
			Integer id = (Integer) iterator.next();
			Object value = dict.getFieldValue(id.intValue(), "id");
			sb.append(value).append(";");
		}

		return sb.toString();
	}
}
