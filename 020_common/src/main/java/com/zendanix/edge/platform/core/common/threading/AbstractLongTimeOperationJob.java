package com.zendanix.edge.platform.core.common.threading;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 * Class aims to handle easily long operation jobs performed in threads.
 * It makes it possible to check by this object job state at any time.
 * Job operation returns completion states. If job has been used and then (after success or failure) it should be started again 
 * {@link #restart()} method should be used.
 * Introduces also operation callback which is able to run after specific steps of run method, also callback can notify completion of blocking method {@link #runLongTimeOperation()} 
 * 
 * 
 */
public abstract class AbstractLongTimeOperationJob extends Job {

	/**
	 * 
	 *         Callback interface which allows to execute callback code after
	 *         execute of {@link AbstractLongTimeOperationJob#runLongTimeOperation()}.
	 *         
	 *         If callback should be called always in specific cases (e.g. in caller threads) e.g. 
	 *         for releasing the thread the {@link IFinalCallbackLauncher} should be used 
	 *         (which works the same way as try-catch-finally) 
	 * 
	 */
	public interface IOperationCallbackLauncher {
		public void callback();
	}

	/**
	 * 
	 *         Callback interface which enables final call of callback code
	 * 
	 */
	public interface IFinalCallbackLauncher extends IOperationCallbackLauncher {
		/**
		 * Should be called always (in finally block).
		 */
		public void callFinally();
	}

	/**
	 * 
	 * Enum which informs in which state operation is actually.
	 * Represents job lifecycle.
	 * 
	 * 
	 */
	public enum OperationState {
		CREATED, // job has been just only created
		SCHEDULED, // job has been checked and started
		RUNNING, // job is performing work
		DONE, // job finished successfully - can be started again
		FAILURE // job finished with failure  - can be started again
	};

	/**
	 * The no-op default means run can call the callback without a null check.
	 */
	private IOperationCallbackLauncher operationCallbackLauncher = new IOperationCallbackLauncher() {

		@Override
		public void callback() {
			// no-op
		}
	};

	protected ILoggerService logger;
	private OperationState operationState;

	public AbstractLongTimeOperationJob(String name) {
		super(name);
		this.logger = Activator.getDefault().getLoggerService();
		this.operationState = OperationState.CREATED;
	}

	/**
	 * Final so subclasses cannot skip the state transitions. The success callback runs only when
	 * runLongTimeOperation returns normally, while callFinally runs on both paths. The job always
	 * returns OK_STATUS, so failures show up only through handleException and the FAILURE state.
	 */
	@Override
	protected final IStatus run(IProgressMonitor monitor) {
		try {
			this.operationState = OperationState.RUNNING;
			runLongTimeOperation();
			this.operationState = OperationState.DONE;

			// An exception thrown by the callback is caught below and turns the DONE state into
			// FAILURE.
			operationCallbackLauncher.callback();

		} catch (Exception e) {
			this.operationState = OperationState.FAILURE;
			handleException(e);

		} finally {
			if (operationCallbackLauncher instanceof IFinalCallbackLauncher) {
				IFinalCallbackLauncher launcher = (IFinalCallbackLauncher) operationCallbackLauncher;
				launcher.callFinally();
			}
		}
		return Status.OK_STATUS;
	}

	protected abstract void runLongTimeOperation()
			throws Exception; // must throw Exception, cause derived
								// class must enable checked exceptions
								// declaration

	protected abstract void handleException(Exception e);

	/**
	 * Only CREATED or FAILURE jobs are scheduled, so a DONE job needs restart or resetState first.
	 * This also returns true for a job that was already SCHEDULED, because it checks the state
	 * rather than whether schedule was called here.
	 */
	public boolean start() {
		if (canStart(this.operationState)) {
			this.operationState = OperationState.SCHEDULED;
			// Marks this as a system job, which Eclipse keeps out of the normal progress UI.
			setSystem(true);
			schedule();
		}
		return this.operationState.equals(OperationState.SCHEDULED);
	}

	/**
	 * Reset job state and start it in fire&forget mode 
	 *
	 * @return Resets Job state and tries to start it, returns true if 
	 * operation finish to {@link OperationState#SCHEDULED} state 
	 *
	 */
	public boolean restart() {
		// resetState only changes DONE or FAILURE, so restarting a RUNNING job leaves it running
		// and returns false.
		resetState();
		return start();
	}

	private static boolean canStart(OperationState state) {
		if (state.equals(OperationState.CREATED) || state.equals(OperationState.FAILURE)) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @return true if job run successfully
	 */
	public boolean isStateDone() {
		return this.operationState.equals(OperationState.DONE);
	}
	
	/**
	 * 
	 * @return true if job has been just only created
	 */
	public boolean isStateCreated() {
		return this.operationState.equals(OperationState.CREATED);
	}
	
	/**
	 * 
	 * @return true if job finishes with failure encountered exception
	 */
	public boolean isStateFailure() {
		return this.operationState.equals(OperationState.FAILURE);
	}

	/**
	 * If outside thread needs to get operation status or operation result 
	 * it can setup callback, which is able to hold reference to them.
	 * 
	 * This method should be called at beginning, when {@link OperationState#CREATED} state is set.
	 * 
	 * @param operationCallbackLauncher
	 */
	public void setOperationCallbackLauncher(IOperationCallbackLauncher operationCallbackLauncher) {
		this.operationCallbackLauncher = operationCallbackLauncher;
	}

	/**
	 * Reset operation state to {@link OperationState#CREATED} for objects that are able to run again
	 * @return operation state before the reset
	 */
	public OperationState resetState() {
		// Returns the previous state even when nothing is reset, e.g. a RUNNING job stays RUNNING
		// and RUNNING is returned.
		OperationState state = this.operationState;
		if (isStateDone() || isStateFailure()) {
			this.operationState = OperationState.CREATED;
		}
		return state;
	}
	
	/**
	 * Returns current operation state
	 */
	public OperationState getOperationState(){
		return this.operationState;
	}

}
