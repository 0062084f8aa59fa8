package com.zendanix.edge.app.internal.preferences;

import java.math.BigDecimal;

import org.eclipse.jface.preference.IPreferenceNode;

/**
 * Holder for preference node that allows to group it with other nodes.
 * Optionally a priority can be assigned to help find the most signficant node.  
 */
public class DuplicatePreferenceNode {
	
	private final String key;
	private final BigDecimal priority;
	private final IPreferenceNode node;

	/**
	 * Creates new instance of beans
	 * @param key the preference key without priority postfix (f.e. <b>com.zendanix.edge.prefs.first</b>)
	 * @param priority the numerical value of priority (could be null) 
	 * @param node the node of container
	 */
	public DuplicatePreferenceNode(String key, BigDecimal priority, IPreferenceNode node) {
		super();
		this.key = key;
		this.priority = priority;
		this.node = node;
	}

	/**
	 * Creates new instance of beans based on node. While analyzing the node
	 * id looks for the priority postfix.
	 * @param node bean to be analyzed
	 * @return new instance of this bean
	 * @throws IllegalArgumentException if node is invalid
	 */
	public static DuplicatePreferenceNode create(IPreferenceNode node) {
		
		// IDs look like "a.b.1x5.priority". The key becomes "a.b" and the priority becomes 1.5.
		if(node.getId().endsWith(".priority")) {
			String[] splitDot = node.getId().split("\\.");
			final int splitDotLen = splitDot.length;
			// At least four segments are required, so the key keeps at least two. "a.1x5.priority"
			// has only three and is rejected.
			if(splitDotLen <= 3) {
				String mess = "Preference node ID with priority has to have at least two dots but is ";
				throw new IllegalArgumentException(mess + node.getId());
			}
			
			// recreate node id without priority
			StringBuilder keyB = new StringBuilder();
			// Joins every segment except the last two with dots. For example, "a.b.3x1.priority"
			// gives "a.b".
			for (int idx=0 ; idx < splitDotLen - 2; idx++) {
				keyB.append(splitDot[idx]); 
				if(idx < splitDotLen - 3) {
					keyB.append(".");
				}
			}
			String key = keyB.toString(); 
			
			// parse priority
			final String priorityStr = splitDot[splitDotLen-2];
			// "3x1" splits into "3" and "1". Anything that does not give exactly two parts is
			// rejected, for example "31" or "3x1x2".
			final String[] splitPriority= priorityStr.split("x");
			if(splitPriority.length != 2) {
				String mess = "Preference priority must conform format \\dx\\d but is ";
				throw new IllegalArgumentException(mess + priorityStr);
			}
			
			BigDecimal priorityBg; 
			try {
				// The integer and decimal parts are joined with a dot, so "3x1" becomes 3.1.
				// Non-numeric parts are rethrown as IllegalArgumentException.
				priorityBg = new BigDecimal(splitPriority[0] + "." + splitPriority[1]);
			} catch (NumberFormatException ex) {
				String mess = "Preference priority must conform format \\dx\\d but is ";
				throw new IllegalArgumentException(mess + priorityStr, ex);
			}
						
			return new DuplicatePreferenceNode(key, priorityBg, node);
		} else {
			// Without the postfix, the whole ID is the key and the priority stays null.
			return new DuplicatePreferenceNode(node.getId(), null, node);
		}
	}
	
	public String getKey() {
		return key;
	}

	public BigDecimal getPriority() {
		return priority;
	}

	public IPreferenceNode getNode() {
		return node;
	}
	
}
