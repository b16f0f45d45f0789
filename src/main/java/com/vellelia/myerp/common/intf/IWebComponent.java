package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.io.BKUnit;

import net.sf.json.JSONObject;

/**
 * Custom web rendering of a control of a bill form: writes the control into result and returns the
 * client component type (xtype).
 */
public interface IWebComponent {

	public String render(IContext context, IBillViewer viewer, BKUnit unit, JSONObject result);
}
