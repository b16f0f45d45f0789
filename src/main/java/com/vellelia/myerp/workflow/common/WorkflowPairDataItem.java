/*
 * Adds a string key to WorkflowDataItem: write puts the key before the inherited fields and read
 * takes it back first, so a null key makes writeUTF throw.
 */
package com.vellelia.myerp.workflow.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WorkflowPairDataItem extends WorkflowDataItem {

	public String key = null;

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		out.writeUTF(key);
		super.write(out);
	}

	@Override
	public void read(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		key = in.readUTF();
		super.read(in);
	}

}
