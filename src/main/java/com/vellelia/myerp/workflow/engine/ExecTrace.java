package com.vellelia.myerp.workflow.engine;

public class ExecTrace {
}
