package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import net.sf.json.JSONObject;

public final class RowValueFunction implements IMidFunctionImpl {

	public RowValueFunction(WebFormula _formula) {

		super();

	}

	public final Object eval(MBillContext _doc, String tag, Object[] args) {

		JSONObject currRow = (JSONObject) _doc.getAttribute("CURRROW");

		if (currRow != null) {

			Object _value = currRow.get(VarUtil.toString(args[0]));

			boolean _bool = args.length > 1 && VarUtil.toBool(args[1]);

			if (_bool && (_value != null)) {

				return _value.toString().replaceAll("\\\\", "\\/");

			}

			return _value;

		}

		return true;

	}

}
