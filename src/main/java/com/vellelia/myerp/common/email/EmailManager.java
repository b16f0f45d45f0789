package com.vellelia.myerp.common.email;

import com.vellelia.myerp.common.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Mail settings of the operators, kept in memory by operator id once loaded from the database.
 */
public class EmailManager {

	private static final ConcurrentHashMap<Integer, EmailDTO> CONFIGS = new ConcurrentHashMap<Integer, EmailDTO>();

	private EmailManager() {
	}

	public static boolean isHasConfigByOperator(int operatorID) {
		return CONFIGS.containsKey(operatorID);
	}

	/** null when the operator has no settings loaded. */
	public static EmailDTO getEmailConfigByOperator(int operatorID) {
		return CONFIGS.get(operatorID);
	}

	public static void setEmailConfigByOperator(EmailDTO dto, int operatorID) {
		CONFIGS.put(operatorID, dto);
	}

	public static void deleteEmailConfigByOperator(int operatorID) {
		CONFIGS.remove(operatorID);
	}

	/**
	 * Mail address of operator sOperatorID; a blank sOperatorID means the current operator. "" when
	 * no settings are loaded for that operator.
	 */
	public static String getEmailByOperator(int currentOperatorID, String sOperatorID) {
		int operatorID = StringUtil.isBlankOrNull(sOperatorID) ? currentOperatorID : Integer.parseInt(sOperatorID.trim());
		EmailDTO dto = CONFIGS.get(operatorID);
		if (dto == null || dto.getMailAddress() == null) {
			return "";
		}
		return dto.getMailAddress();
	}
}
