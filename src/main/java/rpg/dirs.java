package rpg;

/**
 * The direction tables. Directions: 0 none, 1 up, 2 down, 3 left, 4 right, 5..8 the diagonals
 * ((vertical << 1) + horizontal: 5 up-left, 6 up-right, 7 down-left, 8 down-right),
 * 9..12 two cells away in directions 1..4.
 */
public interface dirs
{
    byte[] dx = { 0, 0, 0, -1, 1, -1, 1, -1, 1, 0, 0, -2, 2 };
    byte[] dy = { 0, -1, 1, 0, 0, -1, -1, 1, 1, -2, 2, 0, 0 };
    byte[] oppositeOf = { 0, 2, 1, 4, 3, 8, 7, 6, 5, 10, 9, 12, 11 };
    byte[] leftOf = { 0, 3, 4, 2, 1 };
    byte[] rightOf = { 0, 4, 3, 1, 2 };
    byte[] frontLeftOf = { 0, 5, 8, 7, 6 };
    byte[] frontRightOf = { 0, 6, 7, 5, 8 };
}
