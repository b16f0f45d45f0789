/*
 * Serializable participator policy record: two IDs defaulting to -1, a description, a group flag,
 * and raw definition bytes.
 */
package com.vellelia.myerp.workflow.common;

import java.io.Serializable;

public class ParticipatorPolicyItem implements Serializable {
	 private static final long serialVersionUID = 1L;
	public int PP_ID = -1;
	public int P_PP_ID = -1;
	public String Description = "";
	public boolean IsGroup = false;
	public byte[] Definition = null;
	
	
}
