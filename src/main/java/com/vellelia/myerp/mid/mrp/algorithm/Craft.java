/*
 * Plain holder for one manufacturing step of a material within a project: step number, work center
 * id, hours and lead time, each reached through a getter and setter that does no checks.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;

public class Craft {
	private long MaterialId;

	public void setMaterialID(long MaterialId) {
		this.MaterialId = MaterialId;
	}

	public long getMaterialID() {
		return this.MaterialId;
	}

	private long ProjectId;

	public void setProjectId(long ProjectId) {
		this.ProjectId = ProjectId;
	}

	public long getProjectId() {
		return this.ProjectId;
	}

	private int Step;

	public void setStep(int Step) {
		this.Step = Step;
	}

	public int getSetp() {
		return this.Step;
	}

	private long WorkCenter;

	public void setWorkCenter(long WorkCenter) {
		this.WorkCenter = WorkCenter;
	}

	public long getWorkCenter() {
		return this.WorkCenter;
	}

	/**
	 * Hours and LeadTime stay null until set, while the numeric fields default to 0.
	 */
	private BigDecimal Hours;

	public void setHours(BigDecimal Hours) {
		this.Hours = Hours;
	}

	public BigDecimal getHours() {
		return this.Hours;
	}

	private BigDecimal LeadTime;

	public void setLeadTime(BigDecimal LeadTime) {
		this.LeadTime = LeadTime;
	}

	public BigDecimal getLeadTime() {
		return this.LeadTime;
	}
}
