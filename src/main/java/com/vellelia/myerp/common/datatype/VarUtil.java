/*
 * Adds nothing to VariantConvertor; it exposes the same members under another class name.
 */
package com.vellelia.myerp.common.datatype;

public class VarUtil extends VariantConvertor {
}
