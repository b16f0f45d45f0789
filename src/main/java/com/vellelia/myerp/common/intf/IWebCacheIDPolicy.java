/*
 * Declares how context IDs are made from a context and a string key, and how viewer IDs are made
 * from a context and a bill viewer.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

public interface IWebCacheIDPolicy {
    String createContextID(IContext iContext, String key);

    String createViewerID(IContext iContext, IBillViewer billViewer);
}
