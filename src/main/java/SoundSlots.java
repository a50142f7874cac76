/**
 * Tracks up to four sound holders, each stamped with a rising counter when stored, so a lower
 * priority means an older entry. findSlot picks where the next sound goes and stops or closes the
 * holder already there; setSound then fills that slot. Muting is global and goes through the sound
 * queue rather than this table.
 */
public final class SoundSlots
{
    public int[] priorities;
    public PlayerHolder[] sounds = new PlayerHolder[4];
    public int counter;

    public final void removeSound(PlayerHolder sound)
    {
        synchronized (this)
        {
            for (int index = 0; index < 4; index++)
            {
                // Matches by reference and clears only the first slot holding the holder.
                if (this.sounds[index] == sound)
                {
                    this.sounds[index] = null;
                    break;
                }
            }
            return;
        }
    }

    public final void setSound(PlayerHolder sound, int slot)
    {
        synchronized (this)
        {
            this.sounds[slot] = sound;
            // The counter rises by one on each store, so a slot set later ranks after the earlier
            // ones.
            this.priorities[slot] = this.counter++;
        }
    }

    public SoundSlots()
    {
        this.priorities = new int[4];
    }

    public static void setMuted(boolean muted)
    {
        MainGame.soundQueue().paused = muted;
        if (muted)
        {
            // Muting also stops everything queued; unmuting only clears the flag.
            MainGame.soundQueue().stopAll();
        }
    }

    public static boolean isMuted()
    {
        return MainGame.soundQueue().paused;
    }

    // Returns a free slot when allowed, else the oldest slot, preferring one with the same type.
    public final int findSlot(boolean allowFree, String mimeType)
    {
        int best = Integer.MAX_VALUE;
        int found = -1;
        PlayerHolder[] sounds = this.sounds;

        synchronized (this)
        {
            for (int index = 0; index < 4; index++)
            {
                if (sounds[index] == null)
                {
                    // With allowFree false, empty slots are skipped, and if all four are empty the
                    // result is -1.
                    if (allowFree)
                    {
                        return index;
                    }
                }
                else
                {
                    int priority = this.priorities[index];
                    int penalty;
                    if (sounds[index].mimeType == mimeType)
                    {
                        penalty = 0;
                    }
                    else
                    {
                        // The large penalty puts other types behind same-type slots: priorities 5
                        // with another type and 9 with the same type score 1879048197 and 9, so
                        // the second slot wins.
                        penalty = 1879048192;
                    }

                    int score = priority + penalty;
                    if (score < best)
                    {
                        best = score;
                        found = index;
                    }
                }
            }

            if (found != -1)
            {
                PlayerHolder sound = sounds[found];
                // Only channel 0 is checked; if its owner's holder is the chosen one, the holder
                // is stopped rather than closed.
                for (int index = 0; index < 1; index++)
                {
                    if (MainGame.soundQueue().channels[index].getPlayerOwner().sound == sound)
                    {
                        sound.stop();
                        return found;
                    }
                }

                sound.close();
                return found;
            }

            return found;
        }
    }
}
