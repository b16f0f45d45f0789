/*
 * Gives out one shared entity name helper, created on the first call.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.tool.IEntityNameHelper;

public final class EntityNameHelperHolder {
	
	private static EntityNameHelperImpl helper = null;
	
	public static IEntityNameHelper getHelper() {
		if (helper == null) {
			helper = new EntityNameHelperImpl();
		}
		return helper;
	}
}
