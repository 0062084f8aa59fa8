/*
 * Background job that deletes the local events file if it exists.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FlushEventsJob extends Job {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private final Path filePath;

	public FlushEventsJob(String name, Path filePath) {
		super(name);
		this.filePath = filePath;
		// Marks the job as a system job, which the Eclipse job framework keeps out of the user's
		// progress views.
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Stays at CANCEL_STATUS when the file is absent or cannot be deleted, and becomes OK only
		// after a successful delete.
		IStatus status = Status.CANCEL_STATUS;
		if (Files.exists(filePath)) {
			try {
				Files.delete(filePath);
				logger.info("Local events removed from disk");
				status = Status.OK_STATUS;
			} catch (IOException e) {
				logger.warning("Unable to erase local events in file", e);
			}
		}
		return status;
	}

}
