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

    public static boolean dialogOpen = false;
    public static boolean map11Reached;
    public static boolean levelUpShown;
    public static boolean dirty;
    public static boolean cancelled;
    public static byte[] cutsceneData = null;
    public static boolean cutsceneActive = false;

    private static final byte[] scrollStep = new byte[]{0, 15, 30, 35};
    private static final byte[] scrollDivisor = new byte[]{1, 2, 3, 3};
    private static final boolean[] horizontalFacing = new boolean[]{false, false, false, true, true};
    public static byte pendingSource;
    public static Board worldView;
    public static int targetX;
    public static int targetY;
    public static int viewX;
    public static int viewY;
    public static boolean flag250Set = false;
    public static boolean flag251Set = false;
    public static boolean autoSaveEnabled = true;
    private static byte[] taskBits = new byte[32];
    private static byte[] taskStates = new byte[32];
    private static byte[] timers = new byte[140];
    private static Inventory mainBank;
    private static Inventory bankB;
    private static Inventory bankC;

    public static int score;

    private static int[] slotChecksums = null;

    public static int saveId = 0;
    public static long lastSaveStamp = 0;
    public static long lastLoadStamp = 0;
    public static long[] slotTimes = null;

    private static byte[] slotTypes = null;
    public static byte gameMode = 1;
    public static Hero2 player;
    public static Outpost storage = null;

    public static byte[] slotTasks;
    public static int[] slotMinValues;
    public static int[] slotCurValues;

    private static byte[] initialSlots = {0, 22, 26};
    private static byte[] currentSlots = {1, 20, 2};

    static byte pendingCmd = 0;
    private static byte pendingArg = 0;
    public static byte mode;
    private static byte pendingAction = 0;

    public static byte actionParam1;
    public static byte actionParam2;
    public static byte actionParam3;

    public static byte retries;

    private static final byte[] flagBits3 = new byte[10];

    public static byte[][] slotData = null;
    public static byte slotsLoaded = 0;
    public static byte activeSlot = 0;
    public static byte pendingFlags = 0;
    public static long playTime = 0;
    private static long playTimeMark = 0;
    public static byte saveLevel = 1;

    static final synchronized void setActionFull(byte itemId, byte value, byte flags,
                                                 byte param) {
        actionParam1 = value;
        actionParam2 = flags;
        actionParam3 = param;
        pendingAction = itemId;
    }

    public static final synchronized void setActionThree(byte i, byte b, byte b2) {
        setActionFull((byte) 3, b, b2, (byte) 0);
    }

    public static final synchronized void setActionTwo(byte i, byte b) {
        setActionFull(i, b, (byte) 0, (byte) 0);
    }

    public static final synchronized void setActionOne(byte i) {
        setActionFull(i, (byte) 0, (byte) 0, (byte) 0);
    }

    public static final void runPendingAction() {
        if (pendingAction == 0) {
            return;
        }
        byte itemId = pendingAction;
        pendingAction = 0;
        switch (itemId) {
            case 1:
                GameScreen2.getInstance().startLoading((byte) 4, false);
                return;
            case 2:
                worldView.setPlayer(player);
                player.endTurn(!Board.muted || Board.forceStep);
                GameScreen2.clearTarget();
                player.setPosition((short) (actionParam1 << 4), (short) (actionParam2 << 4));
                player.setDirection(actionParam3);
                setActionFull((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                player.setState((byte) 1);
                player.updateTileCoords();
                player.updateAnimations();
                worldView.syncPlayer(player);
                updateViewTargets();
                viewX = targetX;
                viewY = targetY;
                GameEngine.getInstance().restoreFrameRate();
                GameScreen2.needsRedraw = true;
                if (ScriptRunner.resumeGame()) {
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
            case 3:
                mode = actionParam1;
                switch (actionParam2) {
                    case 0:
                        GameEngine.setFrameRate((int) actionParam3);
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
            case 6:
                mode = 5;
                Strings.getInstance().reload();
                Strings.getInstance().showPage(actionParam1);
                return;
            case 7:
                mode = 3;
                Strings.getInstance().hide();
                switch (actionParam1) {
                    case 1:
                        Assets.getInstance().release();
                        GameScreen2.getInstance().startLoading((byte) 2, false);
                        return;
                    case 2:
                        queueActionWithSource(currentSlots[0], currentSlots[1],
                                currentSlots[2], (byte) 2);
                        return;
                    default:
                        return;
                }
            case 8:
                // the load mode is kept before loadActionFromTable() overwrites actionParam1
                byte loadMode = actionParam1;
                boolean restart;
                if (loadMode != 2) {
                    createBanks();
                    initSlots();
                    playTimeMark = Rand.now();
                    restart = false;
                } else {
                    if (retries < 2) {
                        retries++;
                    }
                    getBank((byte) 19).removeSpecialItems();
                    player.equip((byte) 0, player.getEquipped((byte) 0));
                    player.equip((byte) 1, player.getEquipped((byte) 1));
                    player.equip((byte) 3, player.getEquipped((byte) 3));
                    setSlots(initialSlots[0], initialSlots[1],
                            initialSlots[2]);
                    loadActionFromTable();
                    restart = true;
                }
                int sz = restart ? 31 : 32;
                for (int i = 0; i < sz; i++) {
                    taskBits[i] = 0;
                }
                if (restart) {
                    for (int i = sz << 3; i < 250; i++) {
                        clearTaskBit(i);
                    }
                }
                for (int i = 0; i < 32; i++) {
                    taskStates[i] = 0;
                }
                for (int i = 0; i < 140; i++) {
                    timers[i] = -1;
                }
                if (!restart) {
                    for (int i = 0; i < 10; i++) {
                        flagBits3[i] = 0;
                    }
                }
                boolean success = true;
                if (loadMode == 0) {
                    playTime = 0;
                    retries = (byte) 0;
                    pendingFlags = 0;
                    saveLevel = 1;
                    score = 0;
                    createPlayer();
                    player.giveStartingItems();
                    player.refreshClass(true);
                    loadActionFromTable();
                    Item starter = Item.create((byte) 20, (byte) 1);
                    bankC.addItem(starter, 1);
                } else if (loadMode == 1) {
                    success = loadGame(false);
                    if (success) {
                        player.loadEquipment();
                        player.recalculateStats();
                    }
                }
                if (success) {
                    GameScreen2.getInstance().startLoading((byte) 3, false);
                } else {
                    SaveStore.reset();
                    Engine.getInstance().selectedIndex = 0;
                    Assets.getInstance().release();
                    GameScreen2.getInstance().startLoading((byte) 2, false);
                    Engine.getInstance().child = new MessageScreen(Engine.getInstance(), Assets.strings.getFrame(13), '\0');
                }
                SaveStore.flush();
                return;
            case 9:
                if (GameEngine.vibrateEnabled) {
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

    public static final void queueSlotAction(int slotIdx) {
        setActionTwo((byte) 8, (byte) slotIdx);
    }

    public static final void queueInit() {
        setActionThree((byte) 3, (byte) 2, (byte) 3);
    }

    public static final void queueActionWithSource(byte source, byte param1, byte param2, byte param3) {
        pendingSource = source;
        setActionFull((byte) 1, param1, param2, param3);
    }

    public static final void updateViewTargets() {
        targetX = GameScreen2.centerX - ((Entity2) player).posX;
        targetY = GameScreen2.centerY - ((Entity2) player).posY;
    }

    public static final void scrollView(boolean lookAhead, boolean followFacing) {
        if (followFacing) {
            byte facing = player.facing;
            if (lookAhead) {
                targetY -= scrollStep[GameEngine.saveSlot] * rpg.dirs.dy[facing];
                targetX -= scrollStep[GameEngine.saveSlot] * rpg.dirs.dx[facing];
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
        byte divisor = scrollDivisor[GameEngine.saveSlot];
        return distance < 0 ? (distance + 1) / divisor - 1 : (distance + divisor - 1) / divisor;
    }

    public static final void updateWorld() {
        if (pendingCmd != 0 && !player.hasSubTileX && !player.hasSubTileY) {
            setPlayerSlot(pendingCmd, pendingArg);
            setPendingCmd((byte) 0, (byte) 0);
        }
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
                cutsceneActive = true;
                cutsceneData = Assets.labels.getFrame(12);
            }
        }
    }

    public static final void setPlayerSlot(byte state, byte facing) {
        player.setState(state);
        player.setDirection(facing);
    }

    public static final void handleInput(byte facing) {
        switch (player.state) {
            case 1:
                setPlayerSlot((byte) 2, facing);
                setPendingCmd((byte) 0, (byte) 0);
                return;
            case 2:
                if (!isMenuState()) {
                    setPendingCmd((byte) 2, facing);
                    return;
                }
                return;
            case 3:
            case 9:
                player.setPendingSkill(facing);
                return;
            default:
                return;
        }
    }

    public static final void endPlayerMove() {
        player.clearPendingSkill();
        setPendingCmd((byte) 1, player.facing);
    }

    public static final void handleTap(int i) {
        if (!player.queueAction((byte) i)) {
            return;
        }
        switch (player.state) {
            case 1:
                setPlayerSlot((byte) 3, player.getAttackDirection());
                return;
            case 2:
                setPendingCmd((byte) 3, player.facing);
                return;
            default:
                return;
        }
    }

    public static final void setSlots(int i, int i2, int i3) {
        currentSlots[0] = (byte) i3;
        currentSlots[1] = (byte) i;
        currentSlots[2] = (byte) i2;
    }

    private static void loadActionFromTable() {
        setActionState(ActionTable.values[0], ActionTable.values[1],
                ActionTable.values[2], ActionTable.values[3]);
    }

    private static void setActionState(byte source, byte param1, byte param2, byte param3) {
        pendingSource = source;
        actionParam1 = param1;
        actionParam2 = param2;
        actionParam3 = param3;
    }

    private static void createPlayer() {
        player = Hero2.create(gameMode);
    }

    public static final void setPendingCmd(byte cmd, byte arg) {
        pendingCmd = cmd;
        pendingArg = arg;
    }

    public static final boolean isTaskBitSet(int taskId) {
        if (((taskBits[taskId / 8] >> (taskId % 8)) & 1) == 1) {
            return true;
        }
        return false;
    }

    public static final void setTaskBit(int id) {
        byte[] bArr = taskBits;
        int i = id / 8;
        bArr[i] = (byte) (bArr[i] | (1 << (id % 8)));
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

    private static boolean isExtraBitSet(int i) {
        if (((flagBits3[i / 8] >> (i % 8)) & 1) == 1) {
            return true;
        }
        return false;
    }

    public static final void clearTaskBit(int i) {
        byte[] bArr = taskBits;
        int i2 = i / 8;
        bArr[i2] = (byte) (bArr[i2] & (~(1 << (i % 8))));
    }

    // two bits per task, first task in the high bits of each byte
    public static final byte getTaskState(int i) {
        return (byte) ((taskStates[i / 4] >> ((3 - (i % 4)) << 1)) & 3);
    }

    public static final void setTaskState(int i, byte b) {
        byte b2 = (byte) (192 >> ((i % 4) << 1));
        taskStates[i / 4] = (byte) (taskStates[i / 4] & (~b2));
        taskStates[i / 4] = (byte) (taskStates[i / 4] | (b << ((3 - (i % 4)) << 1)));
        worldView.drawView();
        if (b == 2) {
            int lvl = worldView.mapId < 0 ? worldView.mapId + 256 : worldView.mapId;
            System.out.println("*************************************");
            System.out.println(new StringBuffer().append("finished task ").append(i).append(" on map ").append(lvl).toString());
            System.out.println("*************************************");
            return;
        }
        if (b == 1) {
            int lvl2 = worldView.mapId < 0 ? worldView.mapId + 256 : worldView.mapId;
            System.out.println("#####################################");
            System.out.println(new StringBuffer().append("received task ").append(i).append(" on map ").append(lvl2).toString());
            System.out.println("#####################################");
        }
    }

    public static final void setTimer(int i, byte b) {
        int i2;
        if (i < 0) {
            i2 = i + 256;
        } else {
            i2 = i;
        }
        timers[i2] = b;
    }

    public static final void tickTimer(int i, byte b) {
        if (timers[i] < 0) {
            return;
        }
        timers[i] = (byte) (timers[i] - 1);
        if (timers[i] == 0) {
            timers[i] = -1;
            ScriptRunner.runSpecial(b);
        }
    }

    public static final void setMode(byte i) {
        mode = i;
        if (i == 3) {
            GameScreen2.needsRedraw = true;
        }
    }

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

    public static final void addScore(int amount) {
        score += amount;
        if (score < 0) {
            score = 0;
        } else if (score > 999999999) {
            score = 999999999;
        }
        GameScreen2.needsRedraw = true;
    }

    public static void initSlots() {
        slotTasks = new byte[6];
        slotMinValues = new int[6];
        slotCurValues = new int[6];
        for (int i = 0; i < 6; i++) {
            int[] iArr = slotCurValues;
            int[] iArr2 = slotMinValues;
            byte[] bArr = slotTasks;
            iArr[i] = -1;
            iArr2[i] = -1;
            bArr[i] = -1;
        }
    }

    public static void setSlotValue(boolean alternate, byte b) {
        int i;
        int index = 4;
        if (alternate) {
            i = 5;
        } else {
            i = 4;
        }
        if (slotTasks[i] == b) {
            byte[] bArr = slotTasks;
            if (alternate) {
                index = 5;
            }
            bArr[index] = -1;
        }
        byte[] bArr2 = slotTasks;
        bArr2[alternate ? 4 : 5] = b;
        GameScreen2.buttonsDirty = true;
    }

    public static Item getSlotAction(boolean alternate) {
        byte b = slotTasks[alternate ? 4 : 5];
        if (b > 0) {
            return bankC.findItem((byte) 20, b);
        }
        return null;
    }

    public static void assignSlot(int i, byte b) {
        int num;
        if (isPrimarySlot(i)) {
            num = 0;
        } else {
            num = 2;
        }
        for (int i2 = 0; i2 < 2; i2++) {
            if (slotTasks[i2 + num] == b) {
                slotTasks[i2 + num] = -1;
            }
        }
        slotTasks[i] = b;
        refreshSlot(i);
        if (!isPrimarySlot(i)) {
            player.getTrainer().loadSprite(i);
        }
    }

    private static boolean isPrimarySlot(int slot) {
        return slot < 2;
    }

    public static void clearSlot(byte slot, boolean isPrimary) {
        int num;
        if (isPrimary) {
            num = 0;
        } else {
            num = 2;
        }
        slotTasks[slot + num] = -1;
    }

    public static boolean hasSlot(byte b, boolean isPrimary) {
        int num;
        if (isPrimary) {
            num = 0;
        } else {
            num = 2;
        }
        for (int i = 0; i < 2; i++) {
            if (slotTasks[i + num] == b) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidSlot(int i) {
        return i == 0 || i == 1;
    }

    private static void refreshSlot(int slotIndex) {
        updateSlotValue(slotIndex);
        slotMinValues[slotIndex] = slotCurValues[slotIndex];
    }

    public static void refreshSlotFor(byte b, boolean isPrimary) {
        int num;
        if (isPrimary) {
            num = 0;
        } else {
            num = 2;
        }
        for (int i = 0; i < 2; i++) {
            if (slotTasks[num + i] == b) {
                refreshSlot(i + num);
                return;
            }
        }
    }

    private static void updateSlotValue(int slot) {
        int idx = slot;
        byte type = slotTasks[idx];
        if (type < 0) {
            return;
        }
        slotCurValues[idx] = isValidSlot(idx) ? player.getActionDamage(type) : player.getTrainer().readShort(type);
        if (slotMinValues[idx] > slotCurValues[idx]) {
            slotMinValues[idx] = slotCurValues[idx];
        }
    }

    public static final void resetSlotMin4() {
        slotMinValues[4] = 10;
    }

    public static void updateAllSlots() {
        for (int i = 0; i < 6; i++) {
            updateSlotValue(i);
        }
    }

    public static final boolean isEvenMode() {
        return gameMode % 2 == 0;
    }

    public static final boolean isSpecialMode() {
        return gameMode == 1 || gameMode == 3 || gameMode == 2;
    }

    public static final void saveGame() {
        long[] times = slotTimes;
        byte slot = activeSlot;
        long now = System.currentTimeMillis();
        times[slot] = now;
        lastSaveStamp = now;
        lastLoadStamp = now;
        SaveStore.writeStats(buildSaveData(activeSlot), activeSlot);
        byte[] stateData = serializeState();
        byte[] worldData = worldView.saveBytes();
        byte[] playerData = player.save();
        byte[] trainerData = player.getTrainer().serialize();
        byte[] saveData = new byte[(((((13 + stateData.length) + worldData.length) + playerData.length) + trainerData.length) + 8)];
        Rand.writeInt(saveId, saveData, 0);
        saveData[4] = activeSlot;
        Rand.writeLong(lastLoadStamp, saveData, 5);
        writeBlock(trainerData, saveData, writeBlock(playerData, saveData, writeBlock(worldData, saveData, writeBlock(stateData, saveData, 13))));
        SaveStore.writeSlot(saveData, activeSlot);
        writeSaveFile();
    }

    public static final boolean loadGame(boolean headerOnly) {
        if (!readSaveFile(activeSlot, headerOnly) || !readSlotFile(activeSlot)) {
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
                } catch (Exception e2) {
                }
                return true;
            }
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
                stateStream.read(currentSlots);
                stateStream.read(slotTasks);
                stateStream.read(flagBits3);
                saveLevel = stateStream.readByte();
                try {
                    stateStream.close();
                    stateBais.close();
                } catch (Exception ex) {
                }
            } catch (Exception e3) {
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
            setActionState(actionData[0], actionData[1], actionData[2], actionData[3]);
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
            } catch (Exception ex2) {
            }
        } catch (Exception e4) {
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
        } catch (Throwable th2) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
            throw th2;
        }
        return true;
    }

    public static final void writeSaveFile() {
        byte[] mainData = mainBank.serialize();
        byte[] bankBData = bankB.serialize();
        byte[] bankCData = bankC.serialize();
        // the score is stored with check bytes; a mismatch on load resets it
        byte[] scoreBytes = new byte[8];
        Rand.writeInt(score, scoreBytes, 0);
        scoreBytes[5] = scoreBytes[2];
        scoreBytes[6] = scoreBytes[3];
        scoreBytes[2] = (byte) (scoreBytes[5] | scoreBytes[6]);
        scoreBytes[3] = (byte) (scoreBytes[0] & scoreBytes[1]);
        scoreBytes[4] = (byte) (scoreBytes[0] | scoreBytes[5]);
        scoreBytes[7] = (byte) (scoreBytes[1] & scoreBytes[6]);
        byte[] combined = new byte[(((13 + mainData.length) + bankBData.length) + bankCData.length + 6 + 8)];
        Rand.writeInt(saveId, combined, 0);
        combined[4] = activeSlot;
        Rand.writeLong(lastSaveStamp, combined, 5);
        System.arraycopy(scoreBytes, 0, combined, writeBlock(bankCData, combined, writeBlock(bankBData, combined, writeBlock(mainData, combined, 13))), 8);
        SaveStore.writeMeta(combined, activeSlot);
    }

    private static int writeBlock(byte[] src, byte[] dst, int offset) {
        int len = src.length;
        Rand.writeShort((short) len, dst, offset);
        int offset2 = offset + 2;
        System.arraycopy(src, 0, dst, offset2, len);
        return offset2 + len;
    }

    private static boolean readSlotFile(byte slot) {
        byte[] data;
        byte[] section;
        byte[] section2;
        byte[] section3;
        short len;
        byte[] checksum;
        DataInputStream stream2 = null;
        ByteArrayInputStream bais2 = null;
        data = SaveStore.readMeta(slot);
        try {
            bais2 = new ByteArrayInputStream(data);
            stream2 = new DataInputStream(bais2);
            stream2.readInt();
            if (slot != stream2.readByte()) {
                try {
                    stream2.close();
                    bais2.close();
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            lastSaveStamp = stream2.readLong();
            len = stream2.readShort();
            section = new byte[len];
            stream2.read(section);
            mainBank.deserialize(section);
            len = stream2.readShort();
            section2 = new byte[len];
            stream2.read(section2);
            bankB.deserialize(section2);
            len = stream2.readShort();
            section3 = new byte[len];
            stream2.read(section3);
            bankC.deserialize(section3);
            checksum = new byte[8];
            stream2.read(checksum);
            boolean corrupt = checksum[2] != (byte) (checksum[5] | checksum[6])
                    || checksum[3] != (byte) (checksum[0] & checksum[1])
                    || checksum[4] != (byte) (checksum[0] | checksum[5])
                    || checksum[7] != (byte) (checksum[1] & checksum[6]);
            if (!corrupt) {
                checksum[2] = checksum[5];
                checksum[3] = checksum[6];
                score = Rand.readInt(checksum, 0);
            } else {
                score = 0;
            }
            try {
                stream2.close();
                bais2.close();
                return true;
            } catch (Exception ex) {
                return true;
            }
        } catch (Exception e2) {
            try {
                if (stream2 != null) {
                    stream2.close();
                }
                if (bais2 != null) {
                    bais2.close();
                }
            } catch (Exception ex) {
            }
            return false;
        } catch (Throwable th) {
            try {
                if (stream2 != null) {
                    stream2.close();
                }
                if (bais2 != null) {
                    bais2.close();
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
        for (int task = 0; task <= 78; task++) {
            if (getTaskState(task) == 2) {
                byte[] bArr = flagBits3;
                int i = task / 8;
                bArr[i] = (byte) (bArr[i] | (1 << (task % 8)));
            }
        }
        byte doubledCount = 0;
        for (int i = 11; i <= 40; i++) {
            if (isExtraBitSet(i)) {
                doubledCount = (byte) (doubledCount + 1);
            }
        }
        byte progress = (byte) (doubledCount << 1);
        for (int i = 0; i <= 10; i++) {
            if (isExtraBitSet(i)) {
                progress = (byte) (progress + 1);
            }
        }
        for (int i = 50; i <= 78; i++) {
            if (isExtraBitSet(i)) {
                progress = (byte) (progress + 1);
            }
        }
        if (isFlagSet((byte) 4)) {
            progress = (byte) (progress + 1);
        }
        if (isFlagSet((byte) 5)) {
            progress = (byte) (progress + 1);
        }
        byte total = (byte) (progress + retries);
        if (total > 100) {
            total = 100;
        }
        ByteArrayOutputStream bos = null;
        DataOutputStream stream = null;
        byte[] result;
        try {
            bos = new ByteArrayOutputStream();
            stream = new DataOutputStream(bos);
            stream.writeInt(saveId);
            stream.writeByte(slot);
            stream.writeLong(slotTimes[slot]);
            stream.writeByte(gameMode);
            stream.writeByte(player.getLevel());
            stream.writeByte(total);
            stream.writeByte(retries);
            stream.writeByte(pendingFlags);
            long now = Rand.now();
            playTime += now - playTimeMark;
            playTimeMark = Rand.now();
            stream.writeLong(playTime);
            byte[] events = worldView.getName();
            stream.writeByte(events.length);
            stream.write(events);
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
        slotChecksums = new int[3];
        slotTimes = new long[3];
        slotTypes = new byte[3];
        for (byte b = 0; b < 3; b++) {
            slotTypes[b] = b;
            slotData[b] = SaveStore.readSlotData(b);
            if (slotData[b] != null) {
                slotChecksums[b] = Rand.readInt(slotData[b], 0);
                slotTypes[b] = slotData[b][4];
                slotTimes[b] = Rand.readLong(slotData[b], 5);
                slotsLoaded = (byte) (slotsLoaded + 1);
            }
        }
    }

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
            stream.write(currentSlots);
            stream.write(slotTasks);
            stream.write(flagBits3);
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

    public static boolean isMenuState() {
        return pendingCmd == 3 || pendingCmd == 10;
    }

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
