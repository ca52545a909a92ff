/*
 * Has no fields, so its type alone carries the meaning.
 */
package beam.cioffiapilib.events;

public class CRCErrorEvent {
    public CRCErrorEvent(){

    }

}
