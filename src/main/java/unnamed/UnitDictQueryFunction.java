/*
 * UI function that runs a dictionary blurQuery for a head field of unit-dictionary type. args[0]
 * is the field key and args[1] a count passed as the query's last argument. It returns false when
 * the form has no head control with that key, and true after the query otherwise.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.web.WebFormula;

public final class UnitDictQueryFunction implements IUIFunctionImpl
{

	public UnitDictQueryFunction(WebFormula f)
	{
	}

	@Override
	public final Object eval(BillViewer owner, String funCode, Object[] args) throws Throwable
	{
		String fieldKey = "" + args[0];
		// The count is parsed as a Double, so "10" and "10.9" both give 10; text that is not
		// numeric throws NumberFormatException to the caller.
		int topNum = Double.valueOf("" + args[1]).intValue();

		ControlUnit control = owner.BFUI().getHeadCtrl(fieldKey);
		if (control == null)
		{
			return false;
		}
		UnitDict ud = (UnitDict)control.getType();
		String wc = owner.getDictFldFilter(owner.getMetaTable().MetaFields.Item(fieldKey));
		IDictionary dict = ud.getDictionary();
		dict.blurQuery("", "Code", dict.getWhereclause(), wc, ud.getMask(), true, 0, topNum);

		return true;
	}
}
