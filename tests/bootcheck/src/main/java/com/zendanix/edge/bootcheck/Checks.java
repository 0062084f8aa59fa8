/*
 * Counts the outcome of each named check as it runs on one instance, in call order. report reads
 * the running totals, so it only counts the checks made before it is called.
 */
package com.zendanix.edge.bootcheck;

import java.util.concurrent.Callable;

/**
 * The named checks of a check application or startup: one {@code PASS name} or {@code FAIL name} line each on the
 * console (a check that throws fails with its exception, whose stack trace follows), then the count.
 */
public final class Checks {

	private int passed;
	private int failed;

	public void check(String name, Callable<Boolean> check) {
		boolean ok;
		String error = "";
		try {
			ok = check.call();
		} catch (Exception e) {
			ok = false;
			// The exception's toString goes on the FAIL line; its stack trace prints before that
			// line.
			error = " (" + e + ")";
			e.printStackTrace();
		}
		System.out.println((ok ? "PASS " : "FAIL ") + name + error);
		if (ok) {
			passed++;
		} else {
			failed++;
		}
	}

	/** Prints {@code N passed, N failed}; returns the number failed. */
	public int report() {
		System.out.println(passed + " passed, " + failed + " failed");
		return failed;
	}
}
