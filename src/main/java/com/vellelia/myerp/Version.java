/*
 * Builds the version text by joining the major version and a fixed build suffix with an
 * underscore.
 */
package com.vellelia.myerp;

public class Version {

	public static String getVersion() {

		String version = Version.getMajorVersion();
		if ("20150708-46872".length() > 0) {
			version += ("_" + "20150708-46872");
		}
		return version;

	}

	public static String getMajorVersion() {

		return "1.6";

	}
}
