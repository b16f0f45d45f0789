package unnamed;

import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;

/**
 * Undoable command that adds or removes one option: a button (type 0) or a sub-table (type 1).
 */
public final class OptCommand implements IBaseCmd {
   /**
    * 执行、撤销回调的类
    */
   private IOptCallBack callback = null;

   /**
    * opt选项
    */
   private Object opt = null;

   /**
    * 选项在Opts中的序号
    */
   private int index = -1;

   /**
    * 操作的方式
    * true 添加
    * false 删除
    */
   private boolean addMode = false;

   /**
    * 操作类型
    * 0:按钮
    * 1:子表
    */
   private int optType = -1;

   /**
    * 构造方法
    *
    * @param optObj     选项对象
    * @param optIndex   选项在Opts中的序号
    * @param optType    操作类型
    * @param addOpt     操作的方式
    * @param optCB 执行,撤销回调的类
    */
   public OptCommand(Object optObj, int optIndex, int optType, boolean addOpt, IOptCallBack optCB) {
      this.opt = optObj;
      this.index = optIndex;
      this.addMode = addOpt;
      this.optType = optType;
      this.callback = optCB;
   }//end()

   @Override
   public final boolean doCmd() {
      if (null == this.opt) {
         return false;
      }//end if

      boolean succeeded = false;
      if (this.addMode) {
         // -1 lets the callback choose the position. The index it returns is stored, so undoing
         // this add removes the same entry.
         succeeded = this.addOpt(-1);
      } else {
         succeeded = this.removeOpt();
      }//end if

      // The panels are refreshed only after a successful change.
      if (!succeeded) {
         return succeeded;
      }//end if

      //刷新模板管理面板
      this.callback.refreshManagerPane();

      // 刷新属性描述面板
      this.callback.refreshPropertyPane();

      return succeeded;
   }//end()

   @Override
   public final boolean undoCmd() {
      // Undo ignores the outcome, always refreshes and returns true. Undoing a removal re-adds the
      // option at its recorded index.
      if (this.addMode) {
         this.removeOpt();
      } else {
         this.addOpt(this.index);
      }//end if

      //刷新模板管理面板
      this.callback.refreshManagerPane();

      // 刷新属性描述面板
      this.callback.refreshPropertyPane();

      return true;
   }//end()

   /**
    * 删除选项
    *
    * @return 是否删除成功
    */
   private boolean removeOpt() {
      // Any type other than 0 or 1 touches neither collection but still reaches delectOpt.
      if (this.optType == 0) {
         BillMetaUIOpt tmpUIOpt = (BillMetaUIOpt) this.opt;
         String optKey = tmpUIOpt.Key;

         //判断按钮中是否存在当前按钮
         if (!this.callback.getUIOpts().exists(optKey)) {
            return false;
         }//end if
         //移除该按钮
         this.callback.getUIOpts().Remove(optKey);
      } else if (this.optType == 1) {
         BillMetaOpt tmpOpt = (BillMetaOpt) this.opt;
         String optKey = tmpOpt.Key;

         //判断子表中是否存在当前子表
         if (!this.callback.getSubOpts().exists(optKey)) {
            return false;
         }//end if
         //移除该子表
         this.callback.getSubOpts().Remove(optKey);
      }//end if

      // The option leaves the key collection before the callback drops its entry at the stored
      // index.
      this.callback.delectOpt(this.index, this.optType);

      return true;
   }//end()

   /**
    * 添加选项
    *
    * @param optIndex 选项在Opts序号
    * @return 是否添加成功
    */
   private boolean addOpt(int optIndex) {
      if (this.optType == 0) {
         // 按钮
         this.callback.getUIOpts().Add((BillMetaUIOpt) this.opt);
      } else if (this.optType == 1) {
         // 子表
         this.callback.getSubOpts().Add((BillMetaOpt) this.opt);
      }//end if

      //添加并记录新的序号
      this.index = this.callback.newOpt(optIndex, this.optType, this.opt);

      return true;
   }//end()
}//end class
