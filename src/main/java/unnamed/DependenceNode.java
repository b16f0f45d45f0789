/*
 * One location in a dependency graph, with lists of the nodes that depend on it and the nodes it
 * depends on; both lists start null.
 */
package unnamed;

import com.vellelia.myerp.exp.dependence.ILocation;

import java.util.LinkedList;

public final class DependenceNode {

	public ILocation location = null;
	public LinkedList dependants = null;
	public LinkedList dependencies = null;

	public DependenceNode(ILocation location) {
		this.location = location;
	}
}
