package unnamed;

// Map codes 99/122 and 115: a boss that calls Guards (template set by codes 100/123 and 116) onto its target's tile
final class MapObject extends Entity {

    MapObject(short x, short y, short code, byte templateId) {
        super(x, y, code, templateId, UnitType.instances[templateId].sprite);
    }

    protected void seekTarget() {
        // Turns to state 3 only once its move delay has run out and a target is near.
        if (moveDelay <= 0 && target != null && isNearTarget(target))
            setState((byte) 3);
    }

    protected void strike() {
        // The guard appears on the target's own tile and shares this unit's animation set.
        new Guard(target.posX, target.posY, animSet);
    }

    protected void endAttack() {
        setDelay(attackDelay);
    }
}
