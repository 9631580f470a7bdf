/*
 * Handles one carrom coin of type 1 (black), 2 (white) or 3 (queen). The constructor and
 * moveTo place it, advance advances fl_posx/fl_posy each tick, slows it and takes it off the board
 * when it reaches a pocket, and draw draws it at fl_posx/fl_posy. pocket applies the scoring rules to
 * a coin found in a pocket and composes the message shown. It updates counters shared in
 * CarromManager and fields on board, such as _dueCount, winnerValue and the two score totals.
 * Striker.checkCollisions drives advance on coins the striker touches.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Coin extends Piece
{

    /**
     * Chosen from coinType in the constructor and again on every draw, so it follows changes to
     * the manager's images. It stays null for a type outside 1..3.
     */
    public Image coinImage;

    /**
     * 1 is black, 2 is white and 3 is the queen, as the image choice and the pocket messages show.
     */
    byte coinType;

    /**
     * diameter is mass << 1, i.e. twice the mass, and fl_radius and spin follow from mass as in
     * Striker.
     */
    public Coin(CarromManager manager, byte slot, byte mass, byte coinType)
    {
        board = manager;
        this.slot = slot;
        this.mass = mass;
        this.coinType = coinType;
        diameter = (byte)(mass << 1);
        fl_radius = net.nordavex.math.kvm.a.b(this.mass);
        spin = net.nordavex.math.kvm.a.c(fl_radius, fl_radius);
        switch(coinType)
        {
        case 1:
            coinImage = manager.blackCoinImage;
            break;

        case 2:
            coinImage = manager.whiteCoinImage;
            break;

        case 3:
            coinImage = manager.queenImage;
            break;

        default:
            break;
        }
    }

    /**
     * Moves the coin and syncs fl_posx/fl_posy so the next move starts from the new spot.
     */
    public final void moveTo(int x, int y)
    {
        screenX = x;
        screenY = y;
        sync();
    }

    /**
     * True when the squared distance, computed as in Striker.overlaps but without the 4-pixel
     * offset, is at most CarromManager.goalRightX, which serves as the squared threshold here.
     */
    private boolean overlaps(Piece piece)
    {
        int dx = piece.screenX - screenX;
        int dy = piece.screenY - screenY;
        dx = net.nordavex.math.kvm.a.b(dx);
        dy = net.nordavex.math.kvm.a.b(dy);
        int distSq = 0;
        distSq = net.nordavex.math.kvm.a.c(dx, dx) + net.nordavex.math.kvm.a.c(dy, dy);
        boolean flag;
        if(distSq <= CarromManager._POCKET_GOAL_RIGHT)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * A spot is clear when no other on-board coin and not the on-board queen overlaps it. Pieces
     * with this coin's slot are skipped so it never matches itself, and the loop stops at the
     * first overlap.
     */
    public final boolean isPlacementFree()
    {
        boolean flag = true;
        for(byte i = 0; i < 9; i++)
        {
            if(!CarromManager._coins_black[i].pocketed && CarromManager._coins_black[i].slot != slot && overlaps(CarromManager._coins_black[i]))
            {
                flag = false;
                break;
            }
            if(!CarromManager._coins_white[i].pocketed && CarromManager._coins_white[i].slot != slot && overlaps(CarromManager._coins_white[i]))
            {
                flag = false;
                break;
            }
        }

        if(!CarromManager._queen.pocketed && CarromManager._queen.slot != slot && overlaps(CarromManager._queen))
            flag = false;
        return flag;
    }

    /**
     * Only a coin still on the board and near an edge is tested against the pockets. pocketed is set
     * before the method ends, so the scoring below runs once per coin.
     */
    public final void pocket()
    {
        boolean nearEdge = false;
        if(!pocketed)
        {
            if(screenX <= CarromManager._COIN_RADIUS + 9 || screenX >= CarromManager._COIN_RADIUS + 89 || screenY <= CarromManager._COIN_RADIUS + 9 || screenY >= CarromManager._COIN_RADIUS + 89)
                nearEdge = true;
            if(nearEdge && CarromManager.isInPocket(this))
            {
                // A legal pocket means that on turn 1 the coin equals board._strikerSide, and on turns 2
                // and 4 it differs from board._strikerSide. Each legal pocket adds one to _dueCount.
                if(board._globalTurn == 1 && board._strikerSide == coinType || board._globalTurn == 2 && board._strikerSide != coinType || board._globalTurn == 4 && board._strikerSide != coinType)
                {
                    CarromManager._dueCount++;
                    // The first time the queen is found pocketed during a shot, the current turn
                    // is recorded as _queenOwner. _queenCovered keeps later coins from overwriting it.
                    if(CarromManager._queen.pocketed && !board._queenCovered)
                    {
                        board._queenPocketed = true;
                        board._queenOwner = board._globalTurn;
                        board._queenCovered = true;
                    }
                    // _pocketedBlack and _pocketedWhite grow by one at the end of this method when
                    // _boardCleared is false, so a count of 8 here means this is the ninth and
                    // last coin of that colour. Example: eight blacks already down and the ninth
                    // goes in; _pocketedBlack is still 8, so the game-ending branch runs.
                    if((coinType == 1 && CarromManager._pocketedBlack == 8) || (coinType == 2 && CarromManager._pocketedWhite == 8))
                    {
                        if(!board._queenPocketed)
                            board._boardCleared = true;
                        // With no pocketed queen recorded, _boardCleared decides the winner. If
                        // turn 1 loses, _boardPointsOne is cleared and winnerValue is 2 in game type 1
                        // or 4 otherwise. If turn 1 wins, winnerValue is 1 and _boardPointsTwo is
                        // cleared. The winner gains 5 depending on whether and on whose turn the
                        // queen went in, plus 9 minus a colour count.
                        if(board._boardCleared)
                            if(board._globalTurn == 1)
                            {
                                if(CarromManager._playMode == 1)
                                {
                                    board._boardPointsOne = 0;
                                    board.winnerValue = 2;
                                } else
                                {
                                    board._boardPointsOne = 0;
                                    board.winnerValue = 4;
                                }
                                if(!board._queenPocketed || (board._queenPocketed && board._queenOwner == 2))
                                    board._boardPointsTwo += 5;
                                if(board._strikerSide == 1)
                                {
                                    board._boardPointsTwo += 9 - CarromManager._pocketedBlack;
                                    System.out.println("manager.user_penalties pass 1-1" + board._boardPointsTwo);
                                } else
                                {
                                    board._boardPointsTwo += 9 - CarromManager._pocketedWhite;
                                }
                            } else
                            {
                                board.winnerValue = 1;
                                board._boardPointsTwo = 0;
                                if(!board._queenPocketed || (board._queenPocketed && board._queenOwner == 1))
                                    board._boardPointsOne += 5;
                                if(board._strikerSide == 1)
                                    board._boardPointsOne += 9 - CarromManager._pocketedWhite;
                                else
                                    board._boardPointsOne += 9 - CarromManager._pocketedBlack;
                            }
                        else
                        if(board._globalTurn == 1)
                        {
                            // Here _boardCleared is false. The legal last coin makes turn 1 win
                            // and any other turn lose, and the 5-point bonus depends only on
                            // _queenOwner.
                            board.winnerValue = 1;
                            board._boardPointsTwo = 0;
                            if(board._queenOwner == 1)
                                board._boardPointsOne += 5;
                            if(board._strikerSide == 1)
                                board._boardPointsOne += 9 - CarromManager._pocketedWhite;
                            else
                                board._boardPointsOne += 9 - CarromManager._pocketedBlack;
                        } else
                        {
                            if(CarromManager._playMode == 1)
                            {
                                board._boardPointsOne = 0;
                                board.winnerValue = 2;
                            } else
                            {
                                board._boardPointsOne = 0;
                                board.winnerValue = 4;
                            }
                            if(board._queenOwner != 1)
                                board._boardPointsTwo += 5;
                            if(board._strikerSide == 1)
                                board._boardPointsTwo += 9 - CarromManager._pocketedBlack;
                            else
                                board._boardPointsTwo += 9 - CarromManager._pocketedWhite;
                        }
                    }
                } else
                {
                    // A pocket that fails the legal rule adds to _pendingDue. For a non-queen
                    // coin it also sets _showTaunt and picks _msgindex: 4 on turn 2,
                    // otherwise Math.abs(nextInt() % 4), which is 0 to 3 because the remainder
                    // lies in -3..3.
                    CarromManager._pendingDue++;
                    if(coinType != 3)
                    {
                        board._showTaunt = true;
                        if(board._globalTurn == 2)
                            board._msgindex = 4;
                        else
                            board._msgindex = Math.abs(board._turnOrientation.random.nextInt() % 4);
                    }
                    // Finishing a colour with a wrongly pocketed coin also ends the game. These
                    // branches mirror the legal case, differing in some of the counts they add.
                    if((coinType == 1 && CarromManager._pocketedBlack == 8) || (coinType == 2 && CarromManager._pocketedWhite == 8))
                    {
                        if(!board._queenPocketed)
                            board._boardCleared = true;
                        if(board._boardCleared)
                        {
                            if(board._globalTurn == 1)
                            {
                                if(CarromManager._playMode == 1)
                                {
                                    board._boardPointsOne = 0;
                                    board.winnerValue = 2;
                                } else
                                {
                                    board._boardPointsOne = 0;
                                    board.winnerValue = 4;
                                }
                                if(!board._queenPocketed || (board._queenPocketed && board._queenOwner == 2))
                                    board._boardPointsTwo += 5;
                                if(board._strikerSide == 1)
                                    board._boardPointsTwo += 9 - CarromManager._pocketedBlack;
                                else
                                    board._boardPointsTwo += 9 - CarromManager._pocketedWhite;
                            } else
                            {
                                board.winnerValue = 1;
                                board._boardPointsTwo = 0;
                                if(!board._queenPocketed || (board._queenPocketed && board._queenOwner == 1))
                                    board._boardPointsOne += 5;
                                if(board._strikerSide == 1)
                                    board._boardPointsOne += 9 - CarromManager._pocketedBlack;
                                else
                                    board._boardPointsOne += 9 - CarromManager._pocketedWhite;
                            }
                        } else
                        if(board._globalTurn == 1)
                        {
                            if(CarromManager._playMode == 1)
                            {
                                board._boardPointsOne = 0;
                                board.winnerValue = 2;
                            } else
                            {
                                board._boardPointsOne = 0;
                                board.winnerValue = 4;
                            }
                            if(!board._queenPocketed || (board._queenPocketed && board._queenOwner != 1))
                                board._boardPointsTwo += 5;
                            if(board._strikerSide == 1)
                                board._boardPointsTwo += 9 - CarromManager._pocketedBlack;
                            else
                                board._boardPointsTwo += 9 - CarromManager._pocketedWhite;
                        } else
                        {
                            board.winnerValue = 1;
                            board._boardPointsTwo = 0;
                            if(!board._queenPocketed || (board._queenPocketed && board._queenOwner == 1))
                                board._boardPointsOne += 5;
                            if(board._strikerSide == 1)
                                board._boardPointsOne += 9 - CarromManager._pocketedWhite;
                            else
                                board._boardPointsOne += 9 - CarromManager._pocketedBlack;
                        }
                    }
                }
                // Every pocketed coin, legal or not, leaves play: it is marked pocketed, is parked at
                // (-2, -2), is stopped, and the bonus sound plays.
                pocketed = true;
                SoundManager.playBonusSound();
                screenX = -2;
                screenY = -2;
                speed = 0;
                vx = 0;
                vy = 0;
                CarromManager.message = null;
                // The colour counters and the queen's extra _dueCount advance only when
                // _boardCleared is false. Otherwise only the message text is set, and the queen
                // gets one as well.
                if(!board._boardCleared)
                {
                    if(coinType == 1)
                    {
                        CarromManager._pocketedBlack++;
                        CarromManager.message = "Black ";
                    } else
                    if(coinType == 2)
                    {
                        CarromManager._pocketedWhite++;
                        CarromManager.message = "White ";
                    } else
                    if(coinType == 3)
                    {
                        CarromManager._dueCount++;
                        CarromManager.message = "Queen";
                    }
                } else
                if(coinType == 1)
                    CarromManager.message = "Black ";
                else
                if(coinType == 2)
                    CarromManager.message = "White ";
                else
                if(coinType == 3)
                    CarromManager.message = "Queen";
                // state is set to 10 and _counter restarts at 0 for every pocketed coin.
                CarromManager.state = 10;
                board._counter = 0;
                // The queen message names who pocketed it: "AI" on turn 2 in game type 1,
                // playerTwoName on turn 4 in other game types, and playerOneName otherwise. Coin
                // messages become, for example, "Black " + " coin pocketed", which leaves two
                // spaces between the words.
                if(CarromManager.message.equals("Queen"))
                    if(CarromManager._playMode == 1)
                    {
                        if(board._globalTurn == 2)
                            CarromManager.message = "AI pocketed " + CarromManager.message;
                        else
                            CarromManager.message = CarromManager._playerOneName + " pocketed " + CarromManager.message;
                    } else
                    if(board._globalTurn == 4)
                        CarromManager.message = CarromManager._playerTwoName + " pocketed " + CarromManager.message;
                    else
                        CarromManager.message = CarromManager._playerOneName + " pocketed " + CarromManager.message;
                else
                    CarromManager.message = CarromManager.message + " coin pocketed";
            }
        }
    }

    /**
     * Advances the coin by one tick and returns true only when it was moving and is still on the
     * board afterwards; Striker.checkCollisions applies board.bounceOff only on true. A resting or
     * already pocketed coin returns false without moving.
     */
    public final boolean advance(int time)
    {
        boolean nearEdge = false;
        boolean moved = false;
        if(speed <= 0)
            return false;
        if(pocketed)
        {
            speed = 0;
            return false;
        }
        if(!pocketed && speed != 0)
        {
            moved = true;
            timer += time;
            sizeX = net.nordavex.math.kvm.a.c(vx, time);
            sizeY = net.nordavex.math.kvm.a.c(vy, time);
            fl_posx += sizeX;
            fl_posy += sizeY;
            // As in Striker.advance, the edge test reads screenX/screenY from the last draw while
            // bounceWalls gets the new fl_posx/fl_posy.
            if(screenX <= CarromManager._COIN_RADIUS + 9 || screenX >= CarromManager._COIN_RADIUS + 89 || screenY <= CarromManager._COIN_RADIUS + 9 || screenY >= CarromManager._COIN_RADIUS + 89)
            {
                CarromManager.bounceWalls(this, fl_posx, fl_posy);
                nearEdge = true;
            }
            // A coin that reaches a pocket here is parked at (-1, -1), stopped, and makes advance
            // return false.
            if(nearEdge && CarromManager.isInPocket(this))
            {
                pocketed = true;
                moved = false;
                screenX = -1;
                screenY = -1;
                speed = 0;
                vx = 0;
                vy = 0;
            }
        }
        // The slowdown uses _ANGLE_TWO where Striker uses _ANGLE_ONE, then speed is rebuilt from vx
        // and vy.
        if(speed != 0)
        {
            vx -= net.nordavex.math.kvm.a.c(CarromManager._ANGLE_TWO, net.nordavex.math.kvm.a.d(vx, speed));
            vy -= net.nordavex.math.kvm.a.c(CarromManager._ANGLE_TWO, net.nordavex.math.kvm.a.d(vy, speed));
            speed = net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.c(vx, vx) + net.nordavex.math.kvm.a.c(vy, vy));
        }
        // A speed whose a.a value is below 5 snaps to a full stop. moved keeps its value, so a
        // coin stopped here still returns true.
        if(net.nordavex.math.kvm.a.a(speed) < 5)
        {
            vx = 0;
            vy = 0;
            speed = 0;
            timer = 0;
        }
        return moved;
    }

    /**
     * Draws each on-board coin and refreshes screenX/screenY from fl_posx/fl_posy on every call, whereas
     * Striker refreshes only while moving.
     */
    public final void draw(Graphics graphics)
    {
        if(!pocketed)
        {
            switch(coinType)
            {
            case 1:
                coinImage = board.blackCoinImage;
                break;

            case 2:
                coinImage = board.whiteCoinImage;
                break;

            case 3:
                coinImage = board.queenImage;
                break;

            default:
                break;
            }
            screenX = net.nordavex.math.kvm.a.a(fl_posx);
            screenY = net.nordavex.math.kvm.a.a(fl_posy);
            graphics.drawImage(coinImage, screenX, screenY, 3);
        }
    }

    /**
     * The same conversion pair as in Striker: fl_posx/fl_posy come from the screen position through a.b.
     * moveTo relies on this method, and syncFromFixed is the reverse through a.a.
     */
    public final void sync()
    {
        fl_posx = net.nordavex.math.kvm.a.b(screenX);
        fl_posy = net.nordavex.math.kvm.a.b(screenY);
    }

    public final void syncFromFixed()
    {
        screenX = net.nordavex.math.kvm.a.a(fl_posx);
        screenY = net.nordavex.math.kvm.a.a(fl_posy);
    }
}
