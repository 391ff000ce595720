/*
 * A combat unit that takes one of three variants from its code and registers itself in the shared
 * squad slots under that variant. It picks animations from its state, and on its own attack it
 * fires a projectile at frame 8. When it enters state 6 it marks itself defeated and notifies the
 * other two squad members.
 */
package unnamed;

import rpg.Assets;

final class ChoiceUnit extends CombatUnit
{
    public ChoiceUnit(final short x, final short y, final short code, final byte templateId) {
        super(x, y, code, templateId);
        // Codes 106/129 give variant 0, 107/130 variant 1 and 108/131 variant 2; any other code
        // sets no flag and leaves variant as it was.
        switch (code) {
            case 106:
            case 129: {
                super.melee = true;
                super.variant = 0;
                break;
            }
            case 107:
            case 130: {
                super.ranged = true;
                super.variant = 1;
                break;
            }
            case 108:
            case 131: {
                super.flying = true;
                super.variant = 2;
                break;
            }
        }
        super.shape = Assets.load(Entity.table, 11);
        super.attachTiles(super.shape);
        // Registers under the same 0–2 variant index that setState uses to reach partners in
        // SquadUnit.units.
        SquadUnit.setUnit(this, super.variant);
    }
    
    protected final void updateAnimFrame() {
        switch (super.state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5: {
                // State 3 is not handled here, so the animIndex chosen by startOwnAttack or
                // startGroupAttack stays in place during an attack.
                super.animIndex = (byte)(this.isDying() ? 2 : 0);
                break;
            }
            case 6: {
                super.animIndex = 1;
                break;
            }
            case 7: {
                super.animIndex = 2;
                break;
            }
        }
        super.animLength = super.animSet.getCount(super.animIndex);
    }
    
    protected final void strike() {
    }
    
    public final void startOwnAttack() {
        super.animIndex = 3;
        this.setState((byte)3);
    }
    
    public final void startGroupAttack() {
        // Group attack animations are variant + 4 (4..6), or variant + 13 (13..15) while dying;
        // for example, a dying variant 1 uses animation 14.
        super.animIndex = (byte)(super.variant + (this.isDying() ? 13 : 4));
        this.setState((byte)3);
    }
    
    protected final boolean isAtAttackFrame(final int frame) {
        // The projectile is released on frame 8 of its own attack animation
        if (super.animIndex == 3 && frame == 8) {
            Board.flash(1);
            // The projectile kind is 4 + variant (4..6), spawned 5 pixels right of and below this
            // unit's position and carrying this unit's attack value.
            new Projectile((byte)(4 + super.variant), (short)(super.posX + 5), (short)(super.posY + 5), super.animSet, (byte)12, true, this, this.getAttack(), (byte)0, (byte)0);
        }
        // Returns false for every frame, including frame 8.
        return false;
    }
    
    protected final void setState(final byte newState) {
        super.setState(newState);
        if (super.state == 6) {
            super.defeated = true;
            // With i = 1 and 2 this visits (variant+1)%3 and (variant+2)%3, the two partners; for
            // variant 2 that is units 0 and 1.
            for (int i = 1; i < 3; ++i) {
                SquadUnit.units[(super.variant + i) % 3].onPartnerDefeated(this);
            }
        }
    }
}
