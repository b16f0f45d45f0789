/*
 * Extends IUnitCommonCombobox without adding members, giving check-list combos a type of their
 * own.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitCheckListComboBox extends IUnitCommonCombobox {

}
