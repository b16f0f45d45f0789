package unnamed;

/**
 * An entry of the model selection tree: a model group or a process, with its key and name and,
 * for a process, the diagram type and minor type codes it is shown with (-1 for none). The tree
 * shows the name.
 */
public final class ModelSelection {
	public String modelKey;
	public String modelName;
	public int diagramKey;
	public int diagramName;

	public ModelSelection(String modelKey, String modelName, int diagramKey, int diagramName) {
		this.modelKey = modelKey;
		this.modelName = modelName;
		this.diagramKey = diagramKey;
		this.diagramName = diagramName;
	}

	@Override
	public String toString() {
		return this.modelName;
	}
}
