/*
 * Declares how a bill viewer's state, optionally alongside a source viewer, is turned into a JSON
 * array for the client, and how a JSON command object is applied to a viewer.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IUICommand
{
    public JSONArray createClientJSON(IContext iContext, IBillViewer billViewer, IBillViewer fromBillViewer, boolean bForce, boolean bForBody) throws Throwable;

    /**
     * Same as the five-argument form plus a string argument, particalToRefresh.
     */
    public JSONArray createClientJSON(IContext iContext, IBillViewer billViewer, IBillViewer fromBillViewer, boolean bForce, boolean bForBody, String particalToRefresh) throws Throwable;

    public void doUICommandJSON(IBillViewer billViewer, JSONObject uiCommand) throws Throwable;
}
