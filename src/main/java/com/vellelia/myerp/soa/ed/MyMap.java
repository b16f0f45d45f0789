/*
 * A sample mapper: it reads the task parameter as an int pair {start, end} and returns the
 * inclusive sum, pausing 50 ms per number.
 */
package com.vellelia.myerp.soa.ed;

public class MyMap implements IMapper {

	@Override
	public Object map(Task task) throws Throwable {
		Object parameter = task.getParameter();
		System.out.println("任务执行中,Object:" + parameter);

		// The parameter must be an int[] with at least two entries, or the cast or the indexing
		// throws.
		int[] splits = (int[]) parameter;
		int start = splits[0];
		int end = splits[1];
		int result = this.plus(start, end);
		return result;
	}

	private int plus(int start, int end) throws Throwable {
		int total = 0;
		// For example {1, 20} gives 210 after about 20 × 50 = 1000 ms; the result is returned
		// boxed as an Integer.
		for (int i = start; i <= end; i++) {
			total += i;
			Thread.sleep(50);
		}
		return total;
	}

	@Override
	public void setup(Task t) throws Throwable {

	}

	@Override
	public void cleanup(Task t) throws Throwable {

	}

}
