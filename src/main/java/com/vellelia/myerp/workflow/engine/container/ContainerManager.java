/*
 * Static pass-through to the single shared InstanceManager.
 */
package com.vellelia.myerp.workflow.engine.container;

public class ContainerManager {

	public static InstanceManager getContainerManager() {
		return InstanceManager.getContainerManager();
	}
	
	
}
