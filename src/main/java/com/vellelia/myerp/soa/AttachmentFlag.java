package com.vellelia.myerp.soa;

/**
 * How added attachments are indexed: MIXTURE puts them into the bill's index together, INDEP
 * indexes each one on its own.
 */
public enum AttachmentFlag {
	MIXTURE, INDEP
}
