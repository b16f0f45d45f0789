/*
 * Declares one callback that compares an original XmlNode with a current one.
 */
package com.vellelia.myerp.uicontroldesign.vest.node;

import com.vellelia.myerp.common.XmlNode;

public interface IXmlNodeComparator
{

	void compareXmlNode(XmlNode orignNode, XmlNode currNode);

}
