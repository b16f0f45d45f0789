package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.intf.Factories;

/**
 * Gives the cloud provider: the one configured as "intf.ICloudProvider", else a client of the
 * server at "server.soa.cloudladders" (an http(s) URL gives the HTTP client, anything else the
 * socket client). Null when neither is configured.
 */
public class CloudLadder {

	public static ICloudProvider getProvider() {
		return Factories.createCloudProvider(createDefault());
	}

	private static ICloudProvider createDefault() {
		String url = SharedBundle.getProperties("server.soa.cloudladders", "");
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		url = url.trim();
		try {
			if (url.toLowerCase().startsWith("http")) {
				return new CloudProviderClientHttp(url);
			}
			return new CloudProviderClientBIO(url);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
