/*
 * Declares no members, so any type can implement it only as a marker.
 */
package com.vellelia.myerp.billform.grid2;

public interface UIGridFactory {
}
