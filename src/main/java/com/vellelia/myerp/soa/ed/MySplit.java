/*
 * A sample splitter that cuts the inclusive range start..end into int pairs {from, to} of
 * qualityPerTask numbers each, with the remainder as a last shorter pair; it also carries a JUnit
 * test.
 */
package com.vellelia.myerp.soa.ed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class MySplit implements ISplitter {

	@Test
	public void test() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", 1);
		map.put("end", 100);
		map.put("qualityPerTask", 20);
		// 1..100 split by 20 gives exactly 5 pairs and no remainder.
		List<Serializable> list = this.split(new JobExecContext(map));
		Assert.assertEquals(list.size(), 5);
	}

	@Override
	public List<Serializable> split(JobExecContext ctx) {
		// All three attributes must be present as Integers; a missing one throws
		// NullPointerException on unboxing.
		int start = (Integer) ctx.getAttribute("start");
		int end = (Integer) ctx.getAttribute("end");
		int qualityPerTask = (Integer) ctx.getAttribute("qualityPerTask");
		List<Serializable> resultList = new ArrayList<Serializable>();

		int total = end - start + 1;
		// For example, start 1, end 45, qualityPerTask 20: total 45 and num 2 give {1,20} and
		// {21,40}, then the remainder adds {41,45}. A qualityPerTask of 0 throws
		// ArithmeticException.
		int num = total / qualityPerTask;

		for (int i = 0; i < num; i++) {
			int[] splits = new int[] { start + i * qualityPerTask, start - 1 + (i + 1) * qualityPerTask };
			resultList.add(splits);
		}

		if (total % qualityPerTask != 0) {
			int[] splits = new int[] { start + num * qualityPerTask, end };
			resultList.add(splits);
		}

		System.out.println("一共" + resultList.size() + "个任务");
		return resultList;
	}

	@Override
	public void setup(JobExecContext ctx) throws Throwable {
	}

	@Override
	public void cleanup(JobExecContext ctx) throws Throwable {
	}

}
