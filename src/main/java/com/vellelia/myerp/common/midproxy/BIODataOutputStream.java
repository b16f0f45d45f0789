package com.vellelia.myerp.common.midproxy;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Buffered data output of the BIO (socket) channel; see SocketUtil for the frame layout. Call
 * flush after each frame part.
 */
public class BIODataOutputStream extends DataOutputStream {

	public BIODataOutputStream(OutputStream out) {
		super(new BufferedOutputStream(out, 8192));
	}
}
