/*
 * Resolves a node's configured participators into user IDs and then into a delegation map. The
 * constructor splits them into include and exclude lists. Decoding groups each list into one
 * decode item per dictionary key, adds up the include results and removes the exclude results,
 * leaving participatorIds. Decode4Node tries candidates cached on the workflow instance first,
 * checks that someone was found when required, and finishes with applyDelegates, which reads
 * participatorIds.
 */
package com.vellelia.myerp.workflow.engine.participator;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecBegin;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.participator.item.AbstractParticipatorDecodeItem;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Department;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Dic;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Employee;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Formula;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Operator;
import com.vellelia.myerp.workflow.engine.participator.item.PI4Role;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ParticipatorDC {
    public static final String FORMULA_KEY = "##FORMULA";
	
	private ArrayList	includeParticipators	= new ArrayList();

	private ArrayList	excludeParticipators	= new ArrayList();

	/**
	 * Decoded IDs; null until a decode method or the candidate cache fills it.
	 */
	private HashSet participatorIds = null;
    private HashMap delegateMap = null;
	
	public static HashMap Decode4Node(MWorkflowExecContext exeContext, List participators){
		return Decode4Node(exeContext, participators, true, true, null);
	}
	
	public static HashMap Decode4Node(MWorkflowExecContext exeContext, List participators, boolean requiredParticipator, boolean applyDelegate, String applyDelegateByKey){
		ParticipatorDC dc = new ParticipatorDC(participators);
		
		//首先尝试从节点缓存中获取节点候选人
		abstractExecNode abExecNode = exeContext.getCurExecNode();
		// Candidates cached for the begin node take precedence, and the current node's cache is
		// consulted only when the begin node has none.
		if (abExecNode != null) {
			WFInstance toInstance = abExecNode.getInstance();
			ExecBegin nodeBegin = toInstance.getBeginNode();
			
			ArrayList candidates = toInstance.getDataCache().getNodeCandidateUser().getAllNodeCandidateUser(nodeBegin.getID());
			if (candidates.size() == 0){
				candidates = toInstance.getDataCache().getNodeCandidateUser().getAllNodeCandidateUser(abExecNode.getID());
			}

			// Both cache entries are removed once candidates are taken, so cached candidates are
			// used a single time and a later call decodes from the configured participators.
			if (candidates.size() > 0){
				dc.participatorIds = new HashSet(candidates);
				toInstance.getDataCache().getNodeCandidateUser().removeNodeCandidateUser(nodeBegin.getID());
				toInstance.getDataCache().getNodeCandidateUser().removeNodeCandidateUser(abExecNode.getID());
			}
			else{
		        dc.decodeWithContext(exeContext);
			}
		}
		else{
	        dc.decodeWithContext(exeContext);
		}
        if (requiredParticipator && dc.participatorIds.size() == 0) {
            throw new WFInstanceException(
            		ExceptionType.NoParticipator,
            		exeContext.getWorkflowInstance(),
            		exeContext.getCurExecNode().getID(),
                    "工作项无法生成参与者，请检查流程权限设置。");
        }
        dc.applyDelegates(exeContext, applyDelegate, applyDelegateByKey);
        return dc.delegateMap;

	}

	
	/**
	 * Any participator whose type is not Include counts as an exclusion.
	 */
	public ParticipatorDC(List participators){
		Iterator it = participators.iterator();
		while(it.hasNext()){
			Participator participator = (Participator)it.next();
			if(participator.getType() == ParciparatorType.Include){
				this.includeParticipators.add(participator);
			}else{
				this.excludeParticipators.add(participator);
			}
		}
	}
	
    /**
     * Bill-context variant used by PPUtil; unlike decodeWithContext it returns the set. Exclusions
     * are applied after every inclusion, so an exclude always wins: including a role that yields
     * {3,4,5} and excluding operator 4 gives {3,5}.
     */
    public HashSet decodeParticipator(MBillContext context)
    {
		this.participatorIds = new HashSet();
        Collection decoders = this.groupByDicKey(this.includeParticipators);
        Iterator it = decoders.iterator();
        while (it.hasNext()) {
        	AbstractParticipatorDecodeItem decoder = (AbstractParticipatorDecodeItem)it.next();
            this.participatorIds.addAll(decoder.decode(context));
        }
        decoders = this.groupByDicKey(this.excludeParticipators);
        it = decoders.iterator();
        while (it.hasNext()) {
        	AbstractParticipatorDecodeItem decoder = (AbstractParticipatorDecodeItem)it.next();
            this.participatorIds.removeAll(decoder.decode(context));
        }
        return participatorIds;
    }
    
    /**
     * Same include-then-exclude order as decodeParticipator, but decode items receive the workflow
     * context, which lets formula items use the workflow evaluator.
     */
    private void decodeWithContext(MWorkflowExecContext exeContext) {
		this.participatorIds = new HashSet();
        Collection decoders = this.groupByDicKey(this.includeParticipators);
        Iterator it = decoders.iterator();
        while (it.hasNext()) {
        	AbstractParticipatorDecodeItem decoder = (AbstractParticipatorDecodeItem)it.next();
            this.participatorIds.addAll(decoder.decode(exeContext));
        }
        decoders = this.groupByDicKey(this.excludeParticipators);
        it = decoders.iterator();
        while (it.hasNext()) {
        	AbstractParticipatorDecodeItem decoder = (AbstractParticipatorDecodeItem)it.next();
            this.participatorIds.removeAll(decoder.decode(exeContext));
        }
    }
    
	/**
	 * Builds one decode item per dictionary key and gives it every participator with that key, so
	 * each item resolves all its IDs in one pass. Built-in scopes map to fixed WorkFlowDics keys,
	 * dictionary scopes use their own key, and expressions share FORMULA_KEY.
	 */
	private Collection groupByDicKey(ArrayList participators){
		HashMap itemMap = new HashMap();
		Iterator it = participators.iterator();
		while(it.hasNext()){
			Participator participator = (Participator)it.next();
			String dicKey = null;
			switch(participator.getScope()){
			case Operator:
				dicKey = WorkFlowDics.OPERATOR;
				break;
			case Role:
				dicKey = WorkFlowDics.ROLE;
				break;
			case Employee:
				dicKey = WorkFlowDics.PERSON;
				break;
			case Department:
				dicKey = WorkFlowDics.ORGANIZATION;
				break;
			case Dictionary:
				dicKey = participator.getKey();
				break;
			case Expression:
				dicKey = FORMULA_KEY;
				break;
			}
			
			// The lookup key computed here must equal the new item's getDicKey, otherwise every
			// participator would create a fresh item and replace the earlier one in the map.
			AbstractParticipatorDecodeItem decoder = (AbstractParticipatorDecodeItem)itemMap.get(dicKey);
			if(decoder == null){
				decoder  = this.newItem(participator);
				itemMap.put(decoder.getDicKey(), decoder);
			}
			decoder.addParticipator(participator);
		}
		
		return itemMap.values();
	}
	
	/**
	 *  应用委托，填充委托关系映射，key：参与者，value：委托人（-1 表示无委托）
	 */
    private void applyDelegates(MWorkflowExecContext exeContext, boolean applyDelegate, String applyDelegateByKey) {
        try {
            // The map is recreated on each call; when applyDelegate is false or no delegate key
            // can be found it stays empty, and Decode4Node returns no entries.
            delegateMap = new HashMap();
            ArrayList deletedUserIDs = new ArrayList();
            if (applyDelegate) {
                String delegateKey = applyDelegateByKey;
                WFInstance wfIns;
                // An explicit key wins; otherwise the instance's workflow key is used, and without
                // an instance the key stays empty and no delegation query runs.
                if ((delegateKey == null || delegateKey.isEmpty()) && (wfIns = exeContext.getWorkflowInstance()) != null) {
                    delegateKey = wfIns.getWorkflowKey();
                }
                
                if(delegateKey!=null && !delegateKey.isEmpty()){
	                Timestamp nowTime = new Timestamp(Calendar.getInstance().getTime().getTime());
	                String sql = "select distinct SrcUserID,TgtUserID,ProcessType from WF_Delegate "
	                        + "where DelegateKey in(?,?) and DelegateType=? and StartTime<? and (EndTime is null or EndTime>?) and State=?";
	                // The query matches both the resolved key and a fixed second key, and only
	                // rows whose time window covers the current instant.
	                Object[] param = { delegateKey, "#$%All_WF%$#", 2, nowTime, nowTime, 1 };
	                BKRowSet bs = exeContext.getDBM().getPrepareResultSet(sql, param);
	                if (bs.bkSize() > 0) {
	                    bs.bkFirst();
	                    while (!bs.bkIsAfterLast()) {
	                        int srcUserid = bs.bkGetInt(1);
	                        int tgtUserid = bs.bkGetInt(2);
	                        boolean processType = bs.bkGetInt(3) == 2;//委托类别：2-转交，其他：委托
	                        // Rows whose source user is not among the decoded participants are
	                        // ignored; when several rows share a target, the last one read sets
	                        // the value.
	                        if (participatorIds.contains(srcUserid)) {//被委托的人有效
	                            delegateMap.put(tgtUserid, srcUserid);
	                            if (processType) {//转交
	                                deletedUserIDs.add(srcUserid);
	                            }
	                        }
	                        bs.bkNext();
	                    }
	                }
	                bs.close();
	                // Transfers remove the source user, while ordinary delegation keeps them.
	                // Example: participants {5,7} and a transfer row 5 to 9 give {9:5, 7:-1}; as a
	                // delegation the map would be {9:5, 5:-1, 7:-1}. A target who is also a
	                // participant ends as -1 because this loop runs last.
	                participatorIds.removeAll(deletedUserIDs);
	                Iterator iter = participatorIds.iterator();
	                while (iter.hasNext()) {
	                    // Every decoded ID must be an Integer, or this cast fails.
	                    int uid = (Integer) iter.next();
	                    delegateMap.put(uid, -1);
	                }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
	
	public AbstractParticipatorDecodeItem newItem(Participator participator){
		AbstractParticipatorDecodeItem decoder = null;
		
		switch(participator.getScope()){
			case Operator:
				decoder = new PI4Operator();
				break;
			case Role:
				decoder = new PI4Role();
				break;
			case Employee:
				decoder = new PI4Employee();
				break;
			case Department:
				decoder = new PI4Department();
				break;
			case Dictionary:
				decoder = new PI4Dic(participator.getKey());
				break;
			case Expression:
				decoder = new PI4Formula();
				break;
		}
		
		return decoder;
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
