/*
 * Provides the RIGHTMODULES web component: one renderer instance, created with the factory, is
 * returned for every matching name, and any other name gets null. A static helper turns the rows
 * of a ControlGrid2 into a JSON array and sets it as a WebGrid store.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IWebComponent;
import com.vellelia.myerp.common.intf.IWebComponentFactory;
import com.vellelia.myerp.web.unitdata.WebGrid;
import com.vellelia.myerp.web.util.json.JScript;

import net.sf.json.JSONArray;

final class RightModulesFactory implements IWebComponentFactory {
	private IWebComponent rightModulesComponent;
	
	RightModulesFactory(){
		this.rightModulesComponent = new RightModelsRenderer(this);
	}
	
	public final IWebComponent create(String sComponentName) {
		// The name match ignores case, so "rightModules" also gets the shared renderer.
		if ("RIGHTMODULES".equalsIgnoreCase(sComponentName)) {
			return this.rightModulesComponent;
		}

		return null;
	}

	/**
	 * Fills the web grid store with one entry per grid row; the columns taken depend on the module type.
	 */
	static void fillGridStore(RightModulesFactory factory, WebGrid webGrid, ControlGrid2 controlGrid, int moduleType) {
		int rowCount = controlGrid.getModel().getRowCount();
		JSONArray rows = new JSONArray();
		for (int i = 0; i < rowCount; i++) {
			JSONArray row = new JSONArray();
			BillFormRow2 formRow = controlGrid.getModel().getRowByIndex(i);
			switch (moduleType) {
			// Types 1 and 5 take the caption of cell 0 plus the data of cells 1 and 3.
			case 1:
			case 5:
				row.add(formRow.getCell(0).getUnitData().getCaption());
				row.add(formRow.getCell(1).getUnitData().getData());
				row.add(formRow.getCell(3).getUnitData().getData());
				break;
			case 2:
				row.add(formRow.getCell(1).getUnitData().getCaption());
				row.add(formRow.getCell(1).getUnitData().getData());
				break;
			// Types 3 and 6 take the caption of cell 0, then the data of cell 2 if cell 1 is true
			// and the data of cell 5 if cell 4 is true. Each value is replaced by 无权限 when its
			// flag is false.
			case 3:
			case 6:
				row.add(formRow.getCell(0).getUnitData().getCaption());
				if (VariantConvertor.toBoolean(formRow.getCell(1).getUnitData().getData())) {
					row.add(formRow.getCell(2).getUnitData().getData());
				} else {
					row.add("无权限");
				}
				if (VariantConvertor.toBoolean(formRow.getCell(4).getUnitData().getData())) {
					row.add(formRow.getCell(5).getUnitData().getData());
				} else {
					row.add("无权限");
				}
				break;
			// Type 4 uses cell 1 both for the caption and as the flag for the data of cell 2.
			case 4:
				row.add(formRow.getCell(1).getUnitData().getCaption());
				if (VariantConvertor.toBoolean(formRow.getCell(1).getUnitData().getData())) {
					row.add(formRow.getCell(2).getUnitData().getData());
				} else {
					row.add("无权限");
				}
				break;
			// Any other type adds an empty array, so the store still has one entry per row.
			default:
				break;
			}
			rows.add(row);
		}
		// The whole array is passed as a script literal. For example, one type-1 row with caption
		// A and values 1 and 2 gives [["A",1,2]].
		webGrid.setStore(new JScript(rows.toString()));
	}

}
