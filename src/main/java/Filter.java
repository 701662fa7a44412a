/**
 * An interface representing a filter of a specific type T, which filters out
 * any objects, which don't pass the filter-test (the condition).
 * 
 * @param <T>
 *            The type of object to filter.
 */
public interface Filter<T>
{

    /**
     * Tests if the given object passes the filter.
     * 
     * @param o
     *            Object to test
     * 
     * @return <code>true</code> if the object passes this filter
     */
    boolean test(T o);

    /**
     * Redeclaring equals adds no obligation, because Object already implements it, so Filter keeps
     * a single abstract method.
     */
    @Override
    boolean equals(Object re);
}
