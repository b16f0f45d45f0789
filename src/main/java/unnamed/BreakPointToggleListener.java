/*
 * Adds or removes expression breakpoints for the owner dialog's formula when the breakpoint
 * checkbox changes, and does nothing unless the owner's autoSearch flag is set. One leading "=" is
 * dropped first, so "=A+B" is handled as "A+B". When the box is checked, a new ExpressionCondition
 * is added only if no existing one has equal expression text. When it is unchecked, every
 * condition whose matchesText accepts the text is removed.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

final class BreakPointToggleListener implements ActionListener {
	private ExpressionAssistDialog owner;

	BreakPointToggleListener(ExpressionAssistDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (this.owner.autoSearch) {
			ExpressionAssistDialog dialog = this.owner;
			String text;
			if ((text = dialog.editorPanel.formulaArea.getText()).startsWith("=")) {
				text = text.substring(1);
			}

			if (this.owner.breakPointCheck.isSelected()) {
				// add a break point unless one for this expression already exists
				BreakPoints points = BreakPoints.getInstance();
				Iterator iterator = points.breakPoints.iterator();
				AbstractConfigItem item;
				ExpressionCondition condition;
				// The loop returns as soon as an equal condition is found, so the add runs only
				// after the iterator is exhausted.
				do {
					if (!iterator.hasNext()) {
						points.addBreakPoint(new ExpressionCondition(text, true));
						return;
					}
				} while (!((item = (AbstractConfigItem) iterator.next()) instanceof ExpressionCondition)
						|| !(condition = (ExpressionCondition) item).equalsExpressionText(text));

				return;
			}

			BreakPoints points = BreakPoints.getInstance();
			// Matches are gathered first and removed in a second pass, so removeBreakPoint is
			// never called while breakPoints is being iterated.
			ArrayList matches = new ArrayList();
			Iterator iterator = points.breakPoints.iterator();

			AbstractConfigItem next;
			AbstractConfigItem item;
			ExpressionCondition condition;
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}

				next = (AbstractConfigItem) iterator.next();
				if ((item = next) instanceof ExpressionCondition && (condition = (ExpressionCondition) item).matchesText(text)) {
					matches.add(condition);
				}
			}

			iterator = matches.iterator();

			while (true) {
				if (!iterator.hasNext()) {
					return;
				}

				AbstractConfigItem match = (AbstractConfigItem) iterator.next();
				points.removeBreakPoint((ExpressionCondition) match);
			}
		}
	}
}
