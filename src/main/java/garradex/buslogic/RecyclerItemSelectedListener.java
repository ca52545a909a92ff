/*
 * Callbacks for a tap or a long press on a row, given by position.
 */
package garradex.buslogic;

public interface RecyclerItemSelectedListener {

        void itemClicked(int rowPosition);
        void itemLongPressed(int rowPosition);
}
