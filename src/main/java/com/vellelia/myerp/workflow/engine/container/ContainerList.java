/*
 * Appends InstanceContainers in call order; the class offers no way to read or remove them.
 */
package com.vellelia.myerp.workflow.engine.container;

import java.util.ArrayList;

/**
 * 用于记录调用情况的列表
 */
public class ContainerList {
	private ArrayList containers;

	public ContainerList() {
		containers = new ArrayList();
	}

	public void pushContainer(InstanceContainer current) {
		containers.add(current);
	}

}
