package com.vellelia.myerp.billui;

public class MultiPrintDialog {
}
