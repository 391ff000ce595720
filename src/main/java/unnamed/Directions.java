/*
 * offsets holds four unit x,y pairs, one for each axis direction.
 */
package unnamed;

public interface Directions
{
	public static final byte[] steps =
	{ 4, 1 };
	public static final byte[] offsets =
	{ 0, -1, 0, 1, -1, 0, 1, 0 };
}
