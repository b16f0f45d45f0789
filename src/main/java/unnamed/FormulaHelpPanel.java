/*
 * Help panel for a formula function: a title, a parameter table, the selected parameter's name and
 * description, and the return-value text. It passes itself to its ParameterTablePanel and
 * implements ParameterListener; parameterChanged rebuilds the call text from the table and sends
 * it to expressionListener, while parameterSelectChanged refreshes the parameter name and
 * description from formula. The public fields formula, functionName and expressionListener are set
 * from outside and read only when these callbacks run.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionListener;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Parameter;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterListener;
import com.vellelia.myerp.common.StringUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * 右侧的说明面板类
 * 
 */
public final class FormulaHelpPanel extends JPanel implements ParameterListener {
	/**
	 * 公式函数的返回值
	 */
	public WrappedLabel returnValueArea = new WrappedLabel();
	/**
	 * 公式的标题
	 */
	public JLabel titleLabel = new JLabel();
	/**
	 * 当前参数的标题
	 */
	public JLabel paramNameLabel = new JLabel();
	/**
	 * 当前参数的使用说明
	 */
	public WrappedLabel paramDescArea = new WrappedLabel();
	/**
	 * 参数面板
	 */
	public ParameterTablePanel paramTable = null;
	/**
	 * 当前公式
	 */
	public Formula formula = null;
	/**
	 * 当前选择的公式函数
	 */
	public String functionName = "";
	/**
	 * 表达式变更监听器
	 */
	public ExpressionListener expressionListener = null;

	public FormulaHelpPanel() {
		this.setBorder(new TitledBorder(null, "公式说明"));
		((TitledBorder) this.getBorder()).setTitleJustification(TitledBorder.CENTER);
		// Two columns, a fixed 79px label column and one that takes the spare width; four rows:
		// 20px title, growing table, 20px parameter line, 40px return-value line. Title and table
		// span both columns.
		this.setLayout(new FormLayout("fill:79px:none,fill:0px:grow", "fill:20px:none,fill:0px:grow,fill:20px:none,fill:40px:none"));
		this.add(this.titleLabel, new CellConstraints(1, 1, 2, 1));
		this.paramTable = new ParameterTablePanel(this);
		this.add(this.paramTable, new CellConstraints(1, 2, 2, 1));
		this.paramDescArea.setVerticalAlignment(SwingConstants.TOP);
		this.add(this.paramNameLabel, new CellConstraints(1, 3, 1, 1));
		this.add(wrapScrollPane(this.paramDescArea), new CellConstraints(2, 3, 1, 1));
		this.returnValueArea.setVerticalAlignment(SwingConstants.TOP);
		this.add(new JLabel("返回值:"), new CellConstraints(1, 4, 1, 1));
		this.add(wrapScrollPane(this.returnValueArea), new CellConstraints(2, 4, 1, 1));
	}

	private static JScrollPane wrapScrollPane(Component com) {
		// Wrapped text only scrolls vertically.
		JScrollPane scrollPane = new JScrollPane(com, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setFocusable(false);
		scrollPane.getVerticalScrollBar().setFocusable(false);
		scrollPane.getHorizontalScrollBar().setFocusable(false);
		scrollPane.setBorder(null);
		return scrollPane;
	}

	@Override
	public final void parameterChanged() {
		if (this.expressionListener != null) {
			ArrayList exps = new ArrayList();
			BillFormTableModel2 model = this.paramTable.grid.getModel();
			// Table rows from 1 on are read, with column 1 holding the argument text; blank
			// arguments are dropped rather than left as empty slots, so values "a", "", "b" give
			// "f(a, b)" when functionName is "f".
			for (int i = 0; i < this.paramTable.grid.getRowCount() - 1; ++i) {
				String exp;
				if (StringUtil.isBlankOrNull(exp = (String) model.getValueAt(i + 1, 1))) {
					continue;
				}
				exps.add(exp);
			}
			String subExpression1 = this.functionName + "(";
			for (int i = 0; i < exps.size(); ++i) {
				subExpression1 = subExpression1 + (String) exps.get(i) + ", ";
			}
			if (exps.size() > 0) {
				// The trailing comma and space are cut only when an argument was added; with none
				// the text is "f()".
				subExpression1 = subExpression1.substring(0, subExpression1.length() - 2);
			}
			String subExpression = subExpression1 + ")";
			this.expressionListener.subExpressionChanged(subExpression);
		}
	}

	@Override
	public final void parameterSelectChanged(int selectIndex) {
		String paramTitle = "";
		String paramDescription = "";
		if (this.formula != null) {
			ParameterCollection parameters;
			// When isLastTypeOne() holds, the last parameter repeats: any index from Count()-1 on
			// shows its title with the suffix selectIndex - Count() + 2. With three parameters,
			// index 2 shows the third title plus 1 and index 4 plus 3.
			if ((parameters = this.formula.getParameters()).isLastTypeOne()) {
				if (selectIndex < parameters.Count() - 1) {
					paramTitle = ((Parameter) parameters.Item(selectIndex)).Title;
					paramDescription = ((Parameter) parameters.Item(selectIndex)).description;
				} else {
					paramTitle = ((Parameter) parameters.Item(parameters.Count() - 1)).Title;
					paramTitle = paramTitle + new Integer(selectIndex - parameters.Count() + 2).toString();
					paramDescription = ((Parameter) parameters.Item(parameters.Count() - 1)).description;
				}
			} else if (selectIndex < parameters.Count()) {
				paramTitle = ((Parameter) parameters.Item(selectIndex)).Title;
				paramDescription = ((Parameter) parameters.Item(selectIndex)).description;
			} else {
				// Without repetition, an index past the defined parameters shows no title and a
				// fixed undefined-parameter message; with no formula both stay empty.
				paramTitle = "";
				paramDescription = "未定义参数";
			}
		}
		// A colon is added only to a non-blank title, so an empty label stays empty.
		if (!StringUtil.isBlankOrStrNull(paramTitle)) {
			paramTitle = paramTitle + ":";
		}
		this.paramNameLabel.setText(paramTitle);
		// The description is shown indented by two spaces.
		this.paramDescArea.setWrappedText("  " + paramDescription);
	}

	@Override
	public final boolean isFocusOwner() {
		// The panel reports focus ownership from its parameter table, not from itself.
		return this.paramTable.isFocusOwner();
	}

}
