/*
 * Carries a GetCellularRoamingSettingResponse in a public field set by the constructor, even
 * though the field and class names use "set".
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCellularRoamingSettingResponse;

public class SetCellularRoamingSettingResponseEvent {
    public GetCellularRoamingSettingResponse setCellularRoamingSettingResponse;

    public SetCellularRoamingSettingResponseEvent(GetCellularRoamingSettingResponse setCellularRoamingSettingResponse){
        this.setCellularRoamingSettingResponse= setCellularRoamingSettingResponse;
    }
}
