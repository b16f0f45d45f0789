/*
 * Mouse handler for the variable panel's tree table: on each click it finds the variable under the
 * pointer and writes a text rendering of its value into the detail pane, then moves the caret back
 * to the start. Null values show as empty text. Arrays and ArrayLists are joined with commas and
 * passed to WatchVariable.bracketed, while other object references from the debugged program are
 * described by invoking toString in its thread. Any Throwable raised while the text is built is
 * printed, and the pane then keeps its previous content.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaSourceVariable;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTextPane;

final class ValueDetailListener extends MouseAdapter {
	private VariablePanel panel;

	ValueDetailListener(VariablePanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		Point point = event.getPoint();
		int row = panel.variableTree.rowAtPoint(point);
		TreeTableModel model = (TreeTableModel)panel.variableTree.getModel();
		WatchVariable variable = (WatchVariable)model.nodeAt(row);

		try {
			JTextPane detailPane = panel.detailText;
			String text;
			if(variable.value == null) {
				text = "";
			} else {
				String valueText;
				// A leaf holding a debuggee object reference shows its type name from
				// VariablePanel.getTypeName; other leaves use their local toString.
				if(variable.leaf) {
					if(JavaSourceVariable.isObjectRefrence(variable.value)) {
						valueText = VariablePanel.getTypeName(variable.value);
					} else {
						valueText = variable.value.toString();
					}

					text = valueText;
				} else if(!(variable.value instanceof BillViewer) && !(variable.value instanceof BillDocument) && !(variable.value instanceof BillMetaLinkedTable) && !(variable.value instanceof Env)) {
					if(variable.value instanceof Object[]) {
						Object[] values = (Object[])variable.value;
						String joined = "";

						// Every element gets a leading comma, null ones as ",null", so {1, null,
						// x} becomes ",1,null,x" before bracketed receives it.
						for(int index = 0; index < values.length; ++index) {
							Object element;
							if((element = values[index]) == null) {
								joined = joined + ",null";
							} else {
								Object item;
								if(JavaSourceVariable.isObjectRefrence(item = values[index])) {
									// A remote element is described by calling its toString
									// through the panel's current thread reference and converting
									// the result to a string.
									String description = VariantConvertor.toString(JavaSourceVariable.invokeMethod_noArgument(VariablePanel.getInstance().getThreadReference(), item, "toString"));
									joined = joined + "," + description;
								} else {
									joined = joined + "," + item.toString();
								}
							}
						}

						String bracketed = WatchVariable.bracketed(joined);
						text = bracketed;
					} else if(variable.value instanceof ArrayList) {
						String joined = "";
						ArrayList list = (ArrayList)variable.value;
						if(variable.value != null) {
							// Unlike the array branch, null list elements are skipped, so [a,
							// null, b] becomes ",a,b".
							for(int index = 0; index < list.size(); ++index) {
								Object element;
								if((element = list.get(index)) != null) {
									if(JavaSourceVariable.isObjectRefrence(element)) {
										String description = VariantConvertor.toString(JavaSourceVariable.invokeMethod_noArgument(VariablePanel.getInstance().getThreadReference(), element, "toString"));
										joined = joined + "," + description;
									} else {
										joined = joined + "," + element.toString();
									}
								}
							}
						}

						text = WatchVariable.bracketed(joined);
					} else {
						// Any other non-leaf value: a remote reference is described by calling
						// toString in the debugged thread, a local one by its own toString.
						if(JavaSourceVariable.isObjectRefrence(variable.value)) {
							valueText = VariantConvertor.toString(JavaSourceVariable.invokeMethod_noArgument(VariablePanel.getInstance().getThreadReference(), variable.value, "toString"));
						} else {
							valueText = variable.value.toString();
						}

						text = valueText;
					}
				} else {
					valueText = variable.value.toString();
					text = valueText;
				}
			}

			detailPane.setText(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// This runs even after a failure, so long text is shown from its start.
		panel.detailText.setCaretPosition(0);
		super.mouseClicked(event);
	}
}
