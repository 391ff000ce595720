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
        super(kind, hero.facing, (byte)(hero.tileX + Layout.dirX[hero.facing]), (byte)(hero.tileY + Layout.dirY[hero.facing]), true);
        this.frameIds = new byte[] { 18, 19, 18 };
        this.durations = new byte[] { 3, 3, 7 };
        this.hero = hero;
        this.life = this.durations[kind];
        this.damage = damage;
        this.power = power;
        super.duration = (short)Assets.effectSprites.frameCount(this.frameIds[kind]);
    }
    
    @Override
    final void update() {
        if (this.life > 0) {
            this.attackAt(super.tileX, super.tileY);
            if (super.kind == 2) {
                this.attackAt(super.tileX + Layout.flankLeft[super.direction], super.tileY + Layout.flankLeft[super.direction]);
                this.attackAt(super.tileX + Layout.flankRight[super.direction], super.tileY + Layout.flankRight[super.direction]);
            }
            final byte nextX = (byte)(super.tileX + Layout.dirX[super.direction]);
            final byte nextY = (byte)(super.tileY + Layout.dirY[super.direction]);
            if (nextX >= 0 && nextX < Board.columns && nextY >= 0 && nextY < Board.rows) {
                if (!GameState.worldView.isBlocked(nextX, nextY)) {
                    this.moveTo((short)(nextX << 4), (short)((nextY << 4) + 1));
                    super.step();
                }
                else {
                    this.life = 0;
                }
                --this.life;
            }
            else {
                super.finished = true;
            }
            GameState.worldView.setEffect(2, this.life);
        }
        else {
            super.finished = true;
        }
    }
    
    @Override
    final void draw(final int x, final int y) {
        final int drawX = x + super.offsetX + super.shiftX;
        final int drawY = y + super.offsetY + super.shiftY;
        byte lift;
        if (super.elevated) {
            lift = Effect.elevatedOffset;
        }
        else {
            lift = Effect.normalOffset;
        }
        Assets.effectSprites.draw(this.frameIds[super.kind], super.direction, super.frame, drawX, drawY - lift);
    }
    
    private void attackAt(final int x, final int y) {
        if (x >= 0 && y >= 0 && x < Board.columns && y < Board.rows) {
            final Entity2 target;
            if ((target = GameState.worldView.cells[y][x]) != null && target instanceof Monster && !(target instanceof Outpost)) {
                ((Monster)target).attackPlayer(this.hero, this.power, this.damage, false, super.direction, (byte)2, false, true, false);
            }
        }
    }
}
