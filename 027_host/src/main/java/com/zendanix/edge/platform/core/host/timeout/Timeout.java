/*
 * Counts whole seconds on its own thread and calls the target's timeout() once the limit passes,
 * unless finish() stops it first. Calls to pauseTimeout and resumeTimeout nest through a depth
 * counter, and the thread blocks on the target's monitor while that counter is positive. It is
 * woken by notify from resumeTimeout or finish.
 */
package com.zendanix.edge.platform.core.host.timeout;

import com.zendanix.edge.platform.core.host.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Timeout extends Thread {
	
	private final ILoggerService LOGGER = Activator.getDefault().getServiceReference(
			ILoggerService.class);
	
	private long timeoutSec;
	private long currentSec;
	private ITimeoutable timeoutable;
	private boolean finish = false;
	private long pauseDepthCounter = 0;
	
	
	public Timeout( Long timeoutSec, ITimeoutable timeoutable ) {
		super("Lock Timeout Thread");
		// A null limit becomes 0, so run skips the loop and expires at once.
		this.timeoutSec = timeoutSec != null ? timeoutSec.longValue() : 0;
		this.timeoutable = timeoutable;
	}
	
	
	@Override
	public void run() {

		try {
			LOGGER.fine( "create TIMEOUT=" + this.timeoutSec + "sec set at:" + new Date() );
			currentSec = 0;
			while( currentSec < timeoutSec ) {
				if( pauseDepthCounter > 0 ) {
					LOGGER.fine("Pausing lock timeout");
					synchronized( timeoutable ) {
						while( pauseDepthCounter > 0 && !finish ) {
							timeoutable.wait();
						}
					}
				}
				// The finish flag is checked only after each one-second sleep, so stopping can lag
				// by up to a second.
				Thread.sleep( TimeUnit.SECONDS.toMillis( 1 ) );
				if( finish ) {
					LOGGER.fine( "destroy TIMEOUT at: " + new Date() );
					return;
				}
				++currentSec;
			}
			synchronized( timeoutable ) {
				LOGGER.fine( "expiring TIMEOUT at: " + new Date() );
				timeoutable.timeout();
			}
		}
		catch( InterruptedException e ) {
			// An interrupt ends the thread without calling timeout().
			LOGGER.throwing(e);
		}
	}
	
	public void finish() {
		synchronized( timeoutable ) {
			this.finish = true;
			timeoutable.notify();
		}
	}
	
	public void pauseTimeout(){
		if( !finish ){
			++pauseDepthCounter;
		}
	}

	public void resumeTimeout(){
		if( !finish ){
			synchronized( timeoutable ) {
				--pauseDepthCounter;
			}
			if( pauseDepthCounter <= 0 ){
				synchronized( timeoutable ) {
					timeoutable.notify();
				}
				LOGGER.fine("Resuming lock timeout");
			}
		}
	}
}
