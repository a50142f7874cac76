/**
 * Drives a numbered state machine whose states are ModeController objects held in slots, one per
 * state index. Mode 1 fills 19 states and advances with advanceSinglePlayer; mode 2 fills 20
 * states; every other mode allocates 20 empty entries, so no state is selected, and every mode
 * except 1 advances with advanceMultiplayer. tick builds the slots; except in mode 0 it also shows
 * the scene, and except in modes 0 and 3 it re-enters the phase stored on the current unit. Input
 * methods pass keys and touches to the selected state, and update runs transitions while busy or
 * the state's pollMode asks for it.
 */
public final class StateMachine {


    /**
     * Picks the slot table and tick's path; 2 also routes triggerAction through useSkillSpecial
     * and makes setWaiting go through setActive, and 1 selects the single-player transition table.
     */
    public byte mode;
    public ModeController[] slots;
    /**
     * Changed only through setPhase, clearSlots and releaseAll.
     */
    public int selectedSlot;
    /**
     * Set while runLoop feeds waiting time to onTap; runLoop skips that work when it is already
     * set.
     */
    public boolean active;

    /**
     * When true, the next runLoop pass advances even if pollMode returns false. Each input handler
     * ORs its result into it, and setPhase overwrites it with the new state's startMode.
     */
    public boolean busy;
    /**
     * Sound state saved by setActive(true) for setActive(false) to restore.
     */
    public boolean savedState;

    public StateMachine(int mode) {
        this.mode = (byte) mode;
        // Every mode ends in clearSlots, so a new machine has no slots and no selection until tick
        // builds them.
        if (mode == 3) {
            resetState();
        } else if (mode == 0) {
            clearSlots();
        } else {
            initState();
        }
    }

    public final void tick() {
        switch (this.mode) {
            case 3:
                rebuildAndShow();
                break;
            case 0:
                rebuildSlots();
                break;
            default:
                // rebuildAndResume includes the show step, so modes 1, 2 and any other unlisted
                // mode get a fresh table, the scene shown and the stored phase started.
                rebuildAndResume();
                break;
        }
    }

    private void buildSlots() {
        switch (this.mode) {
            case 1:
                this.fillSinglePlayerSlots();
                break;
            case 2:
                this.fillMultiplayerSlots();
                break;
            default:
                this.allocSlots();
                break;
        }
    }

    private void handleAction(int cmd, int param) {
        // Commands without a branch are ignored; 19, the value of getLastCode, cancels through
        // applyRelease.
        if (cmd == 14) {
            finishAction();
        } else if (cmd == 17) {
            // param holds the slot number (plus one) in its thousands digit and the cell in its last three digits
            int slot = param % 10000 / 1000 - 1;
            int cellIndex = param % 1000;
            moveCellOf(MainGame.slotAt(slot), (short) cellIndex);
        } else if (cmd == 16) {
            setBonus(param);
        } else if (cmd == 18) {
            handleNextSkill();
        } else if (cmd == getLastCode()) {
            handleCancel();
        } else if (cmd == 20) {
            ModeController.applyHint(param);
        } else if (cmd == 21) {
            ModeController.applyCode(param);
        }
    }

    private void setMode(int phase) {
        // The phase is stored even when it is -1, so a later rebuildAndResume reselects nothing.
        ModeController.currentUnit().phase = phase;
        enterPhase(phase);
    }

    private void enterPhase(int phase) {
        setPhase(phase);
    }

    private ModeController getSlotObj() {
        return getCurrentSlot();
    }

    private ModeController getSelectedSlot() {
        return getSlotObj();
    }

    private ModeController getActiveSlot() {
        return getSelectedSlot();
    }

    private void setSlot(int i, ModeController slot) {
        this.slots[i] = slot;
    }

    private boolean isLocked() {
        return this.active;
    }

    private int getSlotCount() {
        // 19 entries for mode 1 and 20 otherwise, matching the highest index each fill method
        // assigns (18 and 19).
        return this.mode != 1 ? getNextCode() : getLastCode();
    }

    private void resetState() {
        clearSlots();
    }

    private void initState() {
        resetState();
    }

    private void clearSlots() {
        slots = null;
        slots = null;
        selectedSlot = -999;
        active = false;
    }

    private void allocSlots() {
        // All entries start null; only the two fill methods populate them.
        this.slots = new ModeController[this.getSlotCount()];
    }

    private void releaseSlots() {
        ModeController[] array = this.slots;
        if (array == null) {
            return;
        }
        // Loops up to getSlotCount, which matches the array length because allocSlots sized the
        // array from the same mode.
        int j = this.getSlotCount();
        for (int i = 0; i < j; ++i) {
            if (array[i] != null) {
                array[i] = null;
            }
        }
        this.slots = null;
    }

    private void fillSinglePlayerSlots() {
        // Gives every index from 0 to 18 its own ModeController; the index is the state number
        // that advanceSinglePlayer moves between.
        this.allocSlots();
        this.assignSlot(0, new ModeController(27));
        this.assignSlot(1, new ModeController(10));
        this.assignSlot(2, new ModeController(28));
        this.assignSlot(3, new ModeController(23));
        this.assignSlot(6, new ModeController(24));
        this.assignSlot(4, new ModeController(4));
        this.assignSlot(7, new ModeController(17));
        this.assignSlot(8, new ModeController(26));
        this.assignSlot(9, new ModeController(3));
        this.assignSlot(5, new ModeController(5));
        this.assignSlot(10, new ModeController(29));
        this.assignSlot(11, new ModeController(11));
        this.assignSlot(13, new ModeController(25));
        this.assignSlot(14, new ModeController(20));
        this.assignSlot(12, new ModeController(1));
        this.assignSlot(16, new ModeController(6));
        this.assignSlot(18, new ModeController(13));
        this.assignSlot(17, new ModeController(15));
        this.assignSlot(15, new ModeController(9));
    }

    private void fillMultiplayerSlots() {
        // Gives every index from 0 to 19 its own ModeController; indices 0 to 11 get the same
        // numbers as in single-player mode except index 8, and indices 12 to 19 differ.
        this.allocSlots();
        this.assignSlot(0, new ModeController(27));
        this.assignSlot(1, new ModeController(10));
        this.assignSlot(2, new ModeController(28));
        this.assignSlot(3, new ModeController(23));
        this.assignSlot(17, new ModeController(7));
        this.assignSlot(18, new ModeController(14));
        this.assignSlot(4, new ModeController(4));
        this.assignSlot(6, new ModeController(24));
        this.assignSlot(7, new ModeController(17));
        this.assignSlot(8, new ModeController(8));
        this.assignSlot(9, new ModeController(3));
        this.assignSlot(5, new ModeController(5));
        this.assignSlot(12, new ModeController(18));
        this.assignSlot(13, new ModeController(2));
        this.assignSlot(14, new ModeController(0));
        this.assignSlot(15, new ModeController(21));
        this.assignSlot(16, new ModeController(19));
        this.assignSlot(10, new ModeController(29));
        this.assignSlot(11, new ModeController(11));
        this.assignSlot(19, new ModeController(22));
    }

    private void assignSlot(int i, ModeController slot) {
        this.setSlot(i, slot);
    }

    private void setPhase(int phase) {
        if (this.hasSlot()) {
            // suspend the state that is being left
            this.slots[this.selectedSlot].leaveMode(!this.isBusy());
        }
        // The new index is stored before startMode is asked, and busy then takes startMode's
        // result.
        this.selectedSlot = phase;
        // No slot entered: nothing is moving.
        this.setMoving(this.hasSlot() && this.slots[this.selectedSlot].startMode());
    }

    private int getCurrentIndex() {
        return this.selectedSlot;
    }

    private ModeController getCurrentSlot() {
        return this.slots[this.selectedSlot];
    }

    public final boolean triggerAction(int i) {
        if (this.mode != 2) {
            return this.useSkill(i);
        } else {
            return this.useSkillSpecial(i);
        }

    }

    private void rebuildAndShow() {
        this.rebuildSlots();
        MainScreen3 scene = MainGame.getScene();
        MainScreen2 stage = scene.stage;
        // After the rebuild, the stage content frames the current unit's route from the stage's
        // top, and then the scene content is activated.
        stage.content.frameRoute(ModeController.currentUnit(), stage.getTop(), false);
        scene.content.setActive(true);
    }

    private void rebuildSlots() {
        this.buildSlots();
    }

    private void rebuildAndResume() {
        this.rebuildAndShow();
        this.enterPhase(ModeController.currentUnit().phase);
    }

    public final boolean isUsable(int i) {
        return this.useItem(i);
    }

    public final boolean touchPressed(int i) {
        return this.handleTouchPress(i);
    }

    public final boolean touchReleased(int i) {
        return this.handleTouchRelease(i);
    }

    private boolean useItem(int i) {
        // Result code 1 keeps the machine busy so the next update advances, and code 2 makes the
        // call return false. With no state selected the call returns false and busy is left
        // unchanged.
        if (this.hasSlot()) {
            int j = this.getActiveSlot().countItems();
            this.setMoving(this.isBusy() || j == 1);
            return j != 2;
        }
        return false;
    }

    private boolean handleTouchPress(int i) {
        if (this.hasSlot()) {
            int j = this.getActiveSlot().onTouch(i);
            this.setMoving(this.isBusy() || j == 1);
            return j != 2;
        }
        return false;
    }

    private boolean handleTouchRelease(int c) {
        if (this.hasSlot()) {
            int i = this.getActiveSlot().touchKind();
            this.setMoving(this.isBusy() || i == 1);
            return i != 2;
        }
        return false;
    }

    private boolean useSkill(int i) {
        if (this.hasSlot()) {
            Animation[] anims = ModeController.getAnimations();
            // While animation 15 is pending, key 1 takes the guard path and key 0 raises the
            // target level by one, clamped to 0..5, so an index of 5 stays 5. Either may first
            // switch to state 7, and applyKey then goes to whichever state is selected after that.
            if (i == 1 && MainGame.animAt(15, anims).pending) {
                this.useGuard();
            } else if (i == 0 && MainGame.animAt(15, anims).pending) {
                this.setTarget(ModeController.clamp(
                        ModeController.currentUnit().timer.index + 1,
                        0, 5));
            }

            int result = this.getActiveSlot().applyKey(i);
            this.setMoving(this.isBusy() || result == 1);
            return result != 2;
        }
        return false;
    }

    private boolean useSkillSpecial(int i) {
        // Only key 4 gets extra handling: it marks a pending skill when the unit's current slot is
        // skill-only and the active state reports complete, and then goes through useSkill like
        // any key.
        if (i == 4) {
            Unit unit = ModeController.currentUnit();
            if (unit.currentSlot().isSkillOnly() && this.getActiveSlot().isComplete()) {
                unit.pendingSkill = true;
            }
        }
        return this.useSkill(i);
    }

    private void runTurn() {
        if (this.mode != 1) {
            this.advanceMultiplayer();
        } else {
            this.advanceSinglePlayer();
        }
    }

    public final void update() {
        this.runLoop();
    }

    private void runLoop() {
        boolean advancing;
        ActorGroup group;
        // Each advancing pass runs one transition, and setPhase replaces busy with the new state's
        // startMode, so several states can be passed in one update. When nothing advances and
        // active is clear, time goes to the group in 2000-unit steps while the selected state
        // still waits: a timer of 500 becomes 2500 and onTap(2500, 2000) is called.
        do {
            // With no slot selected (an unlisted state) nothing advances.
            advancing = this.isBusy() || this.hasSlot() && this.slots[this.selectedSlot].pollMode();
            this.setMoving(advancing);
            if (advancing) {
                this.runTurn();
            } else if (!this.isLocked()) {
                group = ModeController.getGroup();
                int i = group.timer;
                while (hasSlot()) {
                    if (!this.slots[this.selectedSlot].isWaiting()) {
                        break;
                    }

                    i += 2000;
                    group.timer = i;
                    // active is set around onTap, so any update reached from it finds isLocked
                    // true and skips this branch; in mode 2 this also turns sound off for that
                    // span.
                    this.setWaiting(true);
                    group.onTap(i, 2000);
                    this.setWaiting(false);
                }
            }
        } while (advancing);
    }

    /**
     * A touch reaches the active slot packed into one int, x in the high half and y in the low
     * half: a press through its touch handler (touchPressed), a release through its touch check
     * (touchReleased).
     */
    public final boolean pressAt(short[] point) {
        // Masking y keeps a negative y from filling the high half: x 3 and y -2 give 0x0003FFFE.
        return this.touchPressed(point[0] << 16 | point[1] & 0xffff);
    }

    public final boolean releaseAt(short[] point) {
        return this.touchReleased(point[0] << 16 | point[1] & 0xffff);
    }

    /**
     * Last tick before the screen goes: the current slot is suspended and the slots released;
     * the unit keeps its phase for rebuildAndResume.
     */
    public final void tickClock() {
        this.releaseAll();
    }

    public final void sendCommand(int cmd, int param) {
        this.handleAction(cmd, param);
    }

    public final void release() {
        this.releaseAll();
    }

    private void releaseAll() {
        // leaveMode needs the slot still in the table, so it runs before releaseSlots empties and
        // drops the table.
        if (this.hasSlot()) {
            this.getSlotObj().leaveMode(!this.isBusy());
        }
        this.clearSelection();
        this.selectedSlot = -999;
    }

    private void setActive(boolean active) {
        // The sound setting is saved before sound is switched off, so setActive(false) restores
        // the earlier value rather than the muted one.
        if (active) {
            boolean bo = SettingsSync.isLocked() || SettingsSync.isSoundEnabled();
            savedState = bo;
            Platform.getAudio().setSoundOn(false);
        } else {
            SettingsSync.restore(savedState);
        }

        this.active = active;
    }

    private void setMoving(boolean moving) {
        busy = moving;
    }

    private boolean isBusy() {
        return busy;
    }

    private boolean hasSlot() {
        return this.isSlotSelected();
    }

    /**
     * -999 is the "no selection" sentinel, also set by clearSlots and releaseAll; -1, an unlisted
     * state, selects nothing either.
     */
    private boolean isSlotSelected() {
        // The >= 0 test comes first, so the sentinels never index the array.
        return this.selectedSlot >= 0 && this.slots[this.selectedSlot] != null;
    }

    private void clearSelection() {
        this.releaseSlots();
    }

    private void handleNextSkill() {
        this.applyNextSkill();
    }

    private void setRank(int c) {
        Unit unit = ModeController.currentUnit();
        // Only in state 4 and for c from 1 to 6: stores c as the slot's ownedMask, resets the unit
        // and re-enters state 4, which leaves and restarts that state.
        if (this.getCurrentIndex() == 4 && c > 0 && c <= 6) {
            unit.currentSlot().ownedMask = c;
            unit.reset();
            this.setStatus(4);
        }

    }

    private void setStatus(int i) {
        this.setMode(i);
    }

    private void setTarget(int i) {
        this.setLevel(i);
    }

    private void setLevel(int level) {
        Unit unit = ModeController.currentUnit();
        // Only in states 7 and 8. The level is applied only if it is valid and below
        // Unit.CATEGORIES, but state 7 is entered either way.
        if (this.getCurrentIndex() == 7 || this.getCurrentIndex() == 8) {
            if (ModeController.isValid(level) && level < Unit.CATEGORIES) {
                unit.rank = level;
                unit.timer.index = level;
                unit.timer.flag = true;
            }
            this.setStatus(7);
        }

    }

    private void useGuard() {
        this.activateSpecial();
    }

    private void activateSpecial() {
        Unit unit = ModeController.currentUnit();
        int i = this.getCurrentIndex();
        // Same gate as setLevel: in state 7 or 8 it sets the timer flag and enters state 7.
        if (i == 7 || i == 8) {
            unit.timer.flag = true;

            this.setStatus(7);
        }

    }

    private void setBonus(int i) {
        this.setRank(i);
    }

    private void advanceMultiplayer() {
        int i = -1;
        // Called for every mode except 1, so getMoveCode and getUseCode take their non-mode-1
        // branches here. Path: 0, 1, 2, 3, then 15 or 17 from getHoldCode; 15 goes to 16 and then
        // 4; 17 goes to 18 and then 4; 4 goes to 5, which picks 14, 17, 6 or 7. After that 6, 7,
        // 8, 9 follow; 9 goes to 19 or 10, 19 to 10, and 10 to 11 or 2. 12 goes to 13 and then
        // through getMoveCode; 14 picks 15, 12 or 13. State 11 is unlisted and yields -1.
        int j = this.getCurrentIndex();
        switch (j) {
            case 1:
                i = 2;
                break;
            case 2:
                i = this.getWaitIndex();
                break;
            case 3:
                i = this.getPhaseIndex();
                break;
            case 17:
                i = 18;
                break;
            case 18:
                i = 4;
                break;
            case 4:
                i = 5;
                break;
            case 9:
                i = this.getMoveCode();
                break;
            case 10:
                i = this.getUseCode();
                break;
            case 15:
                i = 16;
                break;
            case 16:
                i = 4;
                break;
            case 19:
                i = 10;
                break;
            case 8:
                i = 9;
                break;
            case 7:
                i = 8;
                break;
            case 6:
                i = 7;
                break;
            case 5:
                i = this.getStatusCode();
                break;
            case 0:
                i = 1;
                break;
            case 12:
                i = 13;
                break;
            case 13:
                i = this.getMoveCode();
                break;
            case 14:
                i = this.getEndCode();
                break;
            default:
                break;
        }
        // setStatus stores the phase on the unit before switching slots, so rebuildAndResume can
        // resume the same state.
        this.setStatus(i);
    }

    private int getUseCode() {
        if (this.mode != 1) {
            return this.getSkillCode();
        } else {
            return this.getMenuCode();
        }
    }

    private int getMenuCode() {
        Unit u = ModeController.currentUnit();
        // getMenuCode and getSkillCode give the same result: 11 for a busy unit, else 2.
        return u.busy ? 11 : 2;
    }

    private int getSkillCode() {
        Unit u = ModeController.currentUnit();
        return u.busy ? 11 : 2;
    }

    private int getMoveCode() {
        if (this.mode != 1) {
            return this.getTurnCode();
        } else {
            return this.getSelectCode();
        }
    }

    private int getSelectCode() {
        return this.getStepCount();
    }

    private int getStepCount() {
        return this.getStepCode();
    }

    private int getTurnCode() {
        Unit u = ModeController.currentUnit();
        // A locked unit goes to state 19, the value of getLastCode; otherwise to 10.
        return u.locked ? getLastCode() : 10;
    }

    private int getStatusCode() {
        return this.getAttackCode();
    }

    private int getAttackCode() {
        // Checked in order, first match wins: a skill-only slot gives 14, a current code of kind 2
        // gives 17, a ready unit 6, and anything else 7.
        Unit u = ModeController.currentUnit();
        short cid = u.currentSlot().currentCode;
        if (u.currentSlot().isSkillOnly()) {
            return 14;
        } else if (ModeController.kindOf(cid) == 2) {
            return 17;
        } else if (u.isReady()) {
            return 6;
        } else {
            return 7;
        }

    }

    private int getItemCode() {
        return this.getResumeCode();
    }

    private static int getDefaultKind() {
        return 3;
    }

    private int getPhaseIndex() {
        return this.getHoldCode();
    }

    private int getWaitIndex() {
        return getWaitCodeFlagged();
    }

    private int getFlagIndex() {
        return getDefaultKind();
    }

    private static int getWaitCode() {
        Unit unit = MainGame.getUnit();
        return unit.isMovable() ?
                17 :
                7;
    }

    private void finishTurn() {
        // Marks the unit done, then enters state 10 whatever the current state is.
        ModeController.currentUnit().markDone();
        this.setStatus(10);
    }

    private int getStepCode() {
        // Starts at 4. A clear, non-movable unit gives 17 if enabled, else 18. A settled unit that
        // is enabled or has its settled flag then overrides this with 10: clear, not movable, not
        // enabled, but settled with the flag set gives 10.
        Unit u = MainGame.getUnit();
        int i = 4;
        boolean b = u.isEnabled();
        if (u.isClear() && !u.isMovable()) {
            i = b ? 17 : 18;
        }
        if (u.isSettled() && (b || u.isSettledFlag())) {
            i = 10;
        }
        return i;
    }

    private int getMapCode() {
        // A count of 4 gives 13, a count of 3 gives 12, and anything else 4.
        int i = MainGame.getUnit().getCount();
        return i == 4 ? 13 : i == 3 ? 12 : 4;
    }

    private int getHoldCode() {
        Unit unit = ModeController.currentUnit();
        return unit.currentSlot().isSkillOnly() ?
                15 :
                17;
    }

    private int getRangeCode() {
        return getWaitCode();
    }

    private int getBlockCode() {
        return getPathChoiceCode();
    }

    private int getPathCode() {
        return this.getTradeCode();
    }

    private int getTargetIndex() {
        return this.getTargetCode();
    }

    private int getTargetCode() {
        Unit unit = MainGame.getUnit();
        return unit.isClear() ?
                16 :
                7;
    }

    private int getMoveIndex() {
        return this.getMapCode();
    }

    private int getTradeCode() {
        Unit u = MainGame.getUnit();
        // A non-movable unit defers to getMapCode; otherwise a ready unit gives 6, a count of 6
        // gives 14, a count of 9 gives 15, and anything else 7.
        int l = u.getCount();

        if (!u.isMovable()) {
            return this.getMoveIndex();
        } else if (u.isReady()) {
            return 6;
        } else if (l == 6) {
            return 14;
        } else if (l == 9) {
            return 15;
        } else {
            return 7;
        }

    }

    private int getEndCode() {
        return this.getCombatCode();
    }

    private int getCombatCode() {
        // Kind 2 gives 15; otherwise a ready unit gives 12 and an unready one 13.
        Unit u = ModeController.currentUnit();
        return ModeController.kindOf(u.currentSlot().currentCode) == 2 ?
                15 : u.isReady() ?
                12 :
                13;
    }

    private void setWaiting(boolean active) {
        // Only mode 2 goes through setActive and its sound save and restore; other modes just set
        // the flag.
        if (this.mode != 2) {
            this.active = active;
        } else {
            this.setActive(active);
        }

    }

    private static int getWaitCodeFlagged() {
        return 3;
    }

    private int getResumeCode() {
        return this.getTargetIndex();
    }

    private static int getPathChoiceCode() {
        return 4;
    }

    private static int getStopValue() {
        return 7;
    }

    private int getStopCode() {
        return getStopValue();
    }

    private static int getLastCode() {
        return 19;
    }

    private static int getNextCode() {
        return 20;
    }

    private void finishAction() {
        this.finishTurn();
    }

    private void moveCellOf(int i, short s) {
        this.moveCell(i, s);
    }

    private void moveCell(int i, short s) {
        // Ignores a slot index outside 0..count-1 and a cell at or above the board's total count.
        // The item gets the cell as both codes plus the unit's match count, is committed, and is
        // redrawn on the bottom stage. A change to the cursor slot in state 4 also resets the unit
        // and restarts state 4.
        Unit u = ModeController.currentUnit();
        StateTable bb = u.board;
        if (i < 0 || i >= u.count || s >= bb.getCountAll()) {
            return;
        }

        int cursor = u.cursor;
        PlayerStats b = u.getItem(i);
        boolean match1 = i == cursor;
        boolean match2 = this.getCurrentIndex() == 4;
        // the cursor slot can only be changed while in state 4
        if (match1 && !match2) {
            return;
        } else {
            b.setCodes(s, s, u.countMatches(s));
            b.commit();

            Stage bottom = MainGame.getScene().stage.getBottom();
            int slotIndex = MainGame.slotAt(i);
            bottom.drawBasic(b, slotIndex);
            if (match1 && match2) {
                u.reset();
                setStatus(4);
            }

        }
    }

    private void handleCancel() {
        this.applyRelease();
    }

    private void applyRelease() {
        // Only in state 8: replays key 7 when timer.level is 0, else key 6, through triggerAction
        // as if it were pressed.
        Unit unit = ModeController.currentUnit();
        int i = this.getCurrentIndex();
        if (i == 8) {
            int ncode = 6;
            if (unit.timer.level == 0) {
                ncode = 7;
            }
            this.triggerAction(ncode);
        }

    }

    private void applyNextSkill() {
        // Only in state 8: level 1 gives key 7, level 2 gives key 8, and any other level key 6.
        Unit unit = ModeController.currentUnit();
        int i = this.getCurrentIndex();
        if (i == 8) {
            int nextcode = 6;
            int level = unit.timer.level;
            if (level == 1) {
                nextcode = 7;
            } else if (level == 2) {
                nextcode = 8;
            }

            this.triggerAction(nextcode);
        }

    }

    /**
     * Transition table for mode 1; an unlisted state yields -1, as in advanceMultiplayer.
     */
    private void advanceSinglePlayer() {
        int a = -1;
        // Path: 0, 1, 2, 3, then 16 or 7 from getTargetCode; 16 goes to 17 or 7; 17 picks through
        // getTradeCode. 4 goes to 5 and then 10, and 10 goes to 11 or 2. 6 goes to 7; 7 to 8; 8 to
        // 9; 9 goes to getStepCode's 4, 10, 17 or 18. 12, 13 and 18 go back to 4, and 14 and 15 go
        // to 7.
        switch (this.getCurrentIndex()) {
            case 1:
                a = 2;
                break;
            case 2:
                a = this.getFlagIndex();
                break;
            case 3:
                a = this.getItemCode();
                break;
            case 4:
                a = 5;
                break;
            case 5:
                a = 10;
                break;
            case 6:
                a = this.getStopCode();
                break;
            case 7:
                a = 8;
                break;
            case 8:
                a = 9;
                break;
            case 9:
                a = this.getMoveCode();
                break;
            case 10:
                a = this.getUseCode();
                break;
            case 14:
                a = 7;
                break;
            case 12:
                a = 4;
                break;
            case 13:
                a = 4;
                break;
            case 16:
                a = this.getRangeCode();
                break;
            case 18:
                a = this.getBlockCode();
                break;
            case 17: {
                a = getPathCode();
                break;
            }
            case 15: {
                a = 7;
                break;
            }
            case 0:
                a = 1;
        }
        this.setStatus(a);
    }

}
