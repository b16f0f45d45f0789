package com.vellelia.myerp.print2.jasper.extentions;

import net.sf.jasperreports.engine.JRPropertiesMap;

public interface ExtensionsRegistryFactory
{
	/**
	 * Builds a registry for registryId, configured from the given property map.
	 */
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties);
}
