/*
 * Builds lists of control properties for a unit type. Chart types get only their own properties,
 * other types have theirs framed by the shared grid and formula lists, and the default list holds
 * just the grid header properties.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IUnitType;

import java.util.ArrayList;

public final class ControlPropertyUtil2 {
	public static ArrayList getAllProperties(IUnitType unitType) {
		ArrayList properties = new ArrayList();
		properties.addAll(unitType.getControlProperties(false, true));
		return properties;
	}

	public static ArrayList getPropertiesForType(IUnitType unitType) {
		ArrayList properties = new ArrayList();
		if (unitType instanceof ChartControlType) {
			// For a chart type the list from getControlProperties is returned as given, without
			// the grid and formula lists.
			return unitType.getControlProperties(false, false);
		} else {
			properties.addAll(EControlProperty.gridPropertyList);
			properties.addAll(unitType.getControlProperties(false, false));
			properties.addAll(EControlProperty.formulaPropertyList);
			return properties;
		}
	}

	public static ArrayList getDefaultProperties() {
		ArrayList properties = new ArrayList();
		properties.addAll(EControlProperty.gridHeaderPropertyList);
		return properties;
	}
}
