package com.vellelia.myerp.report;

public class ReportDesignForm {
}
