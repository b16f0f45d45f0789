/*
 * Declares an empty interface, so it marks implementing units by type only.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitCheckbox {

}
