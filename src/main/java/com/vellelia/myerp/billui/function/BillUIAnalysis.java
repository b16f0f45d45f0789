package com.vellelia.myerp.billui.function;

public class BillUIAnalysis {
}
