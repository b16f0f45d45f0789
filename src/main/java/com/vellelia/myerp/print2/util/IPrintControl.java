/*
 * Asks, through a Boolean answer, whether printing should go on.
 */
package com.vellelia.myerp.print2.util;

public interface IPrintControl {
	public Boolean isContinuePrint() throws Throwable;
}
