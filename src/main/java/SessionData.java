/*
 * Plain holder of one session's game objects; only entries, keyBindings and controller get values
 * on creation, while the rest stay null and timer stays 0.
 */
import java.util.Vector;

public final class SessionData {
    public Vector entries = Engine.createVector();
    public Validator hero;
    public SlotBuffer inventory;
    public Widget map;
    public WeaponSet weapons;
    public QuestLog quests;
    public trivialpursuit trivia;
    public Switch camera;
    public AudioManager audioManager;
    public BoardSetup keyBindings = new BoardSetup();
    public int timer;
    public Platform controller = Engine.getPlatform();
}
