/**
 * Session slot (SessionData.weapons); nothing reads it.
 */
public final class WeaponSet {
}
