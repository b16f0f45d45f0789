package com.vellelia.myerp.print2;

public class PrinterUtil {
}
