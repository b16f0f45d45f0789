package com.vellelia.myerp.common.ui;

import java.awt.FocusTraversalPolicy;

/**
 * The window that hosts a bill form and lends it keyboard focus traversal: the form installs its
 * traversal policy while shown and removes it when closed.
 */
public interface IBillFormFocusManager {

	void installFocusTraversalPolicy(FocusTraversalPolicy policy);

	void uninstallFocusTraversalPolicy(FocusTraversalPolicy policy);

	boolean isModal();
}
