/*
 * Builds a new UI operation for the given operation key.
 */
package com.vellelia.myerp.billui.uiopt;

public interface IUIOperationFactory
{
	IUIOperation newUIOperation(String strUIOptKey);
}
