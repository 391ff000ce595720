package rpg;

/**
 * Where a new game starts: {map, tile x, tile y, facing}.
 */
public interface ActionTable
{
    // TODO(wave3): match the first map's start tile
    byte[] values = { 0, 22, 26, 2 };
}
