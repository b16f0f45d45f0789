/*
 * Describes one workflow participant: a scope, a tag written in paired brackets, a key whose
 * meaning depends on the participant type, a numeric id, display content and a locating type.
 * getDeepClone copies all six values into a new instance. toString shows only the scope, the key
 * and the content.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;

public class TParticipator {
	public TParticipator() {
	}

	/**
	 * 参与者作用域
	 */
	private Scope scope = Scope.Operator;

	public Scope getScope() {
		return this.scope;
	}

	public void setScope(Scope value) {
		this.scope = value;
	}

	/**
	 * 参与者标识形如[u_Operator]这样成对 加[]
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	private String tag = "";

	/**
	 * 根据参与者类型，填写的角色键值各不相同
	 */
	private String key = "";

	public String getKey() {
		return this.key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	/**
	 * 参与者标识，比如角色标识、部门标识等
	 */
	private Integer id = -1;

	public Integer getId() {
		return this.id;
	}

	/**
	 * The field is a boxed Integer, so null is accepted here, and getDeepClone then carries the
	 * null into the copy.
	 */
	public void setId(Integer value) {
		this.id = value;
	}

	/**
	 * 参与者显示内容，比如角色名称、部门名称等
	 */
	private String content = "";

	public String getContent() {
		return this.content;
	}

	public void setContent(String value) {
		this.content = value;
	}

	/**
	 * 参与者定位方式，包括，包括下级、不包括下级、创建者本人
	 */
	private ParciparatorType type = ParciparatorType.Include;

	public ParciparatorType getType() {
		return this.type;
	}

	public void setType(ParciparatorType value) {
		this.type = value;
	}

	public TParticipator getDeepClone() {
		TParticipator t = new TParticipator();
		t.setContent(this.content);
		t.setId(this.id);
		t.setKey(this.key);
		t.setScope(this.scope);
		t.setType(this.type);
		t.setTag(this.tag);
		return t;
	}

	/**
	 * Key and content are joined with no separator, so key "r1" and content "Sales" give the
	 * scope, a colon, then "r1Sales".
	 */
	public String toString() {
		return this.scope + ":" + this.key + this.content;
	}

}
