package jbcl.util;

/**
 * A key of {@link Metadata} entries, implemented by enums of keywords.
 */
public interface Key {

    /**
     * @return the description of this key
     */
    String describe();
}
