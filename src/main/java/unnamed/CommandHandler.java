package unnamed;

import rpg.Layout;
import rpg.Rand;

final class CommandHandler extends ActionHandler {
    private final byte[] actionCodes = { 1, 1, 2, 2, 5, 4, 5, 2, 2, -1, -1 };
    private final byte[] altCodes = { 3, 0, 6 };
    private final byte[] flags = { ( byte ) 0, ( byte ) 0, ( byte ) 0, ( byte ) 0, ( byte ) 0, ( byte ) 0, ( byte ) 2 };
    private final byte[] costs = new byte[] { ( byte ) 40, ( byte ) 45, ( byte ) 45, ( byte ) 40, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 27, ( byte ) 10, ( byte ) -2, ( byte ) 4 };
    private boolean pending = false;
    private Monster target = null;

    CommandHandler( final Hero2 hero ) {
        super( hero );
    }

    public final boolean performFrame( final byte type, final int command ) {
        boolean flagged = false;
        boolean matched = command == actionCodes[ type ];
        switch ( type ) {
            case 0: case 1: case 2: {
                if ( command == altCodes[ type ] ) {
                    flagged = true;
                    matched = true;
                }
            }
            case 3: { // Check flags for matching command
                if ( matched ) {
                    if ( applyToAll( flags[ ( type << 1 ) + ( flagged ? 1 : 0 ) ], type, -1, false, flagged, false ) ) {
                        playHitSound( type );
                        break;
                    } else {
                        return false;
                    }
                }

                break;
            }
            case 4: {
                switch ( command ) {
                    case 5: case 2: {
                        final int chance = computeValue( type, owner.getStat( ( byte ) 1 ), true );
                        final int delta = ( Rand.between( 0, 99 ) < chance ? -100 : -2 );
                        final boolean queued = owner.rushAttack( type, ( byte ) 2, ( byte ) 11, delta );
                        if ( queued ) {
                            Audio.playSound();
                        }

                        pending = ( owner.blockCount > 0 );
                        if ( !queued ) { return false; }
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
                switch ( command ) {
                    case 4: {
                        final Monster monster = owner.findAndFaceTarget();
                        if ( monster != null && !monster.isDying() ) {
                            if ( Rand.between( 0, 99 ) < computeBase( type ) ) {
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

                GameState.worldView.quake( 2, command );
                break;
            }
            case 6: {
                boolean bancher = false;
                boolean followUp = false;
                if ( command > 0 && command < 13 ) {
                    GameState.worldView.quake( costs[ command - 1 ] >> 1, 2 );
                }

                switch ( command ) {
                    case 1: {
                        if ( ( target = owner.findAndFaceTarget() ) != null ) {
                            pending = target.attackPlayer( owner, type, computeTotal( type, false ), false, owner.facing, ( byte ) 2, false, true, true );
                            if ( pending ) {
                                target.startPath( costs );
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
                    case 8: case 12: { bancher = true; }
                    case 5: {
                        followUp = true;
                        break;
                    }
                    case 13: {
                        owner.setFacingLeft( false );
                        if ( target != null ) { target = null; }
                        
                        break;
                    }
                    case 14: { GameState.worldView.quake( 2, 2 ); break; }
                }

                if ( followUp ) {
                    if ( target != null ) {
                        target.attackPlayer( owner, type, computeTotal( type, bancher ), false, owner.facing, ( byte ) 2, false, true, true );
                    }

                    Audio.playSound();
                }

                break;
            }
            case 7: {
                if ( matched ) {
                    owner.rushAttack( type, ( byte ) computeBase( type ), ( byte ) 2, -2 );
                    Audio.playSound();
                }

                break;
            }
            case 8: {
                boolean flanking = command == 4;
                switch ( command ) {
                    case 1: case 4: {
                        final int damage = computeTotal( type, flanking );
                        GameState.worldView.add( new Message( owner, command == 4 ? ( byte ) 1 : ( byte ) 0, type, damage ) );
                        
                        Audio.playSound();
                        break;
                    }
                }
                
                break;
            }
            case 9: {
                if ( command == 5 ) {
                    owner.setNextAction( ( byte ) 10 );
                    Board.flash( 1 );
                    for ( byte i = 1; i <= 4; i++ ) { owner.alertMonster( i ); }
                    final int points = computeBase( type );
                    Outpost.enter( GameState.player, ( short ) points );
                    Audio.playSound();
                }

                break;
            }
        }

        return true;
    }

    protected final byte getHitEffect() { return ( byte ) 2; }
    
    public final boolean isEquippedFor( final byte type ) {
        if ( type == 7 ) { return true; }
        return hasWeapon();
    }

    protected final void playActionSound( final byte type ) {
        Audio.playSound();
    }

    public final boolean turnsToTarget( final byte action ) {
        switch ( action ) {
            case 7: case 9: case 10: {
                return false;
            }
        }

        return true;
    }
}
