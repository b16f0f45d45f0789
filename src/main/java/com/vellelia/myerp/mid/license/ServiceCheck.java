/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package com.vellelia.myerp.mid.license;

public final class ServiceCheck
{
}
