/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package jbcl.data.formats;

public class AtomSetCollectionReader {

}
