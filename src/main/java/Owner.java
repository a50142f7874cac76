/**
 * Receives the state changes of the sprite whose target it is (Sprite.stateOwner).
 */
public interface Owner {
    void onChanged(boolean flag, Sprite sprite);

    void onActivated(boolean flag, Sprite sprite);
}
