/*
 * Carries one UnlockSIMResponse in a public field set at construction.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.UnlockSIMResponse;

public class UnlockSIMResponseEvent {
    public UnlockSIMResponse unlockSIMResponse;

    public UnlockSIMResponseEvent(UnlockSIMResponse unlockSIMResponse){
        this.unlockSIMResponse= unlockSIMResponse;
    }
}
