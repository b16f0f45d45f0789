package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

/**
 * What a workflow started automatically by the metadata does with a flow already running on the
 * bill: Overwrite replaces it, Ignore keeps it and starts nothing.
 */
public class EWorkflowTriggerProcessType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final int ConstOverwrite = 0;
	public static final int ConstIgnore = 1;

	public static final EWorkflowTriggerProcessType Overwrite = new EWorkflowTriggerProcessType(ConstOverwrite);
	public static final EWorkflowTriggerProcessType Ignore = new EWorkflowTriggerProcessType(ConstIgnore);

	public static final String sOverwrite = "Overwrite";
	public static final String sIgnore = "Ignore";

	public EWorkflowTriggerProcessType(int aValue) {
		this.set(aValue);
	}

	public static String toString(EWorkflowTriggerProcessType type) {
		if (type == null) {
			return sOverwrite;
		}
		switch (type.get()) {
		case ConstIgnore:
			return sIgnore;
		default:
			return sOverwrite;
		}
	}

	@Override
	public String toString() {
		return toString(this);
	}

	/**
	 * The type of the name, ignoring case; Overwrite for any other text.
	 */
	public static EWorkflowTriggerProcessType parse(String str) {
		if (sIgnore.equalsIgnoreCase(str)) {
			return Ignore;
		}
		return Overwrite;
	}
}
