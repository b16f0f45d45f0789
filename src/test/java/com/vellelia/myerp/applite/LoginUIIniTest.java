package com.vellelia.myerp.applite;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * A designer's error box reads LoginUI.ini before any middle tier answered (BillDesignMgrFrame's
 * login pane when the remembered server is down): the file cannot be fetched, the setting reads as
 * absent and the box can show the error.
 */
class LoginUIIniTest {

	@Test
	void settingReadsAsAbsentWhenTheFileCannotBeFetched() {
		assertNull(LoginUIIni.getValue("ErrorType", "ErrorDialogType"));
	}
}
