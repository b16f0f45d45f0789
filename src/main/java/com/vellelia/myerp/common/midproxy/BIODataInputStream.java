package com.vellelia.myerp.common.midproxy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Buffered data input of the BIO (socket) channel; see SocketUtil for the frame layout.
 */
public class BIODataInputStream extends DataInputStream {

	public BIODataInputStream(InputStream in) {
		super(new BufferedInputStream(in, 8192));
	}
}
