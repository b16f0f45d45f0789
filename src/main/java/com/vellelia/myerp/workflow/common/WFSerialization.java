/*
 * Custom object-stream serialization contract; read must consume values in the same order that
 * write produced them.
 */
package com.vellelia.myerp.workflow.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface WFSerialization {
	public void write(ObjectOutputStream _out)throws IOException;
	public void read(ObjectInputStream _in)throws IOException, ClassNotFoundException ;
}
