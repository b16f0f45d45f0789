package com.vellelia.myerp.billui.io;

/**
 * Holds an empty main method that does nothing when run.
 */
public class ExcelHandel {
	public static void main(String[] args) throws Throwable {
	}
}
