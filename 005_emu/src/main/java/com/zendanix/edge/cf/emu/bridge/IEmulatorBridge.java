package com.zendanix.edge.cf.emu.bridge;

import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.model.FlowTracedResponse;

import java.util.Map;

/**
 * Bridge between the emulator screen and listeners on Request Manager. In EmulatorBridge,
 * updateTracableCommand returns the command unchanged when it is ignored, filtered out or fails,
 * and returns null when a listener blocks it from the host. updateResponse returns an empty map
 * when nothing applies. The config getters return an empty string when their key is missing.
 * sendEmuResponseEvent needs a stateValue naming an EventState constant, such as PRE or POST.
 */
public interface IEmulatorBridge {
	
	/**
	 * Send command from emulator to any listener on Request Manager. 
   	 * 
   	 * @deprecated please use generic <code>updateTracableCommand</code>
	 */	
	@Deprecated
	public String updateCommand(String command);

	/**
   	 * Send command from emulator to any listener on Request Manager. 
	 * @param command The command selected in the Emulator screen.
	 * @isTracable If <code>true</code>, information about the {@link IFlow} path is collected and included in the return to the caller. 
	 * @return A {@link FlowTracedResponse} object with the command response and flow trace steps collected (if requested).
   	 * 
   	 * @deprecated please use generic <code>updateTracableCommand</code>
	 */	
	@Deprecated
	public FlowTracedResponse<String> updateTracableCommand(String command, boolean isTracable);

	/**
   	 * Send command from emulator to any listener on Request Manager. 
	 * @param command The command selected in the Emulator screen.
	 * @isTracable If <code>true</code>, information about the {@link IFlow} path is collected and included in the return to the caller.
	 * @origin The {@link IFlow} origin, ie with application specific information  
	 * @return A {@link FlowTracedResponse} object with the command response and flow trace steps collected (if requested).
   	 * 
   	 * @deprecated please use generic <code>updateTracableCommand</code>
	 */	
	@Deprecated
	public FlowTracedResponse<String> updateTracableCommand(String command, boolean isTracable, String origin);

	/**
   	 * Send command from emulator to any listener on Request Manager. 
	 * @param emuCommand The command selected in the Emulator screen.
	 * @isTracable If <code>true</code>, information about the {@link IFlow} path is collected and included in the return to the caller.
	 * @origin The {@link IFlow} origin, ie with application specific information  
	 * @return A {@link FlowTracedResponse} object with the command response and flow trace steps collected (if requested).
	 */
	public FlowTracedResponse<String> updateTracableCommand(EmulatorCommand emuCommand, boolean isTracable, String origin);

	/**
	 * Displays a given message to the emulator. 
	 * @param msg	The string that will be printed to the emulator.
	 */
	public void showInEmulator(String msg);
	
	/**
	 * Allow any listener to update the response from Sabre Host
	 */
	public Map<String, String> updateResponse(String command, String response, Map<String, Object> parameters);

	/**
	 * Returns the markup commands list.
	 */
	public String getMarkupCommands();
	
	/**
	 * Returns emulator commands list..
	 */
	public String getEmuCommands();
	
	/**
	 * Sends an event with the command and host response to Request Manager.
   	 * 
   	 * @deprecated please use generic <code>sendEmuResponseEvent</code>
	 */
	@Deprecated
	public void sendEmuResponseEvent(String command, String response);

	/**
	 * Sends an event with the command and host response to Request Manager It switch for POST or PRE event will be triggered depending on stateValue.
   	 * 
   	 * @deprecated please use generic <code>sendEmuResponseEvent</code>
	 */
	@Deprecated
	public void sendEmuResponseEvent(String command, String response, String stateValue);

	/**
	 * Sends an event with the command and host response to Request Manager It switch for POST or PRE event will be triggered depending on stateValue.
	 * @origin The {@link IFlow} origin, ie with application specific information  
   	 * 
   	 * @deprecated please use generic <code>sendEmuResponseEvent</code>
  	 */
	@Deprecated
	public void sendEmuResponseEvent(String command, String response, String stateValue, String origin);

	/**
	 * Sends an event with the command and host response to Request Manager It switch for POST or PRE event will be triggered depending on stateValue.
	 * @origin The {@link IFlow} origin, ie with application specific information  
  	 */
	public void sendEmuResponseEvent(EmulatorCommand command, String response, String stateValue, String origin);

}
