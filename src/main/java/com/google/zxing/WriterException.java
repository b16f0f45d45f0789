/*
 * Checked exception with only the default constructor, adding no fields or methods.
 */
package com.google.zxing;

@SuppressWarnings("serial")
public final class WriterException extends Exception {}
