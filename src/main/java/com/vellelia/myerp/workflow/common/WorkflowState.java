/*
 * Numbers a workflow definition's deployment states from 0 to 4 and maps each one to a caption
 * passed through App.t.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.core.App;

public class WorkflowState {

	public static final int NEW = 0;

	public static final int DEPLOYED = 1;

	public static final int CANCELED = 2;

	public static final int DEPLOYED_STOP = 3;

	public static final int TEST_DEPLOYED = 4;

	/**
	 * Any state outside 0 to 4 falls through the switch and returns an empty string without
	 * calling App.t.
	 */
	public static String getStateCaption(int state) {
		String cption = "";
		switch (state) {
		case NEW:
			cption = App.t("新建");
			break;
		case DEPLOYED:
			cption = App.t("已部署");
			break;
		case CANCELED:
			cption = App.t("取消部署");
			break;
		case DEPLOYED_STOP:
			cption = App.t("停用");
			break;
		case TEST_DEPLOYED:
			cption = App.t("预部署");
			break;
		}
		return cption;
	}
}
