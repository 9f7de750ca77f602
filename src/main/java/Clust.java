import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import jbcl.algorithms.patterns.Visitor;
import jbcl.algorithms.trees.BinaryNode;
import jbcl.calc.clustering.ClusterDistance;
import jbcl.calc.clustering.ClusteringStrategies;
import jbcl.calc.clustering.DistanceFromMatrix;
import jbcl.calc.clustering.HierarchicalAgglomerativeClustering;
import jbcl.calc.clustering.HierarchicalCluster;
import jbcl.calc.clustering.ObjectDistance;
import jbcl.data.basic.Matrix;
import jbcl.util.CommandLineOption;
import jbcl.util.JBCLApplication;
import jbcl.util.JBCLLogger;

public class Clust extends  JBCLApplication{

    public Clust() {
    }

    /**
     * keys2int and int2keys are inverse maps between object names and integer ids; both are
     * refilled by readDistances and added to by readTree.
     */
    public HashMap<String, Integer> keys2int;
    public HashMap<Integer, String> int2keys;
    public int n_objects;
    public ClusterDistance<Integer> measure = null;
    public ObjectDistance<Integer> distance = null;

    /**
     Reads object distances from a file. The expected format is
     <pre>
     object_name   object_name   distance
     e.g.
     1abc x235c 1.643
     asdf 5tsr  16.71
     </pre>

     The method creates  matrix of distances.

     Set of object identifiers is a set of integer consecutively indexed numbers that correspond to the objects
     in the file with distances (the first object encountered in the file is 0, etc).
     Consequently, the distance function between 1abc and x235c will<br>
     return 1.643, one between asdf and 5tsr  - 16.71. Both 1.643 and 16.71 are stored in distance matrix.
     This matrix is then used to initialize a distance function called <code>distance</code>.
     All object identifiers are stored in <code>objectIds</code> array of Integer objects.
     */
    public void readDistances(BufferedReader in, int n_objects) throws ArrayIndexOutOfBoundsException {
        this.n_objects = n_objects;
        // Ids are just 0..n_objects-1, the same numbers as the matrix rows, so the ids handed to
        // the clustering index the matrix directly.
        objectIds = new Integer[n_objects];
        for (int i = 0; i < n_objects; i++) objectIds[i] = i;

        int2keys = new HashMap<Integer, String>(n_objects);
        keys2int = new HashMap<String, Integer>(n_objects);

        // Ids are given in order of first appearance over both name columns, so n counts the
        // distinct names seen so far. It may end below n_objects, in which case the unused rows
        // and columns of the matrix stay zero.
        int object1 = 0, object2, n = 0;
        double d;
        String[] words = null;
        String str;
        distanceMatrix = new double[n_objects][n_objects];
        try {
            while ((str = in.readLine()) != null) {
                words = str.trim().split("\\s+");
                // Lines with fewer than three fields, blank lines included, are skipped; fields
                // after the third are ignored.
                if (words.length < 3) {
                    log.warning("Skipping a line in incorrect format: " + str + "\nExpected exactly three columns: string, string and double (i.e. \"%s %s %f\")");
                    continue;
                }
                // check if we have seen this object before
                if (!keys2int.containsKey(words[0])) {
                    // create a new object Id
                    Integer id = new Integer(n);
                    keys2int.put(words[0], id);
                    int2keys.put(id, words[0]);
                    object1 = n;
                    n++;

                    // n has already been incremented, so this fires on the (n_objects+1)-th
                    // distinct name. For example, with n_objects = 3 the fourth new name makes n =
                    // 4 and aborts before matrix index 3 is touched.
                    if (n > n_objects) {
                        log.severe("The file with distances contains more data than the number of objects specified on input (which is " + n_objects + "). Check the number of objects subkected to clustering given on input.");
                        throw new ArrayIndexOutOfBoundsException("The file with distances contains more data than the number of objects specified on input. Check the number of objects subkected to clustering given on input.");
                    }
                } else object1 = keys2int.get(words[0]);
                // get the index of the second object
                if (!keys2int.containsKey(words[1])) {
                    // create a new object Id
                    Integer id = new Integer(n);
                    keys2int.put(words[1], id);
                    int2keys.put(id, words[1]);
                    object2 = n;
                    n++;

                    if (n > n_objects) {
                        log.severe("The file with distances contains more data than the number of objects specified on input (which is " + n_objects + "). Check the number of objects subkected to clustering given on input.");
                        throw new ArrayIndexOutOfBoundsException("The file with distances contains more data than the number of objects specified on input. Check the number of objects subkected to clustering given on input.");
                    }
                } else object2 = keys2int.get(words[1]);

                // A third field that is not a number throws NumberFormatException, which is not
                // caught in this method.
                d = Double.parseDouble(words[2]);
                object1 = keys2int.get(words[0]);// object id for words[0]
                object2 = keys2int.get(words[1]);// object id for words[1]
                // Both cells are written so the matrix stays symmetric whichever order the pair
                // has in the file. A pair listed twice keeps the distance from its later line, and
                // pairs never listed stay at 0.0.
                distanceMatrix[object1][object2] = distanceMatrix[object2][object1] = d;
            }
        } catch (IOException e) {
            log.severe("Can't read from a stream:\n" + e);
            System.exit(0);
        }
        // The distance function is built only after the whole stream has been read, so it sees the
        // complete matrix.
        distance = new DistanceFromMatrix(Matrix.fromDoubles(distanceMatrix));
    }

    /**
     * The same thing as above but here we specify the name of the file
     */
    public void readDistances(String fileName, int n_objects) {
        try {
            // FileReader reports a missing file as an IOException, handled below; read errors are
            // handled inside the stream overload.
            readDistances(new BufferedReader(new FileReader(new File(fileName))), n_objects);
        } catch (IOException e) {
            log.severe("Can't find file " + fileName + "\n" + e);
            System.exit(0);
        }
    }


    /**
     * Reads from a file a binary tree that represents clustering. The format is
     * <pre>
     * cluster_id item_id  object_name
     * .....................
     * cluster_id left_id right_id distance
     * </pre>
     * For instance, the fragment below gives cluster ids, items and distances
     * for three clusters: 4, 5 and 6. Cluster 4 consists of two objects
     * that are marked as 0 and 2 in the input file. Objects 1 and 3 in the same
     * file comprise a cluster 5. Clusters 4 and 5 are then combined to make
     * cluster 6. These 3 clusters are reflected as internal nodes in a binary
     * hierarchial tree of clusters.
     * <pre>
     * 0    0    name_aa
     * 1    1    name_bb
     * 2    2    name_cc
     * 3    3    name_dd
     * 4    0    2  1.504
     * 5    1    3  7.332
     * 6    4    5  17.437
     * </pre>
     */
    public HierarchicalCluster<Integer> readTree(BufferedReader in) {
        String[] words = null;
        int id, id1, id2;
        HierarchicalCluster<Integer> leaf, root = null;
        // Maps cluster ids from earlier lines to their nodes. Children are looked up here, so they
        // must appear before their parent.
        HashMap<Integer, HierarchicalCluster<Integer>> clustersById = new HashMap<Integer, HierarchicalCluster<Integer>>();
        String str;
        try {
            while ((str = in.readLine()) != null) {
                words = str.trim().split("\\s+");
                switch (words.length) {
                    case 3:
                        // this is a leaf
                        id = Integer.parseInt(words[0]);
                        // Names are stored under the cluster id, not the item id in the second
                        // column.
                        leaf = new HierarchicalCluster<Integer>(id, Integer.parseInt(words[1]));
                        clustersById.put(id, leaf);
                        int2keys.put(id, words[2]);
                        keys2int.put(words[2], id);
                        break;
                    case 4:
                        // this is a full cluster
                        id1 = Integer.parseInt(words[1]);
                        id2 = Integer.parseInt(words[2]);
                        root = new HierarchicalCluster<Integer>(Integer.parseInt(words[0]),
                                clustersById.get(id1), clustersById.get(id2), Double.parseDouble(words[3]));
                        clustersById.put(root.clusterId, root);
                    case 2:// do nothing
                        break;
                }
            }
        } catch (IOException e) {
            log.severe("Can't read from a stream:\n" + e);
            System.exit(0);
        }
        return root;
    }

    /**
     * Writes out distances between elements of a list stored in
     * reordered_objects array in a file in a format similar to one produced by
     * <code>readDistances</code>.
     *
     * @param cluster    cluster defining the order of items
     * @param distance   distance function between objects
     * @param printer    where to print
     */
    public void printReorderedDistanceMatrix(BinaryNode<Integer> cluster,
                                             ObjectDistance<Integer> distance,
                                             PrintWriter printer) {

        // The item order returned for the cluster sets both the row and the column order of the
        // printed matrix.
        List<Integer> integers = clustering.getClusterItems(cluster);
        Integer[] reordered_objects = new Integer[integers.size()];
        reordered_objects = integers.toArray(reordered_objects);
        printer.println("# " + reordered_objects.length);
        for (int i = 0; i < reordered_objects.length; i++) {
            for (int j = 0; j < reordered_objects.length; j++) {
                // Each line holds the row and column positions in the new order, the object ids,
                // and their distance. All n*n pairs are written, both (i,j) and (j,i) plus the
                // diagonal; for 3 items that is 9 lines after the header.
                printer.printf("%5d %5d %5d %5d %8.3f\n", i, j, reordered_objects[i], reordered_objects[j],
                        distance.evaluate(reordered_objects[i], reordered_objects[j]));
            }
        }
    }

    public static void main(String[] args) {
        setPrologue(prologue);
        setExamples(examples);

        if (!initJBCLApplication(options, args)) return;
        Clust clust = new Clust();

        // 0 means "not given". The check below requires -n even when a tree is read with -it.
        clust.n_objects = 0;

        if (cmd.hasFlag("-it"))
            try {
                clust.int2keys = new HashMap<Integer, String>();
                clust.keys2int = new HashMap<String, Integer>();
                clust.tree = clust.readTree(new BufferedReader(
                        new FileReader(new File(cmd.getStringValue("-it"))))
                );
                clust.clustering = new HierarchicalAgglomerativeClustering<Integer>(clust.distance, clust.objectIds);
            } catch (IOException ex) {
                log.severe("Can't find file " + cmd.getStringValue("-it") + "\n" + ex);
                System.exit(0);
            }
        if (cmd.hasFlag("-n")) clust.n_objects = cmd.getIntValue("-n");
        if (clust.n_objects == 0) {
            log.severe("A number of input objects must be specified.\n\tPlease, use -n option");
            System.exit(0);
        }
        if (!cmd.hasFlag("-it")) { // if no input tree found
            if (cmd.hasFlag("-i")) {
                if (cmd.hasFlag("-save_mem")) {
                    clust.readDistances(cmd.getStringValue("-i"), clust.n_objects);
                } else {// complete or single link clustering
                    log.fine("Reading distances between " + clust.n_objects + " objects from a file:" + cmd.getStringValue("-i"));
                    clust.readDistances(cmd.getStringValue("-i"), clust.n_objects);
                }
            } else {
                log.severe("Please, provide a file with input data (-i option).");
                System.exit(0);
            }
            // distance and objectIds are set by readDistances above, so the clustering can only be
            // created after reading.
            clust.clustering = new HierarchicalAgglomerativeClustering<Integer>(clust.distance, clust.objectIds);
            // Choose a function for cliuster distance calculation
            ClusteringStrategies<Integer> strategies = new ClusteringStrategies<Integer>();
            // Single link is the default. If both -complete and -average are given, -average wins
            // because it is applied last.
            clust.measure = strategies.singleLink(clust.distance);
            if (cmd.hasFlag("-complete")) clust.measure = strategies.completeLink(clust.distance);
            if (cmd.hasFlag("-average")) clust.measure = strategies.averageLink(clust.distance);
            clust.tree = clust.clustering.clustering(clust.measure);
        }
        // Cut the tree into clusters
        Collection<BinaryNode<Integer>> roots = null;
        // -max_dist takes precedence over -max_ratio; when neither is given, a ratio of 0.5 is
        // used.
        if (cmd.hasFlag("-max_dist"))
            roots = clust.clustering.rootsByCutoff(cmd.getDoubleValue("-max_dist"), clust.tree);
        else {
            double maxRatio = 0.5;
            if (cmd.hasFlag("-max_ratio")) maxRatio = cmd.getDoubleValue("-max_ratio");
            roots = clust.clustering.rootsByRatio(maxRatio, clust.tree);
        }
        try {
            PrintWriter appender = new PrintWriter(System.out, true);
            if (cmd.hasValue("-oc")) {
                appender = new PrintWriter(new BufferedWriter(new FileWriter(cmd.getStringValue("-oc"))) );
            }
            for (BinaryNode<Integer> root : roots) {
                BinaryNode<Integer> cluster = root;
                if (cmd.hasFlag("-min_size") && clust.clustering.getClusterItems(cluster).size() < cmd.getIntValue("-min_size")) continue;
                // A root with both children is a merged cluster; any other root is printed as one
                // object.
                HierarchicalCluster<Integer> left = (HierarchicalCluster<Integer>) root.getLeft(),
                        right = (HierarchicalCluster<Integer>) root.getRight();
                if (left != null && right != null) {
                    // it's not a leaf of a tree: there are two branches emanating from it
                    List<Integer> items = clust.clustering.getClusterItems(cluster);
                    // Each row holds the cluster id, the merge distance, the member count, then
                    // the member names.
                    appender.printf("%5d %8.3f %5d :", ((HierarchicalCluster) cluster).clusterId,
                            ((HierarchicalCluster) cluster).distance,
                            items.size());
                    for (Integer a : items) appender.print(" " + clust.int2keys.get(a));
                    appender.println();
                } else // print just a single element
                    appender.printf("%5d %8.3f %5d : %s\n", ((HierarchicalCluster<Integer>) cluster).clusterId,
                            ((HierarchicalCluster<Integer>) cluster).distance, 1,
                            clust.int2keys.get(((HierarchicalCluster<Integer>) cluster).getItem()));
            }
            // The -oc writer is flushed but not closed.
            appender.flush();
        } catch (IOException e) {
            log.severe("Error while creating an output stream for clusters\n" + e);
        }
        if (cmd.hasFlag("-ot")) {
            try {
                PrintWriter appender;
                boolean canFlush = false;
                appender = new PrintWriter(System.out, true);
                if (cmd.hasValue("-ot")) {
                    appender = new PrintWriter(new BufferedWriter(new FileWriter(cmd.getStringValue("-ot"))));
                    canFlush = true;
                }
                clust.clustering.writeClusteringTree(clust.tree, clust.new PrintTreeVisitor(appender));
                // A file writer is closed. Standard output is only flushed so that later output
                // can still use it.
                if (canFlush) appender.close();
                else appender.flush();
            } catch (IOException e) {
                log.severe("Error while creating an output stream for a tree\n" + e);
            }
        }
        if (cmd.hasFlag("-od")) {
            try {
                if (cmd.hasValue("-od")) {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(cmd.getStringValue("-od"))));
                    // The whole tree sets the order, not the cut clusters.
                    clust.printReorderedDistanceMatrix(clust.tree, clust.distance, out);
                    out.close();
                } else clust.printReorderedDistanceMatrix(clust.tree, clust.distance,
                        new PrintWriter(System.out, true));
            } catch (IOException e) {
                log.severe("Error while creating an output stream for distance matrix\n" + e);
            }
        }
    }

    private static String prologue =
            "    Clust program finds groups of similar objects (cluters) by means\n" +
                    "of hierarchical clustering algorithm\n";

    private static CommandLineOption[] options = new CommandLineOption[]{
            new CommandLineOption("-i", "< file name>", "",
                    "input file with distances. Must contain 3 columns:\n\t\tdata_id data_id distance"),
            new CommandLineOption("-n", "<number>", "",
                    "the number of elements (mandatory parameter)"),
            new CommandLineOption("-it", "< file name>", "", "input tree"),
            new CommandLineOption("-ot", "< file name>", "", "output tree"),
            new CommandLineOption("-oc", "< file name>", "", "output clusters"),
            new CommandLineOption("-od", "< file name>", "", "output distance matrix: columns and rows are reordered\n\t\taccording to the order of clustering."),
            new CommandLineOption("-min_size", "<number>", "5", "prints clusters that are not smaller that a certain size."),
            new CommandLineOption("-max_dist", "< file name>", "", "stop clustering at a certain value of merging distance"),
            new CommandLineOption("-max_ratio", "< file name>", "0.35", "stop clustering after a certain number of steps,\n\t\tmeasured as a ratio of clustered data (e.g. 0.35 means\n\t\tthat clustering would stop when 35% of elements belongs to\n\t\ta cluster)"),
            new CommandLineOption("-single", "", "", "performs single-link clustering"),
            new CommandLineOption("-complete", "", "", "performs complete-link clustering"),
            new CommandLineOption("-average", "", "", "performs average-link clustering"),
            new CommandLineOption("-help", "", "", "print this message", "-h"),
            new CommandLineOption("-verbose", "", "", "print some more information on what is done", "-v"),
            new CommandLineOption("-echo", "", "", "echo program parameters")
    };

    private static String[] examples = {
            "    (1) Reads an input file \"data\" with distances between 51 objects\n" +
                    "and calculates a hierarchical clustering according to a complete-link strategy\n" +
                    "        java  Clust -i=data  -n=51 -max_ratio=0.75 -complete -oc\n"
    };

    private HierarchicalAgglomerativeClustering<Integer> clustering;

    // an array of unique identifiers of objects that are clustered
    private Integer[] objectIds = null;

    //distances between objects used for complete-link and single-link clustering
    private double[][] distanceMatrix = null;
    private HierarchicalCluster<Integer> tree = null;

    private static final Logger log = JBCLLogger.getLogger();

    /**
     * PrintTreeVisitor - a visitor that prints a hierarchical tree to a stream.
     */
    public class PrintTreeVisitor implements Visitor<BinaryNode<Integer>> {

        private PrintWriter writer;

        public PrintTreeVisitor(PrintWriter _writer) {
            writer = _writer;
        }

        // print output in the format compatible with readTree method's input
        public boolean visit(BinaryNode<Integer> node) {
            HierarchicalCluster<Integer> aCluster = (HierarchicalCluster<Integer>) node,
                    left = (HierarchicalCluster<Integer>) node.getLeft();
            HierarchicalCluster<Integer> right = (HierarchicalCluster<Integer>) node.getRight();
            if (right == null && left == null) { // a leaf of a tree
                // Leaf lines follow readTree's three-field form and internal nodes its four-field
                // form.
                writer.printf("%5d %5d %s\n", aCluster.clusterId, aCluster.getItem(), int2keys.get(aCluster.clusterId));
            } else // print out the internal node as an aggregate of two clusters
                writer.printf("%5d %5d %5d %8.3f\n", aCluster.clusterId, left.clusterId, right.clusterId, aCluster.distance);
            return true;
        }

    }
}
