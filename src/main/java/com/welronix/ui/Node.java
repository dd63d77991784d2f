/*
 * Walks a tree of nodes depth-first, parent before children, steered by the iterator's return
 * code.
 */
package com.welronix.ui;

import java.util.Vector;

/**
 * A node of a scene tree with its children: a View, or one of the 3D objects a Group3D holds.
 */
public abstract class Node {
	/**
	 * Called for a node and then its descendants; iterateNode returns 0 to go on, 1 to skip the
	 * node's children, -1 to stop the walk.
	 */
	public interface NodeIterator {
		int iterateNode(Node node);
	}

	protected final Vector<Node> children = new Vector<Node>();

	public Vector<Node> getChildrenNodes() {
		return children;
	}

	public void iterateNodes(NodeIterator iterator) {
		walk(iterator);
	}

	private boolean walk(NodeIterator iterator) {
		int r = iterator.iterateNode(this);
		if (r == 0) {
			// A snapshot, so the iterator may add or remove children during the walk.
			for (Object child : children.toArray()) {
				if (!((Node) child).walk(iterator)) {
					return false;
				}
			}
		}
		// 1 skips only the children and lets siblings go on; -1 returns false up through every
		// parent.
		return r >= 0;
	}
}
