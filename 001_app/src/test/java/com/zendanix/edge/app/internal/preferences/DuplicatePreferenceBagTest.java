/*
 * Turns three preference ids that share the key a.b into DuplicatePreferenceNodes, collects them
 * in one DuplicatePreferenceBag and checks the order getOrdered gives.
 */
package com.zendanix.edge.app.internal.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.PreferenceNode;
import org.junit.jupiter.api.Test;

/**
 * The preference tree merge as PreferenceTreeEnhancer joins the classes (it needs the running workbench itself):
 * root nodes become DuplicatePreferenceNodes, are grouped by key into a bag, and the bag's first node is kept.
 */
class DuplicatePreferenceBagTest {

	@Test
	void thePreferenceTreeMergeKeepsTheHighestPriorityNode() {
		DuplicatePreferenceBag bag = new DuplicatePreferenceBag();
		// Two ids add a middle part and "priority" to a.b; the plain a.b has neither.
		for (String id : new String[] { "a.b.1x5.priority", "a.b.3x1.priority", "a.b" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DuplicatePreferenceNode node = DuplicatePreferenceNode.create(new PreferenceNode(id));
			// All three ids reduce to the same key, so the bag groups them as duplicates.
			assertEquals("a.b", node.getKey()); //$NON-NLS-1$
			bag.add(node);
		}

		List<String> ordered = new ArrayList<>();
		for (Iterator<DuplicatePreferenceNode> it = bag.getOrdered(); it.hasNext();) {
			ordered.add(it.next().getNode().getId());
		}
		// The plain id comes last, after both ids that have a priority part.
		assertEquals(List.of("a.b.3x1.priority", "a.b.1x5.priority", "a.b"), ordered); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
