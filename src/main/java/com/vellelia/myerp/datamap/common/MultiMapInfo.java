/*
 * Parses a mapping formula made of '|'-separated relations, each written as key:targetField or
 * key:targetField:condition, and answers lookups by relation key. When StringUtil.instr finds
 * neither '|' nor ':', the whole text is the single relation key and multiMapped is false.
 * Otherwise a segment with no ':' throws BKError. The target field and condition maps are keyed by
 * the lower-cased key, and relationKeys keeps keys in their original case and order. For example
 * "a:x:c|B:y" gives relationKeys [a, B], fields {a=x, b=y}, conditions {a=c} and main key "a".
 */
package com.vellelia.myerp.datamap.common;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MultiMapInfo {
	private String mainRelationKey = null;
	public List relationKeys = null;

	private HashMap conditionMap = null;
	private HashMap fieldMap = null;
	public boolean multiMapped = true;

	public MultiMapInfo(String expValue) {
		parseFormula(expValue);
	}

	private void parseFormula(String expValue) {
		this.relationKeys = new Vector();
		if ((!StringUtil.instr(expValue, "|", "")) && (!StringUtil.instr(expValue, ":", ""))) {
			this.relationKeys.add(expValue);
			this.mainRelationKey = expValue;
			this.multiMapped = false;
			return;
		}

		String[] relations = StringUtil.split(expValue, "|");

		for (int i = 0; i < relations.length; i++) {
			String[] rel = StringUtil.split(relations[i], ":");
			if (rel.length <= 1) {
				throw new BKError("多边映射公式参数中" + relations[i] + "未设置映射条件");
			}

			if (rel.length > 1) {
				if (this.fieldMap == null) {
					this.fieldMap = new HashMap();
				}
				this.fieldMap.put(rel[0].toLowerCase(), rel[1]);
			}
			if (rel.length > 2) {
				if (this.conditionMap == null) {
					this.conditionMap = new HashMap();
				}
				this.conditionMap.put(rel[0].toLowerCase(), rel[2]);
			}
			this.relationKeys.add(rel[0]);
		}

		this.mainRelationKey = ((String) this.relationKeys.get(0));
	}

	public String getMainRelationKey() {
		return this.mainRelationKey;
	}

	/**
	 * Null when no relation carries a condition, or the key has none; the lookup ignores case.
	 */
	public final String getCondition(String relKey) {
		if (this.conditionMap == null) {
			return null;
		}
		return (String) this.conditionMap.get(relKey.toLowerCase());
	}

	public final String getTargetField(String relKey) {
		if (this.fieldMap == null) {
			return null;
		}
		return (String) this.fieldMap.get(relKey.toLowerCase());
	}
}
