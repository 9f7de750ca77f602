package jbcl.calc.numeric;

/**
 * A filter which transforms a series of data values.
 */
public interface DataFilter
{
}
