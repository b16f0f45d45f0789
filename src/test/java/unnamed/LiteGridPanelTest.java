package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A form panel's canvas (LiteGridPanel, the designer's too) laid out again after a row is
 * inserted, as the designer's 插入行 (InsertPanelRowCmd) does through updateLayout.
 */
class LiteGridPanelTest {

	@Test
	void insertedRowIsLaidOutWithTheOthers() {
		// user mode: the design mode's drag source needs a display; both lay out alike
		IControlSite site = (IControlSite) Proxy.newProxyInstance(IControlSite.class.getClassLoader(),
				new Class[] { IControlSite.class }, (proxy, method, args) -> method.getName().equals("isUserMode"));
		LiteGridPanel panel = new LiteGridPanel(null, null, site, null);
		panel.setLayoutInfo(new double[] { 30, 40 }, new double[] { 100 });
		panel.refresh();
		BillFormLitePaneModel model = panel.getModel();

		model.insertRow(1, 25.0);
		panel.updateLayout();
		assertEquals(3, model.rowValues.length);
		assertEquals(model.getRowValue(0) + 30, model.getRowValue(1));
		assertEquals(model.getRowValue(1) + 25, model.getRowValue(2));
	}
}
