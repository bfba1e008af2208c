package unnamed;

public interface Supplier<T> {

    /**
     * Get a result.
     *
     * @return a result
     */
    T get();

}
