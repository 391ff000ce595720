package unnamed;

import rpg.Assets;

final class ChoiceUnit extends CombatUnit
{
    public ChoiceUnit(final short x, final short y, final short type, final byte facing) {
        super(x, y, type, facing);
        switch (type) {
            case 106:
            case 129: {
                super.firstVariant = true;
                super.variant = 0;
                break;
            }
            case 107:
            case 130: {
                super.secondVariant = true;
                super.variant = 1;
                break;
            }
            case 108:
            case 131: {
                super.thirdVariant = true;
                super.variant = 2;
                break;
            }
        }
        super.sprite = Assets.loadSprite(Entity.sheet, 11);
        super.setSprite(super.sprite);
        SquadUnit.setUnit(this, super.variant);
    }
    
    protected final void chooseAnimation() {
        switch (super.state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5: {
                super.animation = (byte)(this.canChoose() ? 2 : 0);
                break;
            }
            case 6: {
                super.animation = 1;
                break;
            }
            case 7: {
                super.animation = 2;
                break;
            }
        }
        super.frameTotal = super.animSet.frameCount(super.animation);
    }
    
    protected final void collectNearby() {
    }
    
    public final void selectFirst() {
        super.animation = 3;
        this.setState((byte)3);
    }
    
    public final void selectSecond() {
        super.animation = (byte)(super.variant + (this.canChoose() ? 13 : 4));
        this.setState((byte)3);
    }
    
    protected final boolean handleChoice(final int frame) {
        // The projectile is released on frame 8 of the first selection animation
        if (super.animation == 3 && frame == 8) {
            Board.playSound(1);
            new Projectile((byte)(4 + super.variant), (short)(super.posX + 5), (short)(super.posY + 5), super.animSet, (byte)12, true, this, this.currentTarget(), (byte)0, (byte)0);
        }
        return false;
    }
    
    protected final void setState(final byte newState) {
        super.setState(newState);
        if (super.state == 6) {
            super.ready = true;
            for (int i = 1; i < 3; ++i) {
                SquadUnit.units[(super.variant + i) % 3].onPartnerReady(this);
            }
        }
    }
}
