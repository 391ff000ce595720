/*
 * Keeps the game session's global state in static fields: one pending action with three byte
 * parameters, the player, the world board, camera offsets, task bits and two-bit task states,
 * countdown timers, three item banks, money, six skill and item slots with cooldowns, and
 * save-slot metadata. Callers queue an action through the setAction methods, and runPendingAction
 * consumes it on a later call, clearing it before dispatch so that an action queued during
 * dispatch waits for the next call. Action 8 resets the tables and then creates, loads or restarts
 * the game; action 2 places the player once a map has loaded. Saving writes a header, a slot
 * record of state, world, player and trainer blocks, and a meta record of the banks and
 * check-byte-protected money. Loading reads the slot record and then the meta record, and each
 * must carry the expected slot number.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import rpg.ActionTable;
import rpg.Assets;
import rpg.Layout;
import rpg.GameEngine;
import rpg.Rand;
import rpg.SaveStore;

public final class GameState implements Layout {

    public static boolean readHintShown = false;
    public static boolean map11Reached;
    /**
     * Set on the first world update that finds map 11 loaded; that update also requests a save and
     * shows label frame 12 as a hint.
     */
    public static boolean levelUpShown;
    public static boolean saveConfirmed;
    public static boolean equipHintShown;
    public static byte[] hintMessage = null;
    public static boolean hintActive = false;

    /**
     * Distance the camera target is pushed ahead of the player's facing, indexed by
     * GameEngine.cameraMode; mode 0 adds no look-ahead.
     */
    private static final byte[] scrollStep = new byte[]{0, 15, 30, 35};
    /**
     * Per camera mode, the fraction of the remaining distance the view covers each frame; a
     * divisor of 1 jumps to the target in one frame.
     */
    private static final byte[] scrollDivisor = new byte[]{1, 2, 3, 3};
    /**
     * Indexed by facing; only facings 3 and 4 count as horizontal, and scrollView eases only the
     * axis that matches the facing.
     */
    private static final boolean[] horizontalFacing = new boolean[]{false, false, false, true, true};
    /**
     * Map to load next, set together with the action parameters by queueMapChange and
     * setActionState.
     */
    public static byte pendingMap;
    public static Board worldView;
    /**
     * targetX/targetY are the offsets that would centre the player in the field; viewX/viewY are
     * the current offsets that ease toward them.
     */
    public static int targetX;
    public static int targetY;
    public static int viewX;
    public static int viewY;
    /**
     * Each of these two is set the first time task bit 250 or 251 is set, is reported by isFlagSet
     * as flag 4 or 5, and adds one point to the saved progress.
     */
    public static boolean flag250Set = false;
    public static boolean flag251Set = false;
    public static boolean autoSaveNoticeDue = true;
    /**
     * 256 one-bit flags: flag id lives in bit id % 8 of byte id / 8.
     */
    private static byte[] taskBits = new byte[32];
    /**
     * 128 two-bit task states, four per byte; state 2 marks a finished task for buildSaveData.
     */
    private static byte[] taskStates = new byte[32];
    /**
     * 140 countdowns; -1 means inactive, and action 8 resets every entry to -1.
     */
    private static byte[] timers = new byte[140];
    /**
     * The three banks are created together by createBanks and picked by item type in getBank.
     */
    private static Inventory mainBank;
    private static Inventory bankB;
    private static Inventory bankC;

    /**
     * Kept between 0 and 999999999 by addMoney; saved with check bytes by writeBanks.
     */
    public static int money;

    private static int[] slotSaveIds = null;

    public static int saveId = 0;
    /**
     * lastSaveStamp goes into the meta record and lastLoadStamp into the slot record; saveGame
     * sets both to the same time.
     */
    public static long lastSaveStamp = 0;
    public static long lastLoadStamp = 0;
    /**
     * Save time of each of the three slots, read from the headers by initSlotData and updated for
     * the active slot by saveGame.
     */
    public static long[] slotTimes = null;

    private static byte[] slotTypes = null;
    public static byte heroClass = 1;
    public static Hero2 player;
    public static Outpost companion = null;

    /**
     * Six slots: 0-1 hold player actions, 2-3 trainer skills, 4-5 item variants; -1 marks an empty
     * slot in all three arrays.
     */
    public static byte[] slotContents;
    public static int[] slotCooldowns;
    public static int[] slotCooldownLengths;

    /**
     * Both arrays are laid out as {map, x, y}, the order case 7 passes them to queueMapChange.
     */
    private static byte[] initialRespawn = {0, 22, 26};
    private static byte[] respawnPoint = {1, 20, 2};

    /**
     * State and facing to apply to the player once it stands exactly on a tile; 0 means none.
     */
    static byte pendingState = 0;
    private static byte pendingFacing = 0;
    public static byte mode;
    /**
     * Action code consumed by runPendingAction; 0 means none.
     */
    private static byte pendingAction = 0;

    public static byte actionParam1;
    public static byte actionParam2;
    public static byte actionParam3;

    public static byte newGamePlus;

    /**
     * 80 bits, one per task 0..78, set by buildSaveData from task states; unlike taskBits it
     * survives a restart.
     */
    private static final byte[] finishedTasks = new byte[10];

    /**
     * Raw header of each save slot, or null where SaveStore has none; slotsLoaded counts the
     * non-null ones.
     */
    public static byte[][] slotData = null;
    public static byte slotsLoaded = 0;
    public static byte activeSlot = 0;
    /**
     * Flag bits tested by hasFlag; when non-zero after a map placement the game is saved once and
     * the flags are cleared.
     */
    public static byte pendingFlags = 0;
    /**
     * Play time accumulated on each save from the interval since playTimeMark, measured with
     * Rand.now().
     */
    public static long playTime = 0;
    private static long playTimeMark = 0;
    public static byte saveLevel = 1;

    /**
     * Replaces any action not yet run; the four fields are written under the class lock shared
     * with the other setAction methods.
     */
    static final synchronized void setActionFull(byte action, byte param1, byte param2,
                                                 byte param3) {
        actionParam1 = param1;
        actionParam2 = param2;
        actionParam3 = param3;
        pendingAction = action;
    }

    /**
     * Queues action 3, which sets mode to param1 and handles the frame rate by param2.
     */
    public static final synchronized void setActionThree(byte action, byte param1, byte param2) {
        setActionFull((byte) 3, param1, param2, (byte) 0);
    }

    public static final synchronized void setActionTwo(byte action, byte param1) {
        setActionFull(action, param1, (byte) 0, (byte) 0);
    }

    public static final synchronized void setActionOne(byte action) {
        setActionFull(action, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * The action is read and cleared before the switch, so a case that queues another action (case
     * 2 queues action 3) leaves it for the next call instead of losing it.
     */
    public static final void runPendingAction() {
        if (pendingAction == 0) {
            return;
        }
        byte action = pendingAction;
        pendingAction = 0;
        switch (action) {
            // Action 1 comes from queueMapChange; the target tile and facing stay in
            // actionParam1..3, which case 2 reads.
            case 1:
                GameScreen2.getInstance().startLoading((byte) 4, false);
                return;
            case 2:
                worldView.setPlayer(player);
                player.endTurn(!Board.muted || Board.forceStep);
                GameScreen2.clearTarget();
                // Tile coordinates become pixels by a shift of 4, so tile (5, 3) is placed at (80,
                // 48).
                player.setPosition((short) (actionParam1 << 4), (short) (actionParam2 << 4));
                player.setDirection(actionParam3);
                // The parameters are zeroed before the follow-up action 3 is queued below.
                setActionFull((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                player.setState((byte) 1);
                player.updateTileCoords();
                player.updateAnimations();
                worldView.syncPlayer(player);
                // The view is snapped to its target instead of scrolling over from the previous
                // map's position.
                updateViewTargets();
                viewX = targetX;
                viewY = targetY;
                GameEngine.getInstance().restoreFrameRate();
                GameScreen2.needsRedraw = true;
                // The entry script's result only chooses mode 4 or 3 for the follow-up action;
                // both restore the frame rate.
                if (ScriptRunner.runEntryScript()) {
                    setActionThree((byte) 3, (byte) 4, (byte) 1);
                } else {
                    setActionThree((byte) 3, (byte) 3, (byte) 1);
                }
                if (pendingFlags != 0) {
                    pendingFlags = 0;
                    saveGame();
                    return;
                }
                return;
            // Param2 0 sets the frame rate to param3; 1, 2 and 3 call the engine's restore, low
            // and normal settings; other values change only the mode.
            case 3:
                mode = actionParam1;
                switch (actionParam2) {
                    case 0:
                        GameEngine.setFrameRate(actionParam3);
                        return;
                    case 1:
                        GameEngine.getInstance().restoreFrameRate();
                        return;
                    case 2:
                        GameEngine.getInstance().setLowFrameRate();
                        return;
                    case 3:
                        GameEngine.getInstance().setNormalFrameRate();
                        return;
                    default:
                        return;
                }
            // Opens the string panel in mode 5, reloaded and positioned on row actionParam1.
            case 6:
                mode = 5;
                Strings.getInstance().reload();
                Strings.getInstance().selectRow(actionParam1);
                return;
            // Param1 1 releases the assets and loads phase 2; param1 2 travels back to the stored
            // respawn point with facing 2.
            case 7:
                mode = 3;
                Strings.getInstance().hide();
                switch (actionParam1) {
                    case 1:
                        Assets.getInstance().release();
                        GameScreen2.getInstance().startLoading((byte) 2, false);
                        return;
                    case 2:
                        queueMapChange(respawnPoint[0], respawnPoint[1],
                                respawnPoint[2], (byte) 2);
                        return;
                    default:
                        return;
                }
            case 8:
                // the load mode is kept before loadStartPoint() overwrites actionParam1
                byte loadMode = actionParam1;
                boolean restart;
                // Modes 0 (new game) and 1 (load) build fresh banks and slots, which readBanks
                // later fills; mode 2 keeps them and restarts in place.
                if (loadMode != 2) {
                    createBanks();
                    initSlots();
                    playTimeMark = Rand.now();
                    restart = false;
                } else {
                    // The new-game-plus counter stops at 2, which also bounds its share of the
                    // saved progress.
                    if (newGamePlus < 2) {
                        newGamePlus++;
                    }
                    // Key items leave bank C, and slots 0, 1 and 3 are re-equipped with their
                    // current items.
                    getBank((byte) 19).removeKeyItems();
                    player.equip((byte) 0, player.getEquipped((byte) 0));
                    player.equip((byte) 1, player.getEquipped((byte) 1));
                    player.equip((byte) 3, player.getEquipped((byte) 3));
                    setRespawnPoint(initialRespawn[0], initialRespawn[1],
                            initialRespawn[2]);
                    loadStartPoint();
                    restart = true;
                }
                // On a restart only bytes 0..30 are zeroed; the loop below then clears bits 248
                // and 249, so bits 250..255 (including the two save-request flags) survive.
                int count = restart ? 31 : 32;
                for (int i = 0; i < count; i++) {
                    taskBits[i] = 0;
                }
                if (restart) {
                    for (int i = count << 3; i < 250; i++) {
                        clearTaskBit(i);
                    }
                }
                for (int i = 0; i < 32; i++) {
                    taskStates[i] = 0;
                }
                for (int i = 0; i < 140; i++) {
                    timers[i] = -1;
                }
                // Finished-task bits are kept on a restart and zeroed for a new game or a load.
                if (!restart) {
                    for (int i = 0; i < 10; i++) {
                        finishedTasks[i] = 0;
                    }
                }
                boolean success = true;
                // A new game resets counters and money, creates a hero of heroClass with its
                // starting items, and puts item type 20, variant 1, into bank C, the bank and type
                // getSlotItem searches.
                if (loadMode == 0) {
                    playTime = 0;
                    newGamePlus = 0;
                    pendingFlags = 0;
                    saveLevel = 1;
                    money = 0;
                    createPlayer();
                    player.giveStartingItems();
                    player.refreshClass(true);
                    loadStartPoint();
                    Item starter = Item.create((byte) 20, (byte) 1);
                    bankC.addItem(starter, 1);
                } else if (loadMode == 1) {
                    // Loading needs the banks created above, because readBanks deserializes into
                    // them.
                    success = loadGame(false);
                    if (success) {
                        player.loadEquipment();
                        player.recalculateStats();
                    }
                }
                if (success) {
                    GameScreen2.getInstance().startLoading((byte) 3, false);
                } else {
                    SaveStore.deleteActiveSlot();
                    Engine.getInstance().selectedIndex = 0;
                    Assets.getInstance().release();
                    GameScreen2.getInstance().startLoading((byte) 2, false);
                    Engine.getInstance().child = new MessageScreen(Engine.getInstance(), Assets.strings.getFrame(13), '\0');
                }
                // Runs after every mode, including the failure path.
                SaveStore.flush();
                return;
            case 9:
                // Plays sound 15 only when effects are on, then resets the step count and enters
                // mode 7.
                if (GameEngine.effectsEnabled) {
                    Audio.play(15, false);
                }
                GameScreen2.getInstance().stepCount = 0;
                setMode((byte) 7);
                return;
            case 11:
                GameScreen2.getInstance().startLoading((byte) 2, false);
                return;
            default:
                return;
        }
    }

    /**
     * Queues action 8; the load mode (0 new, 1 load, 2 restart) travels in actionParam1.
     */
    public static final void queueGameStart(int loadMode) {
        setActionTwo((byte) 8, (byte) loadMode);
    }

    /**
     * Queues action 3 with mode 2 and the engine's normal frame rate.
     */
    public static final void queueInit() {
        setActionThree((byte) 3, (byte) 2, (byte) 3);
    }

    /**
     * The map goes into pendingMap and x, y and facing into the action parameters for action 2.
     */
    public static final void queueMapChange(byte map, byte x, byte y, byte facing) {
        pendingMap = map;
        setActionFull((byte) 1, x, y, facing);
    }

    /**
     * The offset that places the player at the field centre; with fieldCenterX 120 and posX 300,
     * targetX is -180.
     */
    public static final void updateViewTargets() {
        targetX = GameScreen2.fieldCenterX - player.posX;
        targetY = GameScreen2.fieldCenterY - player.posY;
    }

    /**
     * With lookAhead the stored target is shifted ahead of the facing by scrollStep; with
     * followFacing only the axis along the facing eases, otherwise both axes ease toward the
     * target.
     */
    public static final void scrollView(boolean lookAhead, boolean followFacing) {
        if (followFacing) {
            byte facing = player.facing;
            if (lookAhead) {
                targetY -= scrollStep[GameEngine.cameraMode] * rpg.dirs.dy[facing];
                targetX -= scrollStep[GameEngine.cameraMode] * rpg.dirs.dx[facing];
            }
            if (!horizontalFacing[facing]) {
                if (viewY != targetY) {
                    viewY += scrollShare(targetY - viewY);
                }
            }
            if (horizontalFacing[facing]) {
                if (viewX != targetX) {
                    viewX += scrollShare(targetX - viewX);
                    return;
                }
                return;
            }
            return;
        }
        viewX += scrollShare(targetX - viewX);
        viewY += scrollShare(targetY - viewY);
    }

    /** One frame's share of the view's distance to its target, rounded away from zero so that the view gets there. */
    private static int scrollShare(int distance) {
        byte divisor = scrollDivisor[GameEngine.cameraMode];
        // For divisor 3: distance 10 gives 12 / 3 = 4, distance -10 gives -9 / 3 - 1 = -4, and
        // distances 1 and -1 give 1 and -1, so each non-zero distance moves the view at least one
        // unit.
        return distance < 0 ? (distance + 1) / divisor - 1 : (distance + divisor - 1) / divisor;
    }

    /**
     * The queued player state is applied only when the player has no sub-tile offset on either
     * axis, so a state change never starts between tiles.
     */
    public static final void updateWorld() {
        if (pendingState != 0 && !player.hasSubTileX && !player.hasSubTileY) {
            setPlayerState(pendingState, pendingFacing);
            setPendingState((byte) 0, (byte) 0);
        }
        // While the board is paused nothing in the world moves, though a queued state may still
        // have been applied above.
        if (!Board.isPaused()) {
            player.update();
            worldView.syncPlayer(player);
            Monster.updateAll();
            worldView.centerOn(player.posX, player.posY);
            worldView.step();
            worldView.endTurn();
            if (!map11Reached && worldView.mapId == 11) {
                map11Reached = true;
                SaveStore.requestSave();
                hintActive = true;
                hintMessage = Assets.labels.getFrame(12);
            }
        }
    }

    public static final void setPlayerState(byte state, byte facing) {
        player.setState(state);
        player.setDirection(facing);
    }

    /**
     * In state 1 the move starts at once; in state 2 it is queued for the next tile unless an
     * action (state 3 or 10) is already queued; in states 3 and 9 the player keeps the direction
     * as a pending move.
     */
    public static final void handleInput(byte facing) {
        switch (player.state) {
            case 1:
                setPlayerState((byte) 2, facing);
                setPendingState((byte) 0, (byte) 0);
                return;
            case 2:
                if (!isActionPending()) {
                    setPendingState((byte) 2, facing);
                    return;
                }
                return;
            case 3:
            case 9:
                player.setPendingMove(facing);
                return;
            default:
                return;
        }
    }

    /**
     * Drops any buffered move and returns the player to state 1 at the next tile boundary, keeping
     * its facing.
     */
    public static final void endPlayerMove() {
        player.clearPendingMove();
        setPendingState((byte) 1, player.facing);
    }

    /**
     * Nothing happens if the player refuses the action; otherwise state 1 attacks at once toward
     * the attack direction, and state 2 queues the attack for the next tile.
     */
    public static final void startAction(int action) {
        if (!player.queueAction((byte) action)) {
            return;
        }
        switch (player.state) {
            case 1:
                setPlayerState((byte) 3, player.getAttackDirection());
                return;
            case 2:
                setPendingState((byte) 3, player.facing);
                return;
            default:
                return;
        }
    }

    /**
     * The arguments come as x, y, map but are stored as {map, x, y}.
     */
    public static final void setRespawnPoint(int x, int y, int map) {
        respawnPoint[0] = (byte) map;
        respawnPoint[1] = (byte) x;
        respawnPoint[2] = (byte) y;
    }

    /**
     * Fills pendingMap and the action parameters from ActionTable.startPosition without queuing an
     * action.
     */
    private static void loadStartPoint() {
        setActionState(ActionTable.startPosition[0], ActionTable.startPosition[1],
                ActionTable.startPosition[2], ActionTable.startPosition[3]);
    }

    /**
     * Sets the parameters but leaves pendingAction unchanged.
     */
    private static void setActionState(byte map, byte x, byte y, byte facing) {
        pendingMap = map;
        actionParam1 = x;
        actionParam2 = y;
        actionParam3 = facing;
    }

    private static void createPlayer() {
        player = Hero2.create(heroClass);
    }

    public static final void setPendingState(byte state, byte facing) {
        pendingState = state;
        pendingFacing = facing;
    }

    /**
     * For id 250: byte 31, bit 2.
     */
    public static final boolean isTaskBitSet(int taskId) {
        if (((taskBits[taskId / 8] >> (taskId % 8)) & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Bits 250 and 251 also request a save, but only the first time each is set in this session.
     */
    public static final void setTaskBit(int id) {
        taskBits[id / 8] = (byte) (taskBits[id / 8] | (1 << (id % 8)));
        switch (id) {
            case 250:
                if (!flag250Set) {
                    flag250Set = true;
                    SaveStore.requestSave();
                    return;
                }
                return;
            case 251:
                if (!flag251Set) {
                    flag251Set = true;
                    SaveStore.requestSave();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static boolean isTaskFinished(int task) {
        if (((finishedTasks[task / 8] >> (task % 8)) & 1) == 1) {
            return true;
        }
        return false;
    }

    public static final void clearTaskBit(int id) {
        taskBits[id / 8] = (byte) (taskBits[id / 8] & (~(1 << (id % 8))));
    }

    // two bits per task, first task in the high bits of each byte
    public static final byte getTaskState(int task) {
        // For task 5: byte 1, shift (3 - 1) * 2 = 4, so the state sits in bits 5..4.
        return (byte) ((taskStates[task / 4] >> ((3 - (task % 4)) << 1)) & 3);
    }

    public static final void setTaskState(int task, byte state) {
        // 192 is binary 11000000; shifting it by 2 * (task % 4) selects the same two bits
        // getTaskState reads, for example mask 48 for task 5. The state must be 0..3 to stay
        // within them.
        byte mask = (byte) (192 >> ((task % 4) << 1));
        taskStates[task / 4] = (byte) (taskStates[task / 4] & (~mask));
        taskStates[task / 4] = (byte) (taskStates[task / 4] | (state << ((3 - (task % 4)) << 1)));
        // Each change redraws the view; states 1 and 2 are also logged with the map id shown as
        // 0..255.
        worldView.drawView();
        if (state == 2) {
            int map = worldView.mapId < 0 ? worldView.mapId + 256 : worldView.mapId;
            System.out.println("*************************************");
            System.out.println(new StringBuffer().append("finished task ").append(task).append(" on map ").append(map).toString());
            System.out.println("*************************************");
            return;
        }
        if (state == 1) {
            int map = worldView.mapId < 0 ? worldView.mapId + 256 : worldView.mapId;
            System.out.println("#####################################");
            System.out.println(new StringBuffer().append("received task ").append(task).append(" on map ").append(map).toString());
            System.out.println("#####################################");
        }
    }

    public static final void setTimer(int timer, byte value) {
        int index;
        // A negative id is taken as an unsigned byte, so -120 becomes index 136; indexes must stay
        // below 140.
        if (timer < 0) {
            index = timer + 256;
        } else {
            index = timer;
        }
        timers[index] = value;
    }

    /**
     * A negative value means inactive. Each tick counts down, and on reaching 0 the timer turns
     * inactive and runs the script once, so a timer set to 3 fires on its third tick.
     */
    public static final void tickTimer(int timer, byte script) {
        if (timers[timer] < 0) {
            return;
        }
        timers[timer] = (byte) (timers[timer] - 1);
        if (timers[timer] == 0) {
            timers[timer] = -1;
            ScriptRunner.runSpecial(script);
        }
    }

    public static final void setMode(byte newMode) {
        mode = newMode;
        // Only mode 3 forces a redraw of the game screen.
        if (newMode == 3) {
            GameScreen2.needsRedraw = true;
        }
    }

    /**
     * Each bank is built with argument 28, and any items the old banks held are dropped.
     */
    public static void createBanks() {
        mainBank = new Inventory((byte) 28);
        bankB = new Inventory((byte) 28);
        bankC = new Inventory((byte) 28);
    }

    public static void clearBanks() {
        mainBank = null;
        bankC = null;
        bankB = null;
    }

    /**
     * Types 16 and 18 map to bank B, types 17, 19 and 20 to bank C, and every other type to the
     * main bank.
     */
    public static Inventory getBank(byte type) {
        switch (type) {
            case 16:
            case 18:
                return bankB;
            case 17:
            case 19:
            case 20:
                return bankC;
            default:
                return mainBank;
        }
    }

    public static Inventory getMainBank() {
        return mainBank;
    }

    public static Inventory getBankC() {
        return bankC;
    }

    public static Inventory getBankB() {
        return bankB;
    }

    /**
     * The sum is clamped, so 999999990 plus 20 stores 999999999 and a loss larger than the balance
     * leaves 0.
     */
    public static final void addMoney(int amount) {
        money += amount;
        if (money < 0) {
            money = 0;
        } else if (money > 999999999) {
            money = 999999999;
        }
        GameScreen2.needsRedraw = true;
    }

    /**
     * All six slots start empty with no cooldown running.
     */
    public static void initSlots() {
        slotContents = new byte[6];
        slotCooldowns = new int[6];
        slotCooldownLengths = new int[6];
        for (int i = 0; i < 6; i++) {
            slotCooldownLengths[i] = -1;
            slotCooldowns[i] = -1;
            slotContents[i] = -1;
        }
    }

    /**
     * Puts the variant in slot 4 when alternate is true and in slot 5 otherwise, first clearing it
     * from the other item slot so one variant never sits in both.
     */
    public static void setSlotItem(boolean alternate, byte variant) {
        int slot;
        int index = 4;
        if (alternate) {
            slot = 5;
        } else {
            slot = 4;
        }
        if (slotContents[slot] == variant) {
            if (alternate) {
                index = 5;
            }
            slotContents[index] = -1;
        }
        slotContents[alternate ? 4 : 5] = variant;
        GameScreen2.buttonsDirty = true;
    }

    /**
     * Only a positive variant is looked up, as item type 20 in bank C; an empty slot gives null.
     */
    public static Item getSlotItem(boolean alternate) {
        byte variant = slotContents[alternate ? 4 : 5];
        if (variant > 0) {
            return bankC.findItem((byte) 20, variant);
        }
        return null;
    }

    /**
     * Slots 0-1 and 2-3 form pairs; a skill already in the pair is removed before being placed, so
     * a skill appears at most once per pair, and the new slot starts a full cooldown.
     */
    public static void assignSlot(int slot, byte skill) {
        int base;
        if (isPrimarySlot(slot)) {
            base = 0;
        } else {
            base = 2;
        }
        for (int i = 0; i < 2; i++) {
            if (slotContents[i + base] == skill) {
                slotContents[i + base] = -1;
            }
        }
        slotContents[slot] = skill;
        startSlotCooldown(slot);
        if (!isPrimarySlot(slot)) {
            player.getTrainer().loadSprite(slot);
        }
    }

    private static boolean isPrimarySlot(int slot) {
        return slot < 2;
    }

    /**
     * The slot is an index within the pair, 0 or 1, which the base turns into 0-1 or 2-3.
     */
    public static void clearSlot(byte slot, boolean isPrimary) {
        int base;
        if (isPrimary) {
            base = 0;
        } else {
            base = 2;
        }
        slotContents[slot + base] = -1;
    }

    public static boolean hasSlot(byte skill, boolean isPrimary) {
        int base;
        if (isPrimary) {
            base = 0;
        } else {
            base = 2;
        }
        for (int i = 0; i < 2; i++) {
            if (slotContents[i + base] == skill) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the cooldown source in updateCooldownLength: slots 0 and 1 ask the player, every other
     * slot asks the trainer.
     */
    public static boolean isValidSlot(int slot) {
        return slot == 0 || slot == 1;
    }

    /**
     * The length is refreshed first, so the countdown starts from the current value.
     */
    private static void startSlotCooldown(int slotIndex) {
        updateCooldownLength(slotIndex);
        slotCooldowns[slotIndex] = slotCooldownLengths[slotIndex];
    }

    public static void startSkillCooldown(byte skill, boolean isPrimary) {
        int base;
        if (isPrimary) {
            base = 0;
        } else {
            base = 2;
        }
        for (int i = 0; i < 2; i++) {
            // Only the first matching slot of the pair is restarted, which is enough because
            // assignSlot keeps a skill once per pair.
            if (slotContents[base + i] == skill) {
                startSlotCooldown(i + base);
                return;
            }
        }
    }

    private static void updateCooldownLength(int slot) {
        byte content = slotContents[slot];
        // Empty slots keep their previous length and countdown.
        if (content < 0) {
            return;
        }
        slotCooldownLengths[slot] = isValidSlot(slot) ? player.getActionCooldown(content) : player.getTrainer().getCooldown(content);
        // A shorter new length also cuts any countdown already longer than it.
        if (slotCooldowns[slot] > slotCooldownLengths[slot]) {
            slotCooldowns[slot] = slotCooldownLengths[slot];
        }
    }

    public static final void startItemCooldown() {
        // The item slot gets a fixed wait of 10 instead of its stored length.
        slotCooldowns[4] = 10;
    }

    public static void updateCooldownLengths() {
        for (int i = 0; i < 6; i++) {
            updateCooldownLength(i);
        }
    }

    public static final boolean isEvenClass() {
        return heroClass % 2 == 0;
    }

    public static final boolean isSpecialClass() {
        return heroClass == 1 || heroClass == 3 || heroClass == 2;
    }

    /**
     * buildSaveData runs before serializeState because it sets the finished-task bits that the
     * state block then writes.
     */
    public static final void saveGame() {
        long now = System.currentTimeMillis();
        slotTimes[activeSlot] = now;
        lastSaveStamp = now;
        lastLoadStamp = now;
        SaveStore.writeHeader(buildSaveData(activeSlot), activeSlot);
        byte[] stateData = serializeState();
        byte[] worldData = worldView.saveBytes();
        byte[] playerData = player.save();
        byte[] trainerData = player.getTrainer().serialize();
        // 13 header bytes (int id, slot byte, long stamp) plus four blocks, each with a 2-byte
        // length; blocks of 100, 50, 200 and 30 bytes give 401 bytes.
        byte[] saveData = new byte[(((((13 + stateData.length) + worldData.length) + playerData.length) + trainerData.length) + 8)];
        Rand.writeInt(saveId, saveData, 0);
        saveData[4] = activeSlot;
        Rand.writeLong(lastLoadStamp, saveData, 5);
        // Blocks are written in the order state, world, player, trainer, each starting at the
        // offset the previous writeBlock returned.
        writeBlock(trainerData, saveData, writeBlock(playerData, saveData, writeBlock(worldData, saveData, writeBlock(stateData, saveData, 13))));
        SaveStore.writeSlot(saveData, activeSlot);
        writeBanks();
    }

    /**
     * The meta record is read even in header-only mode; the class refresh runs only after a full
     * load.
     */
    public static final boolean loadGame(boolean headerOnly) {
        if (!readSaveFile(activeSlot, headerOnly) || !readBanks(activeSlot)) {
            return false;
        }
        if (!headerOnly) {
            player.refreshClass(false);
        }
        return true;
    }

    private static final boolean readSaveFile(byte slot, boolean headerOnly) {
        ByteArrayInputStream bais = null;
        DataInputStream stream = null;
        byte[] data = SaveStore.readSlot(slot);
        try {
            bais = new ByteArrayInputStream(data);
            stream = new DataInputStream(bais);
            stream.readInt();
            // A record that names another slot is rejected.
            if (slot != stream.readByte()) {
                try {
                    stream.close();
                    bais.close();
                } catch (Exception e) {
                }
                return false;
            }
            lastLoadStamp = stream.readLong();
            if (headerOnly) {
                try {
                    stream.close();
                    bais.close();
                } catch (Exception e) {
                }
                return true;
            }
            // The state block is read field by field in the order serializeState writes it: 32 +
            // 32 + 140 + 3 + 6 + 10 + 1 = 224 bytes.
            short stateLen = stream.readShort();
            byte[] stateData = new byte[stateLen];
            stream.read(stateData);
            ByteArrayInputStream stateBais = null;
            DataInputStream stateStream = null;
            try {
                stateBais = new ByteArrayInputStream(stateData);
                stateStream = new DataInputStream(stateBais);
                stateStream.read(taskBits);
                stateStream.read(taskStates);
                stateStream.read(timers);
                stateStream.read(respawnPoint);
                stateStream.read(slotContents);
                stateStream.read(finishedTasks);
                saveLevel = stateStream.readByte();
                try {
                    stateStream.close();
                    stateBais.close();
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                try {
                    if (stateStream != null) {
                        stateStream.close();
                    }
                    if (stateBais != null) {
                        stateBais.close();
                    }
                } catch (Exception ex) {
                }
            } catch (Throwable th) {
                try {
                    if (stateStream != null) {
                        stateStream.close();
                    }
                    if (stateBais != null) {
                        stateBais.close();
                    }
                } catch (Exception ex) {
                }
                throw th;
            }
            short actionLen = stream.readShort();
            byte[] actionData = new byte[actionLen];
            stream.read(actionData);
            // The first four bytes of the world block give the map, x, y and facing that action 2
            // later uses.
            setActionState(actionData[0], actionData[1], actionData[2], actionData[3]);
            // A fresh hero of heroClass is created before the player block is loaded into it.
            createPlayer();
            short playerLen = stream.readShort();
            byte[] playerData = new byte[playerLen];
            stream.read(playerData);
            player.load(playerData);
            short trainerLen = stream.readShort();
            byte[] trainerData = new byte[trainerLen];
            stream.read(trainerData);
            player.getTrainer().deserialize(trainerData);
            try {
                stream.close();
                bais.close();
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
            return false;
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
            throw th;
        }
        return true;
    }

    public static final void writeBanks() {
        byte[] mainData = mainBank.serialize();
        byte[] bankBData = bankB.serialize();
        byte[] bankCData = bankC.serialize();
        // the money is stored with check bytes; a mismatch on load resets it
        byte[] moneyBytes = new byte[8];
        Rand.writeInt(money, moneyBytes, 0);
        // With Rand.writeInt giving bytes b0..b3, the stored bytes are b0, b1, b2|b3, b0&b1,
        // b0|b2, b2, b3, b1&b3; readBanks checks the four derived bytes and moves b2 and b3 back.
        moneyBytes[5] = moneyBytes[2];
        moneyBytes[6] = moneyBytes[3];
        moneyBytes[2] = (byte) (moneyBytes[5] | moneyBytes[6]);
        moneyBytes[3] = (byte) (moneyBytes[0] & moneyBytes[1]);
        moneyBytes[4] = (byte) (moneyBytes[0] | moneyBytes[5]);
        moneyBytes[7] = (byte) (moneyBytes[1] & moneyBytes[6]);
        // 13 header bytes, three blocks with 2-byte lengths (6 bytes), then the 8 money bytes.
        byte[] combined = new byte[(((13 + mainData.length) + bankBData.length) + bankCData.length + 6 + 8)];
        Rand.writeInt(saveId, combined, 0);
        combined[4] = activeSlot;
        Rand.writeLong(lastSaveStamp, combined, 5);
        System.arraycopy(moneyBytes, 0, combined, writeBlock(bankCData, combined, writeBlock(bankBData, combined, writeBlock(mainData, combined, 13))), 8);
        SaveStore.writeMeta(combined, activeSlot);
    }

    /**
     * Writes a 2-byte length and then the bytes; at offset 13 with 100 bytes it fills 13..114 and
     * returns 115, the next block's offset.
     */
    private static int writeBlock(byte[] src, byte[] dst, int offset) {
        int len = src.length;
        Rand.writeShort((short) len, dst, offset);
        int start = offset + 2;
        System.arraycopy(src, 0, dst, start, len);
        return start + len;
    }

    /**
     * Reads into the existing banks, so createBanks must have run; a money check failure sets
     * money to 0 but the load still succeeds.
     */
    private static boolean readBanks(byte slot) {
        byte[] data;
        byte[] mainData;
        byte[] bankBData;
        byte[] bankCData;
        short len;
        byte[] moneyBytes;
        DataInputStream stream = null;
        ByteArrayInputStream bais = null;
        data = SaveStore.readMeta(slot);
        try {
            bais = new ByteArrayInputStream(data);
            stream = new DataInputStream(bais);
            stream.readInt();
            if (slot != stream.readByte()) {
                try {
                    stream.close();
                    bais.close();
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            lastSaveStamp = stream.readLong();
            len = stream.readShort();
            mainData = new byte[len];
            stream.read(mainData);
            mainBank.deserialize(mainData);
            len = stream.readShort();
            bankBData = new byte[len];
            stream.read(bankBData);
            bankB.deserialize(bankBData);
            len = stream.readShort();
            bankCData = new byte[len];
            stream.read(bankCData);
            bankC.deserialize(bankCData);
            moneyBytes = new byte[8];
            stream.read(moneyBytes);
            boolean corrupt = moneyBytes[2] != (byte) (moneyBytes[5] | moneyBytes[6])
                    || moneyBytes[3] != (byte) (moneyBytes[0] & moneyBytes[1])
                    || moneyBytes[4] != (byte) (moneyBytes[0] | moneyBytes[5])
                    || moneyBytes[7] != (byte) (moneyBytes[1] & moneyBytes[6]);
            if (!corrupt) {
                moneyBytes[2] = moneyBytes[5];
                moneyBytes[3] = moneyBytes[6];
                money = Rand.readInt(moneyBytes, 0);
            } else {
                money = 0;
            }
            try {
                stream.close();
                bais.close();
                return true;
            } catch (Exception ex) {
                return true;
            }
        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
            return false;
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
            throw th;
        }
    }

    public static boolean hasFlag(byte flag) {
        return (pendingFlags & flag) != 0;
    }

    private static final byte[] buildSaveData(byte slot) {
        // Tasks 0..78 fill bits of bytes 0..9, so finishedTasks covers them exactly.
        for (int task = 0; task <= 78; task++) {
            if (getTaskState(task) == 2) {
                finishedTasks[task / 8] = (byte) (finishedTasks[task / 8] | (1 << (task % 8)));
            }
        }
        // Tasks 11..40 count twice, tasks 0..10 and 50..78 once, plus one for each of flags 4 and
        // 5: at most 60 + 11 + 29 + 2 = 102, and with new game plus up to 104 before the cap at
        // 100.
        byte doubledCount = 0;
        for (int i = 11; i <= 40; i++) {
            if (isTaskFinished(i)) {
                doubledCount = (byte) (doubledCount + 1);
            }
        }
        byte progress = (byte) (doubledCount << 1);
        for (int i = 0; i <= 10; i++) {
            if (isTaskFinished(i)) {
                progress = (byte) (progress + 1);
            }
        }
        for (int i = 50; i <= 78; i++) {
            if (isTaskFinished(i)) {
                progress = (byte) (progress + 1);
            }
        }
        if (isFlagSet((byte) 4)) {
            progress = (byte) (progress + 1);
        }
        if (isFlagSet((byte) 5)) {
            progress = (byte) (progress + 1);
        }
        byte total = (byte) (progress + newGamePlus);
        if (total > 100) {
            total = 100;
        }
        ByteArrayOutputStream bos = null;
        DataOutputStream stream = null;
        byte[] result;
        try {
            bos = new ByteArrayOutputStream();
            stream = new DataOutputStream(bos);
            // initSlotData reads the id at 0, the slot at 4 and the time at 5, so these first
            // three fields must keep their order.
            stream.writeInt(saveId);
            stream.writeByte(slot);
            stream.writeLong(slotTimes[slot]);
            stream.writeByte(heroClass);
            stream.writeByte(player.getLevel());
            stream.writeByte(total);
            stream.writeByte(newGamePlus);
            stream.writeByte(pendingFlags);
            long now = Rand.now();
            // Play time grows by the interval since the last mark, and the mark restarts so the
            // next save counts only the new interval.
            playTime += now - playTimeMark;
            playTimeMark = Rand.now();
            stream.writeLong(playTime);
            byte[] name = worldView.getName();
            // The world name is stored after a one-byte length.
            stream.writeByte(name.length);
            stream.write(name);
            result = bos.toByteArray();
            try {
                stream.close();
                bos.close();
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
            return null;
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
            throw th;
        }
        return result;
    }

    public static final void initSlotData() {
        pendingFlags = 0;
        slotsLoaded = 0;
        slotData = new byte[3][];
        slotSaveIds = new int[3];
        slotTimes = new long[3];
        slotTypes = new byte[3];
        // A slot without a header keeps null data, id 0, time 0 and its own index as type.
        for (byte slot = 0; slot < 3; slot++) {
            slotTypes[slot] = slot;
            slotData[slot] = SaveStore.readHeader(slot);
            if (slotData[slot] != null) {
                slotSaveIds[slot] = Rand.readInt(slotData[slot], 0);
                slotTypes[slot] = slotData[slot][4];
                slotTimes[slot] = Rand.readLong(slotData[slot], 5);
                slotsLoaded = (byte) (slotsLoaded + 1);
            }
        }
    }

    /**
     * Writes the same fields, in the same order, that readSaveFile reads back.
     */
    private static final byte[] serializeState() {
        DataOutputStream stream = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        try {
            bos = new ByteArrayOutputStream();
            stream = new DataOutputStream(bos);
            stream.write(taskBits);
            stream.write(taskStates);
            stream.write(timers);
            stream.write(respawnPoint);
            stream.write(slotContents);
            stream.write(finishedTasks);
            stream.writeByte(saveLevel);
            data = bos.toByteArray();
            try {
                stream.close();
                bos.close();
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
            return null;
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
            throw th;
        }
        return data;
    }

    public static boolean isActionPending() {
        // Queued states 3 and 10 block handleInput from queuing a move in state 2.
        return pendingState == 3 || pendingState == 10;
    }

    /**
     * Flags 4 and 5 reflect task bits 250 and 251; every other flag counts as set.
     */
    public static boolean isFlagSet(byte flag) {
        switch (flag) {
            case 4:
                return flag250Set;
            case 5:
                return flag251Set;
            default:
                return true;
        }
    }
}
