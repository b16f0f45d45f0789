/*
 * Holds the string constants used as meta and element names for the designer, its editor
 * collection and its editors, plus four more named values.
 */
package com.vellelia.myerp.billui.bpm.dev;

public class DevConstDefine {

	public static final String BPMDesignerDev = "BPMDesignerDev";

	public static final String EditorCollection = "EditorCollection";

	public static final String Editor = "Editor";

	public static final String CONTAINED = "CONTAINED";

	public static final String NONE = "NONE";
	
	public static final String POINT = "POINT";

	public static final String NORMAL = "NORMAL";
	
}
