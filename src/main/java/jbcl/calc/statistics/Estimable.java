package jbcl.calc.statistics;

/**
 * A distribution whose parameters can be estimated from one-dimensional data.
 */
public interface Estimable {
}
