package com.zendanix.edge.platform.core.logging.handlers;

/**
 * Class representing a custom handler that writes the log entries to the console
 */
public class ConsoleHandler extends AbstractHandler {


	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.IHandler#write(com.zendanix.edge.platform.core.logging.types.Record)
	 */
	public void write(com.zendanix.edge.platform.core.logging.types.Record data) {
		
		// Prints one line per record as [class.method] message, for example "[a.B.run] started".
		StringBuffer buffer = new StringBuffer();		
		buffer.append('[');
		buffer.append(data.getClassName());
		buffer.append('.');
		buffer.append(data.getMethodName());
		buffer.append("] ");		
		buffer.append(data.getMessage());
		
		System.out.println(buffer.toString());
	}
}
