/**
 * Session slot (SessionData.quests); nothing reads it.
 */
public final class QuestLog {
}
