package com.zendanix.edge.platform.core.editor;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is a job to remove the temp preview directory at startup.
 *
 */
public class RemovePreviewTempDirJob extends Job {

	/**
	 * Resolved under the workspace root, for example "<root>/temp".
	 */
	private static final String DIRECTORY_NAME = "temp";

	/** logger */
	public static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();

	/**
	 * Default constructor.
	 */
	public RemovePreviewTempDirJob() {
		super("RemovePreviewTempDirJob");
		setUser(false);
		setSystem(true);
		// The rule conflicts with every RemoveTempDirJobRule, so two of these jobs never run at
		// the same time.
		setRule(new RemoveTempDirJobRule());
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(final IProgressMonitor monitor) {
		// The delete result is ignored. The job reports OK even when nothing was removed.
		delete(getTempDir());
		return Status.OK_STATUS;
	}

	/**
	 * Gets the preview temp directory.
	 *
	 * @return Preview temp directory
	 */
	public static File getTempDir() {
		final String uri = ResourcesPlugin.getWorkspace().getRoot()
				.getLocation().toString();
		return new File(uri, DIRECTORY_NAME);
	}

	/**
	 * This method will delete the specified file or directory
	 *
	 * @param fileOrDirectory File or Directory
	 * @return true if deleted, else false
	 */
	protected boolean delete(final File fileOrDirectory) {
		// A null or missing file returns false and does nothing.
		if ((fileOrDirectory != null) && fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory()) {
				for (final File childFile : fileOrDirectory.listFiles()) {
					// Children are deleted first because File.delete fails on a non-empty
					// directory. Child failures are not reported, but they make the parent's
					// delete return false.
					delete(childFile);
				}
			}
			return fileOrDirectory.delete();
		}
		return false;
	}

	/**
	 * All instances are treated as the same rule by both contains and isConflicting.
	 */
	public class RemoveTempDirJobRule implements ISchedulingRule {

		public boolean contains(final ISchedulingRule rule) {
			if ((rule == this) || (rule instanceof RemoveTempDirJobRule)) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isConflicting(final ISchedulingRule rule) {
			if ((rule == this) || (rule instanceof RemoveTempDirJobRule)) {
				return true;
			} else {
				return false;
			}
		}

	}
}
