/*
 * Context type that callers release through the standard Closeable contract.
 */
package com.vellelia.myerp.common.intf;

import java.io.Closeable;

public interface IAppContext extends Closeable {
}
