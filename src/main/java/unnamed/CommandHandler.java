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

    public final boolean handleEvent( final byte type, final int command ) {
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
                    if ( performAction( flags[ ( type << 1 ) + ( flagged ? 1 : 0 ) ], type, -1, false, flagged, false ) ) {
                        onActionDone( type );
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
                        final int chance = computeChance( type, hero.getCostFor( ( byte ) 1 ), true );
                        final int delta = ( Rand.nextInt( 0, 99 ) < chance ? -100 : -2 );
                        final boolean queued = hero.queueAction( type, ( byte ) 2, ( byte ) 11, delta );
                        if ( queued ) {
                            Audio.playSound();
                        }

                        pending = ( hero.blockCount > 0 );
                        if ( !queued ) { return false; }
                        break;
                    }
                    case 0: { pending = false; break; }
                    case 4: case 6: {
                        if ( pending ) {
                            hero.setDirection( Layout.opposite[ hero.facing ] );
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
                        final Monster monster = hero.findTarget();
                        if ( monster != null && !monster.isReady() ) {
                            if ( Rand.nextInt( 0, 99 ) < getValueFor( type ) ) {
                                monster.applyStatus( 75, hero.getPower( false ) );
                            } else {
                                monster.onMiss();
                            }
                        }

                        Audio.playSound();
                        break;
                    }
                    case 6: { break; }
                    default: { return true; }
                }

                GameState.worldView.setTile( 2, command );
                break;
            }
            case 6: {
                boolean bancher = false;
                boolean followUp = false;
                if ( command > 0 && command < 13 ) {
                    GameState.worldView.setTile( costs[ command - 1 ] >> 1, 2 );
                }

                switch ( command ) {
                    case 1: {
                        if ( ( target = hero.findTarget() ) != null ) {
                            pending = target.attackPlayer( hero, type, computeDamage( type, false ), false, hero.facing, ( byte ) 2, false, true, true );
                            if ( pending ) {
                                target.startPath( costs );
                                return true;
                            }

                            hero.idleTimer = 15;
                            return true;
                        }

                        pending = false;
                        return true;
                    }
                    case 2: {
                        if ( !pending ) { hero.idleTimer = 15; }
                        return true;
                    }
                    case 3: { hero.setGuard( true ); break; }
                    case 8: case 12: { bancher = true; }
                    case 5: {
                        followUp = true;
                        break;
                    }
                    case 13: {
                        hero.setGuard( false );
                        if ( target != null ) { target = null; }
                        
                        break;
                    }
                    case 14: { GameState.worldView.setTile( 2, 2 ); break; }
                }

                if ( followUp ) {
                    if ( target != null ) {
                        target.attackPlayer( hero, type, computeDamage( type, bancher ), false, hero.facing, ( byte ) 2, false, true, true );
                    }

                    Audio.playSound();
                }

                break;
            }
            case 7: {
                if ( matched ) {
                    hero.queueAction( type, ( byte ) getValueFor( type ), ( byte ) 2, -2 );
                    Audio.playSound();
                }

                break;
            }
            case 8: {
                boolean flanking = command == 4;
                switch ( command ) {
                    case 1: case 4: {
                        final int damage = computeDamage( type, flanking );
                        GameState.worldView.addEvent( new Message( hero, command == 4 ? ( byte ) 1 : ( byte ) 0, type, damage ) );
                        
                        Audio.playSound();
                        break;
                    }
                }
                
                break;
            }
            case 9: {
                if ( command == 5 ) {
                    hero.setQueuedAction( ( byte ) 10 );
                    Board.pulse( 1 );
                    for ( byte i = 1; i <= 4; i++ ) { hero.resetSlot( i ); }
                    final int points = getValueFor( type );
                    Outpost.assign( GameState.player, ( short ) points );
                    Audio.playSound();
                }

                break;
            }
        }

        return true;
    }

    protected final byte getKind() { return ( byte ) 2; }
    
    public final boolean isAllowed( final byte type ) {
        if ( type == 7 ) { return true; }
        return canAct();
    }

    protected final void resetState( final byte type ) {
        Audio.playSound();
    }

    public final boolean isBlocking( final byte action ) {
        switch ( action ) {
            case 7: case 9: case 10: {
                return false;
            }
        }

        return true;
    }
}
