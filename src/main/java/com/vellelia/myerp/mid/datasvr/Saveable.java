/*
 * Empty marker interface, implemented by SaveableEntity.
 */
package com.vellelia.myerp.mid.datasvr;

public interface Saveable {
}
