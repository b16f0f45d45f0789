package unnamed;

//
// Labelled object structure
//
public class LabelledValue {
	public Object value = null;
	public String label = null;
	public String lowerLabel = null;

	// Constructor
	// @param value data value
	// @param label label value
	// @param strLabel label string, stored in lower case
	public LabelledValue(Object value, String label, String strLabel) {
		super();
		this.value = value;
		this.label = label;
		// strLabel must be non-null. toLowerCase uses the default locale, so the result can vary
		// by locale.
		this.lowerLabel = strLabel.toLowerCase();
	}

	// Returns the label
	@Override
	public final String toString() {
		return label;
	}
}
