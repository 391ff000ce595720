package unnamed;

/**
 * A gem (item kind 17): its variant is the gem number that a socket holds (ItemData.gems).
 */
final class SaveRecord extends Item
{
    SaveRecord(byte kind, byte variant) {
        super(kind, variant);
    }
}
