/*
 * Supplies the root panel for an entry expression, and names two load-policy codes.
 */
package com.vellelia.myerp.web.manager;

import com.vellelia.myerp.web.unitdata.WebPanel;

public interface IWebUILoader {
	
	public static final int SWING_LOAD_POLICY = 1;
	
	public static final int CONFIG_LOAD_POLICY = 2;
	
	public WebPanel getUIComp(String entryExp);

}
