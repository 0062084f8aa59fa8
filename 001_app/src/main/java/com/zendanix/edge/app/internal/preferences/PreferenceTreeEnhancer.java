package com.zendanix.edge.app.internal.preferences;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Modifies the structures of preference tree in order to allow override the
 * preference pages. Preference page can be overriden by fragment or platform
 * extensions with the priority attached.
 * </p>
 * <p>
 * The IDs of preference nodes consist of nodes IDs separated by the dot.
 * A node ID may end with the postfix <b>.priority</b>, preceded by the
 * priority eg 1x5 - integer part eg 1, and decimal part eg 5. f.e.
 * org.example.prefs.prefn.<b>3x1</b>.priority
 * </p>
 */
public class PreferenceTreeEnhancer {

	/**
	 * Read when the object is constructed, so the workbench must already be running.
	 */
	private PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Analyze preference tree and remove the duplicates
	 */
	public void prioritize() {
		Map<String, DuplicatePreferenceBag> duplicatedNodes = new HashMap<String, DuplicatePreferenceBag>();
		// A HashMap keeps no order, so keys are also listed in first-seen order and merged in
		// declaration order.
		List<String> nodesOrder = new ArrayList<String>();
		findDuplicates(duplicatedNodes, nodesOrder);
		rebindDuplicates(duplicatedNodes, nodesOrder);
	}

	/**
	 * Iterates over nodes in root defined nodes for EDGE application.
	 * 
	 * @param duplicatedNodes
	 *            accepts the list of nodeid duplicated key -> duplicated nodes
	 * @param nodesOrder
	 *            node IDs ordered in order of declaration
	 */
	private void findDuplicates(Map<String, DuplicatePreferenceBag> duplicatedNodes, List<String> nodesOrder) {
		// Only root-level nodes are grouped; nested IDs with the postfix are left as they are.
		IPreferenceNode[] rootNodes = pm.getRootSubNodes();

		for (int idx = 0; idx < rootNodes.length; idx++) {
			IPreferenceNode rootNode = rootNodes[idx];
			// A malformed priority ID throws here. All grouping finishes before any rebinding, so
			// the tree is left unchanged.
			DuplicatePreferenceNode duplicatedNode = DuplicatePreferenceNode.create(rootNode);

			DuplicatePreferenceBag nodesBag = duplicatedNodes.get(duplicatedNode.getKey());
			if (nodesBag == null) {
				nodesBag = new DuplicatePreferenceBag();
				duplicatedNodes.put(duplicatedNode.getKey(), nodesBag);
				nodesOrder.add(duplicatedNode.getKey());
			}

			nodesBag.add(duplicatedNode);
		}
	}

	/**
	 * Removes duplicated preference nodes from the preference tree.
	 * 
	 * @param duplicatedNodes
	 *            map with the key and the list of nodes
	 * @param nodesOrder
	 *            node IDs ordered in order of declaration
	 */
	private void rebindDuplicates(Map<String, DuplicatePreferenceBag> duplicatedNodes, List<String> nodesOrder) {

		for (String prefKey : nodesOrder) {
			DuplicatePreferenceBag duplicatedNode = duplicatedNodes.get(prefKey);

			// if a parent node is duplicated then all child nodes are duplcates
			// for siblings.
			// This is handled by processing parent nodes - removing them and moving children to remaining node.
			Iterator<DuplicatePreferenceNode> itOrdered = duplicatedNode.getOrdered();
			// Every bag holds at least one node, because a bag is created only together with its
			// first node.
			IPreferenceNode first = itOrdered.next().getNode();

			// The highest-priority node stays. Every other node in the bag hands its children over
			// and is removed from the root.
			while (itOrdered.hasNext()) {
				IPreferenceNode node = itOrdered.next().getNode();
				
				IPreferenceNode[] subNodes = node.getSubNodes();
				for (int idx = 0; idx < subNodes.length; idx++) {
					IPreferenceNode subNode = subNodes[idx];
					
					// Children are moved before pm.remove, so they remain in the tree under the
					// kept node.
					first.add(subNode);
				}
				
				logger.finest("Removing duplicated node " + node);
				pm.remove(node);
			}
		}

	}

}
