/*
 * Declares one handler that takes a TreeNode6 and three hooks with no arguments.
 */
package unnamed;

interface ImportCallback {
	public abstract void handle(TreeNode6 node);

	public abstract void reset();
	
	public abstract void close();
	
	public abstract void refresh();
}
