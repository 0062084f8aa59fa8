/*
 * Bounded map from a service context to a pending command string that holds at most ten entries
 * and evicts the oldest insertion when full. get removes the entry it returns, so each stored
 * command can be read only once.
 */
package com.zendanix.edge.cf.emu;

import com.zendanix.edge.cf.model.IServiceContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandsRegistry
{
	private static final int MAX_CAPACITY = 10;

	private Map<IServiceContext, String> commandsRegistry = new LinkedHashMap<IServiceContext, String>();

	public void set(IServiceContext context, String command)
	{
		if (commandsRegistry.size() >= MAX_CAPACITY)
		{
			removeLastItem();
		}
		// Putting an existing key again replaces its command but keeps its original insertion
		// position.
		commandsRegistry.put(context, command);
	}

	public String get(IServiceContext context)
	{
		return commandsRegistry.remove(context);
	}

	// evicts the entry that was inserted first
	private void removeLastItem()
	{
		Map.Entry<IServiceContext, String>[] entries = new Map.Entry[commandsRegistry.size()];
		commandsRegistry.entrySet().toArray(entries);
		IServiceContext lastKey = entries[0].getKey();
		commandsRegistry.remove(lastKey);
	}
}
