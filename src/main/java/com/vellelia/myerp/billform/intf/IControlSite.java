/*
 * Declares three yes-or-no queries a control site answers: user mode, new-control state and
 * silence mode.
 */
package com.vellelia.myerp.billform.intf;

public interface IControlSite {
	public boolean isUserMode();
	public boolean isNewControlState();
	public boolean isInSilenceMode();
}
