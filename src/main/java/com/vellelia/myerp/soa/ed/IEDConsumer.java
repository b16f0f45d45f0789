package com.vellelia.myerp.soa.ed;

/**
 * Consumer of distributed tasks, supplied by the factory key "intf.IEDConsumer".
 */
public interface IEDConsumer {
}
