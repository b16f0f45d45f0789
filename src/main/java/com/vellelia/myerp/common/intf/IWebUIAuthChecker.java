/*
 * Declares a UI permission check for a bill viewer and key; the result is a boxed Boolean, so
 * callers must handle null.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

public interface IWebUIAuthChecker {
    Boolean checkUIAuth(IBillViewer billViewer, String strKey);
}
