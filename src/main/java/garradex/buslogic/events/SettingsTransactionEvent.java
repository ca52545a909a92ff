/*
 * Holds one int setting id, stored exactly as passed in.
 */
package garradex.buslogic.events;

public class SettingsTransactionEvent
{
    public int settingId;

    public SettingsTransactionEvent(int settingId)
    {
        this.settingId = settingId;
    }
}
