/*
 * Persists local events in a per-profile file. The constructor resolves the file location once.
 * Saves and deletes run as background jobs that share a scheduling rule, and loading reads the
 * file directly on the calling thread. Deserialization accepts only classes from a fixed package
 * allow list. A corrupted file is scheduled for deletion, while other read failures leave the file
 * in place.
 */
package com.zendanix.edge.platform.optional.instrumentation.local.providers;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.instrumentation.local.Activator;
import com.zendanix.edge.platform.optional.instrumentation.local.LocalEvent;
import com.zendanix.edge.platform.optional.instrumentation.local.internal.FlushEventsJob;
import com.zendanix.edge.platform.optional.instrumentation.local.internal.SaveEventsJob;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class FileEventProvider implements IEventProvider {

	private static final String INSTALLATION_DIR_KEY = "app.base.directory";
	private static final String APP_CONFIGURATION_PATH_PROPERTY = "app.configuration.path";

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private static final String STORE_JOB_NAME = "Local Events Save";
	private static final String DELETE_JOB_NAME = "Local Events Delete";

	/**
	 * Prefixes of class names that loadEvents may resolve. Any other class in the stream stops the
	 * read with InvalidClassException.
	 */
	private static final String[] PERMITTED_PACKAGES = { "java.lang.", "java.util.", "java.time.",
			"com.zendanix.edge." };

	/**
	 * Set in the constructor and never changed, so a later change of profile does not move an
	 * existing provider to another file.
	 */
	private Path containerFilePath;

	/**
	 * Held by each save and delete job, so the jobs on the container file run one at a time, in
	 * the order they were scheduled.
	 */
	private final ISchedulingRule containerFileRule = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			// Contains and conflicts with only this rule object, so only jobs scheduled by this
			// provider instance are serialized with each other.
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	public FileEventProvider() {
		try {
			// This initial value is replaced in every branch below.
			Path containerDir = Paths.get(".");
			String fileName = getContainerFileName();
			// The configuration path property takes priority. Without it, the file goes under
			// Common/configuration inside the base directory property, which defaults to empty
			// when unset.
			String configurationPath = System.getProperty(APP_CONFIGURATION_PATH_PROPERTY);
			if (configurationPath == null) {
				String baseDir = System.getProperty(INSTALLATION_DIR_KEY, "");
				containerDir = Paths.get(baseDir, "Common", "configuration",
						"com.zendanix.edge.platform.optional.instrumentation.local");
			} else {
				containerDir = Paths.get(configurationPath, "com.zendanix.edge.platform.optional.instrumentation.local");
			}
			// If the directory cannot be created, the catch block falls back to the bare file
			// name, resolved against the working directory.
			Files.createDirectories(containerDir);
			containerFilePath = Paths.get(containerDir.toString(), fileName);
		} catch (IOException e) {
			logger.warning("Unable to setup container file for local events", e);
			containerFilePath = Paths.get("", getContainerFileName());
		}
	}

	private String getContainerFileName() {
		// Builds the name from the profile values. For example, pcc AB12 and agent 7 give
		// AB12_7.dat.
		return getProfileService().getPcc() + "_" + getProfileService().getAgentId() + ".dat";
	}

	@Override
	public void flushEvents() {
		Job job = new FlushEventsJob(DELETE_JOB_NAME, containerFilePath);
		job.setRule(containerFileRule);
		job.schedule();
	}

	@Override
	public void saveEvents(Collection<LocalEvent> events) {
		// Copies the events so that later additions to the caller's list cannot change what this
		// job writes.
		Job job = new SaveEventsJob(STORE_JOB_NAME, new ArrayList<>(events), containerFilePath);
		job.setRule(containerFileRule);
		job.schedule();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<LocalEvent> loadEvents() {
		// A HashSet merges events that are equal and drops the order in which they were saved.
		Set<LocalEvent> events = new HashSet<>();
		if (Files.exists(containerFilePath)) {
			try (InputStream is = Files.newInputStream(containerFilePath);
					ObjectInputStream ois = new ObjectInputStream(is) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							// Checks every class descriptor in the stream, including nested field
							// types, before resolving it.
							if (!isPermittedClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"Unexpected class in local events container");
							}
							return super.resolveClass(desc);
						}
					}) {
				// A top-level object that is not a Collection raises ClassCastException, which the
				// last catch handles.
				Collection<LocalEvent> objects = (Collection<LocalEvent>) ois.readObject();
				events.addAll(objects);
			} catch (EOFException e) {
				// End of stream, for example on a zero-length file, is treated as an empty
				// container.
				logger.info("Local events container is empty");
			} catch (StreamCorruptedException e) {
				logger.warning("Corrupted local events container", e);
				// Schedules deletion of the unreadable file, so the next save starts from a fresh
				// file.
				flushEvents();
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				// On any of these errors the file stays in place and an empty set is returned.
				logger.warning("Unable to load local events from file", e);
			}
		}
		return events;
	}

	private static boolean isPermittedClass(String name) {
		String className = name;
		// Strips one leading bracket per array dimension. For example, "[[Ljava.lang.String;"
		// becomes "Ljava.lang.String;", which then becomes java.lang.String and is permitted.
		while (className.startsWith("[")) {
			className = className.substring(1);
		}
		// A single remaining letter is a primitive array component, so "[I" reduces to "I" and is
		// accepted.
		if (className.length() == 1) {
			return true;
		}
		if (className.startsWith("L") && className.endsWith(";")) {
			className = className.substring(1, className.length() - 1);
		}
		for (String prefix : PERMITTED_PACKAGES) {
			if (className.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	protected IConfigService getConfigService() {
		return Activator.getDefault().getConfigService();
	}

	protected IProfileService getProfileService() {
		return Activator.getDefault().getProfileService();
	}

}
