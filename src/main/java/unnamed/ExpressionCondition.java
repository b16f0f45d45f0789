/*
 * Describes a condition that selects expressions by their text and, optionally, by patterns on the
 * property value, meta object key, meta name, table key and source meta key. matches applies all
 * of these to a live Expression. matchesText and equalsExpressionText return true only when every
 * pattern is blank. getKind writes the condition as Exp: followed by the expression text, and
 * parse turns such a string back into a condition that holds only the expression.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.exp.debug.Expression;
import com.vellelia.myerp.uicontroldesign.EProperty;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public final class ExpressionCondition extends AbstractConfigItem {

	private String extraPattern;
	private String metaNamePattern;
	private String keyPattern;
	private String valuePattern;
	public String expression;
	private String sourcePattern;

	public ExpressionCondition() {
	}

	public ExpressionCondition(String extraPattern, String metaNamePattern, String keyPattern, EProperty value, String expression, String sourcePattern, boolean enabled) {
		// A null EProperty becomes an empty valuePattern rather than null.
		this(extraPattern, metaNamePattern, keyPattern, value == null ? "" : value.toString(), expression, sourcePattern, true);
	}

	private ExpressionCondition(String extraPattern, String metaNamePattern, String keyPattern, String valuePattern, String expression, String sourcePattern, boolean enabled) {
		super();
		this.extraPattern = extraPattern;
		this.metaNamePattern = metaNamePattern;
		this.keyPattern = keyPattern;
		this.valuePattern = valuePattern;
		this.expression = expression;
		this.sourcePattern = sourcePattern;
		super.setEnabled(enabled);
	}

	public ExpressionCondition(String expressionText, boolean enabled) {
        super();
        this.expression = expressionText;
        super.setEnabled(true);
    }

    @Override
	public final boolean isSameAs(AbstractConfigItem item) {
		boolean same = false;
		if (item instanceof ExpressionCondition) {
			ExpressionCondition other = (ExpressionCondition) item;
			this.extraPattern = other.extraPattern;
			this.metaNamePattern = other.metaNamePattern;
			this.keyPattern = other.keyPattern;
			this.valuePattern = other.valuePattern;
			this.expression = other.expression;
			this.sourcePattern = other.sourcePattern;
			same = true;
		}

		return same;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof ExpressionCondition) {
			ExpressionCondition other = (ExpressionCondition) obj;
			// Patterns must be equal or both be null, while the expression text is compared
			// ignoring case.
			return (this.extraPattern == null && other.extraPattern == null || this.extraPattern != null && this.extraPattern.equals(other.extraPattern))
					&& (this.metaNamePattern == null && other.metaNamePattern == null || this.metaNamePattern != null && this.metaNamePattern.equals(other.metaNamePattern))
					&& (this.keyPattern == null && other.keyPattern == null || this.keyPattern != null && this.keyPattern.equals(other.keyPattern))
					&& (this.valuePattern == null && other.valuePattern == null || this.valuePattern != null && this.valuePattern.equals(other.valuePattern))
					&& this.expression.equalsIgnoreCase(other.expression)
					&& (this.sourcePattern == null && other.sourcePattern == null || this.sourcePattern != null && this.sourcePattern.equals(other.sourcePattern));
		}

		return false;
	}


	public final boolean matches(Expression expression, String metaKey) {
	    boolean matched = false;
	    // With a non-empty sourcePattern, the metaKey must match it. Otherwise only a metaKey
	    // without a semicolon passes, so keys containing ; are rejected unless a source pattern is
	    // given.
	    if((this.sourcePattern != null && this.sourcePattern.length() != 0) ? BreakPoints.matches(this.sourcePattern, metaKey)
	            : metaKey.indexOf(";") == -1) {
	        boolean matched1;
	        // The expression text must contain this.expression ignoring case; for example, a
	        // condition sum matches the text SUM(a)+1.
	        if(this.containsExpressionText(expression.text)) {
	            // A null pattern places no limit. The value pattern is tested against the
	            // property's string form, or against an empty string when the expression has no
	            // property.
	            if(this.valuePattern != null && !BreakPoints.matches(this.valuePattern, expression.property != null ? expression.property.toString()
	                    : "")) {
	                matched1 = false;
	            } else {
	                matched1 = true;
	                // The remaining patterns are checked in turn against the meta object key, the
	                // meta name and the table key; each later check runs only while nothing has
	                // failed.
	                if(this.keyPattern != null && !BreakPoints.matches(this.keyPattern, expression.metaObject.getKey())) {
	                    matched1 = false;
	                }

	                if(matched1 && this.metaNamePattern != null && !BreakPoints.matches(this.metaNamePattern, expression.metaObject.getMetaName())) {
	                    matched1 = false;
	                }

	                if(matched1 && this.extraPattern != null && !BreakPoints.matches(this.extraPattern, expression.getTableKey())) {
	                    matched1 = false;
	                }
	            }
	        } else {
	            matched1 = false;
	        }

	        if(matched1) {
	            matched = true;
	        }
	    }

	    return matched;
	}

	public final boolean matchesText(String expText) {
	    // Any non-empty pattern makes this false; otherwise it is a case-insensitive containment
	    // test on the given text.
	    return (this.valuePattern == null || this.valuePattern.length() == 0) && (this.keyPattern == null || this.keyPattern.length() == 0) && (this.metaNamePattern == null || this.metaNamePattern.length() == 0) && (this.extraPattern == null || this.extraPattern.length() == 0) && (this.sourcePattern == null || this.sourcePattern.length() == 0) && this.containsExpressionText(expText);
	}

	public final boolean equalsExpressionText(String expText) {
	    // Uses the same blank-pattern rule as matchesText, but the whole text must equal the
	    // expression ignoring case, with two nulls counting as equal.
	    return (this.valuePattern == null || this.valuePattern.length() == 0) && (this.keyPattern == null || this.keyPattern.length() == 0) && (this.metaNamePattern == null || this.metaNamePattern.length() == 0) && (this.extraPattern == null || this.extraPattern.length() == 0) && (this.sourcePattern == null || this.sourcePattern.length() == 0) && StringUtils.equalsIgnoreCase(expText, this.expression);
	}

	private boolean containsExpressionText(String text) {
		// The Commons Lang helper returns false when either side is null.
		return StringUtils.containsIgnoreCase(text, this.expression);
	}

	@Override
	public final String toString() {

		return this.getKind();
	}

	@Override
	public final String getKind() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("Exp:").append(this.expression);
		return buffer.toString();
	}

	public static ExpressionCondition parse(String value) {
		ExpressionCondition condition = null;
		String text;
		// For example, Exp:SUM(a) yields a condition with expression SUM(a), while a bare Exp:, a
		// null or any other prefix yields null. Only expression is set, so all patterns stay null.
		if (value != null && value.startsWith("Exp:") && (text = value.substring("Exp:".length())).length() != 0) {
			condition = new ExpressionCondition();
			condition.expression = text;
		}

		return condition;
	}

	@Override
	public final String getDisplayName() {

		return "expression";
	}

	@Override
	public final void readXml(Element element) {
		element.setAttribute("Expression", this.expression);
	}

	@Override
	public final void writeXml(Element element) {
		this.expression = element.getAttribute("Expression");
	}
}
