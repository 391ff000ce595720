package rpg;

/**
 * Where a new game starts: {map, tile x, tile y, facing}.
 */
public interface ActionTable
{
    // map 0 (the village, /m/00), tile 22,26, facing down
    byte[] startPosition = { 0, 22, 26, 2 };
}
