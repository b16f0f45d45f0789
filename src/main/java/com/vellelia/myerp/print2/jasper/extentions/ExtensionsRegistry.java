package com.vellelia.myerp.print2.jasper.extentions;

import java.util.List;

/**
 * Lookup of extensions by type; the list is raw, so callers must cast its elements.
 */
public interface ExtensionsRegistry
{
	public List getExtensions(Class extensionType);
}
