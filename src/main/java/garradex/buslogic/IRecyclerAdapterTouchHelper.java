/*
 * Contract for adding, removing and reading IRecyclerItem entries, mostly by position.
 */
package garradex.buslogic;

public interface IRecyclerAdapterTouchHelper {

    void addItem(IRecyclerItem item, int position);
    void addItem(IRecyclerItem item);

    void removeItem(int position);

    IRecyclerItem getItem(int position);
}
