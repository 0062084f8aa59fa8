package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * This class enables a timeout with a method call associated with creating a
 * socket with a host and port.
 * 
 */
public class TimedSocketFactory {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private TimedSocketFactory() {
	}

	/**
	 * Get the Socket object to the given host and port. Throws an exception if
	 * a connection cannot be made within the given timeout value.
	 * 
	 * @param host
	 *            The TCP/IP name of the host.
	 * @param port
	 *            The TCP/IP port.
	 * @param msSocketTimeout
	 *            Milliseconds to wait to connect.
	 */
	public static Socket getSocket(String host, String port, int msSocketTimeout) throws IOException {

		SocketThread st = new SocketThread(host, port);
		st.start();

		try {
			// Waits at most msSocketTimeout ms. A value of 0 makes join wait until the thread
			// ends.
			st.join(msSocketTimeout);
		} catch (InterruptedException e) {
			logger.warning("Unexpected thread interruption.", e);
			// Interruption returns null instead of throwing, and the worker thread keeps running.
			return null;
		}

		if (st.isConnected()) {
			return st.getSocket();
		}

		if (!st.isConnectionError()) {
			// Timed out with no error yet: the worker is marked so that a socket connecting later
			// gets closed, and the timeout exception is set for the throw below.
			st.setDoneWaiting(msSocketTimeout);
		}

		throw st.getException();
	}

	private static class SocketThread extends Thread {

		private volatile Socket connection = null;

		private volatile boolean doneWaiting = false;

		private String host = null;

		private String port = null;

		private IOException exception = null;

		public SocketThread(String host, String port) {
			this.host = host;
			this.port = port;
		}

		public void setDoneWaiting(int delay) {
			interrupt();
			doneWaiting = true;
			String message = String.format("Could not connect for %d milliseconds", delay);
			exception = new InterruptedIOException(message);
		}

		@Override
		public void run() {
			connection = null;
			try {
				connection = new Socket(host, Integer.parseInt(port));
			} catch (IOException ioe) {
				exception = ioe;
			}

			// A socket that connects after the caller gave up is closed here, so it is not left
			// open.
			if (connection != null && (doneWaiting || isConnectionError())) {
				try {
					connection.close();
					connection = null;
				} catch (IOException e) {
					logger.warning("Exception while trying to release the connection.", e);
				}
			}
		}

		public boolean isConnected() {
			if (connection != null) {
				return true;
			}
			return false;
		}

		public Socket getSocket() {
			return connection;
		}

		public boolean isConnectionError() {
			if (exception != null) {
				return true;
			}
			return false;
		}

		public IOException getException() {
			return exception;
		}
	}
}
