package unnamed;

/**
 * Holds the graph model whose elements are being collected or ordered.
 */
public final class FormContextHolder {
	final GraphModel model;

	public FormContextHolder(GraphModel model) {
		this.model = model;
	}
}
