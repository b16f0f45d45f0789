package com.vellelia.myerp.mid.BKMItemDBProcess;

public class OperationSaveByID {
}
