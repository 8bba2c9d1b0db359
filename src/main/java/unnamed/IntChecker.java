/*
 * Callback that answers true or false for one int value.
 */
package unnamed;

public interface IntChecker {
    boolean check(int value);
}
