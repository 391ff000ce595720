package unnamed;

/**
 * Stand-in for the operator billing library that the premium store (MenuScreen) buys through.
 * That library is not part of this project and cannot be had: this stand-in never takes money,
 * so every purchase answers unpaid. Only a test may mark a purchase as paid, with grant().
 */
public final class Billing
{
    // price of each store item, by id (1..7)
    private static final byte[] prices = { 0, 3, 2, 2, 2, 3, 3, 1 };
    private final boolean[] paid = new boolean[prices.length];

    /** The store's data for an item: [0] is the price shown. */
    public byte[] getCount(int id) {
        return new byte[] { prices[id] };
    }

    /** Buys the item: true when it is paid. */
    public boolean isPremium(int id) {
        return paid[id];
    }

    /** For tests only: marks the item as paid. */
    public void grant(int id) {
        paid[id] = true;
    }
}
