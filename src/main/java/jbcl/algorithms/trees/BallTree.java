package jbcl.algorithms.trees;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A ball (center and radius) carrying an item, and a tree of such balls for finding the balls
 * that overlap a query ball. Leaves are the balls given by the user; an inner node is a ball
 * enclosing every leaf below it; the leaves are split at the median along the coordinate of
 * widest spread (a k-d split).
 *
 * @param <T> type of the items
 */
public class BallTree<T> {

	/**
	 * Creates a leaf ball.
	 *
	 * @param item item carried by the ball
	 * @param center center of the ball (copied)
	 * @param radius radius of the ball
	 */
	public BallTree(T item, double[] center, double radius) {
		this.item = item;
		this.center = center.clone();
		this.radius = radius;
	}

	public T getItem() {
		return item;
	}

	public double[] getCenter() {
		return center;
	}

	/**
	 * Builds a tree over the balls that are not null.
	 *
	 * @param balls leaves of the tree; null entries are skipped
	 * @return the root of the tree
	 */
	public BallTree<T> constructKD(BallTree<T>[] balls) {
		List<BallTree<T>> leaves = new ArrayList<BallTree<T>>();
		for (BallTree<T> b : balls)
			if (b != null) leaves.add(b);
		// With no ball at all the root intersects nothing
		if (leaves.isEmpty()) return new BallTree<T>(null, new double[0], Double.NEGATIVE_INFINITY);
		return build(leaves);
	}

	/**
	 * Adds the leaf balls overlapping the query ball to the list.
	 */
	public void addIntersecting(BallTree<T> query, LinkedList<BallTree<T>> out) {
		if (!intersects(query)) return;
		if (left == null) {
			out.add(this);
			return;
		}
		left.addIntersecting(query, out);
		right.addIntersecting(query, out);
	}

	/**
	 * Adds the items of the leaf balls overlapping the query ball to the list.
	 */
	public void addIntersectingElements(BallTree<T> query, LinkedList<T> out) {
		if (!intersects(query)) return;
		if (left == null) {
			out.add(item);
			return;
		}
		left.addIntersectingElements(query, out);
		right.addIntersectingElements(query, out);
	}

	private boolean intersects(BallTree<T> query) {
		double d2 = 0.0;
		for (int i = 0; i < center.length; i++) {
			double d = center[i] - query.center[i];
			d2 += d * d;
		}
		return Math.sqrt(d2) <= radius + query.radius;
	}

	private static <T> BallTree<T> build(List<BallTree<T>> leaves) {
		if (leaves.size() == 1) return leaves.get(0);
		int dim = leaves.get(0).center.length;
		// split along the coordinate of widest spread
		int axis = 0;
		double widest = -1.0;
		for (int k = 0; k < dim; k++) {
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (BallTree<T> b : leaves) {
				min = Math.min(min, b.center[k]);
				max = Math.max(max, b.center[k]);
			}
			if (max - min > widest) {
				widest = max - min;
				axis = k;
			}
		}
		final int a = axis;
		leaves.sort(Comparator.comparingDouble(b -> b.center[a]));
		int half = leaves.size() / 2;
		BallTree<T> node = new BallTree<T>(null, new double[dim], 0.0);
		node.left = build(new ArrayList<BallTree<T>>(leaves.subList(0, half)));
		node.right = build(new ArrayList<BallTree<T>>(leaves.subList(half, leaves.size())));
		// the node's ball is centered at the mean of leaf centers and encloses every leaf ball
		for (BallTree<T> b : leaves)
			for (int k = 0; k < dim; k++)
				node.center[k] += b.center[k] / leaves.size();
		for (BallTree<T> b : leaves) {
			double d2 = 0.0;
			for (int k = 0; k < dim; k++)
				d2 += (b.center[k] - node.center[k]) * (b.center[k] - node.center[k]);
			node.radius = Math.max(node.radius, Math.sqrt(d2) + b.radius);
		}
		return node;
	}

	private final T item;
	private final double[] center;
	private double radius;
	/** Children of an inner node; null in a leaf */
	private BallTree<T> left, right;
}
