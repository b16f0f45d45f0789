package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio-button controls of a form that share one RadioGroupKey.
 */
final class RadioGroup {
	final BillFormMetaSync owner;
	final List<HostedControlUnit> members = new ArrayList<HostedControlUnit>();

	RadioGroup(BillFormMetaSync owner) {
		this.owner = owner;
	}
}
