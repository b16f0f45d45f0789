/*
 * Single-method callback that is handed an HttpCmdListenerChangedEvent to act on.
 */
package com.vellelia.myerp.ui.web.demo;

import unnamed.HttpCmdListenerChangedEvent;

public interface ChangedCommandListenter {

	void execute(HttpCmdListenerChangedEvent e);
}
