/**
 * Places per-player tiles at points that a subclass computes from codes through measureSlot, using
 * its own width and height. Each player has a primary and a secondary tile. layoutAll attaches
 * these tiles and the cursor, and drawRegion and placeSlot move a player's pair according to
 * progress toward a target code. redrawAll lays out one choice tile for each entry of the current
 * unit. choiceSlots grows on demand, and releaseAll disposes every tile and empties it. Positions
 * are computed as fixed-point values with 16 fraction bits through MainGame and Util helpers and
 * are packed as x and y into one int.
 */
public abstract class Stage extends ContainerNode
{
    public Tile[] primarySlots;
    public int slotCount;
    public Tile cursorSlot;
    public Tile[] choiceSlots = null;
    public Tile[] secondarySlots = Util.newTiles(Unit.MAX_PLAYERS);

    public Stage()
    {
        this.primarySlots = MainGame.createTiles(Unit.MAX_PLAYERS);
        // The cursor tile is created only here; releaseAll disposes and detaches it but never
        // replaces it.
        this.cursorSlot = new Tile((short) -8, (short) -69, 7, 1);
    }

    public final void drawBasic(PlayerStats stats, int index)
    {
        this.drawAt(stats, index);
    }

    public final void drawDefault(PlayerStats stats, int index, int step)
    {
        this.drawWithOffset(stats, index, step, 750);
    }

    public final void drawWithOffset(PlayerStats stats, int index, int step, int total)
    {
        // With total 750, a player whose target code equals its current code is drawn at progress
        // 750, the end, and any other player at 0.
        int progress = stats.getTargetCode() == stats.getCurrentCode() ? total : 0;
        this.drawRegion(stats, index, progress, step, total);
    }

    public final boolean drawClampedDefault(PlayerStats stats, int index, int progress)
    {
        return this.drawClampedAt(stats, index, progress, 2);
    }

    public final boolean drawClampedAt(PlayerStats stats, int index, int progress, int step)
    {
        return this.drawClamped(stats, index, progress, step, 750);
    }

    // Draws with the progress limited to the total; returns true when the limit was reached.
    public final boolean drawClamped(PlayerStats stats, int index, int progress, int step, int total)
    {
        boolean clamped = false;
        int value = progress;
        // Example: progress 900 with total 750 draws at 750 and returns true; progress 300 draws
        // at 300 and returns false.
        if (progress >= total)
        {
            clamped = true;
            value = total;
        }

        this.drawRegion(stats, index, value, step, total);
        return clamped;
    }

    public final void reset()
    {
        this.releaseAll();
    }

    public final void drawAt(PlayerStats stats, int index)
    {
        this.drawDefault(stats, index, 2);
    }

    public final void redrawAll(Unit unit)
    {
        // Old choice tiles are detached before the array may grow, so tiles beyond the new rank
        // stay detached.
        this.clearSlots();
        int rank = unit.getChoiceCount();
        TextBuffer[] entries = unit.getEntries();
        short current = unit.currentSlot().getCurrentCode();
        this.ensureCapacity(rank);

        for (int index = rank - 1; index >= 0; --index)
        {
            short code = Util.codeOf(entries[index]);
            Tile tile = this.choiceSlots[index];
            // Each tile is hidden while it is re-attached and placed, then shown only if its code
            // differs from the current slot's code.
            tile.reset();
            tile.setVisible(false);
            tile.setParent(this);
            this.layoutSlot(tile, code, unit);
            tile.setVisible(current != code);
        }
    }

    /**
     * Grows only, never shrinks, so slotCount is the number of tiles allocated in choiceSlots and may
     * exceed the rank in use.
     */
    public final void ensureCapacity(int size)
    {
        if (size > this.slotCount)
        {
            this.growSlots(size);
        }
    }

    public final void growSlots(int size)
    {
        Tile[] grown = new Tile[size];
        int oldCount = this.slotCount;
        Tile[] old = this.choiceSlots;
        int index = size - 1;

        // New tiles fill the indexes from size-1 down to the old count, then existing tiles are
        // copied; with slotCount 2 and size 5, indexes 4, 3 and 2 are new.
        while (index >= oldCount)
        {
            grown[index] = this.createSlot();
            --index;
        }

        index = oldCount - 1;

        while (index >= 0)
        {
            grown[index] = old[index];
            --index;
        }

        this.slotCount = size;
        this.choiceSlots = grown;
    }

    public final void layoutSlot(Tile tile, short code, Unit unit)
    {
        // The number of items sharing the code, scaled by the width, sets how far the tile's top
        // is lifted through getOffset and how far its bottom reaches.
        int matches = unit.countMatches(code);
        int packed = this.measureFor(code);
        short x = Util.unpackX(packed);
        short y = MainGame.unpackY(packed);
        int width = this.getWidth();
        int ratio = Util.fixedNormalize(Util.fixedMul(MainGame.fixedWrap(matches << 16), 16, width));
        tile.moveTo(x, (short) (y - this.getOffset(ratio)), y + MainGame.fromFixed(16, Util.fixedMul(MainGame.fixedWrap(3276800), 16, ratio)));
    }

    public void layoutAll()
    {
        Unit unit = Util.currentUnit();
        int phase = unit.getPhase();
        int count = Util.currentUnit().getCount();

        for (int index = count - 1; index >= 0; --index)
        {
            // mapIndex turns a player index into the slot position used for both tile arrays.
            int slot = MainGame.mapIndex(index);
            Tile tile = this.getPrimarySlot(slot);
            tile.setParent(this);
            tile.setTile(slot, phase);
        }

        for (int index = count - 1; index >= 0; --index)
        {
            int slot = MainGame.mapIndex(index);
            PlayerStats stats = unit.getItem(slot);
            Tile tile = this.getSecondarySlot(slot);
            tile.setParent(this);
            tile.loadStatsAt(stats, slot, phase);
            // Each secondary tile is placed immediately through drawAt, with step 2 and total 750.
            this.drawAt(unit.getItem(slot), slot);
        }

        ObjectReader resource = MainGame.openReader(147474);
        Tile cursor = this.cursorSlot;
        // The cursor uses image 199 of the resource and stays hidden until setCursorActive(true).
        cursor.readFrom(resource, 199);
        cursor.resize((short) 16, (short) 69);
        cursor.setVisible(false);
        cursor.setParent(this);
    }

    public final void refreshCursor()
    {
        Unit unit = Util.currentUnit();
        short code = Util.codeOf(unit.getCurrentEntry());
        this.layoutSlot(this.cursorSlot, code, unit);
    }

    public final void updateMatching(short code, boolean shown, Unit unit)
    {
        for (int index = unit.getCount() - 1; index >= 0; --index)
        {
            // Both tiles of every item on this code are shown or hidden together.
            if (unit.getItem(index).getCurrentCode() == code)
            {
                this.getSecondarySlot(MainGame.mapIndex(index)).setVisible(shown);
                this.getPrimarySlot(MainGame.mapIndex(index)).setVisible(shown);
            }
        }
    }

    /**
     * Only detaches the slots from this node; the tiles stay in choiceSlots and can be re-parented
     * later.
     */
    public final void clearSlots()
    {
        int index = this.slotCount - 1;

        while (index >= 0)
        {
            this.choiceSlots[index].setParent((ContainerNode) null);
            --index;
        }
    }

    public final Tile createSlot()
    {
        SpriteObject image = new SpriteObject();
        // Each choice tile holds one sprite as its child 0, which clearSlot relies on.
        image.attachFrame(Util.loadImage(MainGame.openReader(147474), 49));
        image.fitToFrame();
        Tile tile = new Tile((short) 1, (short) 1, 6, 1);
        tile.placeChild(image);
        return tile;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public final void drawRegion(PlayerStats stats, int index, int progress, int step, int total)
    {
        this.placeSlot(index, progress, stats.getCurrentCode(), stats.getPriority(), stats.getTargetCode(), stats.getScore(), step, total);
    }

    public final void placeSlot(int index, int progress, short code, int priority, short targetCode, int score, int step, int total)
    {
        int scale = Util.fixedNormalize(this.getWidth());
        int position = MainGame.fixedWrap(progress << 16);
        // ratio is the fixed-point share of progress in total.
        int ratio = MainGame.fixedDiv(MainGame.fixedWrap(total << 16), 16, position);
        int atEdge;
        // At progress 0 or at total the tile sits at an end point.
        if (progress != 0 && progress != total)
        {
            atEdge = 0;
        }
        else
        {
            atEdge = 1;
        }

        int tintSource;
        // Above the halfway mark the tint follows score, otherwise priority: with total 750,
        // progress 376 uses score and 375 uses priority.
        if (2 * progress > total)
        {
            tintSource = score;
        }
        else
        {
            tintSource = priority;
        }

        MainGame.beginFixed();
        // rest is one minus ratio, so this term shifts weight from priority to score as progress
        // grows.
        int rest = Util.fixedNormalize(MainGame.fixedSub(MainGame.toFixed(1, 16), ratio));
        int ratioSquared = Util.fixedNormalize(Util.fixedMul(ratio, 16, ratio));
        int scaledPriority = Util.fixedNormalize(Util.fixedMul(MainGame.toFixed(priority, 16), 16, scale));
        int scaledScore = Util.fixedNormalize(Util.fixedMul(MainGame.toFixed(score, 16), 16, scale));
        int weightedPriority = Util.fixedMul(scaledPriority, 16, rest);
        int blended = Util.fixedNormalize(Util.fixedAdd(Util.fixedMul(scaledScore, 16, ratio), weightedPriority));
        int negativeStep = Util.fixedNormalize(MainGame.toFixed(-1 * step, 16));
        int positiveStep = Util.fixedNormalize(MainGame.toFixed(1 * step, 16));
        // The arc term is ratio times step minus ratio squared times step, which is zero at both
        // ends and largest midway; with step 2 and ratio one half it adds one half.
        int curve = Util.fixedMul(ratioSquared, 16, negativeStep);
        int height = Util.fixedAdd(Util.fixedNormalize(Util.fixedAdd(Util.fixedMul(ratio, 16, positiveStep), curve)), blended);
        int packed = this.measureSlot(code, targetCode, ratio, Util.fixedUnit());
        short x = Util.unpackX(packed);
        short y = MainGame.unpackY(packed);
        // The primary tile sits on the path with its top and bottom equal.
        this.getPrimarySlot(index).moveTo(x, y, y);
        short top;
        // Between the ends, x and top come from measureSlot with the lifted height; at the ends x
        // is kept and top is y less getOffset(height).
        if (atEdge == 0)
        {
            int lifted = this.measureSlot(code, targetCode, ratio, height);
            x = Util.unpackX(lifted);
            top = MainGame.unpackY(lifted);
        }
        else
        {
            top = (short) (y - this.getOffset(height));
        }

        // In both cases the bottom lies below y by an amount scaled from height.
        int bottom = y + MainGame.fromFixed(16, Util.fixedMul(MainGame.fixedWrap(3276800), 16, height));
        Tile tile = this.getSecondarySlot(index);
        tile.setKind(Util.tintFor(tintSource));
        tile.moveTo(x, top, bottom);
    }

    public final int measureFor(short code)
    {
        // A code measured against itself at unit ratio and height gives its resting point.
        return this.measureSlot(code, code, Util.fixedUnit(), Util.fixedUnit());
    }

    public abstract int measureSlot(short code, short targetCode, int ratio, int height);

    public final Tile getPrimarySlot(int index)
    {
        return this.primarySlots[index];
    }

    public final Tile secondarySlotAt(int index)
    {
        return this.secondarySlots[index];
    }

    /**
     * Releases the four fixed slot pairs and the cursor, then disposes every extra slot. choiceSlots is
     * set to null afterwards, so redrawAll needs ensureCapacity to run again first.
     */
    public void releaseAll()
    {
        for (int index = 3; index >= 0; --index)
        {
            Tile tile = this.getSecondarySlot(index);
            tile.setParent((ContainerNode) null);
            tile.dispose();
            Tile primary = this.getPrimarySlot(index);
            primary.setParent((ContainerNode) null);
            primary.dispose();
        }

        this.cursorSlot.dispose();
        this.cursorSlot.setParent((ContainerNode) null);
        this.clearSlots();

        for (int index = this.slotCount - 1; index >= 0; --index)
        {
            clearSlot(this.choiceSlots[index]);
        }

        // No tiles are left, so a later ensureCapacity grows choiceSlots again.
        this.choiceSlots = null;
        this.slotCount = 0;
    }

    public static void clearSlot(Tile tile)
    {
        // The sprite is detached from the tile before the tile is disposed.
        tile.childAt(0).setParent((ContainerNode) null);
        tile.dispose();
    }

    /**
     * Reads the same secondarySlots array as secondarySlotAt.
     */
    public final Tile getSecondarySlot(int index)
    {
        return this.secondarySlots[index];
    }

    public void layout(ClipRegion clip)
    {
        super.layout(clip);
    }

    public final short getOffset(int value)
    {
        // Turns a fixed-point value into a short offset from the width and height; layoutSlot and
        // placeSlot use it to lift a tile's top.
        int scaled = MainGame.fixedDiv(this.getWidth(), 16, value);
        return MainGame.fromFixed(16, Util.fixedMul(MainGame.fixedWrap(this.getHeight() << 16), 16, scaled));
    }

    public final void setPlaying(boolean playing)
    {
        Unit unit = Util.currentUnit();
        // Tiles whose code matches the cursor item's current code follow the playing flag.
        this.updateMatching(unit.getItem(unit.getCursor()).getCurrentCode(), playing, unit);
    }

    public final void play()
    {
        this.setCursorActive(true);
    }

    public final void stop()
    {
        this.setCursorActive(false);
    }

    public final void handleCommand(int command, boolean pressed, Movable target)
    {
        // Only command 105 is handled here; all other commands go to the base class.
        if (command != 105)
        {
            super.handleCommand(command, pressed, target);
        }
        else if (!pressed)
        {
            // On release the playing state comes from the target's x parity; on press the target's
            // flag copies whether the cursor player's secondary tile is visible.
            this.setPlaying(target.isXOdd());
        }
        else
        {
            target.setFlagX(this.getSecondarySlot(Util.currentUnit().getCursor()).visible);
        }
    }

    public final void setCursorActive(boolean active)
    {
        SlotManager slots = Util.slotManager();
        if (active)
        {
            // The cursor is placed again before slot 23 is claimed, so it appears at the current
            // entry.
            this.refreshCursor();
            slots.setSlot(23, Util.cursorRate(), true);
        }
        else
        {
            slots.releaseSlot(23);
        }

        // Visibility mirrors the active flag, which isCursorActive reads back.
        this.cursorSlot.setVisible(active);
    }

    public final boolean isCursorActive()
    {
        return this.cursorSlot.visible;
    }
}
