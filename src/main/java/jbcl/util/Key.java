package jbcl.util;

/**
 * A key of {@link Metadata} entries, implemented by enums of keywords.
 */
public interface Key {
}
