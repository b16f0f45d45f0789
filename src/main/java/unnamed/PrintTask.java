/*
 * Runs one print job for a multi-print dialog: it reads the viewer, print model name and remote
 * flag from the dialog, binds the viewer to the shared report data source, and either prints at
 * once or opens a preview. The print model file is resolved remotely or locally by the viewer's
 * config name. After a normal return or an error, the dialog is marked not running and its
 * counters, current item and progress bar are reset.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DataSourceFactory;
import com.vellelia.myerp.billui.DoMultiPrintImp;
import com.vellelia.myerp.billui.MultiPrintDialog;
import com.vellelia.myerp.billui.ReportDataSource;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.print2.util.IDoPrint;

public final class PrintTask implements Runnable {
	/**
	 * True prints at once through printImmi; false opens printPreview with the dialog passed in.
	 */
	private boolean immediatePrint;
	private MultiPrintDialog dialog;

	public PrintTask(MultiPrintDialog dialog, boolean immediatePrint) {
		this.dialog = dialog;
		this.immediatePrint = immediatePrint;
	}

	@Override
	public final void run() {
		try {
			BillViewer viewer = this.dialog.billViewer;
			String printModelName = this.dialog.printModelName;
			boolean useRemote = this.dialog.useRemotePrintModel;
			boolean ip = this.immediatePrint;
			// The data source comes from the shared factory instance and must be bound to this
			// viewer before either print call reads it.
			ReportDataSource rs = DataSourceFactory.instanse.getReportDataSource();
			rs.setBillViewer(viewer);

			IDoPrint print = new DoMultiPrintImp(viewer, this.dialog);
			print.setFillEmptyPrint(false);
			print.setShowDlg(true);

			Env env = App.getEnv(viewer);

			IFileResolver billFileResolver;
			if (useRemote) {
				billFileResolver = BillPrintModelRemoteResolver.getInstance(viewer.getConfigName());
			} else {
				billFileResolver = BillPrintModelLocalResolver.getInstance(viewer.getConfigName());
			}

			if (ip) {
				// The immediate path passes false as its last argument and no dialog, unlike the
				// preview path.
				print.printImmi(env, rs, null, printModelName, viewer.getBillUIForm().toHostComponent(), billFileResolver, false);
			} else {
				print.printPreview(env, rs, null, printModelName, viewer.getBillUIForm().toHostComponent(), this.dialog, billFileResolver);
			}

			// The progress state is reset in finally, after a normal return or an error. An error
			// is logged and shown in the status label.
			this.dialog.statusLabel.setText("数据加载完毕！");
		} catch (Throwable caughtEx) {
			DebugUtil.error(caughtEx);
			this.dialog.statusLabel.setText(String.valueOf(caughtEx));
		} finally {
			this.dialog.setRunning(false);
			this.dialog.currentCount = 0;
			this.dialog.totalCount = 0;
			this.dialog.currentItem = null;
			this.dialog.getProgressBar().setValue(0);
		}
	}
}
