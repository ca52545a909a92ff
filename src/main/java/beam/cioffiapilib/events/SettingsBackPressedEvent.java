/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package beam.cioffiapilib.events;

public class SettingsBackPressedEvent {
}
