package com.vellelia.myerp.mid.BillMidLib;

public class GO9 {
}
