package unnamed;

public final class LinkedQueryItem extends AbstractElementCmd {
	public LinkedQueryItem(GraphScrollPane context, int type, String name,
			String comment, int x, int y, int width, int height, int parentId) {
		super(context, type, name, comment, x, y, width, height, parentId);
	}
	
	@Override
	public final FlowNode createElement() {
		FlowNode node = ElementFactory.createElement(this.context.getGraph()
				.getClientSite(), this.order, this.key, this.caption);
		return node;
	}
}
