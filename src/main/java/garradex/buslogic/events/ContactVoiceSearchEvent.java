/*
 * Carries a search word String, stored as given with no normalisation.
 */
package garradex.buslogic.events;

public class ContactVoiceSearchEvent
{
    public String searchWord;

    public ContactVoiceSearchEvent(String searchWord)
    {
        this.searchWord = searchWord;
    }
}
