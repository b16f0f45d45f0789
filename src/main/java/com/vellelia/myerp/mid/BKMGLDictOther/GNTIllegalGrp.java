/*
 * Declares GNTIllegalGrp as an empty public class with no members.
 */
package com.vellelia.myerp.mid.BKMGLDictOther;

public class GNTIllegalGrp {

}
