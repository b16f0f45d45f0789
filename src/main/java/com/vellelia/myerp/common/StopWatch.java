/*
 * Measures wall-clock milliseconds between begin and stop, either as the last interval or, after
 * setAccumulating(true), as a running sum of intervals. stop records the result and can log or
 * print it, and getTotalTime reads it.
 */
package com.vellelia.myerp.common;

public class StopWatch {

	// 第二个参数不被使用，累计模式须通过setAccumulating设置
	public StopWatch(boolean start,boolean accumulating){
		if(start){
			this.begin();
		}
	}
	/**
	 * Guards stop: a stop with no begin before it leaves total unchanged but still reports it.
	 */
	private boolean started = false;
	private long base;
	private long current;
	private long total;

	private boolean accumulating = false;
	
	public void setAccumulating(boolean accumulating){
		this.accumulating = accumulating;
	}
	
	/**
	 * Outside accumulating mode each begin discards the previous total.
	 */
	public void begin() {
		if (!this.accumulating) {
			total = 0;
		}

		base = System.currentTimeMillis();
		started = true;
	}

	public void stop(boolean showCostTime, String info, boolean showConsole) {
		current = System.currentTimeMillis();

		if (started) {
			if (this.accumulating) {
				total += current - base;
			} else {
				total = current - base;
			}
		}

		started = false;

		if (showCostTime) {
			DebugUtil.debug(info + " cost time: " + total + " ms");
		}

		if (showConsole) {
			System.out.println(info + " cost time: " + total + " ms");
		}

	}

	public void stop(boolean showCostTime, String info) {
		this.stop(showCostTime, info, false);
	}

	public void clear() {
		total = 0;
	}

	public long getTotalTime() {
		return total;
	}
}
