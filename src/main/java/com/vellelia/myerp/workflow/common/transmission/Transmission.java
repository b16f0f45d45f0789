/*
 * Implements every TMObject method as a no-op. Writing it adds no XML attributes and no stream
 * bytes, and reading consumes none. newInstance still returns a new object of this class.
 */
package com.vellelia.myerp.workflow.common.transmission;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Transmission implements TMObject {
	
	private ArrayList atm = null;
	
	
	public void writeProperty(Document doc, Element xmlRoot, int version) {
	}

	public void write(ObjectOutput out) {
	}

	public void readProperty(Document doc, Element xmlRoot, int version) {
	}

	public void read(ObjectInput in) {
	}

	@Override
	public TMObject newInstance() {
		return new Transmission();
	}

}
