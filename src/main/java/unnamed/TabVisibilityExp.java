/*
 * Recomputes whether a panel's tab is shown. applyValue looks up the viewer tab by the panel key.
 * When the panel's parent item is a BillMetaUITab, it sets the tab's visibility from that tab's
 * VisibleWhen expression. Otherwise nothing changes. The row and column arguments are not used.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.ITab;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.List;

final class TabVisibilityExp extends GridFieldSet
{
	private BillMetaUIPanel panel;
	
	TabVisibilityExp(final GridFormulaDependencies dependencies, final IViewer viewer, final BillMetaUIPanel panel, final List fields) throws Throwable {
		super(dependencies, viewer, null, fields);
		this.panel = panel;
	}
	
	@Override
	final void applyValue(final int row, final int column) {
		try {
			final ITab tab = super.viewer.getTab(this.panel.Key);
			// Only a panel whose parent item is a tab has a VisibleWhen to evaluate.
			if (this.panel.getParentItem() instanceof BillMetaUITab) {
				final BillMetaUITab parentTab = (BillMetaUITab)this.panel.getParentItem();
				tab.setVisible(VariantConvertor.toBool(super.viewer.evaluate(parentTab.VisibleWhen, "\u8ba1\u7b97Tab\u9875\u53ef\u89c1\u6027")));
			}
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}
	
	@Override
	public final String toString() {
		return "TabVisible:" + this.panel.Key + "," + ((BillMetaUITab)this.panel.getParentItem()).VisibleWhen;
	}
	
	@Override
	final boolean isIndexHidden(final int index) {
		// Reports an index as hidden when any dependent field has that grid index. Unlike the grid
		// variant, no index is exempted.
		for (final BillMetaField field : (List<BillMetaField>)super.fields) {
			final BillMetaField current;
			if ((current = field).GridIndex == index) {
				return true;
			}
		}
		return false;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
