/*
 * Keeps a bounded list of Item slots. Kinds 16 and above stack to 99 per slot, and lower kinds
 * take one slot each. addItem calls canAdd, tops up matching stacks and then opens a new slot.
 * removeItem takes from the last matching unequipped slots first, after which compact merges
 * partial stacks and drops null entries. serialize and deserialize turn the list into a
 * count-prefixed byte record built from Item.toBytes and Item.fromBytes, and the lookup methods
 * return slot indices, items or totals.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory implements rpg.Layout
{
    /**
     * Holds Item objects in slot order. Indices returned by the lookup methods are positions in
     * this vector and shift whenever a slot is removed.
     */
    private Vector slots;

    /**
     * Slot limit checked by addSlot and canAdd; a stack of up to 99 still occupies only one slot.
     */
    public byte capacity;

    public Inventory(byte cap)
    {
        slots = new Vector(1);
        capacity = cap;
    }

    public final int getCount()
    {
        return slots.size();
    }

    public final Item getSlot(int index)
    {
        if (index < slots.size() && index >= 0)
        {
            return (Item) slots.elementAt(index);
        }
        return null;
    }

    public final int indexOfItem(Item item)
    {
        return slots.indexOf(item);
    }

    /**
     * Overwrites the item's quantity with count, so the caller's Item object itself becomes the
     * slot entry. Fails without change once size reaches capacity.
     */
    private boolean addSlot(Item item, byte count)
    {
        if (slots.size() >= capacity)
        {
            return false;
        }
        item.quantity = count;
        slots.addElement(item);
        return true;
    }

    private final boolean matches(byte kind, byte variant, int index)
    {
        Item item = getSlot(index);
        if (item != null && item.kind == kind && item.variant == variant)
        {
            return true;
        }
        return false;
    }

    /**
     * Answers whether count units could fit without changing anything. Any null entry or free room
     * returns true at once, even for non-stackable kinds. With the list full, only a stackable
     * kind can fit, by spreading over matching stacks: for count 10 with stacks of 95 and 90, the
     * first takes 4 and leaves 6, and 90 + 6 fits, so the result is true.
     */
    public final boolean canAdd(byte kind, byte variant, int count)
    {
        byte emptySlot;
        int remaining;
        int n = slots.size();
        int i = 0;

        for (; i < n; i++)
        {
            if (slots.elementAt(i) == null)
            {
                break;
            }
        }

        // first empty index, else size + 1 while there is room, else -1
        if (i < n)
        {
            emptySlot = (byte) i;
        }
        else
        {
            emptySlot = (n < capacity) ? (byte) (n + 1) : (byte) -1;
        }

        if (emptySlot != -1)
        {
            return true;
        }
        if (!isStackable(kind))
        {
            return false;
        }

        remaining = count;
        byte maxStack = 0;

        for (int j = 0; j < n; j++)
        {
            if (matches(kind, variant, j))
            {
                maxStack = 99;

                Item existing = getSlot(j);
                byte currentStack = (existing != null) ? existing.quantity : 0;
                if (currentStack + remaining <= maxStack)
                {
                    return true;
                }
                remaining -= maxStack - currentStack;
            }
        }

        return false;
    }

    /**
     * Returns how many units were stored, or 0 when canAdd refuses. A non-stackable item always
     * takes one slot at quantity 1 and returns 1 whatever count was asked.
     */
    public final int addItem(Item item, int count)
    {
        if (canAdd(item.kind, item.variant, count) == false)
        {
            return 0;
        }

        if (!isStackable(item.kind))
        {
            addSlot(item, (byte) 1);
            return 1;
        }

        byte kind = item.kind;
        byte variant = item.variant;
        byte[] indices = new byte[capacity];
        int found = 0;
        int n = slots.size();

        for (byte i = 0; i < n; i++)
        {
            if (matches(kind, variant, i))
            {
                indices[found++] = i;
            }
        }
        byte[] targets = new byte[found];

        System.arraycopy(indices, 0, targets, 0, found);

        if (found == 0)
        {
            targets = null;
        }

        if (targets != null)
        {
            // fill existing stacks up to 99 first, then put the rest in a new slot
            int remaining = count;
            for (int i = 0; i < targets.length; i++)
            {
                Item stackSlot = getSlot(targets[i]);

                if (stackSlot.quantity == 99)
                {
                    continue;
                }

                // Example: 10 units onto a stack of 95 give qty 105. The stack is capped at 99 and
                // 6 carry on to the next stack. Stacks already at 99 are skipped with remaining
                // unchanged.
                int qty = remaining + stackSlot.quantity;
                stackSlot.quantity = (qty > 99) ? (byte) 99 : (byte) qty;

                if ((remaining = qty - stackSlot.quantity) <= 0)
                {
                    return count;
                }
            }

            // Units no stack could take go into a new slot holding the passed item. If the list is
            // full, units already spread over stacks still count, so 10 with 6 left over returns
            // 4.
            if (addSlot(item, (byte) remaining))
            {
                return count;
            }
            return count - remaining;
        }

        // No matching stack exists, so all units go into one new slot.
        if (addSlot(item, (byte) count))
        {
            return count;
        }
        return 0;
    }

    /**
     * Walks from the last slot backwards so removing an emptied slot does not shift slots still to
     * visit, and skips equipped items. Taken units are not restored when too few exist: it returns
     * false after taking what it could. Example: count 5 over stacks of 10 then 3 takes 3 from the
     * last, then 2 from the first, leaving 8.
     */
    public final boolean removeItem(byte kind, byte variant, int count)
    {
        for (byte i = (byte) (slots.size() - 1); i >= 0; i--)
        {
            if (matches(kind, variant, i))
            {
                Item item = (Item) slots.elementAt(i);
                if (item.isEquipped())
                {
                    continue;
                }
                int qty = (item.quantity < count) ? item.quantity : count;

                reduceSlot(i, qty);
                if ((count -= qty) <= 0)
                {
                    // Removals can leave split partial stacks, so compact runs on both the success
                    // and the failure path.
                    compact();
                    return true;
                }
            }
        }

        compact();
        return false;
    }

    /**
     * A result at or below zero removes the slot. An index out of range is ignored because getSlot
     * returns null.
     */
    public final void reduceSlot(int slot, int amount)
    {
        Item item = getSlot(slot);
        if (item != null)
        {
            item.quantity -= amount;
            if (item.quantity <= 0)
            {
                removeSlot(slot);
            }
        }
    }

    public final void removeSlot(int index)
    {
        slots.removeElementAt(index);
    }

    /**
     * Runs backwards because each removal shifts later elements down by one. Every kind 19 item
     * goes, equipped or not.
     */
    public final void removeKeyItems()
    {
        for (int i = slots.size() - 1; i >= 0; i--)
        {
            Item item = (Item) slots.elementAt(i);
            if (item.kind == 19)
            {
                slots.removeElementAt(i);
            }
        }
    }

    /**
     * Collects indices of items of either kind. ItemData entries also need equipSlot below 0 and
     * requiredLevel at most maxLevel, while other Items pass on kind alone. Returns a trimmed
     * copy, or null instead of an empty array when nothing matches.
     */
    public final byte[] findSlots(byte kind1, byte kind2, boolean equipped, byte maxLevel)
    {
        int n;
        byte[] matches = new byte[n = slots.size()];
        int count = 0;

        for (byte i = 0; i < n; i++)
        {
            Item item = (Item) slots.elementAt(i);
            if (item == null)
            {
                continue;
            }

            if (item.kind != kind1 && item.kind != kind2)
            {
                continue;
            }

            if (!(item instanceof ItemData) || (((ItemData) item).equipSlot < 0
                    && ((ItemData) item).requiredLevel <= maxLevel))
            {

                matches[count++] = i;
            }
        }

        if (count == 0)
        {
            return null;
        }

        byte[] result = new byte[count];
        System.arraycopy(matches, 0, result, 0, count);
        return result;
    }

    /**
     * Equipped items are included in this total.
     */
    public final int countItems(byte kind, byte variant)
    {
        return countAvailable(kind, variant, false);
    }

    /**
     * Sums quantities across every matching slot, so split stacks of 60 and 50 give 110. With
     * excludeEquipped set, equipped items add nothing.
     */
    public final int countAvailable(byte kind, byte variant, boolean excludeEquipped)
    {
        int total = 0;
        int n = slots.size();

        for (int i = 0; i < n; i++)
        {
            Item item = (Item) slots.elementAt(i);
            if (excludeEquipped && item != null && item.isEquipped())
            {
                continue;
            }
            if (item != null && item.kind == kind && item.variant == variant)
            {
                total += item.quantity;
            }
        }
        return total;
    }

    /**
     * Returns the first match in slot order, or null.
     */
    public final Item findItem(byte kind, byte variant)
    {
        byte foundIndex = -1;
        int n = slots.size();

        // only items of kind 20 are searched; the kind argument is not used
        for (byte i = 0; i < n; i++)
        {
            if (matches((byte) 20, variant, i))
            {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex == -1)
        {
            return null;
        }

        return (Item) slots.elementAt(foundIndex);
    }

    /**
     * Layout: one count byte, then for each slot a length byte followed by that many bytes from
     * Item.toBytes, or a single 0 byte for a null slot. Returns null if writing fails.
     */
    public final byte[] serialize()
    {
        byte count = (byte) slots.size();
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(count);

            for (int i = 0; i < count; i++)
            {
                Item item = (Item) slots.elementAt(i);

                if (item == null)
                {
                    dos.writeByte(0);
                }
                else
                {
                    byte[] itemData = Item.toBytes(item);
                    dos.writeByte(itemData.length);
                    dos.write(itemData);
                }
            }

            return baos.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (baos != null)
                {
                    baos.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Reads the serialize layout and appends after any slots already present. Zero-length entries
     * and entries that Item.fromBytes rejects are dropped. A read error stops the loop silently,
     * keeping the items read so far.
     */
    public final void deserialize(byte[] data)
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            byte count = dis.readByte();

            for (int i = 0; i < count; i++)
            {
                byte length = dis.readByte();

                if (length != 0)
                {
                    byte[] itemData = new byte[length];
                    dis.read(itemData);

                    Item item = Item.fromBytes(itemData);
                    if (item != null)
                    {
                        slots.addElement(item);
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (bais != null)
                {
                    bais.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Returns a 7-entry array indexed by each equipped item's equipSlot, holding its slot index or
     * -1 when that position is empty. Equipped items are cast to ItemData to read equipSlot. If
     * two share a position the later slot index wins, and the scan stops after seven equipped
     * items.
     */
    public final byte[] getEquippedSlots()
    {
        byte[] equipped = new byte[7];

        for (byte i = 0; i < 7; i++)
        {
            equipped[i] = -1;
        }

        byte equippedCount = 0;
        int n = slots.size();

        for (byte i = 0; i < n; i++)
        {
            Item item = (Item) slots.elementAt(i);

            if (item != null && item.isEquipped())
            {
                equipped[((ItemData) item).equipSlot] = i;
                equippedCount++;

                if (equippedCount >= 7)
                {
                    break;
                }
            }
        }

        return equipped;
    }

    private final void compact()
    {
        // merge partial stacks of the same item, up to 99 per slot
        for (byte i = 0; i < slots.size() - 1; i++)
        {
            Item item = (Item) slots.elementAt(i);

            if (item == null ||
                    !Inventory.isStackable(item.kind) ||
                    item.quantity >= 99)
            {
                continue;
            }

            // Later matching slots are drained into this one. A slot that fits whole is removed,
            // and j steps back so the element that slid into its index is not skipped.
            for (byte j = (byte) (i + 1); j < slots.size(); j++)
            {
                Item other = (Item) slots.elementAt(j);

                if (other == null ||
                        other.kind != item.kind ||
                        other.variant != item.variant)
                {
                    continue;
                }

                if (item.quantity + other.quantity <= 99)
                {
                    item.addQuantity(other.quantity);
                    removeSlot(j);
                    j--;
                }
                else
                {
                    // Example: stacks of 60 and 50 become 99 and 11. Once the first reaches 99,
                    // later matches get a fillAmount of 0 and stay as they are.
                    byte fillAmount = (byte) (99 - item.quantity);
                    item.addQuantity(fillAmount);
                    other.quantity -= fillAmount;
                }
            }
        }

        int validCount = 0;

        // Second pass drops null entries, going backwards so the indices still to visit stay
        // valid.
        for (int i = slots.size() - 1; i >= 0; i--)
        {
            if (slots.elementAt(i) == null)
            {
                slots.removeElementAt(i);
            }
            else
            {
                validCount++;
            }
        }
    }

    /**
     * Kinds 16 and above stack. The cap of 99 per slot is applied by the callers, not here.
     */
    private static boolean isStackable(byte kind)
    {
        if (kind >= 16)
        {
            return true;
        }
        return false;
    }
}
