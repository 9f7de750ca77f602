package jbcl.algorithms.trees;

import java.util.ArrayDeque;

import jbcl.algorithms.patterns.Visitor;

/**
 * Depth-first walk over a binary tree.
 *
 * @param <T> type of the nodes of the tree
 */
public class DepthFirst<T extends BinaryNode<?>> {

	/**
	 * @param root the node the walk starts from
	 */
	public DepthFirst(T root) {
		this.root = root;
	}

	/**
	 * Visits the nodes in pre-order: a node, then its left subtree, then its right subtree. When the
	 * visitor returns false for a node, the children of that node are skipped and the walk goes on.
	 * @param visitor called for every node reached
	 */
	@SuppressWarnings("unchecked")
	public void previsitNodes(Visitor<? super T> visitor) {
		ArrayDeque<T> stack = new ArrayDeque<T>();
		if (root != null) stack.push(root);
		while (!stack.isEmpty()) {
			T node = stack.pop();
			if (!visitor.visit(node)) continue;
			if (node.getRight() != null) stack.push((T) node.getRight());
			if (node.getLeft() != null) stack.push((T) node.getLeft());
		}
	}

	private final T root;
}
