/*
 * Marker type that adds nothing to Closeable, so implementations supply close() and can be used in
 * try-with-resources.
 */
package com.vellelia.myerp.common.intf;

import java.io.Closeable;

public interface IWebContext extends Closeable {

}
