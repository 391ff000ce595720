/*
 * Runs scripted cutscenes and map events through one interpreter over a packed script archive.
 * loadScripts builds the instance, and runScript decodes a section for a trigger kind. The
 * protected hooks onCondition, onCommand and onChoice then receive each record's id with a reader
 * positioned on its arguments. A command either finishes at once or leaves currentCommand,
 * waitFrames, a target position or effectStep set; update polls these every frame and calls step
 * again only when nothing is pending. render and onKey work from the same static state, and
 * clearState resets all of it between scripts.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.Rand;

public final class ScriptRunner extends PackedArchive implements Layout {

    /**
     * The single interpreter; loadScripts replaces it, and update and runScript call step and
     * decodeSection on it.
     */
    private static ScriptRunner instance;
    /**
     * Trigger kind of the running script, set by runScript: 0 when stepping onto a tile, 1 when
     * interacting on the hero's own tile, 2 for the facing tile or a creature's talk script, 3
     * from checkFront, and -1 for direct runs; condition 9 compares against it.
     */
    private static byte triggerType = -1;
    /**
     * Id of the last command executed, which update uses to choose what to poll; -1 means nothing
     * is pending, so the next record may run.
     */
    private static byte currentCommand = -1;
    /**
     * Scratch space for condition arguments; at most three bytes are used.
     */
    private static byte[] conditionArgs = new byte[5];
    /**
     * Scratch space for command arguments (up to nine bytes for reward tables). update, render and
     * onKey read it after the command returns, for example commandArgs[0] as a creature index or
     * fade flag, so it must keep the pending command's values until that command ends. Condition 1
     * also writes here.
     */
    private static byte[] commandArgs = new byte[9];
    /**
     * Pixel destination of a walk started by command 7 or 30 (tile count shifted left by 4);
     * update compares the walker's position with it each frame.
     */
    private static short targetX;
    private static short targetY;
    /**
     * Frames still to wait; update decrements it and holds the script while it stays above zero.
     */
    private static int waitFrames = 0;
    private static Hero2 player = null;
    /**
     * True when commands 46 and 48 reveal the scene, false when they cover it.
     */
    private static boolean fadeIn = false;
    /**
     * Colour used by fades, either 0 or 16777215.
     */
    private static int fadeColor = 0;
    /**
     * 255 shows the scene fully, 0 replaces the field with fadeColor, and values in between are
     * drawn at the end of render as an overlay with alpha 255 - fadeAlpha.
     */
    private static int fadeAlpha = 255;
    /**
     * Edge that a command-46 wipe grows from (0 to 3), or -1 when no wipe is drawn.
     */
    private static byte wipeDirection = -1;
    /**
     * Frame counter of the running fade, wipe, blink or shake; -1 means none is active.
     */
    private static int effectStep = -1;
    /**
     * Camera mode: -1 follows the hero through updateViewTargets, 0 or more follows that creature
     * index, and -2 keeps a fixed offset that render leaves alone.
     */
    private static byte cameraTarget = -1;
    /**
     * Three x,y shake offset pairs, rolled by command 47 mode 4 and consumed one pair per frame.
     */
    private static byte[] shakeOffsets = new byte[6];
    /**
     * Bytes of the dialog text being shown; null when no text box is open.
     */
    private static byte[] text = null;
    /**
     * Start of the current line inside text.
     */
    private static short textOffset = 0;
    /**
     * Number of characters that fit on the current line, with shownLength counting how many of
     * them are revealed so far.
     */
    private static short lineLength = 0;
    private static short shownLength = 0;
    private static short textLength = 0;
    /**
     * Portrait index drawn beside the text box, or a negative value for none; portraitSide picks
     * the side.
     */
    private static byte portrait = 0;
    private static byte portraitSide = 0;
    /**
     * Only one line is visible at a time: drawTextStep stops once lineIndex reaches firstLine + 1,
     * and onKey raises firstLine to let the next line start.
     */
    private static short lineIndex = 0;
    private static short firstLine = 0;
    /**
     * 0 draws a bordered box at the bottom with left-aligned text, and any other value draws a
     * plain black panel with centred text.
     */
    private static short textStyle = 0;
    private static Creature talkingCreature = null;
    /**
     * Music requested by condition 1; runEntryScript plays it in place of the map's own music.
     */
    private static byte musicId = -1;
    /**
     * Section to run once the current script ends, or -1; a warp onto the current map sets it to
     * 0.
     */
    private static byte nextScript = -1;
    /**
     * Pending warp as map, x, y and one more byte; warpArgs[0] == -1 means no warp is pending.
     */
    private static byte[] warpArgs = new byte[4];
    /**
     * Set by the skip key; while true, commands jump to their end state, text and sounds are
     * skipped, update never waits and render draws nothing.
     */
    private static boolean skipping = false;
    /**
     * Modal message text; while set, update does nothing and onKey waits for it to be dismissed.
     */
    private static byte[] message = null;
    /**
     * Choice picker or revive prompt; onKey routes keys to it first.
     */
    private static BorderedPanel popup = null;
    private static BorderedPanel secondaryPopup = null;
    private static byte[][] choiceTexts = null;
    /**
     * Full-screen sub screen opened by a command; while set, update does nothing and render and
     * keys go to it.
     */
    private static Draw screen = null;
    /**
     * Scene animation played over a black screen instead of the world, or -1; animationFrame is
     * its current frame.
     */
    private static byte animationId = -1;
    private static byte animationFrame = -1;

    // Skill ids per hero class, indexed by the script's 1-based skill slot.
    private static final byte[][] skillTable = {{16, 17, 18, 19}, {20, 21, 22, 23}, {20, 21, 22, 23}, {20, 21, 22, 23}, {14, 15, 16, 17}, {19, 20, 21, 22}};
    /**
     * Off-screen image of the text box, screen wide and 37 pixels high, created on first use and
     * kept afterwards.
     */
    private static Font2 textPanel = null;

    /**
     * Prepares a cutscene run. fadeAlpha 0 makes render fill the field with the fade colour until
     * a fade command raises it, and freezing the world view stops it from running on its own.
     */
    public static void start() {
        clearState();
        fadeAlpha = 0;
        player = GameState.player;
        if (GameState.worldView != null) {
            GameState.worldView.frozen = true;
        }
    }

    /**
     * Resets everything to the no-cutscene state: scene fully visible in black fade colour, no
     * text, sub screen, popup, message, pending warp, chained script or animation, and a camera
     * that follows the hero.
     */
    public static void clearState() {
        PackedArchive.clearCurrentStream();
        clearFade();
        effectStep = -1;
        text = null;
        talkingCreature = null;
        musicId = -1;
        nextScript = -1;
        warpArgs[0] = -1;
        currentCommand = -1;
        skipping = false;
        cameraTarget = -1;
        animationId = -1;
        screen = null;
        choiceTexts = null;
        popup = null;
        message = null;
        fadeAlpha = 255;
        fadeColor = 0;
        cameraTarget = -1;
    }

    /**
     * Setting message stops update from stepping, so the script halts here until onKey dismisses
     * the message, which also clears the state and ends the script.
     */
    private static void showMessage(byte[] messageText) {
        message = messageText;
        skipping = false;
    }

    /**
     * Dropping the old instance and requesting garbage collection before the new archive is built
     * lets the previous archive's memory be reclaimed first.
     */
    public static final void loadScripts(byte[] data, int offset) {
        instance = null;
        System.gc();
        Runtime.getRuntime().gc();
        (instance = new ScriptRunner()).load(data, offset);
    }

    /**
     * Returns whether the condition holds; some ids are side effects that always pass. Most
     * compare with a mode byte where 0 means "at most" and anything else means "at least".
     */
    protected final boolean onCondition(byte identifier, Item2 reader) {
        switch (identifier) {
            case 10:
                // Resets the board's step counter and always passes.
                Board.stepCounter = 0;
                return true;

            case 9:
                conditionArgs[0] = reader.readByte();
                if (conditionArgs[0] == triggerType) {
                    return true;
                }
                return false;

            case 8:
                // 0 requires a first play-through (newGamePlus == 0); any other value requires a
                // repeat play-through.
                conditionArgs[0] = reader.readByte();
                if (conditionArgs[0] == 0) {
                    if (GameState.newGamePlus == 0) {
                        return true;
                    }
                    return false;
                } else {
                    if (GameState.newGamePlus > 0) {
                        return true;
                    }
                    return false;
                }

            case 7:
                // Up to three task bits, all of which must be set; -1 skips a slot, and & 255
                // reads the byte as 0 to 255, so {5, -56, -1} checks bits 5 and 200.
                reader.read(conditionArgs, 3);
                for (int i = 0; i < 3; i++) {
                    if (conditionArgs[i] != -1 && !GameState.isTaskBitSet(conditionArgs[i] & 255)) {
                        return false;
                    }
                }
                return true;

            case 6:
                reader.read(conditionArgs, 2);
                // Task slot -1 always passes; otherwise the task's state must equal the second
                // byte.
                if (conditionArgs[0] == -1 || GameState.getTaskState(conditionArgs[0]) == conditionArgs[1]) {
                    return true;
                }
                return false;

            case 5:
                // The amount comes before the mode byte. For example, amount 100, mode 1 and money
                // 150 passes because 150 >= 100.
                short amount = reader.readShort();
                reader.read(conditionArgs, 1);
                if (conditionArgs[0] == 0) {
                    if (GameState.money <= amount) {
                        return true;
                    }
                    return false;
                } else {
                    if (GameState.money >= amount) {
                        return true;
                    }
                    return false;
                }

            case 4:
                reader.read(conditionArgs, 2);
                // Mode 0 passes when the hero's level is at most the given level; any other mode
                // passes when it is at least that level.
                if (conditionArgs[1] == 0) {
                    if (player.getLevel() <= conditionArgs[0]) {
                        return true;
                    }
                    return false;
                } else {
                    if (player.getLevel() >= conditionArgs[0]) {
                        return true;
                    }
                    return false;
                }

            case 3:
                reader.read(conditionArgs, 3);
                // The bank is chosen by item kind; passes when it holds at least the given count
                // of that kind and variant.
                int count = GameState.getBank(conditionArgs[0]).countItems(conditionArgs[0], conditionArgs[1]);
                if (count >= conditionArgs[2]) {
                    return true;
                }
                return false;

            case 2:
                reader.read(conditionArgs, 2);
                Inventory inv = GameState.getBank(conditionArgs[0]);
                byte[] slots = inv.getEquippedSlots();
                // Passes only if an equipped slot holds an item of the given kind and variant that
                // reports itself equipped; otherwise the case falls through to false.
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] >= 0) {
                        Item item = inv.getSlot(slots[i]);
                        if (item != null && item.kind == conditionArgs[0] && item.variant == conditionArgs[1] && item.isEquipped()) {
                            return true;
                        }
                    }
                }
                break;

            case 1:
                // Reads into commandArgs rather than conditionArgs; a zero second byte cancels the
                // music request by storing -1.
                reader.read(commandArgs, 2);
                musicId = commandArgs[0];
                musicId = commandArgs[1] == 0 ? (byte) -1 : musicId;
                return true;

            case 0:
                reader.read(conditionArgs, 2);
                // Starts a timer and always passes.
                GameState.setTimer(conditionArgs[0], conditionArgs[1]);
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Executes one command record. Most commands return the skipping flag. Ids 9, 10, 27, 29, 32,
     * 33, 37, 52, 53 and 54 return true, 51 returns true when no creature is in front, and failed
     * reward checks and warps return false.
     */
    protected final boolean onCommand(byte command, Item2 reader) {
        currentCommand = command;
        Board world = GameState.worldView;
        switch (command) {
            case 0:
                reader.read(commandArgs, 1);
                // Camera follows a creature. When skipping, the view snaps straight to its target
                // instead of scrolling.
                cameraTarget = commandArgs[0];
                centerCamera();
                if (skipping) {
                    GameState.viewX = GameState.targetX;
                    GameState.viewY = GameState.targetY;
                }
                break;
            case 1:
                // Centres first, then overrides the target with a tile offset, and sets -2 so
                // render does not re-centre each frame. Cases 1 and 2 behave the same.
                reader.read(commandArgs, 2);
                cameraTarget = -1;
                centerCamera();
                setCameraOffset(commandArgs[0], commandArgs[1]);
                cameraTarget = -2;
                break;
            case 2:
                reader.read(commandArgs, 2);
                cameraTarget = -1;
                centerCamera();
                setCameraOffset(commandArgs[0], commandArgs[1]);
                cameraTarget = -2;
                break;
            case 3: {
                reader.read(commandArgs, 2);
                // The script's skill slot is 1-based, so slot 1 reads column 0 of the hero class's
                // row. The wait is frames times repeats: a 6-frame skill repeated twice waits 12
                // frames, and update stands the hero back up on the last frame.
                byte skill = skillTable[GameState.heroClass][commandArgs[0] - 1];
                player.playAnimation(skill);
                waitFrames = Hero2.getFrameCount(skill) * commandArgs[1];
                break;
            }
            case 4:
                reader.read(commandArgs, 1);
                // State 1 is also what moveActor and the walk checks use to stop a unit.
                player.setState((byte) 1);
                player.setDirection(commandArgs[0]);
                break;
            case 5:
                reader.read(commandArgs, 1);
                Board.shake(commandArgs[0]);
                break;
            case 6:
                reader.read(commandArgs, 2);
                // Tile coordinates become pixels by shifting left 4, so tile 3 lands at 48.
                moveActor(player, (short) (commandArgs[0] << 4), (short) (commandArgs[1] << 4));
                break;
            case 7:
                reader.read(commandArgs, 1);
                if (skipping) {
                    // Shift binds looser than multiply, so the offset is (direction * tiles) << 4;
                    // facing dx 1 for 3 tiles adds 48. Skipping jumps straight to the end tile,
                    // while a normal walk stores the target and lets update poll arrival.
                    player.posX += rpg.dirs.dx[player.facing] * commandArgs[0] << 4;
                    player.posY += rpg.dirs.dy[player.facing] * commandArgs[0] << 4;
                    moveActor(player, player.posX, player.posY);
                    break;
                }
                targetX = (short) (player.posX + (rpg.dirs.dx[player.facing] * commandArgs[0] << 4));
                targetY = (short) (player.posY + (rpg.dirs.dy[player.facing] * commandArgs[0] << 4));
                player.setState((byte) 2);
                break;
            case 8:
                // Refills stats 0, 1 and 3 to their maximum.
                player.setStat((byte) 0, player.getMaxStat((byte) 0));
                player.setStat((byte) 1, player.getMaxStat((byte) 1));
                player.setStat((byte) 3, player.getMaxStat((byte) 3));
                break;
            case 9: {
                reader.read(commandArgs, 1);
                player.visible = commandArgs[0] == 1;
                return true;
            }
            case 10:
                reader.read(commandArgs, 1);
                player.queueAction(commandArgs[0]);
                return true;
            case 11: {
                short steps = reader.readShort();
                // The step count is negated before being passed on, whereas command 15 passes it
                // unchanged.
                player.moveSteps(0 - steps);
                break;
            }
            case 12: {
                reader.read(commandArgs, 9);
                // Reads three (kind, variant, count) triples and uses the one for the current
                // play-through, capped at 2; newGamePlus 1 reads bytes 3 to 5. If the bank holds
                // too few, string 54 is shown and nothing is removed.
                byte rewardIndex = GameState.newGamePlus > 2 ? (byte) 2 : GameState.newGamePlus;
                if (commandArgs[rewardIndex * 3] != -1 && GameState.getBank(commandArgs[rewardIndex * 3]).countItems(commandArgs[rewardIndex * 3], commandArgs[rewardIndex * 3 + 1]) < commandArgs[rewardIndex * 3 + 2]) {
                    showMessage(Assets.strings.getFrame(54));
                    return false;
                }
                if (commandArgs[rewardIndex * 3] != -1) {
                    GameState.getBank(commandArgs[rewardIndex * 3]).removeItem(commandArgs[rewardIndex * 3], commandArgs[rewardIndex * 3 + 1], commandArgs[rewardIndex * 3 + 2]);
                }
                break;
            }
            case 13:
                GameState.addMoney(0 - reader.readShort());
                break;
            case 14:
                reader.read(commandArgs, 1);
                // update counts this down, so a value of 3 holds the script for two frames and the
                // next record runs on the third.
                waitFrames = commandArgs[0];
                break;
            case 15: {
                short steps = reader.readShort();
                player.moveSteps(steps);
                break;
            }
            case 16: {
                reader.read(commandArgs, 9);
                // Gives the selected triple's item. If the bank accepts fewer than asked, for
                // example 3 of 5, those 3 are taken back so nothing is given, and string 53 is
                // shown.
                int rewardIndex = GameState.newGamePlus > 2 ? 2 : (int) GameState.newGamePlus;
                if (commandArgs[rewardIndex * 3] != -1) {
                    Item item = Item.create(commandArgs[rewardIndex * 3], commandArgs[rewardIndex * 3 + 1]);
                    int added;
                    if ((added = GameState.getBank(commandArgs[rewardIndex * 3]).addItem(item, commandArgs[rewardIndex * 3 + 2])) < commandArgs[rewardIndex * 3 + 2]) {
                        if (added > 0) {
                            GameState.getBank(commandArgs[rewardIndex * 3]).removeItem(item.kind, item.variant, added);
                        }
                        showMessage(Assets.strings.getFrame(53));
                        return false;
                    }
                }
                break;
            }
            case 17: {
                short amount = 0;
                // All three shorts are always read so the reader stays aligned on the next record;
                // only the current play-through's amount is used.
                for (int i = 0; i < 3; i++) {
                    if (i == (GameState.newGamePlus > 2 ? (byte) 2 : GameState.newGamePlus)) {
                        amount = reader.readShort();
                    } else {
                        reader.readShort();
                    }
                }
                GameState.addMoney(amount);
                break;
            }
            case 18: {
                // Random item reward. The variant roll is cast to byte, so values above 127 wrap
                // negative and the +256 restores them.
                byte kind = (byte) Rand.between(0, 18);
                byte rolled;
                int variant = (rolled = (byte) Rand.between(0, 183)) < 0 ? rolled + 256 : (int) rolled;
                // Equipment kinds 0 to 15 fall back to kind 20 variant 6 when the variant is past
                // 28 or when the weapon's minimum damage is at least the hero's level + 10.
                if (kind <= 15) {
                    if (variant > 28) {
                        kind = 20;
                        variant = 6;
                    } else {
                        Item candidate;
                        if ((candidate = Item.create(kind, (byte) variant)) instanceof ItemData && ((ItemData) candidate).minDamage >= player.getLevel() + 10) {
                            kind = 20;
                            variant = 6;
                        }
                    }
                } else if (kind == 16) {
                    // Kinds 16 to 18 scale the roll down to their smaller ranges; a roll of 100
                    // becomes 6 for kind 16.
                    variant = (byte) (variant / 16);
                } else if (kind == 17) {
                    variant = (byte) (variant / 12);
                } else if (kind == 18) {
                    variant = (byte) (variant / 4);
                }
                Item item;
                if (GameState.getBank((item = Item.create(kind, (byte) variant)).kind).addItem(item, 1) <= 0) {
                    showMessage(Assets.strings.getFrame(53));
                    return false;
                }
                break;
            }
            case 19:
                reader.read(commandArgs, 1);
                player.gainLevels(commandArgs[0]);
                break;
            case 20: {
                int experience = 0;
                for (int i = 0; i < 3; i++) {
                    if (i == (GameState.newGamePlus > 2 ? (byte) 2 : GameState.newGamePlus)) {
                        // As with money, all three values are read and only the current
                        // play-through's unsigned value is applied.
                        experience = reader.readUnsignedShort();
                    } else {
                        reader.readUnsignedShort();
                    }
                }
                player.gainExperience(experience);
                break;
            }
            case 21:
                reader.read(commandArgs, 6);
                // Six bytes are passed through as hero part ids.
                Assets.getInstance().loadHeroParts(commandArgs);
                break;
            case 22:
                Audio.stop();
                break;
            case 23: {
                // Reads map, x, y and one more byte, with the map byte taken as 0 to 255. For
                // another map, warpArgs stays set, and update queues the map change, restarts and
                // resets the archive on its next pass.
                reader.read(warpArgs, 4);
                int targetMap;
                // Warp onto the current map: move the player directly instead
                if ((targetMap = warpArgs[0] < 0 ? 256 + warpArgs[0] : warpArgs[0]) == GameState.worldView.mapId) {
                    moveActor(player, (short) (warpArgs[1] << 4), (short) (warpArgs[2] << 4));
                    nextScript = 0;
                    warpArgs[0] = -1;
                }
                return false;
            }
            case 24:
                reader.read(commandArgs, 3);
                // A creature index of 0 or more plays that creature's animation and waits length
                // times repeats; a negative index starts scene animation commandArgs[1] from frame
                // 0 instead.
                if (commandArgs[0] >= 0) {
                    Creature creature;
                    (creature = GameState.worldView.creatures[commandArgs[0]]).playAnimation(commandArgs[1]);
                    waitFrames = creature.getAnimationLength(commandArgs[1]) * commandArgs[2];
                    break;
                }
                animationId = commandArgs[1];
                animationFrame = 0;
                break;
            case 25:
                reader.read(commandArgs, 2);
                world.setObjectState(commandArgs[0], commandArgs[1]);
                break;
            case 26:
                reader.read(commandArgs, 2);
                // Turns the creature and sets it to state 1; a direction of 0 leaves its facing
                // unchanged.
                setCreatureState(commandArgs[0], commandArgs[1], (byte) 1);
                break;
            case 27:
                reader.read(commandArgs, 2);
                // The two argument bytes are passed to replaceScript in reverse order.
                world.replaceScript(commandArgs[1], commandArgs[0]);
                return true;
            case 28: {
                reader.read(commandArgs, 3);
                moveActor(GameState.worldView.creatures[commandArgs[0]], (short) (commandArgs[1] << 4), (short) (commandArgs[2] << 4));
                break;
            }
            case 29: {
                reader.read(commandArgs, 2);
                // A second byte of 0 sets the lock count to -1; any other value sets it to 0.
                world.creatures[commandArgs[0]].setLockCount(commandArgs[1] == 0 ? -1 : 0);
                return true;
            }
            case 30:
                reader.read(commandArgs, 2);
                moveCreature(commandArgs[0], commandArgs[1]);
                break;
            case 31: {
                reader.read(commandArgs, 4);
                int i = 3;
                // Moves creatures 2, 1 and 0 of the argument list the same distance, with byte 3
                // as the distance. The targets are shared fields, so only the last creature moved
                // keeps its target there.
                while (i-- > 0) {
                    moveCreature(commandArgs[i], commandArgs[3]);
                }
                break;
            }
            case 32: {
                reader.read(commandArgs, 2);
                Creature creature = world.creatures[commandArgs[0]];
                // Hiding also frees the creature's cells, and showing re-places it at its own
                // position and occupies them again, keeping visibility and occupancy in step.
                if (commandArgs[1] == 0) {
                    creature.visible = false;
                    creature.vacateCells();
                } else {
                    creature.visible = true;
                    creature.setPosition(creature.posX, creature.posY);
                    creature.occupyCells();
                }
                return true;
            }
            case 33: {
                reader.read(commandArgs, 2);
                world.creatures[commandArgs[0]].setTalkScript(commandArgs[1]);
                return true;
            }
            case 35: {
                reader.read(commandArgs, 2);
                Entity2 actor;
                // Type 0 is a creature, 1 an object and anything else a decoration.
                if (commandArgs[0] == 0) {
                    actor = world.creatures[commandArgs[1]];
                } else if (commandArgs[0] == 1) {
                    actor = world.objects[commandArgs[1]];
                } else {
                    actor = world.decorations[commandArgs[1]];
                }
                actor.visible = false;
                break;
            }
            case 37: {
                reader.read(commandArgs, 3);
                Entity2 actor = null;
                if (commandArgs[0] == 0) {
                    actor = world.creatures[commandArgs[1]];
                } else if (commandArgs[0] == 1) {
                    actor = world.objects[commandArgs[1]];
                } else if (commandArgs[1] < world.decorations.length) {
                    actor = world.decorations[commandArgs[1]];
                }
                if (actor != null) {
                    actor.visible = commandArgs[2] == 1;
                }
                return true;
            }
            case 38:
                // Each sub screen first restores full visibility and clears skipping; while screen
                // is set, update stops stepping and render and onKey go to the sub screen.
                clearFade();
                screen = new GameScreen5(null);
                break;
            case 39:
                clearFade();
                screen = new ContinueScreen();
                break;
            case 40:
                clearFade();
                screen = new DuelScreen(null);
                break;
            case 41:
                clearFade();
                screen = new ShopScreen(null);
                break;
            case 42:
                reader.read(commandArgs, 1);
                if (!skipping) {
                    // Centred plain panel with no portrait; skipping leaves text closed.
                    textStyle = 1;
                    startText(commandArgs[0], (byte) -1, (byte) 0);
                }
                break;
            case 43:
                reader.read(commandArgs, 3);
                if (!skipping) {
                    // Bordered box with portrait commandArgs[0] on side commandArgs[1] and text
                    // section commandArgs[2].
                    textStyle = 0;
                    startText(commandArgs[2], commandArgs[0], commandArgs[1]);
                }
                break;
            case 44:
                reader.read(commandArgs, 1);
                if (!skipping) {
                    textStyle = 0;
                    startText(commandArgs[0], (byte) -1, (byte) 0);
                }
                break;
            case 45:
                reader.read(commandArgs, 1);
                GameState.worldView.dialogFlag = commandArgs[0] == 1;
                break;
            case 46:
                reader.read(commandArgs, 2);
                // Wipe: when skipping, only the end alpha is applied; otherwise update runs 16
                // steps and render draws the growing rectangle from edge wipeDirection.
                if (skipping) {
                    effectStep = -1;
                    fadeAlpha = commandArgs[0] == 1 ? 255 : 0;
                    break;
                }
                effectStep = 0;
                fadeIn = commandArgs[0] == 1;
                wipeDirection = commandArgs[1];
                break;
            case 47:
                reader.read(commandArgs, 1);
                // Mode 0 and 3 show the scene in black, 1 covers the field in white and 2 covers
                // it in black. update animates modes 3 (blink) and 4 (shake) from effectStep.
                if (!skipping) {
                    effectStep = 0;
                }
                switch (commandArgs[0]) {
                    case 0:
                        fadeColor = 0;
                        fadeAlpha = 255;
                        break;
                    case 1:
                        fadeColor = 16777215;
                        fadeAlpha = 0;
                        break;
                    case 2:
                        fadeColor = 0;
                        fadeAlpha = 0;
                        break;
                    case 3:
                        fadeColor = 0;
                        fadeAlpha = 255;
                        break;
                    case 4:
                        fadeColor = 0;
                        fadeAlpha = 255;
                        if (skipping) {
                            effectStep = -1;
                            break;
                        }
                        for (byte i = 0; i < shakeOffsets.length; i++) {
                            // Rolls three x,y pairs, each in the range given by Rand.between(-5,
                            // 5).
                            shakeOffsets[i] = (byte) Rand.between(-5, 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 48:
                reader.read(commandArgs, 2);
                // Fade: the second byte picks black or white. When skipping, the end alpha is set
                // at once; otherwise update ramps fadeAlpha over 16 frames.
                fadeColor = commandArgs[1] == 0 ? 0 : 16777215;
                if (skipping) {
                    effectStep = -1;
                    fadeAlpha = commandArgs[0] == 1 ? 255 : 0;
                    break;
                }
                fadeIn = commandArgs[0] == 1;
                effectStep = 0;
                break;
            case 50:
                reader.read(commandArgs, 2);
                if (!skipping) {
                    Audio.stop();
                    Audio.reset();
                    Audio.prepare();
                    System.out.println("Sound effect" + commandArgs[0]);
                    Audio.start();
                }
                break;
            case 51: {
                Creature npc;
                // Pulls the creature in front of the hero onto the hero's own position and sets
                // its lock count to 0.
                if (world.creatures != null && (npc = world.findCreatureInFront()) != null) {
                    moveActor(npc, player.posX, player.posY);
                    npc.setLockCount(0);
                    break;
                }
                return true;
            }
            case 52: {
                reader.read(commandArgs, 1);
                Creature actor;
                if ((actor = world.findCreatureInFront()) != null) {
                    actor.visible = commandArgs[0] == 1;
                }
                return true;
            }
            case 53: {
                reader.read(commandArgs, 2);
                byte taskId;
                // The task id is read as 0 to 255 before the bit is set or cleared, and the
                // archive is then advanced.
                int bit = (taskId = commandArgs[0]) < 0 ? taskId + 256 : taskId;
                if (commandArgs[1] == 0) {
                    GameState.clearTaskBit(bit);
                } else {
                    GameState.setTaskBit(bit);
                }
                PackedArchive.advance();
                return true;
            }
            case 54:
                reader.read(commandArgs, 2);
                GameState.setTaskState(commandArgs[0], commandArgs[1]);
                // Changing a task state also ends skipping, so a skip never runs past it.
                skipping = false;
                PackedArchive.advance();
                return true;
            case 55:
                reader.read(commandArgs, 3);
                GameState.worldView.setScript(commandArgs[0], commandArgs[1], commandArgs[2]);
                break;
            case 56:
                reader.read(commandArgs, 3);
                if (commandArgs[2] == 0) {
                    // Tile flags are stored row-major, at y * width + x. A third byte of 0 sets
                    // the top two bits (0xc0), and any other value clears them.
                    GameState.worldView.tileFlags[commandArgs[1] * Board.width + commandArgs[0]] |= 0xc0;
                    break;
                }
                GameState.worldView.tileFlags[commandArgs[1] * Board.width + commandArgs[0]] &= ~0xc0;
                break;
            case 57:
                reader.read(commandArgs, 1);
                GameState.worldView.frozen = commandArgs[0] == 1;
                break;
            case 58:
                reader.read(commandArgs, 4);
                // The respawn call takes the argument bytes in the order 1, 2, 0.
                GameState.setRespawnPoint(commandArgs[1], commandArgs[2], commandArgs[0]);
                break;
            default:
                break;
        }
        if (skipping) {
            return true;
        }
        return false;
    }

    /**
     * Walks a creature forward in its facing direction. When skipping, it is moved to the end tile
     * at once. Otherwise the target is stored and the move delay is set to twice the distance, so
     * 3 tiles give 6, and update polls for arrival under command 30.
     */
    private final void moveCreature(byte index, byte distance) {
        Creature creature = GameState.worldView.creatures[index];
        if (skipping) {
            creature.posX += rpg.dirs.dx[creature.facing] * distance << 4;
            creature.posY += rpg.dirs.dy[creature.facing] * distance << 4;
            moveActor(creature, creature.posX, creature.posY);
            return;
        }
        targetX = (short) (creature.posX + (rpg.dirs.dx[creature.facing] * distance << 4));
        targetY = (short) (creature.posY + (rpg.dirs.dy[creature.facing] * distance << 4));
        creature.moveDelay = (byte) (distance << 1);
        setCreatureState(index, creature.facing, (byte) 2);
    }

    /**
     * Builds a choice popup from unsigned section ids; an empty choice list opens nothing.
     * notYesNo stays false only when the first choice's bytes equal Layout.yesText exactly, in
     * length and in every byte. On confirm, onKey seeks the archive to the selected index.
     */
    protected final void onChoice(byte question, byte[] choices) {
        int questionId = question < 0 ? question + 256 : question;
        if (choices.length > 0) {
            skipping = false;
            choiceTexts = new byte[choices.length][];
            byte[] firstChoice = PackedArchive.load(choices[0] < 0 ? 256 + choices[0] : choices[0]);
            boolean notYesNo = false;
            if (firstChoice.length == Layout.yesText.length) {
                for (int i = Layout.yesText.length - 1; i >= 0; i--) {
                    if (firstChoice[i] != Layout.yesText[i]) {
                        notYesNo = true;
                        break;
                    }
                }
            } else {
                notYesNo = true;
            }
            for (int i = 0; i < choices.length; i++) {
                int choiceId = choices[i] < 0 ? 256 + choices[i] : choices[i];
                choiceTexts[i] = PackedArchive.load(choiceId);
            }
            popup = new OptionPicker(null, PackedArchive.load(questionId), choiceTexts, notYesNo);
        }
    }

    /**
     * Redraws the blank text box into textPanel, which also erases the previous line. Style 0
     * fills the inside with a 3-pixel inset (31 of the 37 pixels), then draws outer and inner
     * outlines in one colour and a middle outline in another; other styles fill the whole panel
     * black.
     */
    private static void renderTextPanel() {
        int width = Flags.screenWidth;
        if (textPanel == null) {
            textPanel = Font2.create(width, 37);
        }
        Canvas2 graphics = textPanel.getCanvas();
        graphics.setClip(0, 0, width, 37);
        graphics.setColor(0);
        if (textStyle == 0) {
            graphics.fillRect(3, 3, width - 6, 31);
            graphics.setColor(4144959);
            graphics.drawRect(0, 0, width - 1, 36);
            graphics.drawRect(2, 2, width - 5, 32);
            graphics.setColor(10452799);
            graphics.drawRect(1, 1, width - 3, 34);
            return;
        }
        graphics.fillRect(0, 0, width, 37);
    }

    private void startText(int textId, byte portrait, byte portraitSide) {
        renderTextPanel();
        ScriptRunner.portrait = portrait;
        ScriptRunner.portraitSide = portraitSide;
        if (portrait >= 0 && Assets.portraits == null) {
            Assets.loadAll();
        }
        text = PackedArchive.load(textId < 0 ? textId + 256 : textId);
        textOffset = 0;
        shownLength = 0;
        lineLength = 0;
        textLength = (short) text.length;
        lineIndex = -1;
        firstLine = 0;
    }

    /**
     * Reveals the current line one word per call and draws it. When the whole line is shown, the
     * next call moves textOffset past it and raises lineIndex; once lineIndex reaches firstLine +
     * 1, it returns false and waits for a key. update calls it once per frame for a typing effect,
     * and onKey loops it to finish a line at once.
     */
    private static boolean drawTextStep() {
        if (textPanel != null) {
            Canvas2 graphics = textPanel.getCanvas();
            graphics.setAlpha(255);
            if (shownLength == lineLength) {
                textOffset += shownLength;
                lineLength = 0;
                lineIndex++;
            }
            if (lineIndex >= firstLine + 1) {
                return false;
            }
            if (lineLength == 0) {
                // Each line holds as many characters as fit in the screen width minus 20.
                lineLength = (short) TextRenderer.fitCharCount(text, textOffset, Flags.screenWidth - 20, 2);
                shownLength = 0;
            }
            short previousLength = shownLength;
            // Extends the revealed part to the end of the next word, clamped to the line, so it
            // never runs into the next line.
            if ((shownLength = (short) TextRenderer.measureWordLength(text, textOffset, previousLength)) > lineLength) {
                shownLength -= shownLength - lineLength;
            }
            graphics.setClip(0, 0, textPanel.getWidth(), textPanel.getHeight());
            graphics.setColor(16777215);
            if (textStyle == 0) {
                // Only one line is ever shown, so lineIndex - firstLine is 0 and the text always
                // sits 7 pixels from the top of the panel.
                TextRenderer.drawTextWrapped(graphics, 12, 7 + (lineIndex - firstLine) * 14, Flags.screenWidth - 20, 1, text, textOffset, previousLength, shownLength);
            } else {
                TextRenderer.drawTextLayout(graphics, Flags.screenWidth >> 1, 7 + (lineIndex - firstLine) * 14, Flags.screenWidth - 20, text, textOffset, shownLength, 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Per-frame driver. It returns false while the archive is not ready or when a warp was just
     * queued; otherwise it returns true. A sub screen or message leaves the script paused.
     */
    public static final boolean update() {
        if (!PackedArchive.isReady()) {
            GameState.setMode((byte) 3);
            return false;
        }
        if (screen == null && message == null) {
            GameState.setMode((byte) 4);
            int waiting;
            check: {
                // The check block decides waiting: 1 holds the current command for another frame,
                // and 0 lets step run the next record. When skipping, it never waits, so a skipped
                // script runs one record per frame.
                if (!skipping) {
                    if (popup != null) {
                        waiting = 1;
                    } else {
                        switch (currentCommand) {
                            case 3:
                                // On the last waiting frame of a repeated skill, the hero is put
                                // back to state 1.
                                if (waitFrames == 1 && commandArgs[1] > 0) {
                                    player.setState((byte) 1);
                                }
                                break;
                            case 7:
                                // The walk ends only on an exact pixel match with the target;
                                // until then the hero is kept in walking state 2.
                                if (player.posX == targetX && player.posY == targetY) {
                                    player.setState((byte) 1);
                                    break;
                                }
                                player.setState((byte) 2);
                                waiting = 1;
                                break check;
                            case 24:
                                if (waitFrames == 1 && commandArgs[2] > 0) {
                                    GameState.worldView.creatures[commandArgs[0]].setState((byte) 1);
                                }
                                break;
                            case 30: {
                                Creature creature = GameState.worldView.creatures[commandArgs[0]];
                                if (creature.posX == targetX && creature.posY == targetY) {
                                    creature.setState((byte) 1);
                                    break;
                                }
                                creature.setState((byte) 2);
                                waiting = 1;
                                break check;
                            }
                            case 42:
                            case 43:
                            case 44:
                                // The text stays open until onKey sets text to null after the last
                                // line.
                                if (text != null) {
                                    drawTextStep();
                                    waiting = 1;
                                    break check;
                                }
                                break;
                            case 46:
                                // Wipe steps run 0 to 16, and render grows the wipe by one
                                // sixteenth of the screen per step; afterwards the wipe stops
                                // drawing.
                                if (effectStep >= 0 && effectStep < 16) {
                                    effectStep++;
                                    waiting = 1;
                                    break check;
                                }
                                wipeDirection = -1;
                                break;
                            case 47:
                                if (commandArgs[0] == 3) {
                                    // Blink: alternate between fully shown and hidden
                                    if (effectStep >= 0 && effectStep < 8) {
                                        // Eight steps alternate hidden (odd step) and shown (even
                                        // step), ending on 255 at step 8.
                                        fadeAlpha = ++effectStep % 2 == 0 ? 255 : 0;
                                        waiting = 1;
                                        break check;
                                    }
                                    fadeAlpha = 255;
                                    break;
                                }
                                if (commandArgs[0] == 4) {
                                    // Three frames apply one shake pair each, then the offsets are
                                    // reset and the scene shown.
                                    if (effectStep >= 0 && effectStep < shakeOffsets.length >> 1) {
                                        GameState.worldView.shakeX = shakeOffsets[effectStep << 1];
                                        GameState.worldView.shakeY = shakeOffsets[(effectStep << 1) + 1];
                                        effectStep++;
                                        waiting = 1;
                                        break check;
                                    }
                                    GameState.worldView.shakeX = 0;
                                    GameState.worldView.shakeY = 0;
                                    fadeAlpha = 255;
                                }
                                break;
                            case 48:
                                if (effectStep >= 0 && effectStep < 16) {
                                    effectStep++;
                                    if (fadeIn) {
                                        // Ramps over 16 frames. Fading in gives step*16 - 1: 15 at
                                        // step 1 and 255 at step 16. Fading out gives (16 -
                                        // step)*16 - 1: 239 at step 1 and -1 at step 16, which is
                                        // clamped to 0.
                                        fadeAlpha = (effectStep << 4) - 1;
                                    } else {
                                        fadeAlpha = (16 - effectStep << 4) - 1;
                                    }
                                    if (fadeAlpha < 0) {
                                        fadeAlpha = 0;
                                    }
                                    waiting = 1;
                                    break check;
                                }
                                break;
                            default:
                                break;
                        }
                        // The pre-decrement means waitFrames 1 does not hold a frame, and
                        // waitFrames 3 holds two frames.
                        if (waitFrames > 0 && --waitFrames != 0) {
                            waiting = 1;
                        } else {
                            currentCommand = -1;
                            waiting = 0;
                        }
                    }
                } else {
                    currentCommand = -1;
                    waiting = 0;
                }
            }
            // When step reports the script is over, a chained section runs next if one was set;
            // otherwise the state is cleared, the game goes back to mode 3 and the hero's action
            // is cancelled.
            if (waiting == 0 && !instance.step()) {
                skipping = false;
                if (nextScript >= 0) {
                    Assets.portraits = null;
                    byte pendingIndex = nextScript;
                    nextScript = -1;
                    runScript((byte) -1, pendingIndex);
                    GameScreen2.needsRedraw = true;
                    return true;
                }
                clearState();
                GameState.setMode((byte) 3);
                player.cancelAction();
            }
            // Queues the map change, restarts the cutscene state covered in the fade colour, and
            // resets the archive for the new map.
            if (warpArgs[0] != -1) {
                GameState.queueMapChange(warpArgs[0], warpArgs[1], warpArgs[2], warpArgs[3]);
                start();
                PackedArchive.reset();
                return false;
            }
            GameState.worldView.step();
            player.updateQueueLength();
            GameScreen2.needsRedraw = true;
            return true;
        }
        return true;
    }

    /**
     * Draws the cutscene frame in layers: sub screen or world, wipe, fade fill or scene animation,
     * text box with portrait, popup, the more icon, the message panel, and last the partial fade
     * overlay.
     */
    public static void render(Canvas2 graphics) {
        if (skipping) {
            return;
        }
        if (screen != null) {
            GameScreen2.getInstance().flushKeys();
            if (rpg.Flags.redrawAll) {
                // the HUD under the open shop, smith or forge (over the text box that opened it; the gold changes)
                GameScreen2.needsRedraw = true;
                GameScreen2.getInstance().drawOverlay();
                rpg.Flags.redrawAll = false;
            }
            screen.draw(graphics);
            return;
        }
        // A fixed camera (-2) is left where the command put it; otherwise the camera is re-centred
        // each frame on the hero or the followed creature.
        if (cameraTarget != -2) {
            centerCamera();
        }
        GameState.scrollView(false, false);
        if (wipeDirection >= 0) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int viewHeight;
            // Each wipe step covers one sixteenth of the view height above the 33-pixel band (or
            // of the screen width). commandArgs[0] is command 46's reveal flag and picks which
            // side of the moving edge is filled.
            int rowStep = (viewHeight = Flags.screenHeight - 33) / 16;
            int width;
            int columnStep = (width = Flags.screenWidth) / 16;
            switch (wipeDirection) {
                case 0:
                    right = Flags.screenWidth;
                    if (commandArgs[0] == 0) {
                        bottom = effectStep * rowStep;
                        break;
                    }
                    top = effectStep * rowStep;
                    bottom = Flags.screenHeight;
                    break;
                case 1:
                    right = Flags.screenWidth;
                    if (commandArgs[0] == 0) {
                        bottom = Flags.screenHeight;
                        top = viewHeight - effectStep * rowStep;
                        break;
                    }
                    bottom = viewHeight - effectStep * rowStep;
                    break;
                case 2:
                    bottom = Flags.screenHeight;
                    if (commandArgs[0] == 0) {
                        right = effectStep * columnStep;
                        break;
                    }
                    left = effectStep * columnStep;
                    right = Flags.screenWidth;
                    break;
                case 3:
                    bottom = Flags.screenHeight;
                    if (commandArgs[0] == 0) {
                        right = Flags.screenWidth;
                        left = width - effectStep * columnStep;
                        break;
                    }
                    right = width - effectStep * columnStep;
                    break;
                default:
                    break;
            }
            // The wipe is clipped to the area above the text box.
            clipAboveTextBox(graphics);
            graphics.fillRect(left, top, right, bottom);
        }
        // At alpha 0, the field is filled with the fade colour and the world is not drawn;
        // otherwise the world is drawn unless a scene animation replaces it.
        if (fadeAlpha == 0) {
            graphics.setColor(fadeColor);
            graphics.setClip(0, 0, GameScreen2.fieldWidth, Flags.screenHeight);
            graphics.fillRect(0, 0, GameScreen2.fieldWidth, Flags.screenHeight);
        } else {
            graphics.setAlpha(255);
            clipAboveTextBox(graphics);
            if (animationId < 0) {
                GameState.worldView.drawView();
            }
        }
        if (fadeAlpha > 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
            if (animationId < 0) {
                // Blacks out the 37-pixel text box strip under the world.
                graphics.fillRect(0, Flags.screenHeight - 37, Flags.screenWidth, 37);
                clipAboveTextBox(graphics);
            } else {
                graphics.fillRect(0, 0, Flags.screenWidth, Flags.screenHeight);
                // Loops the scene animation. After one full pass, ids 1 and 3 move on to ids 2 and
                // 4, while other ids repeat.
                if (animationFrame >= Assets.scene.getCount(animationId)) {
                    animationFrame = 0;
                    if (animationId == 1 || animationId == 3) {
                        animationId++;
                    }
                }
                Assets.scene.drawFrame(animationId, (byte) 0, animationFrame, Flags.screenWidth >> 1, Flags.screenHeight + 50 >> 1);
                animationFrame++;
            }
        }
        if (text != null) {
            int panelX = Flags.centerX - (Flags.screenWidth >> 1);
            // Style 0 sits at the bottom; other styles centre the 37-pixel panel in the height
            // above a 33-pixel band.
            short panelY = textStyle == 0 ? (short) (Flags.screenHeight - 37) : (short) (Flags.screenHeight - 33 - 37 >> 1);
            if (textStyle > 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
                graphics.fillRect(0, Flags.screenHeight - 37, Flags.screenWidth, 37);
            }
            graphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
            graphics.drawImage(textPanel, panelX, panelY, 20);
            if (portrait >= 0) {
                if (portraitSide != 0) {
                    graphics.drawImage(Assets.portraits[portrait], panelX + textPanel.getWidth(), panelY, 40);
                } else {
                    graphics.drawImage(Assets.portraits[portrait], panelX, panelY, 36);
                }
            }
            // The first text ever shown plays a sound and raises the read hint once. onKey allows
            // skipping only after this flag is set.
            if (!GameState.readHintShown) {
                GameState.readHintShown = true;
                Audio.playSound();
                GameState.hintActive = true;
                GameState.hintMessage = Assets.labels.getFrame(14);
            }
        }
        if (popup != null) {
            // the world under it was drawn again this frame
            popup.refresh();
            popup.draw(graphics);
        }
        if (!skipping && popup == null) {
            graphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
            graphics.drawImage(Assets.moreIcon, Flags.screenWidth - 1, Flags.screenHeight - 1, 40);
        }
        if (message != null) {
            ItemListScreen.drawPanel(graphics, Flags.screenWidth - Layout.dialogWidth >> 1, Flags.screenHeight - 174 - 40 >> 1, message, 2);
        }
        // Partial fades blend the fade colour over everything drawn above: fadeAlpha 15 gives an
        // overlay alpha of 240, so the scene is almost covered.
        if (fadeAlpha > 0 && fadeAlpha < 255) {
            graphics.setAlpha(255 - fadeAlpha);
            graphics.setColor(fadeColor);
            graphics.setClip(0, 0, GameScreen2.fieldWidth, Flags.screenHeight);
            graphics.fillRect(0, 0, GameScreen2.fieldWidth, Flags.screenHeight);
        }
    }

    /**
     * Step triggers (kind 0) run only when the hero stands exactly on a tile.
     */
    public static final boolean onStep(Hero2 hero) {
        if (!hero.hasSubTileX && !hero.hasSubTileY) {
            return runScript((byte) 0, GameState.worldView.getScript(hero.tileX, hero.tileY));
        }
        return false;
    }

    /**
     * Runs the script of the tile in front of the aligned hero with trigger kind 3.
     */
    static final boolean checkFront() {
        if (!player.hasSubTileX && !player.hasSubTileY) {
            return runScript((byte) 3, GameState.worldView.getScript(player.tileX + rpg.dirs.dx[player.facing], player.tileY + rpg.dirs.dy[player.facing]));
        }
        return false;
    }

    /**
     * When task bit 253 or 254 is set, section 3 runs instead and false is returned. Otherwise a
     * successful revive roll opens the revive prompt and returns false, and true is returned only
     * when neither applies.
     */
    public static boolean canContinue() {
        if (!GameState.isTaskBitSet(253) && !GameState.isTaskBitSet(254)) {
            if (player.rollRevive()) {
                GameState.setMode((byte) 4);
                popup = new MessageScreen(null, Layout.reviveText, '\0');
                return false;
            }
            return true;
        }
        runScript((byte) -1, (byte) 3);
        return false;
    }

    public static boolean onKey(int action, int keyCode) {
        if (message != null) {
            // Action 8 or key code 53 dismisses the message; this also clears the state, ending
            // the script, and runs update at once.
            if (action == 8 || keyCode == 53) {
                message = null;
                clearState();
                update();
            }
            return true;
        }
        if (screen != null) {
            return screen.handleKey(action, keyCode);
        }
        if (popup != null) {
            // Non-confirm keys go to the popup itself for navigation.
            if (!Draw.isConfirmKey(action, keyCode)) {
                return popup.handleKey(action, keyCode);
            }
            if (popup instanceof OptionPicker) {
                // Moves the script to the section of the chosen option.
                PackedArchive.seekToSection(popup.getSelectedIndex());
            } else {
                // Revive prompt: option 0 revives the hero with 50 and any other option declines;
                // either way the cutscene ends.
                if (popup.getSelectedIndex() == 0) {
                    player.revive(50);
                }
                clearState();
                GameState.setMode((byte) 3);
                player.cancelAction();
            }
            popup = null;
            return true;
        }
        if (skipping) {
            return true;
        }
        // Soft key skips the rest of the cutscene
        if (keyCode == -7) {
            // Shows the scene fully, ends any walk at its target and closes the text box.
            fadeAlpha = 255;
            Canvas2.getShared().setAlpha(255);
            if (GameState.readHintShown) {
                skipping = true;
            }
            switch (currentCommand) {
                case 7:
                    moveActor(player, targetX, targetY);
                    player.setState((byte) 1);
                    break;
                case 30: {
                    Creature creature = GameState.worldView.creatures[commandArgs[0]];
                    moveActor(creature, targetX, targetY);
                    creature.setState((byte) 1);
                    break;
                }
                default:
                    break;
            }
            currentCommand = -1;
            text = null;
            return true;
        }
        switch (currentCommand) {
            case 42:
            case 43:
            case 44:
                if (Draw.isConfirmKey(action, keyCode)) {
                    // Confirm first finishes the current line. Once the line is shown, confirm
                    // closes the text after its last character or clears the panel so update types
                    // the next line.
                    if (shownLength < lineLength) {
                        while (drawTextStep()) {
                        }
                        break;
                    }
                    if (textOffset >= textLength) {
                        text = null;
                        break;
                    }
                    if (lineIndex >= firstLine + 1) {
                        firstLine++;
                        renderTextPanel();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Tries, in order, the hero's own tile (trigger 1), the facing tile (trigger 2), then the talk
     * script of a creature in front. If no creature is in front, the facing tile's script is tried
     * again, and only ids 1 to 127 run. The creature that talks is turned to face the hero.
     */
    public static final boolean checkInteract() {
        Hero2 hero;
        if (!(hero = GameState.player).hasSubTileX && !hero.hasSubTileY) {
            if (runScript((byte) 1, GameState.worldView.getScript(hero.tileX, hero.tileY))) {
                return true;
            }
            byte script = GameState.worldView.getScript(hero.tileX + rpg.dirs.dx[hero.facing], hero.tileY + rpg.dirs.dy[hero.facing]);
            if (runScript((byte) 2, script)) {
                return true;
            }
            // A blocked board stops the talk lookup but not the two tile scripts.
            if (Board.inputBlocked) {
                return false;
            }
            Entity2 front;
            if ((front = hero.getEntityInDirection((byte) 0, hero.facing, (byte) 1)) != null && front instanceof Creature) {
                script = ((Creature) front).getTalkScript();
            }
            if (script > 0 && script <= 127 && runScript((byte) 2, script)) {
                if (front != null) {
                    byte facing = rpg.dirs.oppositeOf[player.facing];
                    (talkingCreature = (Creature) front).face(facing);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs a section directly with trigger -1, first ending any skip so it plays in full.
     */
    public static final boolean runSpecial(byte script) {
        skipping = false;
        return runScript((byte) -1, script);
    }

    public static final boolean runEntryScript() {
        start();
        // Maps 60 and 61 load scene 0 or 1 and start scene animation 0 before the entry script
        // runs.
        if (GameState.worldView.mapId == 60 || GameState.worldView.mapId == 61) {
            Assets.loadScene(GameState.worldView.mapId - 60);
            animationId = 0;
            animationFrame = 0;
        }
        // Cleared before the entry script so that only a condition 1 inside it can choose the
        // music; otherwise the map's own music plays, and nothing changes when both are -1.
        musicId = -1;
        boolean result = runScript((byte) -1, (byte) 0);
        if (musicId >= 0 || GameState.worldView.musicId >= 0) {
            Audio.stop();
            Audio.play(musicId >= 0 ? musicId : GameState.worldView.musicId, true);
        }
        musicId = -1;
        Audio.expiresAt = 0L;
        return result;
    }

    /**
     * A negative script id means the tile or creature has no script. On a successful decode, the
     * hero's action is cancelled and update runs at once, so the first commands take effect in the
     * same frame.
     */
    private static final boolean runScript(byte trigger, byte script) {
        if (script < 0) {
            return false;
        }
        triggerType = trigger;
        if (instance.decodeSection(script)) {
            player.cancelAction();
            update();
            return true;
        }
        return false;
    }

    /**
     * Direction 0 or less and state 0 leave those values unchanged.
     */
    private static void setCreatureState(byte index, byte direction, byte state) {
        Creature creature = GameState.worldView.creatures[index];
        if (direction > 0) {
            creature.setDirection(direction);
        }
        if (state != 0) {
            creature.setState(state);
        }
    }

    /**
     * Turns a tile offset into a view target: tile (5, 2) with centre (120, 160) gives (120 - 80,
     * 160 - 32) = (40, 128).
     */
    private static void setCameraOffset(int cameraX, int cameraY) {
        GameState.targetX = -(cameraX << 4) + Flags.centerX;
        GameState.targetY = -(cameraY << 4) + Flags.centerY;
    }

    private static void centerCamera() {
        if (cameraTarget == -1) {
            GameState.updateViewTargets();
            return;
        }
        // cameraTarget must be a valid creature index here; -2 never reaches this call from
        // render.
        Creature creature = GameState.worldView.creatures[cameraTarget];
        GameState.targetX = GameScreen2.fieldCenterX - creature.posX;
        GameState.targetY = GameScreen2.fieldCenterY - creature.posY;
    }

    /**
     * Teleports a unit. The order matters: cells are freed at the old position, the position and
     * tile coordinates are updated, and only then are the new cells occupied, so stale occupancy
     * is never left behind.
     */
    private static void moveActor(Unit unit, short x, short y) {
        unit.vacateCells();
        unit.setState((byte) 1);
        unit.setPosition(x, y);
        unit.updateTileCoords();
        unit.occupyCells();
        GameState.worldView.refresh(unit);
    }

    /**
     * Shows the scene fully in black and ends skipping, without touching the running script.
     */
    private static void clearFade() {
        skipping = false;
        fadeAlpha = 255;
        fadeColor = 0;
    }

    /**
     * The bottom 37 pixels are the text box, the same height as textPanel.
     */
    private static void clipAboveTextBox(Canvas2 graphics) {
        graphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight - 37);
    }
}
