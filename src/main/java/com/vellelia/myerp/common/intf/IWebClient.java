/*
 * Declares the cache of one web client. It stores viewers by view ID, dialog, new-tab and
 * change-tab entries and a focused viewer per context ID, a disk address, and an activity time
 * with a no-argument setter. clearClient, closeClient and checkOverTime act on the whole client
 * and take no arguments.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.Map;
import java.util.Set;

public interface IWebClient {
    String getDiskAddress();

    void setDiskAddress(String strDiskAddress);

    public String getClientID();

    public void setClientID(String strClientID);

    void addNewDialogContext(String strContextID, String strViewerID);

    String removeNewDialogContext(String strContextID);

    void addNewTabContext(String strContextID, String strViewerID);

    String removeNewTabContext(String strContextID);

    void addChangeTabContext(String strContextID, String strViewerID);

    String removeChangeTabContext(String strContextID);

    void clearClient();

    void closeClient();

    void closeContext(String strContextID);

    void setFocusViewer(String strContextID, IBillViewer billViewer);

    IWebBillViewer getFocusViewer(String strContextID);

    String removeFocusViewer(String strContextID);

    void set(String viewID, IWebBillViewer billViewer);

    IWebBillViewer get(String viewID);

    /**
     * Differs from the one-argument get only by the boolean flag, so the caller chooses per lookup
     * whether the active time is updated.
     */
    IWebBillViewer get(String viewID, boolean updateActive);

    IWebBillViewer remove(String viewID);

    long getActiveTime();

    void setActiveTime();

    boolean containsKey(String viewID);

    /**
     * Exposes the view entries as a Map from view ID to viewer, alongside getKeySets for the IDs
     * alone.
     */
    Map<String, IWebBillViewer> getViewCache();

    Set<String> getKeySets();

    void checkOverTime();

    boolean isDestroyed(String strViewerID);
}
