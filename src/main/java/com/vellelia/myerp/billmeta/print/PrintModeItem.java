package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 描述：一个打印格式（模板Key及模板文件）
 */
public class PrintModeItem extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	/*
	 * 模板文件
	 */
	public String File = "";

	public PrintModeItem() {
	}

	@Override
	public String getMetaName() {
		return "PrintModeItem";
	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {
		this.Key = XMLPropertyBag.readAttribute(node, "Key", "");
		this.File = XMLPropertyBag.readAttribute(node, "File", "");
	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {
		XMLPropertyBag.writeAttribute(node, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(node, "File", this.File, "");
	}
}
