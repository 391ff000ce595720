package unnamed;

public abstract class PackedArchive {
    /** Section table for the top-level entries. */
    private static Section bot = null;
    /** Section table for the referenced records. */
    private static Section top = null;
    /** Pending streams waiting to be processed. */
    private static ItemList stack = null;
    /** Stream currently being processed. */
    private static Item2 dataStream = null;
    /**
     * Segment lengths of the pending payload, kept until seekToSection has
     * read them.
     */
    private static byte[] lastDataBytes = null;
    /** Start position of the pending payload. */
    private static int pBase = 0;
    /** Byte entries read after the two section tables. */
    private static byte[][] dataTable = null;
    /** When set, advance() decodes section 1 once nothing is pending. */
    private static boolean forceLoad = false;

    public final int load(byte[] array, int startIndex) {
        reset();

        dataStream = null;
        stack = new ItemList(this);
        bot = new Section(this);
        top = new Section(this);

        int index = bot.parse(array, startIndex, 1);
        index = top.parse(array, index, 2);

        int numInfos = array[index++] & 0xFF;

        dataTable = null;

        if (numInfos > 0) {
            dataTable = new byte[numInfos][];

            for (int i = 0; i < numInfos; i++) {
                dataTable[i] = new byte[array[index++] & 0xFF];
            }

            for (int i = 0; i < numInfos; i++) {
                System.arraycopy(array, index, dataTable[i], 0, dataTable[i].length);
                index += dataTable[i].length + 1;
            }
        }

        stack.count = 0;
        return index;
    }

    public static void reset() {
        bot = null;
        top = null;
        stack = null;
        dataStream = null;
        lastDataBytes = null;
        pBase = 0;
        dataTable = null;
        forceLoad = false;
    }

    protected static boolean isReady() {
        return (bot != null && top != null && stack != null) ? true : false;
    }

    protected static void advance() {
        forceLoad = true;
    }

    public final static byte[] load(int id) {
        if (dataTable == null) {
            return rpg.Layout.emptyText;
        } else {
            return id >= dataTable.length ? rpg.Layout.emptyText : dataTable[id];
        }
    }

    public final static void clearCurrentStream() {
        dataStream = null;
    }

    protected final static void seekToSection(int infoStartIndex) {
        stack.append(dataStream);
        dataStream = Item2.copyOf(top.stream);

        int currentIndex = pBase;
        for (int i = 0; i < infoStartIndex; i++) {
            currentIndex += lastDataBytes[i] & 0xFF;
        }

        dataStream.setRange(currentIndex, currentIndex + (lastDataBytes[infoStartIndex] & 0xFF));
        lastDataBytes = null;
    }

    /**
     * Queues referenced records and tries alternative branches in turn;
     * returns true if anything was queued.
     */
    private final boolean processStream(Item2 stream) {
        boolean settled = false;
        while (!stream.isAtEnd()) {
            byte opcode = stream.readByte();

            if (opcode >= 0 && opcode < top.count) {
                Item2 ref = Item2.copyOf(top.stream);
                ref.setRange(top.offsets[opcode], top.offsets[opcode + 1]);
                stack.append(ref);
                settled = true;
                continue;
            }

            if (opcode == -1) {
                int count = stream.readByte() & 0xFF;
                byte[] segLengths = new byte[count];
                for (int i = 0; i < count; i++) {
                    segLengths[i] = stream.readByte();
                }

                Item2 sub = Item2.copyOf(stream);
                int check = stream.getPosition();
                int rollback = stream.getPosition();
                for (int u = 0; u < count; u++) {
                    rollback += segLengths[u] & 0xFF;
                }

                for (int i = 0; i < count; i++) {
                    sub.setRange(check, check + (segLengths[i] & 0xFF));

                    if (processStream(sub)) {
                        settled = true;
                        break;
                    }

                    check += segLengths[i] & 0xFF;
                }
                stream.setPosition(rollback);
                continue;
            }

            if (!onRecord((byte) (-2 - opcode), stream)) {
                break;
            }
        }

        return settled;
    }

    public final boolean decodeSection(int infoStartIndex) {
        if (bot == null || top == null) {
            return false;
        }

        if (dataStream != null) {
            return false;
        }

        if (infoStartIndex >= (bot.offsets).length - 1 || infoStartIndex < 0) {
            return false;
        }

        (bot.stream).setRange((bot.offsets)[infoStartIndex], (bot.offsets)[infoStartIndex + 1]);
        processStream(bot.stream);

        if (stack.count > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean step() {
        if (bot == null || top == null) {
            return false;
        }

        if (lastDataBytes != null) {
            return true;
        }

        do {
            if (dataStream == null) {
                // Take the oldest pending stream
                Item2 next;
                if (stack.count > 0) {
                    next = stack.items[0];
                    for (int i = 1; i < stack.count; i++) {
                        stack.items[i - 1] = stack.items[i];
                    }
                    stack.items[stack.count - 1] = null;
                    stack.count--;
                } else {
                    next = null;
                }
                dataStream = next;
            }

            if (dataStream != null) {
                boolean break_ = false;
                Item2 dataStreamCopy = dataStream;
                byte flags = 0;
                int startIndex;
                byte[] dataBytes;

                while (true) {
                    if (!dataStreamCopy.isAtEnd()) {
                        byte _id = dataStreamCopy.readByte();
                        startIndex = 0;

                        if (_id == -1) {
                            flags = dataStreamCopy.readByte();
                            startIndex = dataStreamCopy.readByte();
                        }

                        if (startIndex == 0) {
                            if (onSkip(_id, dataStreamCopy)) {
                                continue;
                            }
                            break;
                        }

                        dataBytes = new byte[startIndex];
                        lastDataBytes = new byte[startIndex];

                        int addressOffset = 0;
                        for (int x = 0; x < startIndex; x++) {
                            dataBytes[x] = dataStreamCopy.readByte();
                            lastDataBytes[x] = dataStreamCopy.readByte();
                            addressOffset += lastDataBytes[x] & 0xFF;
                        }

                        pBase = dataStreamCopy.getPosition();

                        onData(flags, dataBytes);
                        dataStreamCopy.setPosition(dataStreamCopy.getPosition() + addressOffset);
                    } else {
                        break_ = true;
                        dataStream = null;
                    }
                    break;
                }
                // A finished stream lets the loop move on to the next pending one
                if (!break_) {
                    return true;
                }
            }
        } while (stack.count > 0);

        if (forceLoad) {
            forceLoad = false;
            return decodeSection(1);
        }

        return false;
    }

    protected abstract boolean onRecord(byte code, Item2 stream);

    protected abstract boolean onSkip(byte code, Item2 stream);

    protected abstract void onData(byte ch, byte[] data);
}
