package com.vellelia.myerp.soa.ed;

/**
 * A consumer of the cloud provider.
 */
public interface ICloudConsumer {
}
