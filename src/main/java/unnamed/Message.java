/*
 * An effect that starts on the tile in front of the hero and moves one tile per update in the
 * hero's facing direction. On each active update it hits a monster on its tile, and for kind 2
 * also on the two front-diagonal tiles. It stops when it runs out of life, reaches a blocked tile
 * or leaves the board. While active it shakes the view with a strength that follows its remaining
 * life.
 */
package unnamed;

import rpg.Assets;
import rpg.Layout;

final class Message extends Effect
{
    private final byte[] frameIds;
    private final byte[] durations;
    private Hero2 hero;
    private byte power;
    private byte life;
    private int damage;
    
    Message(final Hero2 hero, final byte kind, final byte power, final int damage) {
        super(kind, hero.facing, (byte)(hero.tileX + rpg.dirs.dx[hero.facing]), (byte)(hero.tileY + rpg.dirs.dy[hero.facing]), true);
        // Per-kind tables for kinds 0..2: the sprite animation id, and the number of tiles of
        // travel used as life.
        this.frameIds = new byte[] { 18, 19, 18 };
        this.durations = new byte[] { 3, 3, 7 };
        this.hero = hero;
        this.life = this.durations[kind];
        this.damage = damage;
        this.power = power;
        // The duration is the sprite's frame count, which is kept apart from life, the number of
        // tiles travelled.
        super.duration = (short)Assets.effectSprites.getCount(this.frameIds[kind]);
    }
    
    @Override
    final void update() {
        if (this.life > 0) {
            this.attackAt(super.tileX, super.tileY);
            if (super.kind == 2) {
                this.attackAt(super.tileX + rpg.dirs.dx[rpg.dirs.frontLeftOf[super.direction]], super.tileY + rpg.dirs.dy[rpg.dirs.frontLeftOf[super.direction]]);
                this.attackAt(super.tileX + rpg.dirs.dx[rpg.dirs.frontRightOf[super.direction]], super.tileY + rpg.dirs.dy[rpg.dirs.frontRightOf[super.direction]]);
            }
            final byte nextX = (byte)(super.tileX + rpg.dirs.dx[super.direction]);
            final byte nextY = (byte)(super.tileY + rpg.dirs.dy[super.direction]);
            // Leaving the board finishes the effect at once, without decrementing life.
            if (nextX >= 0 && nextX < Board.width && nextY >= 0 && nextY < Board.height) {
                if (!GameState.worldView.isBlocked(nextX, nextY)) {
                    // Converts tiles to pixels at 16 per tile, with the y position one pixel
                    // lower.
                    this.moveTo((short)(nextX << 4), (short)((nextY << 4) + 1));
                    super.step();
                }
                else {
                    // A blocked tile sets life to 0, and the decrement below takes it to -1, so
                    // the next update finishes the effect.
                    this.life = 0;
                }
                --this.life;
            }
            else {
                super.finished = true;
            }
            // The quake fades as the effect travels: kind 0 starts with life 3 and shakes at 2, 1,
            // then 0; max keeps the -1 from a blocked tile at 0.
            GameState.worldView.quake(2, Math.max(0, this.life));
        }
        else {
            super.finished = true;
        }
    }
    
    @Override
    public final void draw(final int x, final int y) {
        final int drawX = x + super.posX + super.offsetX;
        final int drawY = y + super.posY + super.offsetY;
        byte lift;
        if (super.elevated) {
            lift = Effect.elevatedOffset;
        }
        else {
            lift = Effect.normalOffset;
        }
        Assets.effectSprites.drawFrame(this.frameIds[super.kind], super.direction, super.frame, drawX, drawY - lift);
    }
    
    private void attackAt(final int x, final int y) {
        if (x >= 0 && y >= 0 && x < Board.width && y < Board.height) {
            final Entity2 target;
            // Only Monster cells that are not Outposts take the hit; empty cells and other
            // entities are skipped.
            if ((target = GameState.worldView.cells[y][x]) != null && target instanceof Monster && !(target instanceof Outpost)) {
                ((Monster)target).takeHeroAttack(this.hero, this.power, this.damage, false, super.direction, (byte)2, false, true, false);
            }
        }
    }
}
