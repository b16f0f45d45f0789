/*
 * Callback contract with a single method, applied to one PrintCell.
 */
package com.vellelia.myerp.printvo;

public interface ICellAction {
	void doAction (PrintCell cell);
}
