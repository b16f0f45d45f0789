package com.vellelia.myerp.workflow.uiclient.oldui;

public class WorkflowProcessSettingPanel {
}
