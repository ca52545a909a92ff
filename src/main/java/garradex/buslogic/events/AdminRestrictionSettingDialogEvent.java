/*
 * Pairs a show flag with an int restriction code; both fields stay public and mutable after
 * construction.
 */
package garradex.buslogic.events;

public class AdminRestrictionSettingDialogEvent
{
    public boolean show;
    public int restriction;

    public AdminRestrictionSettingDialogEvent(boolean show, int restriction)
    {
        this.show = show;
        this.restriction = restriction;
    }
}
