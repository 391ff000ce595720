/*
 * Implements rpg.Layout and keeps a single private byte array, initially null.
 */
package unnamed;

final class DataHolder implements rpg.Layout {
 
	private byte[] data = null;
	
}
