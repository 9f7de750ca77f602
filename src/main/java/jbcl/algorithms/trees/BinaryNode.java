package jbcl.algorithms.trees;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * A node of a binary tree; the node holds an item and its two subtrees (null when absent).
 *
 * @param <E> type of the items held by nodes
 */
public class BinaryNode<E> implements Serializable {

	/**
	 * A node without children.
	 * @param item the item held by this node
	 */
	public BinaryNode(E item) {
		this(item, null, null);
	}

	/**
	 * A node with two subtrees.
	 * @param item the item held by this node
	 * @param left the left subtree
	 * @param right the right subtree
	 */
	public BinaryNode(E item, BinaryNode<E> left, BinaryNode<E> right) {
		this.item = item;
		this.left = left;
		this.right = right;
	}

	public E getItem() { return item; }

	public BinaryNode<E> getLeft() { return left; }

	public BinaryNode<E> getRight() { return right; }

	/**
	 * Writes the tree rooted at this node in the DOT format of graphviz; nodes are labelled with
	 * their items.
	 * @param out where to write
	 */
	public void writeDot(PrintWriter out) {
		out.println("graph Tree {");
		writeDotNodes(out, 0);
		out.println("}");
	}

	// Private members

	/**
	 * Writes this node as n<i>id</i>, then its subtrees with the next free ids.
	 * @return the first id not used by this subtree
	 */
	private int writeDotNodes(PrintWriter out, int id) {
		out.printf("n%d [label=\"%s\"];\n", id, item);
		int next = id + 1;
		if (left != null) {
			out.printf("n%d -- n%d;\n", id, next);
			next = left.writeDotNodes(out, next);
		}
		if (right != null) {
			out.printf("n%d -- n%d;\n", id, next);
			next = right.writeDotNodes(out, next);
		}
		return next;
	}

	private final E item;
	private final BinaryNode<E> left, right;
}
