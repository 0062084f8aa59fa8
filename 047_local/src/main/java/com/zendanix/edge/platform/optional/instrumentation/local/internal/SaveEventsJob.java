/*
 * Background job that serializes a collection of events to a file, writing the whole collection as
 * a single object.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;
import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveEventsJob extends Job {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * A snapshot handed in by the caller; the job only reads it.
	 */
	private final Collection<LocalEvent> events;
	private final Path filePath;

	public SaveEventsJob(String name, Collection<LocalEvent> events, Path filePath) {
		super(name);
		this.events = events;
		this.filePath = filePath;
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.CANCEL_STATUS;
		// An empty or null collection returns OK without touching the file, so any previous file
		// content is left in place.
		if (events == null || events.isEmpty()) {
			logger.fine("No events to store");
			return Status.OK_STATUS;
		}

		// Files.newOutputStream creates or truncates the file by default, so each run replaces the
		// earlier content. The single writeObject call matches the single readObject call in the
		// file provider.
		try (ObjectOutputStream os = new ObjectOutputStream(Files.newOutputStream(filePath))) {
			os.writeObject(events);
			// Reached only if the write and the stream close both succeed. Otherwise the
			// IOException, which includes a non-serializable parameter value, is logged and CANCEL
			// is returned.
			status = Status.OK_STATUS;
		} catch (IOException e) {
			logger.warning("Unable to store events data", e);
		}

		return status;
	}
}
