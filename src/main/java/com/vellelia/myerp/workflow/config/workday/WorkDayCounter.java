package com.vellelia.myerp.workflow.config.workday;

public class WorkDayCounter {
}
