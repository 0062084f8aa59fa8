/*
 * Polls the file named by the second-to-last application argument every POLL_MS milliseconds, up
 * to POLLS times, for the text given as the last argument; earlier arguments are ignored.
 */
package com.zendanix.edge.bootcheck;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs inside the assembled program while its background jobs work: waits (at most a minute) until the file that
 * the first argument names holds the text of the second, prints one line saying whether it did, and returns 0 if
 * it did, else 1.
 */
public class WaitCheckApplication implements IApplication {

	private static final int POLL_MS = 200;
	/**
	 * 300 polls of 200 ms make the one-minute limit.
	 */
	private static final int POLLS = 300;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] arguments = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path file = Path.of(arguments[arguments.length - 2]);
		String text = arguments[arguments.length - 1];
		for (int poll = 0; poll < POLLS; poll++) {
			// A file that does not exist yet counts as a miss, not an error.
			if (Files.exists(file) && Files.readString(file).contains(text)) {
				System.out.println("bootcheck: found " + text);
				return 0;
			}
			Thread.sleep(POLL_MS);
		}
		System.out.println("bootcheck: not found " + text);
		return 1;
	}

	@Override
	public void stop() {
		// nothing to stop
	}
}
