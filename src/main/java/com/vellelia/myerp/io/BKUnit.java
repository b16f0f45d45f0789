package com.vellelia.myerp.io;

/**
 * A unit of a bill form (a control) that can be rendered or exchanged.
 */
public interface BKUnit {
}
