/*
 * Shows help for a formula function in a titled panel: the function label, a parameter grid, the
 * selected parameter's name and description, and the return value text. The ParameterGridPanel is
 * built with this panel, and as its ParameterListener the panel rebuilds a call string from the
 * grid's non-blank values on each parameter change and hands it to the attached
 * ExpressionListener. On a row selection it looks the row up in functionInfo's parameter
 * collection. functionInfo, functionName and listener are package fields set from outside.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.expressioninput.ExpressionListener;
import com.vellelia.myerp.uicontroldesign.expressioninput.ParameterListener;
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
 * 公式说明面板。
 */
public final class FormulaHelpPanel2 extends JPanel implements ParameterListener {

	/***
	 * 返回值
	 */
    WrappingLabel returnValueArea = new WrappingLabel();
    /**
     * 公式显示名字
     */
    JLabel formulaLabel = new JLabel();
    JLabel paramNameLabel = new JLabel();

    /**
     * 参数名字说明
     */
    WrappingLabel paramDescriptionArea = new WrappingLabel();
    ParameterGridPanel paramTable = null;
	FormulaPropertyBag functionInfo = null;
	String functionName = "";
	/** 监听的公式输入对象 */
	ExpressionListener listener = null;

    FormulaHelpPanel2() {
        super();
        TitledBorder border = new TitledBorder(null, ("\u516c\u5f0f\u8bf4\u660e"));
        border.setTitleJustification(TitledBorder.CENTER);
        setBorder(border);
        // Two columns (79px for labels, the rest growing) and four rows: function label, growing
        // grid, parameter line, return value line.
        FormLayout formLayout = new FormLayout(
            "fill:79px:none,fill:0px:grow",
            "fill:20px:none,fill:0px:grow,fill:20px:none,fill:40px:none");
        this.setLayout(formLayout);
        // The function label and the grid each span both columns.
        this.add(formulaLabel, new CellConstraints(1, 1, 2, 1));
        paramTable = new ParameterGridPanel(this);
        this.add(paramTable, new CellConstraints(1, 2, 2, 1));
        paramDescriptionArea.setVerticalAlignment(SwingConstants.TOP);
        this.add(paramNameLabel, new CellConstraints(1, 3, 1, 1));
        this.add(wrapInScrollPane(paramDescriptionArea), new CellConstraints(2, 3, 1, 1));
        returnValueArea.setVerticalAlignment(SwingConstants.TOP);
        this.add(new JLabel("\u8fd4\u56de\u503c:"), new CellConstraints(1, 4, 1, 1));
        this.add(wrapInScrollPane(returnValueArea), new CellConstraints(2, 4, 1, 1));
    }

	/**
	 * Scrolls only vertically, has no border, and none of its parts take focus, so keyboard focus
	 * is not drawn away from the grid.
	 */
	private static JScrollPane wrapInScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane(component, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.setBorder(null);
        return scrollPane;
    }

    @Override
	public final void parameterChanged() {
    	if (this.listener != null) {
    		// 收集参数表格中非空的参数值（第0行除外）
    		ArrayList paramItems = new ArrayList();
    		BillFormTableModel2 model = this.paramTable.grid.getModel();
    		for (int i = 0; i < this.paramTable.grid.getRowCount() - 1; i++) {
    			String value = (String)model.getValueAt(i + 1, 1);
    			if (!StringUtil.isBlankOrNull(value)) {
    				paramItems.add(value);
    			}
    		}
        	// Builds name(v1, v2): e.g. function SUM with values a and b gives "SUM(a, b)", and
        	// with no values "SUM()".
        	String rtnValue = this.functionName + "(";
        	for (int i = 0; i < paramItems.size(); i++) {
        		rtnValue += (String)paramItems.get(i) + ", ";
        	}
        	if (paramItems.size() > 0) {
        		// Drops the trailing ", " left by the loop.
        		rtnValue = rtnValue.substring(0, rtnValue.length() - 2);
        	}
        	rtnValue += ")";
        	// The listener gets the whole call text each time.
        	this.listener.subExpressionChanged(rtnValue);
    	}
	}

	@Override
	public final void parameterSelectChanged(int rowIndex) {
		String paramName = "", paramDescription = "";
		// Without functionInfo, the name and description both stay empty.
		if (this.functionInfo != null) {
			ParameterCollection2 paramColl = this.functionInfo.getChildren();
			// When isLastValid holds, rows at or past the last item reuse its title with a number:
			// with 3 items, row 2 shows the third title plus 1 and row 4 the third title plus 3.
			if (paramColl.isLastValid()) {
				if (rowIndex < paramColl.Count() - 1) {
					paramName = ((ParameterItem)paramColl.Item(rowIndex)).title;
					paramDescription = ((ParameterItem)paramColl.Item(rowIndex)).description;
				} else {
					paramName = ((ParameterItem)paramColl.Item(paramColl.Count() - 1)).title;
					paramName += (new Integer(rowIndex - paramColl.Count() + 2)).toString();
					paramDescription = ((ParameterItem)paramColl.Item(paramColl.Count() - 1)).description;
				}
			} else {
				// Otherwise a row past the items shows no name and a fixed description text.
				if (rowIndex < paramColl.Count()) {
					paramName = ((ParameterItem)paramColl.Item(rowIndex)).title;
					paramDescription = ((ParameterItem)paramColl.Item(rowIndex)).description;
				} else {
					paramName = "";
					paramDescription = "\u672a\u5b9a\u4e49\u53c2\u6570";
				}
			}
		}
		// A colon is added unless isBlankOrStrNull reports the name as blank.
		paramName = (StringUtil.isBlankOrStrNull(paramName) ? paramName : (paramName + ":"));
		this.paramNameLabel.setText(paramName);
		// The description is indented by two spaces.
		this.paramDescriptionArea.setWrappedText("  " + paramDescription);
	}

	@Override
	public final boolean isFocusOwner() {
		// Focus is reported from the parameter grid, so the panel counts as focused whenever the
		// grid is.
		return this.paramTable.isFocusOwner();
	}
}
