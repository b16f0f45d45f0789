/*
 * Element factory that builds forms and units as its model parent does, then marks them with a
 * notice. A new form gets an error entry under its current control key, and a button unit has its
 * caption replaced by the notice text.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.factory.ModelBillFormUIElementFactory;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;

/**
* 生成BillForm和ControlUnit时提示当前软件狗不支持Web版
*/
public final class WebUnsupportedElementFactory extends ModelBillFormUIElementFactory implements BillFormUIElementFactory {
	@Override
	public final BillForm newBillForm() {
		BillForm form = super.newBillForm();
		// A form without a current control key gets no error entry, since the error registry is
		// keyed by that control key.
		if (form.getCurrentCtlKey() != null) {
			BillFormErrorInfo errorInfo = new BillFormErrorInfo("当前软件狗不支持Web版，请联系供应商。");
			form.getErrorInfo().addError(form.getCurrentCtlKey(), errorInfo);
		}

		return form;
	}

	@Override
	public final ControlUnit newControlUnit(String key, IUnitType unitType, BillFormUnitListener listener, boolean flag) {
		ControlUnit unit = super.newControlUnit(key, unitType, listener, flag);
		// Only button unit types are changed; other units are returned exactly as the parent built
		// them.
		if (unitType instanceof ButtonUnitType) {
			unit.setCaption("当前软件狗不支持Web版，请联系供应商。");
		}

		return unit;
	}

}
