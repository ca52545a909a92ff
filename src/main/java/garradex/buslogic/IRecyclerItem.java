/*
 * Empty marker interface; CallLogModel implements it to be typed as IRecyclerItem.
 */
package garradex.buslogic;

public interface IRecyclerItem {
}
