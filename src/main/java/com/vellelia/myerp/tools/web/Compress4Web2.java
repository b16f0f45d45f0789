/*
 * Command-line entry point that passes its arguments on to Compress2.main.
 */
package com.vellelia.myerp.tools.web;

public class Compress4Web2 {

	public static void main(String[] args) throws Throwable {
		Compress2.main(args);
	}
}
