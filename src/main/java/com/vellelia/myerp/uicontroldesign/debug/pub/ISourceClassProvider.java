package com.vellelia.myerp.uicontroldesign.debug.pub;

/**
 * Gives the Java debugger the source and class files of the classes that can be debugged, and
 * their breakpoint lines.
 */
public interface ISourceClassProvider {

	String getBackupFilePathExist(String className);

	String getFilePath(String className);

	String getClassPath(String className);

	String getClassFilePath(String className);

	boolean hasClassSource(String className);

	String[] getAllEntryClassName();

	int[] getClassNameBreakPointLine(String className);
}
