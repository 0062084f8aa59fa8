/*
 * Runs one runnable on a background thread and holds others back until it ends. start runs its
 * runnable on a new thread, then opens a one-shot latch. Each wait runnable blocks on its own
 * thread until then or until the timeout, then runs.
 */
package com.zendanix.edge.platform.optional.webkit.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Simple class to start threads to run Chromium Browser command
 */
public class BrowserThreadManager {
	private CountDownLatch latch = new CountDownLatch(1);
	private long timeout;

	public BrowserThreadManager(long timeoutSeconds) {
		this.timeout = timeoutSeconds;
	}

	public void wait(Runnable r) {
		startThread(() -> {
				try {
					latch.await(timeout, TimeUnit.SECONDS);
					r.run();
				} catch (InterruptedException e) {
				}
			});
	}

	public void start(Runnable r) {
		startThread(() -> {
					r.run();
					latch.countDown();
				});
	}

	private void startThread(Runnable r) {
		new Thread(r).start();
	}
}
