/*
 * Loads DesignerSetting.xml from a given directory into a two-level string map once, then caches
 * it in a static field. Each child element of the document root becomes a named group, and each of
 * its child elements maps its tag name to its Value attribute. Later calls return the cache
 * without rereading the file, whatever path they pass, until reset clears it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;

import java.io.File;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DesignerSettingLoader
{
	private static NestedStringMap cached = null;

	public static NestedStringMap getSetting(String basePath)
	{
		if (cached == null)
		{
			// The cache is assigned before parsing, so a missing or unreadable file still leaves
			// an empty map that stays cached.
			cached = new NestedStringMap();
			Document doc = DomHelper.readDocumentFromFile((new StringBuilder(String.valueOf(basePath))).append(File.separator)
					.append("DesignerSetting.xml").toString());
			if (doc != null)
			{
				Element ele = doc.getDocumentElement();
				LinkedList nodeList = DomHelper.getChildNodes(ele, null);
				if (nodeList != null)
				{
					for (Element ele2 : (LinkedList<Element>) nodeList)
					{
						String nodeName = ele2.getTagName();
						ParameterMapHolder pmap = new ParameterMapHolder(nodeName);
						// A repeated group tag replaces the earlier group in the map.
						cached.map.put(nodeName, pmap);
						LinkedList nodeList2 = DomHelper.getChildNodes(ele2, null);
						if (nodeList2 != null)
						{
							for (Element ele3 : (LinkedList<Element>) nodeList2)
							{
								// An element without a Value attribute maps to the empty string,
								// per DOM getAttribute; a repeated tag overwrites the earlier
								// value.
								pmap.entries.put(ele3.getTagName(), ele3.getAttribute("Value"));
							}
						}
					}
				}
			}
		}
		return cached;
	}

	public static void reset()
	{
		cached = null;
	}
}
