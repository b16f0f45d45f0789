/*
 * Orders formula-bound locations so that each comes after every location its formula reads, and
 * reports the locations caught in a cycle. buildEdges must run first: for each node bound to a
 * bill field it links the node to every other node whose location intersects one that its parsed
 * formula references. topologicalSort then consumes those links, removing dependants entries and
 * nulling lists as nodes are emitted, so the nodes are left altered after a sort.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.globalformula.ILocationNode;
import com.vellelia.myerp.billui.globalformula.IProcessGlobalFormula;
import com.vellelia.myerp.exp.dependence.ILocation;
import com.vellelia.myerp.exp.dependence.ParsedExp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

/**
 * 依赖关系示图类
 * 
 */
public final class DependencyGraph {

	/**
	 * 节点列表
	 */
	public ArrayList nodes;

	/**
	 * 构建依赖关系边图
	 * 
	 * @param formulaEngine
	 * @throws Throwable
	 */
	public final void buildEdges(IProcessGlobalFormula formulaEngine) throws Throwable {
		// lhsNode.dependants gathers the nodes its formula reads, and each read node's
		// dependencies gathers the formulas reading it. Two references hitting the same node add
		// it twice to both lists, and the sort removes one copy per pass, so the counts stay
		// balanced.
		for (DependenceNode lhsNode : (ArrayList<DependenceNode>) nodes) {
			ILocation lhsLocation = lhsNode.location;
			if (lhsLocation instanceof BillFieldLocation) {
				BillMetaField boundFormKey = ((BillFieldLocation) lhsLocation).field;
				ParsedExp exp = formulaEngine.getParsedExp(boundFormKey);
				ArrayList<ILocationNode> locationNodes = exp.locationNodes;
				if (locationNodes != null) {
					for (int i = 0; i < locationNodes.size(); ++i) {
						ILocationNode locationNode = locationNodes.get(i);
						ILocation rhsLocation = locationNode.getLocation();
						for (DependenceNode rhsNode : (ArrayList<DependenceNode>) nodes) {
							// A node is never linked to itself, so a formula reading its own
							// location does not count as a cycle.
							if (lhsNode != rhsNode && rhsNode.location.intersects(rhsLocation)) {
								if (rhsNode.dependencies == null) {
									rhsNode.dependencies = new LinkedList<DependenceNode>();
								}
								rhsNode.dependencies.add(lhsNode);
								if (lhsNode.dependants == null) {
									lhsNode.dependants = new LinkedList<DependenceNode>();
								}
								lhsNode.dependants.add(rhsNode);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 拓扑排序
	 * 
	 * @param locations
	 * @param cycleNodeLocations
	 * @return
	 */
	public final boolean topologicalSort(LinkedList locations, LinkedList cycleNodeLocations) {
		int nodeCount = this.nodes.size();
		Stack nodeStack = new Stack();
		this.nodes.iterator();
		// Ready nodes are those reading nothing (dependants null). They are pushed from last to
		// first, so with nodes A, B, C all ready, A is popped first and the output starts A, B, C.
		for (int i = this.nodes.size() - 1; i >= 0; i--) {
			DependenceNode node = (DependenceNode) this.nodes.get(i);
			if ((node.dependants != null)) {
				continue;
			}
			nodeStack.add(node);
		}
		// With no ready node, or an empty node list, the sort stops at once and every node is
		// reported in cycleNodeLocations.
		if (nodeStack.isEmpty()) {
			if (cycleNodeLocations != null) {
				for (DependenceNode cycleNode : (ArrayList<DependenceNode>) this.nodes) {
					cycleNodeLocations.add(cycleNode.location);
				}
			}
			return false;
		}
		ArrayList remainNodes = null;
		if (cycleNodeLocations != null) {
			// The list of unemitted nodes is kept only when the caller asked for cycle locations.
			remainNodes = new ArrayList();
			remainNodes.addAll(this.nodes);
		}
		int handledNodeCount = 0;
		while (!nodeStack.isEmpty()) {
			DependenceNode topNode = (DependenceNode) nodeStack.pop();
			locations.addLast(topNode.location);
			if (cycleNodeLocations != null) {
				remainNodes.remove(topNode);
			}
			++handledNodeCount;
			if (topNode.dependencies == null)
				continue;
			for (DependenceNode relatedNode : (LinkedList<DependenceNode>) topNode.dependencies) {
				// Each emitted node is struck from the dependants of every formula reading it;
				// once a reader's list empties it becomes null and the reader is pushed, ready to
				// be emitted.
				if (relatedNode.dependants != null) {
					relatedNode.dependants.remove(topNode);
					if (!relatedNode.dependants.isEmpty())
						continue;
					relatedNode.dependants = null;
				}
				if (relatedNode.dependants != null) {
					continue;
				}
				nodeStack.push(relatedNode);
			}
			topNode.dependencies = null;
		}
		// Fewer emitted nodes than exist means some never reached an empty dependants list; those,
		// including nodes merely downstream of a cycle, are reported, and locations keeps the
		// partial order already built.
		if (handledNodeCount < nodeCount) {
			if (cycleNodeLocations != null) {
				for (DependenceNode cycleNode : (ArrayList<DependenceNode>) remainNodes) {
					cycleNodeLocations.add(cycleNode.location);
				}
			}
			return false;
		}
		return true;
	}
}
