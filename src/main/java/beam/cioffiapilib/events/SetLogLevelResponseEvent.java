/*
 * Carries one SetLogLevelResponse in a public field that the constructor assigns.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.SetLogLevelResponse;

public class SetLogLevelResponseEvent {
    public SetLogLevelResponse setLogLevelResponse;

    public SetLogLevelResponseEvent(SetLogLevelResponse setLogLevelResponse){
        this.setLogLevelResponse= setLogLevelResponse;
    }
}
