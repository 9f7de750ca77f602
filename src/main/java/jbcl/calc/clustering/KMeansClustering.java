package jbcl.calc.clustering;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * The class to perform &quot;hard&quot; (k-means) clustering in a metric space. 
 * @param <E> Type of instances (of objects) in a metric space. 
 */
public class KMeansClustering<E>
{
	/**
	 * The only thing you need to create a clustering object. 
	 * 
	 * @param objects Array of objects to be clusterised 
	 * @param dist Distance function for objects
	 * @param medFind Medoid finder enabling finding cluster &quot;centres&quot;
	 */
	public KMeansClustering(E[] objects, ObjectDistance<E> dist, Medoid<E> medFind)
	{
		distance = dist;
		medoidFinder = medFind;
		this.objects = objects;
		// All assignments start at 0, so on the first pass an object nearest to seed 0 does not
		// count as a change.
		clusterIds = new int[this.objects.length];
		
		if (objects == null)
			logger.severe("The given array of objects is null. Cannot compute anything");
		if (objects.length == 0)
			logger.severe("The given array of objects contains 0 elements. Cannot compute anything");
	}
	
	/**
	 * Perform k-means clustering for the given set of data
	 * 
	 * @param items Array of clusters' seeds - one for every expected cluster.
	 * Please, notice that these objects will not be updated in this array.
	 * 
	 * @param iters Maximum number of iterations
	 * 
	 * @return The clusters as lists of objects, or null if no seeds were given
	 */
	public Iterable<E>[] clustering(E[] items, int iters)
	{
		if (items == null)
		{
			logger.severe("The given array of clustes' seeds is null. Cannot compute anything");
			return null;
		}
		if (items.length == 0)
		{
			logger.severe("The given array of clustes' seeds contains 0 elements. Cannot compute anything");
			return null;
		}
		
		// The first pass starts from the seeds and counts as iteration 1. With iters of 1 or less,
		// exactly one pass runs.
		E[] centres = updateClusters(items);
		int iter = 1; 
		while (iter < iters)
		{
			// From here on, the centres passed in and the medoids written are the same array.
			centres = updateClusters(centres);
			// Stops early once a pass moves no object to another cluster.
			if (!changed) break;
			++iter;
		}
		
		return clusters;
	}
	
	public int getClusterId(int instIx) { return clusterIds[instIx]; }
	
	public Iterable<E>[] getClusters() { return clusters; }
	
	/**
	 * Returns the internal array that the next pass overwrites, not a copy.
	 */
	public E[] getMedoids() { return medoids; }
	
	/**
	 * Sort the clusters according to their size
	 */
	public void sortClusters() 
	{
		// Bubble sort by descending size, swapping medoids alongside their clusters. The
		// per-object ids from getClusterId still refer to the unsorted indices.
		boolean changed;
		LinkedList<E> curCluster; E curClustCentre;
		do
		{
			changed = false;
			for (int clustIx = 1; clustIx < clusters.length; ++clustIx)
			{
				if (clusters[clustIx-1].size() < clusters[clustIx].size())
				{
					curCluster = clusters[clustIx]; curClustCentre = medoids[clustIx];
					clusters[clustIx] = clusters[clustIx-1]; medoids[clustIx] = medoids[clustIx-1];
					medoids[clustIx-1] = curClustCentre; clusters[clustIx-1] = curCluster;
					changed = true;
				}
			}
		} while (changed);
	}
	
	public boolean ifConverged()
	{
		if (!changed)
			return true;
		
		return false;
	}
	
	// Private members
	
	/**
	 * Template of the list of objects in every cluster
	 */
	private final LinkedList<E> clusterTemplate = new LinkedList<E>();
	
	/**
	 * Function evaluating distances between objects
	 */
	private ObjectDistance<E> distance;
	
	/**
	 * Object computing a medoid for some set of objects 
	 */
	private Medoid<E> medoidFinder;
	
	/**
	 * Medoids of clusters
	 */
	private E[] medoids;
	private boolean changed = false;
	private E[] objects;
	/**
	 * An array assigning every item to a particular cluster
	 */
	private int[] clusterIds;
	
	/**
	 * Clusters as lists of objects; will be created / dynamically resized within the <i>clustering</i> method
	 */
	private LinkedList<E>[] clusters;
	/**
	 * @param items Current centres of the clusters
	 * @return Medoids of updated clusters
	 */
	@SuppressWarnings("unchecked")
	private E[] updateClusters(E[] items)
	{
		// When items is the medoids array itself, all reads of items for assignment finish before
		// any medoid is written.
		if (medoids == null || items.length != medoids.length)
			// Do not overwrite the seeds array
			medoids = (E[])Array.newInstance(items[0].getClass(), items.length);
		int nearestClusterIx = -1; double curDist, curMinDist;
		changed = false;
		for (int objIx = 0; objIx < objects.length; ++objIx)
		{
			// Find the cluster nearest to this instance
			curMinDist = Double.MAX_VALUE;
			for (int clustIx = 0; clustIx < items.length; ++clustIx)
			{
				if ((curDist = distance.evaluate(items[clustIx], objects[objIx])) < curMinDist)
				{
					curMinDist = curDist; nearestClusterIx = clustIx;
				}
			}
			
			if (clusterIds[objIx] != nearestClusterIx)
			{
				// Add the instance to the found "optimal" (most similar) cluster
				clusterIds[objIx] = nearestClusterIx;
				changed = true;
			}
		}
		
		// Clusters had to be created or have to be cleared
		if (clusters == null || clusters.length != items.length)
		{
			// A generic array cannot be created directly, so the runtime LinkedList class is used.
			clusters = (LinkedList<E>[])Array.newInstance(clusterTemplate.getClass(), items.length);
			for (int clustIx = 0; clustIx < items.length; ++clustIx)
				clusters[clustIx] = new LinkedList<E>();
		} else
		{
			for (int clustIx = 0; clustIx < items.length; ++clustIx)
				clusters[clustIx].clear();
		}
		
		// Assign all the instances to the clusters they belong to
		for (int i = 0; i < objects.length; ++i)
		{
			clusters[clusterIds[i]].add(objects[i]);
		}
		
		// Find clusters' medoids
		Object[] curClustItems;
		for (int clustIx = 0; clustIx < clusters.length; ++clustIx)
		{
			if (clusters[clustIx].size() == 0)
			{
				logger.info("The size of cluster no. "+clustIx+" is 0. Cannot find a medoid - cluster omitted");
				// An empty cluster keeps its previous centre instead of getting a medoid.
				medoids[clustIx] = items[clustIx];
				continue; // The cluster will not be updated
			}
			
			// The array's element type comes from the first seed's runtime class, so all clustered
			// objects must be assignable to it.
			curClustItems = (Object[])Array.newInstance(items[0].getClass(), clusters[clustIx].size());
			curClustItems = clusters[clustIx].toArray(curClustItems);
			medoids[clustIx] = medoidFinder.find(curClustItems, distance);
		}
		
		return medoids;
	}

	private static final Logger logger = JBCLLogger.getLogger();
}
