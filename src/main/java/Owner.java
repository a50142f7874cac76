/**
 * Receives the state changes of the sprite whose target it is (Sprite.target2).
 */
public interface Owner {
    void onChanged(boolean flag, Sprite sprite);

    void onActivated(boolean flag, Sprite sprite);
}
