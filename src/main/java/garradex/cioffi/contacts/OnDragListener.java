/*
 * Callbacks raised when a favourite contact's row starts or stops being dragged.
 */
package garradex.cioffi.contacts;

public interface OnDragListener {

    void onStartDrag(ContactFavoriteAdapter.FavoriteContactViewHolder viewHolder);
    void onStopDrag(ContactFavoriteAdapter.FavoriteContactViewHolder viewHolder);

}
