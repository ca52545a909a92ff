/*
 * Carries one UnlockRestrictionResponse in a public field assigned by the constructor, with no
 * other state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.UnlockRestrictionResponse;

public class UnlockRestrictionResponseEvent {
    public UnlockRestrictionResponse unlockRestrictionResponse;

    public UnlockRestrictionResponseEvent(UnlockRestrictionResponse unlockRestrictionResponse){
        this.unlockRestrictionResponse= unlockRestrictionResponse;
    }
}
