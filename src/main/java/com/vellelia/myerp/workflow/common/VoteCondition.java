/*
 * Turns a VoteTask's vote settings into two thresholds: votes needed and, optionally, a minimum
 * number of participants. Each threshold is a fixed count in NUMBER mode, or a share of the voter
 * count rounded half up in PROPORTION mode. Any other mode yields -1.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.model.node.VoteTask;

public class VoteCondition {

	private int conditionType = -1;
	private double proportion = 0;
	private int number = -1;
	
	private double participaterProportion = 0;
	private int participaterNumber = -1;
	private boolean participaterSet = false;

	public VoteCondition(VoteTask _task) {
		conditionType = _task.getVoteConditionType().ordinal();
		participaterSet = _task.getVoteParticipaterCondition().length() != 0;
		// The task enum's ordinal is compared with the int codes, so its order must match NUMBER 0
		// and PROPORTION 1. A non-numeric condition string throws NumberFormatException here.
		if (conditionType == VoteConditionType.NUMBER) {
			number = new Integer(_task.getVoteCondition());
			if(participaterSet){
				participaterNumber = new Integer(_task.getVoteParticipaterCondition());
			}
		} else if (conditionType == VoteConditionType.PROPORTION) {
			proportion =  new Double(_task.getVoteCondition());
			if(participaterSet){
				participaterProportion =  new Double(_task.getVoteParticipaterCondition());
			}
		}
	}

	public int getVoteGuardCount(int _voterCount) {
		if (this.conditionType == VoteConditionType.NUMBER) {
			return this.number;
		} else if (conditionType == VoteConditionType.PROPORTION) {
			// Rounds half up: 7 voters at 0.5 gives (int)(3.5 + 0.5) = 4, and 5 voters at 0.5
			// gives (int)(2.5 + 0.5) = 3.
			return (int) (_voterCount * this.proportion + 0.5);
		} else {

			return -1;
		}
	}
	
	public int getParticipaterCount(int _voterCount){
		
		
		
		if(!participaterSet){
			// Throws BKError when no participant condition is configured; callers can check
			// isParticipaterSet first.
			throw new BKError("节点未设置投票参与必须人数");
		}
		
		if (conditionType == VoteConditionType.NUMBER) {
			return participaterNumber;
		} else if (conditionType == VoteConditionType.PROPORTION) {
			return (int) (_voterCount * participaterProportion + 0.5);
		} else {
			return -1;
		}
	}
	
	/**
	 * With no participant condition every count passes; otherwise the count must reach the judge
	 * value, so 3 participants against a judge of 4 fails.
	 */
	public boolean isParticipaterCount(int _participaterCount , int _judge){
		if(!participaterSet){
			return true;
		}
		
		if(_participaterCount >= _judge)
		{
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isParticipaterSet(){
		return this.participaterSet;
	}

}
