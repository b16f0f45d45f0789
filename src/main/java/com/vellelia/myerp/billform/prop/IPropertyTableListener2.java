package com.vellelia.myerp.billform.prop;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.uicontroldesign.EProperty;

/**
 * Property table listener that also knows the edited meta object and its properties.
 */
public interface IPropertyTableListener2 extends IPropertyTableListener {

	KeyPairObject getMetaObject();

	EProperty getProperty(String key);
}
