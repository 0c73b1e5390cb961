package wbon.live.amaze.chat;

/**
 * Integrated resources for data binding at compile-time
 */
public class BR {
    /**
     * Zero is the data-binding id meaning every bindable property changed.
     */
    public final static int _all = 0;
}
