package com.vellelia.myerp.common.intf;

/**
 * Message queue (JMS) manager of the server, set with the "intf.IJMSManager" key.
 */
public interface IJMSManager {
}
