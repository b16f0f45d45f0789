/*
 * Declares no members; a control implements it only so it can be recognized as this type.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitRadioButton {

}
