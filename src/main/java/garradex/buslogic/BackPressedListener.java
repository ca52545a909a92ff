/*
 * Single callback for back presses; implementers return a boolean result.
 */
package garradex.buslogic;

public interface BackPressedListener {
    boolean onBackPressed();
}
