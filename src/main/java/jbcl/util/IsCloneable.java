package jbcl.util;

/**
 * An object that makes a deep copy of itself.
 */
public interface IsCloneable {

    Object clone();
}
