/*
 * Extends AWT FocusListener and adds no members, giving form units their own type for focus
 * callbacks.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.event.FocusListener;

public interface IUnitFocusListener extends FocusListener {

}
