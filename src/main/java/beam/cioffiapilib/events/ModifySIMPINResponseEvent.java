/*
 * Carries one ModifySIMPINResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.ModifySIMPINResponse;

public class ModifySIMPINResponseEvent {
    public ModifySIMPINResponse modifySIMPINResponse;

    public ModifySIMPINResponseEvent(ModifySIMPINResponse modifySIMPINResponse){
        this.modifySIMPINResponse= modifySIMPINResponse;
    }
}
