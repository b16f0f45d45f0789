/*
 * Supplies the meta resource resolver that designer code reads from.
 */
package com.vellelia.myerp.uicontroldesign.intf;

import com.vellelia.myerp.common.IMetaResourceResolver;

public interface IDesignerMetaProvider
{

	public IMetaResourceResolver getMetaResourceResolver();

}
