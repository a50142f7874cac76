import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point and game loop; platform callbacks only post events, the game thread applies
 * them under MainGame.lock.
 */
public class trivialpursuit extends MIDlet implements Runnable {
    // Start of play time, moved forward by the time spent paused
    public int playStart = MainGame.timeMillis();

    // Set while the game is paused; the run loop then only handles queued events
    public volatile boolean paused;

    // Sound state saved before the most recent pause
    public boolean savedMute;

    public Thread gameThread;

    // Queued events, each packed as type in the high 32 bits and parameter in the low 32 bits
    public long[] eventQueue;

    // Number of valid entries in eventQueue
    public int queueSize;

    // Timestamp when the current pause started (-1 = not paused)
    public int pauseStart = -1;

    // Set when game is destroyed
    public volatile boolean destroyed;

    // Set once a pause event has been posted, until the game thread handles it
    public volatile boolean suspended;

    // Set by a pause; the first key event afterwards drops a release without a matching press
    public boolean pausePending;

    // Stops event processing for the current loop pass
    public boolean queueAborted;

    // Set while a resume event is queued; further events are ignored until it is handled
    public boolean resumeQueued;

    // Set when an external browser launch was requested before quitting
    public boolean launchPending;

    // URL to open when the game quits via launchPending
    public String launchUrl;

    // Set to call resumeGame again once the canvas is shown
    public boolean pendingResume;

    // Set until the game thread has finished its setup
    public boolean starting;

    // Set once the game has resumed after a pause
    public boolean restored;

    // Time of the last resume; repaints are forced for two seconds after it
    public int lastTime;

    public int lastEventType;

    public trivialpursuit() {
        // Holds at most 8 events; enqueueEvent caps each event type below this size.
        eventQueue = new long[8];
        queueAborted = false;
        launchPending = false;
        launchUrl = "";
        restored = false;
        pendingResume = false;
        lastEventType = -1;
        starting = true;
        // Both static fields refer to this instance; later code reaches the MIDlet through them.
        MainGame.midlet = this;
        MainGame.app = this;
    }

    // Attempt to open a URL via the platform dispatcher.
    public final boolean launchExternal(String url) throws ConnectionNotFoundException {
        return platformRequest(url);
    }

    // Opens a URL through the platform if Browser-Launch-Enabled is "1" in the app properties,
    // then quits the game.
    public final boolean launchBrowser(String url, boolean immediate) {
        // Only the exact property value "1" enables launching; a missing property returns false
        // without opening anything.
        String prop = MainGame.bufferToString(MainGame.getAppProperty2(MainGame.fromString("Browser-Launch-Enabled")));
        if (prop != null && prop.equals("1")) {
            try {
                // Immediate mode defers the platform request until quitGame has shut the game
                // down.
                if (immediate) {
                    launchPending = true;
                    launchUrl = url;
                    quitGame();
                } else {
                    if (launchExternal(url)) {
                        quitGame();
                        return true;
                    }
                }
                // Also reached when the request returns false; true then means the launch was
                // attempted, not that it succeeded.
                return true;
            } catch (Throwable t) {
                // ignored
            }
        }
        return false;
    }

    // Called by the platform on start and on every resume after a pause.
    public final void startApp() {
        resumeGame();
    }

    public final void resumeGame() {
        // Runs before the thread check so the time spent in the background is never counted as
        // play time.
        accumulatePlayTime();
        // The first start creates the game state before the thread starts, so run() never sees it
        // uninitialised.
        if (gameThread == null && starting) {
            gameThread = new Thread(this);
            initGame();
            gameThread.start();
        } else if (suspended || paused) {
            // A resume is only posted when a pause is in effect or queued.
            postEvent(6);
        }
    }

    // Called by the platform when the app goes to background.
    public final void pauseApp() {
        pauseGame();
    }

    public final void pauseGame() {
        // Record pause start time (so playtime accumulates correctly)
        markPauseStart();
        // Already paused, pausing, or still starting: only the time is recorded
        if (suspended || paused || starting) {
            return;
        }
        if (destroyed) {
            return;
        }
        pausePending = true;
        // Post the pause signal onto the event queue so the game thread handles it
        postEvent(5);
    }

    public final void destroyApp(boolean unconditional) {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Only marks the game as destroyed; the run loop exits on its next pass.
        MainGame.sceneManager.tryClose();
    }

    // Shuts down, optionally opens the pending URL, and notifies the platform.
    public final void quitGame() {
        destroyed = true;
        MainGame.sceneManager.tryClose();
        // The stage is flushed and memory collected before any URL opens, so the browser starts
        // with resources freed.
        MainGame.soundQueue().stopAll();
        System.gc();
        if (launchPending) {
            try {
                launchExternal(launchUrl);
            } catch (Exception e) {
            }
        }
        // Called last, after the optional launch, because the platform may end the MIDlet at once.
        notifyDestroyed();
    }

    public void run() {
        MainGame.canvas = new GameCanvas();
        MainGame.repaintNeeded = false;
        Display.getDisplay(this).setCurrent(MainGame.canvas);
        // The initial viewport uses the screen size; later type 17 events replace it.
        MainGame.stage().setViewport(MainGame.getCanvas().getWidthPx(),
                MainGame.getCanvas().getHeightPx());
        // From here on pauseGame posts pause events instead of only recording the time.
        starting = false;

        while (!destroyed) {
            try {
                // The short sleep yields to platform threads that post events.
                Thread.sleep(10L);
            } catch (Exception ignored) {
            }

            // Events are drained under MainGame.lock so they never run in the middle of an update
            // or time advance.
            synchronized (MainGame.lock) {
                while (queueSize > 0 && !queueAborted) {
                    int param;
                    int type;
                    // Only the dequeue holds the queue lock, so handlers may post new events
                    // without deadlock.
                    synchronized (this.eventQueue) {
                        // A pause may have emptied the queue since the loop's test.
                        if (queueSize == 0) {
                            break;
                        }
                        long[] queue = this.eventQueue;
                        long event = queue[0];
                        param = (int) (event & 0xffffffffL);
                        // Signed shift is fine because types are small and non-negative.
                        type = (int) (event >> 32);
                        if (queueSize > 1) {
                            // Shifts the whole array; entries past queueSize are stale and never
                            // read.
                            for (int j = 0; j < 7; j++) {
                                queue[j] = queue[j + 1];
                            }
                        }
                        queueSize--;
                    }
                    switch (type) {
                        case 1:
                            MainGame.canvas.onKeyDown(param);
                            continue;
                        case 2:
                            MainGame.canvas.onKeyUp(param);
                            continue;
                        case 3:
                            GameCanvas.onKeyRepeat(param);
                            continue;
                        case 4:
                            GameCanvas.onCommand(param);
                            continue;
                        case 5:
                            // Pause
                            this.suspended = false;
                            paused = true;
                            MainGame.soundQueue().setAudioMuted(true);
                            MainGame.session.controller.reset();
                            pausePending = true;
                            continue;
                        case 6:
                            // Resume
                            lastTime = MainGame.timeMillis();
                            MainGame.soundQueue().setAudioMuted(false);
                            resumeQueued = false;
                            // A resume without a prior applied pause only clears the lock and
                            // resets the repaint timer.
                            if (paused) {
                                MainGame.session.controller.reload();
                                MainGame.session.controller.repaintAll();
                                // Restores the sound state saved when the pause was posted.
                                MainGame.soundQueue().setAudioMuted(this.savedMute);
                                try {
                                    Thread.sleep(1L);
                                } catch (InterruptedException e) {
                                }
                                paused = false;
                                restored = true;
                            }
                            continue;
                        case 7:
                            MainGame.repaintNeeded = true;
                            MainGame.stage().repaintAll();
                            continue;
                        case 8: {
                            // The parameter packs x in the high 16 bits and y in the low 16 bits,
                            // as built by postEventPair.
                            short[] point = MainGame.toPoint((short) (param >>> 16), (short) (param & 0xffff));
                            ModeController.current().add(point);
                            continue;
                        }
                        case 9: {
                            short[] point = MainGame.toPoint((short) (param >>> 16), (short) (param & 0xffff));
                            ModeController.current().remove(point);
                            continue;
                        }
                        case 16: {
                            short[] point = MainGame.toPoint((short) (param >>> 16), (short) (param & 0xffff));
                            ModeController.current().update(point);
                            continue;
                        }
                        case 17:
                            // The width is in the high 16 bits and the height in the low 16 bits.
                            MainGame.stage().setViewport(param >>> 16, param & 0xffff);
                            continue;
                        default:
                            continue;
                    }
                }
                // An abort only ends the current pass; remaining events are handled on the next
                // one.
                queueAborted = false;
            }

            // Retries a resume that was deferred until the canvas is on screen.
            if (pendingResume && MainGame.canvas.isShown()) {
                pendingResume = false;
                resumeGame();
            }

            // While paused, queued events still run but time, repaint and update are skipped.
            if (paused) {
                continue;
            }

            int now = MainGame.timeMillis();
            synchronized (MainGame.lock) {
                // Advances the frame time by play time, which excludes paused periods.
                MainGame.canvas.advanceTime(elapsedPlayTime());
            }

            if (destroyed) {
                return;
            }

            // Force repaints for a short time after a resume
            if (now - lastTime < 2000) {
                MainGame.repaintNeeded = true;
                MainGame.stage().repaintAll();
            }

            if (MainGame.repaintNeeded && ModeController.currentUnit().isClear()) {
                MainGame.canvas.repaint();
                try {
                    MainGame.canvas.serviceRepaints();
                } catch (Exception ignored) {
                }
            }

            synchronized (MainGame.lock) {
                ModeController.update(MainGame.currentSession().entries);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Event queue API
    // -----------------------------------------------------------------------

    public final void postEvent(int type) {
        postEvent(type, 0);
    }

    public final void postEventPair(int type, short hi, short lo) {
        // The low short is sign-extended: lo = -1 sets all 32 bits and overwrites hi. Only
        // non-negative coordinates pack correctly.
        postEvent(type, hi << 16 | lo);
    }

    public final void postEvent(int type, int param) {
        // While paused, only the resume event is accepted.
        if ((suspended || paused) && type != 6) {
            return;
        }
        // After a resume is posted, everything else waits until the game thread handles it.
        if (resumeQueued) {
            return;
        }
        switch (type) {
            case 5:
                suspended = true;
                // Saved before the sound changes, so a resume can restore the state from before
                // the pause.
                savedMute = !MainGame.soundQueue().isAudioOn();
                if (MainGame.soundQueue().enabled) {
                    MainGame.soundQueue().updateActive();
                } else {
                    MainGame.soundQueue().setAudioMuted(true);
                }
                ModeController.overlay().clear();
                synchronized (eventQueue) {
                    // Pending input is dropped because it should not apply after the pause.
                    queueSize = 0;
                }
                break;

            case 6:
                if (MainGame.soundQueue().enabled) {
                    MainGame.soundQueue().playAll();
                }
                MainGame.soundQueue().setAudioMuted(false);
                resumeQueued = true;
                break;

            case 2:
                if (pausePending) {
                    pausePending = false;
                    // Drops a key release with no press since the pause, such as one whose press
                    // came before the pause.
                    if (type == 2 && lastEventType != 1) {
                        lastEventType = type;
                        return;
                    }
                }
                break;

            case 1:
                if (pausePending) {
                    pausePending = false;
                }
                break;
        }
        enqueueEvent(type, param);
    }

    public final void enqueueEvent(int type, int param) {
        synchronized (eventQueue) {
            boolean accept;
            switch (type) {
                case 5:
                case 6:
                    // Pause and resume may fill the queue; ordinary input leaves room for them.
                    accept = queueSize < 8;
                    break;
                case 1:
                case 16:
                    // Key presses and touch moves stop at 5 entries so bursts cannot crowd out
                    // other events.
                    accept = queueSize < 5;
                    break;
                case 17:
                    // Replace a queued viewport event instead of adding another
                    boolean overwritten = false;
                    int j = 0;
                    // Only the latest viewport size matters, so an older queued one is overwritten
                    // in place.
                    while (j < queueSize) {
                        int entryType = (int) (eventQueue[j] >>> 32);
                        if (entryType == 17) {
                            eventQueue[j] = ((long) type << 32) | (param & 0xFFFFFFFFL);
                            overwritten = true;
                            break;
                        }
                        j++;
                    }
                    // A replaced entry keeps its place in the queue and is not added again.
                    accept = !overwritten;
                    break;
                default:
                    accept = queueSize < 6;
                    break;
            }
            if (accept) {
                // Set only for accepted events; postEvent checks it when filtering releases.
                lastEventType = type;
                // Pack type into bits 63-32 (high 32 bits) and param into bits 31-0 (low 32 bits)
                eventQueue[queueSize++] = ((long) type << 32) | (param & 0xFFFFFFFFL);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Game-time accounting
    // -----------------------------------------------------------------------

    // Accumulate pause duration into playStart (so elapsed play time excludes backgrounded time)
    public final synchronized void accumulatePlayTime() {
        if (pauseStart != -1) {
            // Moving the start forward by the pause length keeps now minus playStart equal to the
            // play time. For example, a 3000 ms pause adds 3000.
            playStart += MainGame.timeMillis() - pauseStart;
            pauseStart = -1;
        }
    }

    // Record when the pause started
    public final void markPauseStart() {
        setPauseStart(MainGame.timeMillis());
    }

    // Set pause anchor only if not already set (first call wins)
    public final void setPauseStart(int timeMs) {
        // Repeated pause calls keep the earliest start, so one pause is never counted twice.
        if (pauseStart == -1) {
            pauseStart = timeMs;
        }
    }

    // Return total elapsed play time (excluding paused periods); a resume on the platform thread
    // changes both times at once.
    public final synchronized int elapsedPlayTime() {
        if (pauseStart == -1) {
            return MainGame.timeMillis() - playStart;
        }
        // While paused, the value freezes at the moment the pause began.
        return pauseStart - playStart;
    }

    // -----------------------------------------------------------------------
    // Startup
    // -----------------------------------------------------------------------

    public final void initGame() {
        MainGame.session = new SessionData();
        MainGame.currentSession().trivia = this;
        // Fixed 480x800 buffer with 24 as the third argument.
        ModeController.init(MainGame.createScreenBuffer(480, 800, 24));
        MainGame.sceneManager = MainGame.startScenes();
    }
}
