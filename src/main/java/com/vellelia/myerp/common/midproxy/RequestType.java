package com.vellelia.myerp.common.midproxy;

/**
 * Transport of the middle tier requests, chosen by Request.TYPE: DEFAULT calls in process.
 */
public enum RequestType {
	DEFAULT, HTTP, RMI, BIO
}
