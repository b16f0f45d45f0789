/*
 * Declares an empty, final, package-private class that has no fields or methods.
 */
package com.vellelia.myerp.billform.prop;

final class PropertyTable$1 {
}
