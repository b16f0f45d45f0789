package com.vellelia.myerp.uicontroldesign.debug.pub;

/**
 * The source lines a compiled class covers: a class matches a line after startLine and up to and
 * including endLine.
 */
public class ClassLineRange {

	public String className;

	public int startLine;

	public int endLine;

	public ClassLineRange(String className, int startLine, int endLine) {
		this.className = className;
		this.startLine = startLine;
		this.endLine = endLine;
	}
}
