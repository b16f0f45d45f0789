/*
 * Declares a registry of web viewers grouped by client ID, where each client maps to an
 * IWebClient. Within a client, viewers are found by view ID, while dialog, new-tab, change-tab and
 * focus entries are found by context ID. The client-level methods match IWebClient's own, with a
 * clientID argument added in front.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

public interface IWebBillViewerProvider {
    /**
     * Each remove method returns a String, the same type as the viewerID that the paired add
     * method takes.
     */
    String removeNewDialogContext(String clientID, String contextID);

    void addNewDialogContext(String clientID, String contextID, String viewerID);

    String removeNewTabContext(String clientID, String contextID);

    void addNewTabContext(String clientID, String contextID, String viewerID);

    String removeChangeTabContext(String clientID, String contextID);

    void addChangeTabContext(String clientID, String contextID, String viewerID);

    void closeContext(String clientID, String contextID);

    String removeFocusViewer(String clientID, String contextID);

    void setFocusViewer(String clientID, String contextID, IBillViewer billViewer);

    IWebBillViewer getFocusViewer(String clientID, String contextID);

    void registViewer(String clientID, IBillViewer billViewer);

    IWebBillViewer getWebBillViewer(String clientID, String viewID);

    IWebBillViewer removeWebBillViewer(String clientID, String viewID);

    /**
     * Takes both the old and new viewer IDs together with the viewer, so a viewer can be
     * re-registered under a new ID within the same client.
     */
    void changeViewerID(IBillViewer source, String clientID, String oldViewerID, String newViewerID);

    boolean isDestroyed(String clientID, String viewID);

    boolean containsKey(String clientID, String viewID);

    boolean containsKey(String clientID);

    void clearClient(String clientID);

    IWebClient removeClient(String clientID);

    void setClient(String clientID, IWebClient setWebClient);

    IWebClient getClient(String clientID);
}
