/*
 * Renders a function completion in an autocomplete list as one HTML line: the name, the parameter
 * list and, optionally, the return type, each in its own colour. The start, separator and end
 * characters of the parameter list come from the completion's provider rather than being fixed
 * here.
 */
package unnamed;

import javax.swing.JList;

import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;

public final class FunctionCompletionRenderer extends CompletionCellRenderer {

	/**
	 * Builds an HTML label from the name, the parameter list with types and names, and the return
	 * type when types are shown. When selected is true, types are written without a colour font.
	 */
	protected final void prepareForFunctionCompletion(final JList list,
			final FunctionCompletion functionCompletion, final int index,
			final boolean selected, final boolean hasFocus) {
		final StringBuffer sb = new StringBuffer("<html><nobr>");
		sb.append("<font color='#ad8000'>");
		sb.append(functionCompletion.getName());
		sb.append("</font>");
		final char parameterListStart = functionCompletion.getProvider()
				.getParameterListStart();
		// A start or end character of '\0' means the provider defines none, so nothing is
		// appended.
		if (parameterListStart != '\0') {
			sb.append(parameterListStart);
		}
		final int paramCount = functionCompletion.getParamCount();
		for (int i = 0; i < paramCount; ++i) {
			final ParameterizedCompletion.Parameter param = functionCompletion
					.getParam(i);
			final String type = param.getType();
			final String name = param.getName();
			if (type != null) {
				if (!selected) {
					sb.append("<font color='#aa0077'>");
				}
				sb.append(type);
				if (!selected) {
					sb.append("</font>");
				}
				// A space goes between type and name only when both exist. For example, type "int"
				// with name "count" gives "int count", and type "int" with no name gives just
				// "int".
				if (name != null) {
					sb.append(' ');
				}
			}
			// Unlike types, names keep their colour font even when the row is selected.
			if (name != null) {
				sb.append("<font color='#0011ff'>");
				sb.append(name);
				sb.append("</font>");
			}
			// Separators go only between parameters, so three parameters get two separators and
			// none trails the last.
			if (i < paramCount - 1) {
				sb.append(functionCompletion.getProvider()
						.getParameterListSeparator());
			}
		}
		final char parameterListEnd = functionCompletion.getProvider()
				.getParameterListEnd();
		if (parameterListEnd != '\0') {
			sb.append(parameterListEnd);
		}
		// For example, with start '(', separator ", " and end ')', a function "max" with two int
		// parameters a and b and return type int renders as "max(int a, int b) : int".
		if (this.getShowTypes() && functionCompletion.getType() != null) {
			sb.append(" : ");
			if (!selected) {
				sb.append("<font color='#808080'>");
			}
			sb.append(functionCompletion.getType());
			if (!selected) {
				sb.append("</font>");
			}
		}
		this.setText(sb.toString());
	}
}
