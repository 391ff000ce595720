/*
 * Runs the per-frame effects of the hero's actions 0 to 9. performFrame takes an action and a
 * frame number and compares the frame with hitFrames and offHandFrames. On the matching frames it
 * applies damage, pushes, poison, launches or quakes through the owner, the target and the board.
 * pending and target carry state from one frame of actions 4 and 6 to the next, so those frames
 * must arrive in order. A false return means an attack frame found nothing to hit.
 */
package unnamed;

import rpg.Layout;
import rpg.Rand;

final class CommandHandler extends ActionHandler {
    /**
     * Gives, for each action, the frame on which the main hit lands; actions 9 and 10 read -1, and
     * action 9 uses its own frame test.
     */
    private final byte[] hitFrames = { 1, 1, 2, 2, 5, 4, 5, 2, 2, -1, -1 };
    /**
     * Second-hand hit frames, only for actions 0 to 2.
     */
    private final byte[] offHandFrames = { 3, 0, 6 };
    /**
     * Indexed by action times 2, plus 1 for an off-hand hit. For example, action 3 reads index 6,
     * which is pattern 2, and an off-hand hit of action 0 reads index 1.
     */
    private final byte[] patterns = { 0, 0, 0, 0, 0, 0, 2 };
    /**
     * For frames 1 to 12 of action 6, entries 0 to 11 are halved into quake strength; the whole
     * array is also passed to the target's launch.
     */
    private final byte[] launchPath = new byte[] { 40, 45, 45, 40, 27, 27, 27, 27, 27, 27, 27, 27, 10, -2, 4 };
    private boolean pending = false;
    private Monster target = null;

    CommandHandler( final Hero2 hero ) {
        super( hero );
    }

    public final boolean performFrame( final byte action, final int frame ) {
        boolean offHandHit = false;
        boolean matched = frame == hitFrames[ action ];
        switch ( action ) {
            // Falls through into case 3 so actions 0 to 2 share the pattern attack; an off-hand
            // frame forces a match even when it differs from hitFrames.
            case 0: case 1: case 2: {
                if ( frame == offHandFrames[ action ] ) {
                    offHandHit = true;
                    matched = true;
                }
            }
            case 3: { // Check patterns for matching frame
                if ( matched ) {
                    if ( applyToAll( patterns[ ( action << 1 ) + ( offHandHit ? 1 : 0 ) ], action, -1, false, offHandHit, false ) ) {
                        playHitSound( action );
                        break;
                    } else {
                        return false;
                    }
                }

                break;
            }
            case 4: {
                switch ( frame ) {
                    case 5: case 2: {
                        // On frames 2 and 5 of action 4 it rolls 0 to 99 against the stat-based
                        // chance; a roll below the chance passes -100 instead of -2 to rushAttack.
                        final int chance = computeValue( action, owner.getStat( ( byte ) 1 ), true );
                        final int damage = ( Rand.between( 0, 99 ) < chance ? -100 : -2 );
                        final boolean hit = owner.rushAttack( action, ( byte ) 2, ( byte ) 11, damage );
                        if ( hit ) {
                            Audio.playSound();
                        }

                        // Records a block so that frame 4 or 6 turns the hero to the opposite
                        // facing once; frame 0 clears it.
                        pending = ( owner.blockCount > 0 );
                        if ( !hit ) { return false; }
                        break;
                    }
                    case 0: { pending = false; break; }
                    case 4: case 6: {
                        if ( pending ) {
                            owner.setDirection( rpg.dirs.oppositeOf[ owner.facing ] );
                            pending = false;
                        }

                        break;
                    }
                }

                break;
            }
            case 5: {
                switch ( frame ) {
                    case 4: {
                        final Monster monster = owner.findAndFaceTarget();
                        // On frame 4 a living target is poisoned if a 0 to 99 roll falls below
                        // computeBase, and otherwise gets a miss message. Frames other than 4 and
                        // 6 return before the quake.
                        if ( monster != null && !monster.isDying() ) {
                            if ( Rand.between( 0, 99 ) < computeBase( action ) ) {
                                monster.applyPoison( 75, owner.getAttackPower( false ) );
                            } else {
                                monster.sendMissMessage();
                            }
                        }

                        Audio.playSound();
                        break;
                    }
                    case 6: { break; }
                    default: { return true; }
                }

                GameState.worldView.quake( 2, frame );
                break;
            }
            case 6: {
                boolean useOffHand = false;
                boolean followUp = false;
                // Only frames 1 to 12 read launchPath, and each value is halved; frame 1 gives 40
                // >> 1 = 20.
                if ( frame > 0 && frame < 13 ) {
                    GameState.worldView.quake( launchPath[ frame - 1 ] >> 1, 2 );
                }

                switch ( frame ) {
                    case 1: {
                        // Frame 1 finds and faces a target; pending records whether the hit
                        // landed, and only then is the target launched. A miss, or no target on
                        // frame 2, stuns the owner for 15.
                        if ( ( target = owner.findAndFaceTarget() ) != null ) {
                            pending = target.takeHeroAttack( owner, action, computeTotal( action, false ), false, owner.facing, ( byte ) 2, false, true, true );
                            if ( pending ) {
                                target.launch( launchPath );
                                return true;
                            }

                            owner.stunTimer = 15;
                            return true;
                        }

                        pending = false;
                        return true;
                    }
                    case 2: {
                        if ( !pending ) { owner.stunTimer = 15; }
                        return true;
                    }
                    case 3: { owner.setFacingLeft( true ); break; }
                    // Falls through: frames 8 and 12 deal the follow-up with the off-hand total,
                    // and frame 5 with the main one.
                    case 8: case 12: { useOffHand = true; }
                    case 5: {
                        followUp = true;
                        break;
                    }
                    case 13: {
                        owner.setFacingLeft( false );
                        // Once target is cleared on frame 13, later follow-ups skip the damage but
                        // still play the sound.
                        if ( target != null ) { target = null; }
                        
                        break;
                    }
                    case 14: { GameState.worldView.quake( 2, 2 ); break; }
                }

                if ( followUp ) {
                    if ( target != null ) {
                        target.takeHeroAttack( owner, action, computeTotal( action, useOffHand ), false, owner.facing, ( byte ) 2, false, true, true );
                    }

                    Audio.playSound();
                }

                break;
            }
            case 7: {
                if ( matched ) {
                    owner.rushAttack( action, ( byte ) computeBase( action ), ( byte ) 2, -2 );
                    Audio.playSound();
                }

                break;
            }
            case 8: {
                // Frames 1 and 4 each post a Message carrying the computed damage; frame 4 is
                // flagged as the off-hand shot.
                boolean offHandShot = frame == 4;
                switch ( frame ) {
                    case 1: case 4: {
                        final int damage = computeTotal( action, offHandShot );
                        GameState.worldView.add( new Message( owner, frame == 4 ? ( byte ) 1 : ( byte ) 0, action, damage ) );
                        
                        Audio.playSound();
                        break;
                    }
                }
                
                break;
            }
            case 9: {
                if ( frame == 5 ) {
                    // Runs on frame 5 only: it queues action 10, flashes the board, pushes
                    // monsters in directions 1 to 4 and enters Outpost with computeBase as the
                    // duration.
                    owner.setNextAction( ( byte ) 10 );
                    Board.flash( 1 );
                    for ( byte i = 1; i <= 4; i++ ) { owner.pushMonster( i ); }
                    final int duration = computeBase( action );
                    Outpost.enter( GameState.player, ( short ) duration );
                    Audio.playSound();
                }

                break;
            }
        }

        return true;
    }

    protected final byte getHitEffect() { return ( byte ) 2; }
    
    public final boolean isEquippedFor( final byte action ) {
        // Action 7 needs no weapon; every other action depends on hasWeapon.
        if ( action == 7 ) { return true; }
        return hasWeapon();
    }

    protected final void playActionSound( final byte action ) {
        Audio.playSound();
    }

    public final boolean turnsToTarget( final byte action ) {
        switch ( action ) {
            // Actions 7, 9 and 10 keep the current facing; all others turn toward the target.
            case 7: case 9: case 10: {
                return false;
            }
        }

        return true;
    }
}
