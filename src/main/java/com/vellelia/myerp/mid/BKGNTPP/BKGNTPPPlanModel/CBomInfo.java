/*
 * Serves item and BOM data to planning through three lazily built caches, and computes each item's
 * BOM level, its depth below top assemblies. Each cache getter builds its cache on first call with
 * whatever provider Init has set by then, so Init must run first, and a later Init does not reach
 * caches already built. GetItemBom and GetSaleBom read these caches and turn a miss into an empty
 * array. CalcLevel walks every valid item's BOM depth-first, raises child levels, then writes the
 * final levels back into the item cache it was given.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemBomArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemBomCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemInfoCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.GPlanCommon;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class CBomInfo
{
	// 单据上下文
	private MBillContext mContext;

	public CBomInfo(MBillContext pContext)
	{
		mContext = pContext;
	}

	private CDataProvider m_oProvider;
	public void Init( CDataProvider oProvider )
	{
		// This only affects caches not yet built; a cache created earlier keeps the provider it
		// was initialised with.
		m_oProvider=oProvider;
	}
	
	// 物料缓存
	private CItemInfoCache m_cacheItemInfo = null;

	public CItemInfoCache getItemInfoCache()
	{
		if(m_cacheItemInfo==null)
		{
			m_cacheItemInfo=new CItemInfoCache(mContext);
			// Built on first access; if Init has not run yet, the cache is initialised with a null
			// provider.
			m_cacheItemInfo.Init("ItemInfo", m_oProvider);
		}
		return m_cacheItemInfo;
	}

	public void setItemInfoCache(CItemInfoCache cacheItemInfo)
	{
		// Replaces the cached instance; passing null makes the next getItemInfoCache build a new
		// one.
		m_cacheItemInfo = cacheItemInfo;
	}

	// 物料BOM缓存
	private CItemBomCache m_cacheItemBom = null;

	public CItemBomCache getItemBomCache()
	{
		if(m_cacheItemBom==null)
		{
			m_cacheItemBom=new CItemBomCache(mContext);
			m_cacheItemBom.Init("ItemBom", m_oProvider);
		}
		return m_cacheItemBom;
	}

	public void setItemBomCache(CItemBomCache cacheItemBom)
	{
		m_cacheItemBom = cacheItemBom;
	}

	// 销售BOM缓存
	private CItemBomCache m_cacheSaleBom = null;

	public CItemBomCache getSaleBomCache()
	{
		if(m_cacheSaleBom==null)
		{
			m_cacheSaleBom=new CItemBomCache(mContext);
			// Same cache type as the item BOM cache, but loaded under the SaleBom key and looked
			// up by BOM ID rather than item ID.
			m_cacheSaleBom.Init("SaleBom", m_oProvider);
		}
		return m_cacheSaleBom;
	}

	// 从缓存获取物料Bom，无则返回空列表
	public CItemBomArray GetItemBom(int nItemID) throws Throwable
	{
		try
		{
			CItemBomArray cItemBomArray = this.getItemBomCache().FetchByItem(nItemID);
			// A miss yields an empty array, so callers can iterate without a null check.
			if (cItemBomArray == null)
			{
				cItemBomArray = new CItemBomArray();
			}
			return cItemBomArray;
		}
		catch (Throwable e)
		{
			// Any failure, cache loading included, is rethrown as BKError 25201 carrying the item
			// description and the original message.
			throw new BKError(25201, "CBomInfo.cls\\GetItemBom",
					GError.ErrPack( "Can't load item [%s]'s BOM information, the internal error is [%s].", 
							GPlanCommon.DictGetItemIDDesc(mContext, nItemID), e.getMessage()));
		}
	}

	// 从缓存获取销售Bom，无则返回空列表
	public CItemBomArray GetSaleBom(int nBomID) throws Throwable
	{
		try
		{
			CItemBomArray cItemBomArray = this.getSaleBomCache().FetchByBom(nBomID);
			if (cItemBomArray == null)
			{
				cItemBomArray = new CItemBomArray();
			}
			return cItemBomArray;
		}
		catch (Throwable e)
		{
			throw new BKError(25201, "CBomInfo.cls\\GetSaleBom",
					GError.ErrPack( "Can't load sale BOM[%d]'s information, the internal error is [%s].", 
							nBomID, e.getMessage()));
		}
	}

	// 算法：计算料件BomLevel，包含错误检查，有Bom超循环则报错；返回最大BomLevel
	public int CalcLevel(CItemInfoCache cacheItemInfo) throws Throwable
	{
		try
		{
			// 临时队列（堆栈）
			final int MAX_STACK_DEPTH = 1024;
			// The explicit stack is two parallel arrays: each slot holds an item and the level it
			// was pushed with. The depth counts pending entries, not path length.
			TItemInfo[] aItemStack = new TItemInfo[MAX_STACK_DEPTH];
			Integer[] aItemLevel = new Integer[MAX_STACK_DEPTH];
			// 级次字典
			HashMap<Integer, Integer> htItemLevels = new HashMap<Integer, Integer>();

			// 迭代缓存
			for (int nItemIndex = 0; nItemIndex < cacheItemInfo.GetCount(); nItemIndex++)
			{
				RefParameter<TItemInfo> rpItemInfo = new RefParameter<TItemInfo>();
				cacheItemInfo.FetchByIndex(nItemIndex, rpItemInfo);
				TItemInfo pItemInfo = rpItemInfo.getValue();
				// Seeds the map with every cached item's stored level; a negative value is treated
				// below as not yet set.
				htItemLevels.put(pItemInfo.getNID(), pItemInfo.getNBomLevel()); // 用料件编号（ID）做级次字典的KEY，以原BomLevel为值
			}

			// 迭代缓存
			for (int nItemIndex = 0; nItemIndex < cacheItemInfo.GetCount(); nItemIndex++)
			{
				// 取出父项料件
				RefParameter<TItemInfo> rpItemPapa = new RefParameter<TItemInfo>();
				cacheItemInfo.FetchByIndex(nItemIndex, rpItemPapa);
				TItemInfo pItemPapa = rpItemPapa.getValue();
				Boolean bNextItem = true;
				
				// 无效料件不考虑
				if (pItemPapa.getNID() <= 0)
				{
					bNextItem = false;
				}
				if (!GPlanCommon.DictIsValid(pItemPapa.getNStatus()))
				{
					bNextItem = false;
				}

				// 无BOM的料件不考虑
				if (!GAlgoPlan.AlgoItemHasBom(pItemPapa))
				{
					bNextItem = false;
				}

				// Roots are items with a positive ID, a valid status and a BOM. Other items are
				// reached only as children.
				if (!bNextItem)
				{
					continue;
				}

				// 从上到下遍历Bom
				int nStackDepth = 0;
				aItemStack[nStackDepth] = pItemPapa;
				aItemLevel[nStackDepth] = pItemPapa.getNBomLevel(); // 以此字段进行Bom配置级次检查
				nStackDepth++;

				while (nStackDepth > 0)
				{
					nStackDepth--;
					TItemInfo pItemInfo = aItemStack[nStackDepth];
					// Children sit one level below their parent, so a root at level 0 gives its
					// children level 1.
					int nItemLevel = aItemLevel[nStackDepth] + 1;

					// 获取子项Bom
					CItemBomArray aItemBoms = this.getItemBomCache().FetchByItem(pItemInfo.getNID());
					Boolean bNextStack = true;

					// 若不存在Bom则进行下一个迭代
					if (aItemBoms == null || aItemBoms.size() == 0)
					{
						bNextStack = false;
					}

					// 遍历Bom子项
					if (bNextStack)
					{
						for (int nBomIndex = 0; nBomIndex < aItemBoms.size(); nBomIndex++)
						{
							TItemBom pItemBom = aItemBoms.get(nBomIndex);
							RefParameter<TItemInfo> rpSubItem = new RefParameter<TItemInfo>();

							// 子件获取错误则不考虑
							Boolean bNextItemBom = true;
							if (!cacheItemInfo.FetchByID(pItemBom.getNChildID(), rpSubItem))
							{
								bNextItemBom = false;
							}

							// 子件无效则不考虑
							TItemInfo pSubItem = rpSubItem.getValue();
							// The short-circuit keeps pSubItem from being read when the fetch
							// failed.
							if (bNextItemBom && (pSubItem.getNID() <= 0 || !GPlanCommon.DictIsValid(pSubItem.getNStatus())))
							{
								bNextItemBom = false;
							}

							if (bNextItemBom)
							{
								// 设置子项的BomLevel
								int nSubItemLevel = htItemLevels.get(pSubItem.getNID());
								if (nSubItemLevel < 0)
								{
									nSubItemLevel = pSubItem.getNBomLevel();
									htItemLevels.put(pSubItem.getNID(), pSubItem.getNBomLevel());
								}

								// 子项级次需提升；检测Bom自引用
								if (nSubItemLevel < nItemLevel)
								{
									// Catches an item that lists itself as its own child, or a cycle
									// through several items (a path longer than the item count).
									if (pSubItem.getNID() == pItemInfo.getNID()
											|| nItemLevel - pItemPapa.getNBomLevel() > cacheItemInfo.GetCount())
									{
										throw new BKError(25201, "CBomInfo.CalcLevel",
												GError.ErrPack( "BOM overlapped on calculating item's BOM level, this may caused by item referenced the super item as it's sub item, please check your BOM config, the current processing item is [%s].", 
														GPlanCommon.DictGetItemDesc(pItemInfo)));
									}

									// 移除旧的Bom Level
									htItemLevels.remove(pSubItem.getNID());
									htItemLevels.put(pSubItem.getNID(), nItemLevel);

									// 算法：将有Bom配置的料件放入栈内
									if (GAlgoPlan.AlgoItemHasBom(pSubItem))
									{
										if (nStackDepth >= MAX_STACK_DEPTH)
										{
											throw new BKError(6, "CBomInfo.CalcLevel",
													GError.ErrPack( "Stack overflow on calculating item's BOM level, this may caused by BOM overlap or too much item level, please decomplex the BOM level, the current processing item is [%s].", 
															GPlanCommon.DictGetItemDesc(pItemInfo)));
										}

										aItemStack[nStackDepth] = pSubItem;
										aItemLevel[nStackDepth] = nItemLevel;
										nStackDepth++;
									}
								}
							}
						}
					}
				}
			}

			// 回写BomLevel
			int nMaxLevel = 0;
			for (int nItemIndex = 0; nItemIndex < cacheItemInfo.GetCount(); nItemIndex++)
			{
				RefParameter<TItemInfo> rpItemInfo = new RefParameter<TItemInfo>();
				cacheItemInfo.FetchByIndex(nItemIndex, rpItemInfo);
				TItemInfo pItemInfo = rpItemInfo.getValue();

				int nItemLevel = htItemLevels.get(pItemInfo.getNID());
				// Items never given a level keep a negative entry and are written back as 0.
				if (nItemLevel < 0)
				{
					nItemLevel = 0;
				}
				pItemInfo.setNBomLevel(nItemLevel);
				// Modify is passed the updated item at the same index, which stores the final
				// level in the caller's cache.
				cacheItemInfo.Modify(nItemIndex, rpItemInfo);

				// 记录最大BomLevel值
				if (nItemLevel > nMaxLevel)
				{
					nMaxLevel = nItemLevel;
				}
			}

			return nMaxLevel;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

}
