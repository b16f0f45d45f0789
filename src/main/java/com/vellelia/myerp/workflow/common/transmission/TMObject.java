/*
 * Sets the contract shared by the transmission types: each writes itself to and reads itself from
 * XML attributes on an element and a binary object stream. newInstance returns a fresh object of
 * the same class that a caller can fill through either read method.
 */
package com.vellelia.myerp.workflow.common.transmission;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TMObject {
	
	public void writeProperty(Document doc, Element xmlRoot, int version);
	
	public void write(ObjectOutput out) throws IOException;
	
	public void readProperty(Document doc, Element xmlRoot, int version);
	
	public void read(ObjectInput in) throws IOException;
	
	public TMObject newInstance();

}
