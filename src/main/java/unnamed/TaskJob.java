/*
 * Quartz job that runs a user's scheduled task set. buildJobDetail creates a durable job and
 * stores the task set key and the data source name in its data map. execute uses those two values
 * to look the UserInfo up again in MidTaskManage.tasksByDsn, gets a context without login, and
 * writes a start log row. It then evaluates the task and writes a completion or failure log row.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.KeyIgnoreCaseObjects;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BKMSysBase.MapLoginUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.Scheduled.MidTaskManage;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;

/**
 * 任务
 *
 */
public class TaskJob implements Job {

	/**
	 * Appended to each identity so that repeated builds for the same user get distinct job names.
	 */
	private static int jobCount = 0;

	/**
	 * 构造任务
	 *
	 * @param userInfo
	 * @return
	 */
	public static JobDetail buildJobDetail(UserInfo userInfo) {
		// Identity is key-userId-userName followed by the counter; e.g. key T1, userId 7, userName
		// u and count 0 give T1-7-u0.
		StringBuilder sb = new StringBuilder(userInfo.getKey()).append("-");
		sb.append(userInfo.userId).append("-");
		sb.append(userInfo.userName).append(jobCount++);

		JobDetail job = JobBuilder.newJob().ofType(TaskJob.class).withIdentity(sb.toString()).storeDurably().build();

		JobDataMap jobDataMap = job.getJobDataMap();
		jobDataMap.put("taskSetKey", userInfo.getKey());
		jobDataMap = job.getJobDataMap();
		// The remark field is stored as the data source name that execute uses to find the task
		// map.
		jobDataMap.put("dsn", userInfo.remark);

		return job;
	}

	/*
	 * (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext jobContext) {
		JobDataMap jobDataMap = jobContext.getJobDetail().getJobDataMap();
		String taskSetKey = jobDataMap.getString("taskSetKey");
		String dsn = jobDataMap.getString("dsn");
		// This lookup is outside the try, so a data source with no task map throws out of execute.
		// A missing key gives a null userInfo, which fails inside the try and is only printed.
		UserInfo userInfo = (UserInfo) ((KeyIgnoreCaseObjects) MidTaskManage.tasksByDsn.get(dsn)).get(taskSetKey);

		MBillContext billContext = null;
		try {
			String roleCode = userInfo.roleName;
			String userCode = userInfo.accountName;
			// A blank account name gets a context for the role alone; otherwise the account is
			// passed as well.
			if (StringUtil.isBlankOrNull(userCode)) {
				billContext = (MBillContext) MapLoginUtil.getContextWithoutLogin(dsn, roleCode);
			} else {
				billContext = (MBillContext) MapLoginUtil.getContextWithoutLogin(dsn, roleCode, userCode);
			}
			billContext.getDBM().executeUpdate(MidTaskManage.buildLogSql(billContext, userInfo, "开始执行任务"));
			billContext.setComplete();

			try {
				billContext.evaluate(userInfo.userName,
						new StringBuilder("计算 ").append(userInfo.getKey()).append(",").append(userInfo.userId)
								.append(" 的计划任务").toString());
				billContext.getDBM().executeUpdate(MidTaskManage.buildLogSql(billContext, userInfo, "完成任务"));
				billContext.setComplete();
				billContext.close();
			} catch (Throwable e) {
				// On failure the context is marked failed, then a failure log row is written and
				// completed and the context closed. An error during this cleanup falls to the
				// outer catch.
				DebugUtil.error(new RuntimeException("任务执行出现异常", e));
				if (billContext != null) {
					billContext.setFail();
					billContext.getDBM().executeUpdate(MidTaskManage.buildLogSql(billContext, userInfo, "任务执行出现异常"));
					billContext.setComplete();
					billContext.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
