package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.midproxy.Env;

import java.io.InputStream;

/**
 * One exchange with the cloud server: set the bytes to send, request, read the reply.
 */
public interface ICloudRequest {
	public void setSendValue(byte[] bytes);

	public byte[] getReturnValue();

	public void request() throws Throwable;

	public void saveLargeFile(Env env, String[] dfsPaths, InputStream[] inputs, long[] sizes) throws Throwable;

	public void saveLargeFile(Env env, String dfsPath, InputStream input, long size) throws Throwable;

	public void close();
}
