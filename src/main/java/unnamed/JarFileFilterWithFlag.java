/*
 * Scans names like the plain jar filter, but each name ending in .jar (case-sensitive) becomes a
 * JarNode. The node is backed by a ConfigLocation built with flag true, receives this filter and
 * is added to the list node.
 */
package unnamed;

import com.vellelia.myerp.mid.Config;

import java.io.File;
import java.io.FilenameFilter;

final class JarFileFilterWithFlag implements FilenameFilter {
	private Config config;
	private TreeNodeBase list;
	final JavaSourceTreeNode owner;

	JarFileFilterWithFlag(JavaSourceTreeNode owner, Config config, TreeNodeBase list) {
		this.owner = owner;
		this.config = config;
		this.list = list;
	}

	@Override
	public final boolean accept(File dir, String name) {
		if(name.endsWith(".jar")) {
			ConfigLocation location = new ConfigLocation(this.config, name, true);
			JarNode node = new JarNode(this, this.owner.tree, location);
			this.list.add(node);
		}

		// nodes are collected as a side effect; nothing is returned as a match
		return false;
	}
}
