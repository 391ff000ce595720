/*
 * Decodes a packed archive of byte-coded streams and plays them back through three hooks a
 * subclass supplies. load parses two section tables (entries and records) and a table of byte
 * strings; decodeSection expands one entry into queued record streams, resolving alternative
 * blocks and conditions through onCondition. step then runs the queue oldest first, passing plain
 * codes to onCommand and multi-way choices to onChoice, and stays paused until seekToSection picks
 * a segment. All state is static, so one archive is active at a time and each load replaces it.
 */
package unnamed;

public abstract class PackedArchive {
    /** Section table for the top-level entries. */
    private static Section entries = null;
    /** Section table for the referenced records. */
    private static Section records = null;
    /** Pending streams waiting to be processed. */
    private static ItemList pending = null;
    /** Stream currently being processed. */
    private static Item2 currentStream = null;
    /**
     * Segment lengths of the pending payload, kept until seekToSection has
     * read them.
     */
    private static byte[] segmentLengths = null;
    /** Start position of the pending payload. */
    private static int payloadStart = 0;
    /** Byte entries read after the two section tables. */
    private static byte[][] dataTable = null;
    /** When set, advance() decodes section 1 once nothing is pending. */
    private static boolean forceLoad = false;

    /**
     * Resets the shared state, then reads in order: the entries table, the records table, a count
     * byte, that many unsigned length bytes, and the byte strings, each followed by one skipped
     * byte. Example: count 2 with lengths 3 and 4 takes 3 bytes, skips 1, takes 4, skips 1.
     * Returns the index just past the data.
     */
    public final int load(byte[] array, int startIndex) {
        reset();

        currentStream = null;
        pending = new ItemList(this);
        entries = new Section(this);
        records = new Section(this);

        int index = entries.parse(array, startIndex, 1);
        index = records.parse(array, index, 2);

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

        pending.count = 0;
        return index;
    }

    /**
     * After this, isReady is false and step and decodeSection return false until the next load.
     */
    public static void reset() {
        entries = null;
        records = null;
        pending = null;
        currentStream = null;
        segmentLengths = null;
        payloadStart = 0;
        dataTable = null;
        forceLoad = false;
    }

    protected static boolean isReady() {
        return (entries != null && records != null && pending != null) ? true : false;
    }

    protected static void advance() {
        forceLoad = true;
    }

    /**
     * Returns a table entry, or the shared empty text when no table was loaded or id is past its
     * end.
     */
    public final static byte[] load(int id) {
        if (dataTable == null) {
            return rpg.Layout.emptyText;
        } else {
            return id >= dataTable.length ? rpg.Layout.emptyText : dataTable[id];
        }
    }

    public final static void clearCurrentStream() {
        currentStream = null;
    }

    /**
     * Resolves the choice step announced: the stream that issued it goes to the back of the
     * pending queue, positioned past the payload by step, and a copy of the records stream limited
     * to the chosen segment becomes current. The segment starts at payloadStart plus the earlier
     * lengths; lengths 4, 6, 3 and segment 2 give the range start + 10 to start + 13. Clearing
     * segmentLengths lets step continue.
     */
    protected final static void seekToSection(int segment) {
        pending.append(currentStream);
        currentStream = Item2.copyOf(records.stream);

        int currentIndex = payloadStart;
        for (int i = 0; i < segment; i++) {
            currentIndex += segmentLengths[i] & 0xFF;
        }

        currentStream.setRange(currentIndex, currentIndex + (segmentLengths[segment] & 0xFF));
        segmentLengths = null;
    }

    /**
     * Queues referenced records and tries alternative branches in turn;
     * returns true if anything was queued.
     */
    private final boolean processStream(Item2 stream) {
        boolean settled = false;
        while (!stream.isAtEnd()) {
            byte opcode = stream.readByte();

            // Opcodes 0 to records.count - 1 queue a copy of that record's byte range; offsets
            // holds one more boundary than there are records.
            if (opcode >= 0 && opcode < records.count) {
                Item2 ref = Item2.copyOf(records.stream);
                ref.setRange(records.offsets[opcode], records.offsets[opcode + 1]);
                pending.append(ref);
                settled = true;
                continue;
            }

            // Opcode -1 starts an alternatives block: a count, that many segment lengths, then the
            // segments; each is tried by recursion until one queues something, and reading then
            // resumes after all of them.
            if (opcode == -1) {
                int count = stream.readByte() & 0xFF;
                byte[] segLengths = new byte[count];
                for (int i = 0; i < count; i++) {
                    segLengths[i] = stream.readByte();
                }

                Item2 sub = Item2.copyOf(stream);
                int segmentStart = stream.getPosition();
                int segmentsEnd = stream.getPosition();
                for (int u = 0; u < count; u++) {
                    segmentsEnd += segLengths[u] & 0xFF;
                }

                for (int i = 0; i < count; i++) {
                    sub.setRange(segmentStart, segmentStart + (segLengths[i] & 0xFF));

                    if (processStream(sub)) {
                        settled = true;
                        break;
                    }

                    segmentStart += segLengths[i] & 0xFF;
                }
                stream.setPosition(segmentsEnd);
                continue;
            }

            // Other opcodes are conditions numbered -2 - opcode (so -2 gives 0 and -5 gives 3); a
            // false result stops this stream or branch, keeping anything already queued.
            if (!onCondition((byte) (-2 - opcode), stream)) {
                break;
            }
        }

        return settled;
    }

    /**
     * Refuses while a stream is running; returns whether the queue holds anything afterwards,
     * streams queued earlier included.
     */
    public final boolean decodeSection(int index) {
        if (entries == null || records == null) {
            return false;
        }

        if (currentStream != null) {
            return false;
        }

        // offsets has one more element than there are entries, so valid indices run from 0 to
        // length - 2.
        if (index >= (entries.offsets).length - 1 || index < 0) {
            return false;
        }

        (entries.stream).setRange((entries.offsets)[index], (entries.offsets)[index + 1]);
        processStream(entries.stream);

        if (pending.count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the queue until a stream pauses; returns true while work is paused or waiting and false
     * once everything is drained and no advance() request is pending.
     */
    public final boolean step() {
        if (entries == null || records == null) {
            return false;
        }

        // A choice is waiting for seekToSection; nothing moves until it is made.
        if (segmentLengths != null) {
            return true;
        }

        do {
            if (currentStream == null) {
                // Take the oldest pending stream
                Item2 next;
                // Dequeues by shifting the array left one place, which keeps FIFO order.
                if (pending.count > 0) {
                    next = pending.items[0];
                    for (int i = 1; i < pending.count; i++) {
                        pending.items[i - 1] = pending.items[i];
                    }
                    pending.items[pending.count - 1] = null;
                    pending.count--;
                } else {
                    next = null;
                }
                currentStream = next;
            }

            if (currentStream != null) {
                boolean finished = false;
                Item2 stream = currentStream;
                byte flags = 0;
                int segmentCount;
                byte[] segmentCodes;

                while (true) {
                    if (!stream.isAtEnd()) {
                        byte code = stream.readByte();
                        segmentCount = 0;

                        // Code -1 carries a flags byte and a segment count; a count of 0, or any
                        // other code, is a plain command.
                        if (code == -1) {
                            flags = stream.readByte();
                            segmentCount = stream.readByte();
                        }

                        if (segmentCount == 0) {
                            // onCommand returning true keeps reading in this call; false pauses
                            // with the stream still current, to resume on the next step.
                            if (onCommand(code, stream)) {
                                continue;
                            }
                            break;
                        }

                        segmentCodes = new byte[segmentCount];
                        segmentLengths = new byte[segmentCount];

                        int payloadLength = 0;
                        for (int x = 0; x < segmentCount; x++) {
                            segmentCodes[x] = stream.readByte();
                            segmentLengths[x] = stream.readByte();
                            payloadLength += segmentLengths[x] & 0xFF;
                        }

                        // payloadStart records where the segments begin so seekToSection can find
                        // them; the stream then skips the whole payload.
                        payloadStart = stream.getPosition();

                        onChoice(flags, segmentCodes);
                        stream.setPosition(stream.getPosition() + payloadLength);
                    } else {
                        finished = true;
                        currentStream = null;
                    }
                    break;
                }
                // A finished stream lets the loop move on to the next pending one
                if (!finished) {
                    return true;
                }
            }
        } while (pending.count > 0);

        // Once the queue is drained, a pending advance() request decodes entry 1 and returns its
        // result.
        if (forceLoad) {
            forceLoad = false;
            return decodeSection(1);
        }

        return false;
    }

    protected abstract boolean onCondition(byte code, Item2 stream);

    protected abstract boolean onCommand(byte code, Item2 stream);

    protected abstract void onChoice(byte question, byte[] choices);
}
