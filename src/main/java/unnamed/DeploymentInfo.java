/*
 * Pairs a workflow ID with a state value.
 */
package unnamed;

public final class DeploymentInfo {
	public int workflowID = -1;
	public int state = -1;
	public DeploymentInfo(int first, int second) {
		super();
		this.workflowID = first;
		this.state = second;
	}
}
