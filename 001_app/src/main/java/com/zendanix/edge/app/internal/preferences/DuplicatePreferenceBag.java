package com.zendanix.edge.app.internal.preferences;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Container that holds the nodes with the same key. 
 */
public class DuplicatePreferenceBag {

	/**
	 * Orders nodes by priority, highest first. A node without a priority ranks as 0.5, so it sits
	 * between explicit priorities such as 0x4 and 0x6.
	 */
	private static class ComparatorNodesPriority implements Comparator<DuplicatePreferenceNode> {

		private static final BigDecimal DEF_PRIORITY = BigDecimal.valueOf(0.5);
		
		@Override
		public int compare(DuplicatePreferenceNode node1, DuplicatePreferenceNode node2) {

			final BigDecimal priority1 = node1.getPriority();
			final BigDecimal priority2 = node2.getPriority();
			
			final BigDecimal value1 = priority1 != null ? priority1 : DEF_PRIORITY; 
			final BigDecimal value2 = priority2 != null ? priority2 : DEF_PRIORITY; 
			
			// The operands are reversed to give descending order.
			return value2.compareTo(value1);
		}
	}
	
	private final SortedSet<DuplicatePreferenceNode> nodes = new TreeSet<DuplicatePreferenceNode>(new ComparatorNodesPriority()); 
	
	/**
	 * Adds the node to inner container
	 * @param duplicatedNode node to add
	 * @return this, to allow fluent calls
	 */
	public DuplicatePreferenceBag add(DuplicatePreferenceNode duplicatedNode) {
		// Nodes whose priorities compare equal count as one element of the TreeSet, so the later
		// node is not added. This includes an absent priority and an explicit 0x5.
		nodes.add(duplicatedNode);
		return this;
	}
	
	public DuplicatePreferenceNode getFirst() {
		return null;
	}
	
	/**
	 * @return the iterator over the nodes, highest priority first
	 */
	public Iterator<DuplicatePreferenceNode> getOrdered() {
		return nodes.iterator();
	}

}
