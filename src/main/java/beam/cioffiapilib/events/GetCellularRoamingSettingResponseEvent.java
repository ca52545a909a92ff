/*
 * Holds a GetCellularRoamingSettingResponse in a public field; the constructor is the only code
 * and just assigns its argument.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCellularRoamingSettingResponse;

public class GetCellularRoamingSettingResponseEvent {
    public GetCellularRoamingSettingResponse getCellularRoamingSettingResponse;

    public GetCellularRoamingSettingResponseEvent( GetCellularRoamingSettingResponse getCellularRoamingSettingResponse){
        this.getCellularRoamingSettingResponse=getCellularRoamingSettingResponse;
    }
}
