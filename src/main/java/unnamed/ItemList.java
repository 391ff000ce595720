package unnamed;

/** Growable list of items. */
final class ItemList {

	private int capacity;
	int count;
	Item2[] items;

	/** Allocate a new list with initial capacity. */
	public ItemList(PackedArchive data) {
		capacity = 10;
		items = new Item2[capacity];
		count = 0;
	}

	/** Append a new item, growing the list if needed. */
	public final void append(Item2 item) {
		// A full list grows by 5 slots at a time: the 11th append takes capacity from 10 to 15.
		if (count >= capacity) {
			Item2[] grown = new Item2[capacity + 5];
			for (int i = 0; i < capacity + 5; i++)
				grown[i] = (i < count ? items[i] : null);
			items = null;
			items = grown;
			capacity += 5;
		}
		items[count++] = item;
	}
}
