/*
 * Runs a carrom match on a MIDP canvas. It builds the queen, eighteen coins, an aim-marker coin
 * and the striker, runs the opening toss through CoinToss, starts each board and takes the keys
 * that place, aim and power the striker; in one-player mode it also picks the computer's shot.
 * simulate computes a whole shot ahead of time by stepping every piece and caching its positions,
 * paint plays that cache back through drawReplay, and update then hands the turn over. The byte
 * state selects the screen that update, paint and keyPressed serve, while _shotState tracks
 * placing, aiming, power and launch during play. The pieces, walls and pocket centres are static
 * and built by setupBoard, which must run before startNewGame or any board, and scores go to
 * RmsManager after every board.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarromManager {

    /**
     * Vertical anchors for the pocketed-coin columns on the right edge. layoutIndicators sets one
     * to _BOARD_LENGTH - 20 (156) and the other to _BOARD_LENGTH / 2 - 20 (68), and
     * drawPocketedCoins stacks markers upward from each anchor plus 27.
     */
    int _indicatorOneY;
    int _indicatorTwoY;
    /**
     * Set in update while state is 1 or 2 on the computer's turn. The next computer launch then
     * chooses a fixed power (120, 110 or 100) and clears it; without it the launch reuses _power.
     */
    boolean _computerTurnStarted = false;
    public static byte difficulty = 0;
    /**
     * Cleared when the result screen hands back to the main menu, just before the options are
     * saved.
     */
    public static boolean paused = false;
    public static boolean isDemo = true;
    public static boolean logEnabled = false;
    int roundNumber;
    /**
     * Enables keys 48 and 49 (cheatClearBoard and cheatPocketAll) in operateStriker, and a second
     * effect of key 51 in keyPressed.
     */
    boolean _cheatEnabled = false;
    /**
     * Set once the result screen returns to the main menu; resetMatch does not clear it.
     */
    boolean _finished = false;
    /**
     * The names are static, so they outlive a single CarromManager. In one-player mode the
     * computer side is drawn as "Mac" rather than _playerTwoName. resetMatch puts back the
     * defaults shown here while CarromCanvas.usingDefaultNames is set.
     */
    public static String _playerOneName = "PONE";
    public static String _playerTwoName = "PTWO";
    public static String _defaultPlayerOneName = "PONE";
    public static String _defaultPlayerTwoName = "PTWO";
    int labelX;
    int nameX;
    int labelY;
    int nameY;
    int scoreX;
    int scoreY;
    int score2X;
    int score2Y;
    public long _timeLimit = 520000L;
    /**
     * Text for the blinking banner that drawMessage shows in states 3 and 10. While it is null the
     * text is skipped, but the bar still blinks.
     */
    public static String message;
    /**
     * drawHint picks these texts by index. paint uses 0 in state 2 (with a player name in front),
     * 2 in state 6 when isClear fails at placement, and 9 in state 7 when restrictedZone returns
     * non-zero.
     */
    protected static final String hint_coin[] = {
        " Will Play ", "Due", "Striker touching the coin", "Position fixed", "has won the toss.", "TOSS", "Move with arrow keys to", "select letter.", " ",
        "Striker cutting the circle"
    };
    /**
     * Screen selector read by update, paint and keyPressed. 0 is live play, 1 the board-start
     * banner, 2 the turn-over hint, 3 and 10 a blinking message, 4 the board winner, 5 the match
     * result, 6 and 7 placement hints, 8 the toss, 9 the pre-toss prompt, 11 the state after the
     * turn-over key and 12 the taunt bubble.
     */
    public static byte state;
    public static byte prevState;
    /**
     * Time a timed state began, taken from System.currentTimeMillis when the toss, board-winner,
     * result, hint and taunt states start. switchTurn sets it to 0.
     */
    long stateStart;
    long lastTick;
    static boolean _isFixed = false;
    /**
     * While true, update returns at once. endRound and a successful RmsManager.loadGame in
     * setupBoard set it, and resetMatch clears it.
     */
    boolean _endGame;
    /**
     * In this class a piece whose pocketed flag is false is on the table and
     * in play, and true means it has been pocketed. coinLeft counts, drawPieces draws and
     * allStopped checks only pieces whose flag is false. returnCoin puts back a coin whose flag is
     * true. Index i of _coins_black has slot i, and index i of _coins_white has slot i + 9.
     */
    static Coin _coins_black[];
    static Coin _coins_white[];
    /**
     * The four board edges built in setupBoard. Entries 0 and 1 share x and length and differ only
     * in y (top, then bottom); entries 2 and 3 differ only in x (left, then right). bounceWalls
     * tests fl_y of 0 and 1 and fl_x of 2 and 3, and the pocket centres sit _PADDING inside the
     * corners they form.
     */
    static FixedPoint _wallPoints[];
    /**
     * _queen is drawn with queenImage in drawPieces, and it is the piece that _queenPocketed and
     * checkQueenReturn refer to; its slot is 20. The piece that is aimed and shot is _pointer, a
     * Striker. _dummyCoin has slot 30 and is not drawn by this class; opponentTurn moves it to
     * mark an aim point for two-leg shots.
     */
    static Coin _queen;
    static Coin _dummyCoin;
    /**
     * Piece and screen images. loadImages fills them for the current CarromCanvas.screen and
     * state, and releaseImages drops them. drawPieces and paint also create the coin and board
     * images on demand while they are null. queenImage can be the same object as the canvas's
     * queenCoinImage.
     */
    Image blackCoinImage;
    Image queenImage;
    Image whiteCoinImage;
    Image strikerImage;
    Image boardImage;
    Image powerImage;
    Image userImage;
    Image cupImage;
    Image handImage;
    /**
     * Counter shared by three users: drawMessage uses it as a blink count that ends the message
     * once it passes 15, drawResult uses it as the half-size of its growing clip, and update
     * adjusts it while state is 8. startBoard does not reset it.
     */
    int _counter = 1;
    /**
     * Set once the toss winner is recorded; until then the 5 key in state 8 does not start the
     * board. startBoard and resetMatch clear it.
     */
    boolean _tossDone;
    Striker _pointer;
    CarromCanvas _canvas;
    /**
     * Whose turn it is: 1 is player one, 2 is the computer in one-player mode, 4 is player two in
     * two-player mode, and -1 means no toss has happened yet. tossWinner supplies the first value,
     * and winnerValue decides who opens later boards.
     */
    byte _globalTurn;
    /**
     * Colour assignment, 1 or 2. With 1, the colour that coinLeft counts and opponentTurn targets
     * is white; with 2 it is black. startBoard sets 2 when player one opens and 1 otherwise, and
     * resetMatch parks it at -1.
     */
    byte _strikerSide;
    byte _queenReturned = 0;
    /**
     * Static flag. While it is set, _turnCount stops growing and the layout-rotation keys are
     * blocked. This class only ever clears it, in startBoard.
     */
    public static boolean _coinHit;
    /**
     * Rotation in degrees passed to arrangeCoins. Keys 1 and 3 change it, and it wraps so it stays
     * within 0 to 360 inclusive.
     */
    int _layoutAngle;
    /**
     * Shot phase: 1 placing the striker, 2 aiming, 3 power meter, 5 launched. operateStriker moves
     * it from 1 to 2 to 3, strike and the computer's launch set 5, and switchTurn and startBoard
     * return it to 1.
     */
    byte _shotState;
    /**
     * Launch power as a byte. It is 120 after a reset, drops by 10 for each left key on the meter,
     * and becomes _powerLevel * 10 (10 to 120) when 5/OK is pressed on the meter. strike copies it
     * into _pointer.power.
     */
    byte _power;
    /**
     * Set when a shot is launched. update raises the turn-over hint only while it is set, every
     * piece has stopped and the replay has finished. The turn and taunt code clear it.
     */
    boolean _shotStarted;
    /**
     * Set when the turn-over hint appears. The 5 key in state 2 handles the turn only while it is
     * set, and then clears it.
     */
    boolean _awaitingTurnAck;
    /**
     * Set by applyDue after a clean shot with no dues. In one-player mode, drawHint then names
     * "Mac" instead of player one when _globalTurn is 2. Only the constructor clears it.
     */
    boolean _extraTurn;
    /**
     * Top-left corner of the board image. _boardX stays 0, and _boardY centres the 176-pixel board
     * vertically; for example, a 208-pixel screen gives (208 - 176) / 2 = 16.
     */
    int _boardX;
    int _boardY;
    /**
     * The board is a 176 by 176 square. arrangeCoins, centreCoin and replaceCoin take its centre
     * from these sizes, and drawBoardWinner fills a fixed 176 by 208 area.
     */
    public static final int _BOARD_WIDTH;
    public static final int _BOARD_LENGTH;
    /**
     * Span of the striker's baseline. moveStrikerLeft, moveStrikerRight and opponentTurn all
     * derive their x limits from it.
     */
    public static int _COIN_DISTANCE;
    public static final byte _COIN_RADIUS;
    /**
     * Gap in pixels from each wall to the pocket centre in that corner; setupBoard also derives
     * the coin radius from it.
     */
    public static final byte _PADDING;
    /**
     * Pocket centres, one per corner, each _PADDING inside two walls. With y counted downward from
     * wall 0, LEFT is top-left, RIGHT top-right, TOP bottom-left and BOTTOM bottom-right.
     * isInPocket tests pieces against all four, and opponentTurn aims at points 2 pixels further
     * toward each corner on both axes.
     */
    public static int _X_WALL_LEFT;
    public static int _Y_WALL_LEFT;
    public static int _X_WALL_RIGHT;
    public static int _Y_WALL_RIGHT;
    public static int _X_WALL_TOP;
    public static int _Y_WALL_TOP;
    public static int _X_WALL_BOTTOM;
    public static int _Y_WALL_BOTTOM;
    /**
     * Angle bounds, made by passing a.b of a degree count through toAngle. operateStriker keeps
     * _pointer.angle between _ANGLE_180 and _ANGLE_360, and scoreAngle uses _ANGLE_90 and
     * _ANGLE_180. These fields are declared above the static block, so they are initialised before
     * it runs.
     */
    public static final int _ANGLE_360 = toAngle(net.nordavex.math.kvm.a.b(360));
    public static final int _ANGLE_270 = toAngle(net.nordavex.math.kvm.a.b(270));
    public static final int _ANGLE_180 = toAngle(net.nordavex.math.kvm.a.b(180));
    public static final int _ANGLE_90 = toAngle(net.nordavex.math.kvm.a.b(90));
    /**
     * Change in _pointer.angle per aim key press, toAngle(a.b(2)); it is assigned in the static
     * block.
     */
    public static final int _ANGLE_STEP;
    /**
     * Pocket thresholds in the same form distanceSquare returns, set by setupBoard. A Striker is
     * tested against the second one, which setupBoard builds from _pointer.mass.
     */
    public static int _POCKET_RADIUS_COIN;
    public static int _POCKET_RADIUS_STRIKER;
    public static final int _ANGLE_ONE;
    public static final int _ANGLE_TWO;
    public static int _POCKET_GOAL_LEFT;
    public static int _POCKET_GOAL_RIGHT;
    /**
     * 1 for play against the computer, 2 for two players. It selects the names, the turn values (2
     * or 4), whether the board flips on a turn change, and whether update runs opponentTurn.
     */
    static byte _playMode;
    /**
     * While set, keyPressed only waits for an accepted key, then clears the flag and returns to
     * state 0. startBoard sets it for the board-start banner.
     */
    public static boolean _waitForKey;
    /**
     * Set by updateScores or isBoardOver once a side has 29 points. After the board-winner screen
     * it sends play to the result screen instead of to a new board.
     */
    public static boolean _matchOver;
    /**
     * Limit on shots taken while _coinHit is clear. Below it, the 5 key on the turn-over hint only
     * resets the shot, so in one-player mode the same side shoots again. At the limit, or with
     * _coinHit set, applyDue and switchTurn run instead.
     */
    public static final byte _TURN_LIMIT;
    /**
     * Shots counted toward _TURN_LIMIT. strike and the computer's launch add 1 unless _coinHit is
     * set, and switchTurn zeroes it when _coinHit is clear.
     */
    public static byte _turnCount;
    /**
     * Dues owed by the side on turn. Each applyDue call returns one coin and lowers the count by
     * one, and checkQueenReturn lowers it by 1 or 2. A non-zero value stops switchTurn from
     * passing the turn on that call.
     */
    public static byte _dueCount;
    public static byte _pendingDue;
    /**
     * Match target: updateScores caps a total at 29 and ends the match when either side reaches
     * it.
     */
    public static final byte _WINNING_SCORE;
    /**
     * Threshold: a board winner who owns the queen and already has this many points or more loses
     * 5 of that board's points in updateScores.
     */
    public static final byte _QUEEN_BONUS_LIMIT;
    /**
     * Match totals. _boardsOne and _boardsTwo count boards won, and _pointsOne and _pointsTwo
     * count points. _boardPointsOne and _boardPointsTwo are this board's points: returnCoin lowers
     * them, and updateScores caps them at 14 and adds them. The "Two" side is the computer or
     * player two.
     */
    public byte _boardsOne;
    public byte _pointsOne;
    public byte _boardPointsTwo;
    public byte _boardsTwo;
    public byte _pointsTwo;
    public byte _boardPointsOne;
    /**
     * Board counter shown on the banners. startBoard raises it before use, so the first board is
     * 1; from board 2 onward, winnerValue picks who opens.
     */
    public byte _boardNumber;
    /**
     * applyDue acts only while this is set, and clears it. While it is set and _dueCount is above
     * 0, isBoardOver does not end the board on the queen rule. In state 2, paint sends an
     * automatic 5 key when dues remain and this flag is clear.
     */
    public boolean _dueActive;
    /**
     * Board flags. _boardCleared ends a board once a colour has 8 pocketed, _queenPocketed counts
     * the queen for scoring, _queenCovered keeps checkQueenReturn from putting her back, and
     * _queenOwner holds the owner's _globalTurn value or -1.
     */
    public boolean _boardCleared;
    public boolean _queenPocketed;
    public byte _queenOwner;
    public boolean _queenCovered;
    /**
     * Winner of the last board as a _globalTurn value. startBoard reads it to pick who opens the
     * next board, and drawBoardWinner and updateScores read it too; this class only ever resets it
     * to -1.
     */
    public byte winnerValue = -1;
    /**
     * Match winner as a _globalTurn value (1, 2 or 4), set by updateScores. drawBubble uses it to
     * choose where the result-screen tails point.
     */
    public byte _matchWinner = -1;
    /**
     * Coins of each colour pocketed on this board. drawPocketedCoins draws one marker per coin,
     * and isBoardOver compares the counts with 8 and 9.
     */
    public static byte _pocketedBlack;
    public static byte _pocketedWhite;
    /**
     * Next cached position that drawReplay will show. When it reaches Striker.cacheCount,
     * _replayDone is set, which lets update raise the turn-over hint.
     */
    public int _replayIndex;
    public boolean _replayDone = false;
    /**
     * The toss animation. update reads its frame, cycle, stopOctant and stopChosen, tossWinner
     * maps stopOctant to a turn value, and its random picks taunts. It stays null when the
     * no-argument constructor is used.
     */
    CoinToss _turnOrientation = null;
    /**
     * Set by opponentTurn when the chosen route runs through _dummyCoin and is not a bank shot.
     * The next computer launch uses power 120 and clears it.
     */
    boolean aiTurnPending = false;
    /**
     * Set when opponentTurn picks a route with _dummyCoin offset from the target coin. The next
     * computer launch then uses power 110, unless aiTurnPending applies first.
     */
    boolean _aiBankShot = false;
    /**
     * While true, update leaves the toss animation where it is but still sleeps and checks for the
     * toss result.
     */
    boolean _tossPaused = false;
    /**
     * Proportional, plain, small font for the speech-bubble text and for its line-count estimate.
     */
    Font f1 = Font.getFont(64, 0, 8);
    /**
     * Index into msg1 for drawBubble: 5 after the toss, 6 to 8 for taunts, 9 to 11 on the result
     * screen.
     */
    int _msgindex = 0;
    /**
     * Bubble texts. '@' breaks a line, and entries 5 and 9 are suffixes appended to a player name.
     */
    String msg1[] = {"Are You@ColorBlind@Or What?", "Have You@Gone Nuts", "Look What@You Have@Done Now !", "Leave Some@Coins For me@Dude", "Say Thank@You To Me@Lazy Bones", " has Won@the Toss.", "Wake Up And@Smell your@Coffee", "Come On Play@Some Good@Strokes", "What will it@take to get@you Started", " has Won@the Game", "Congrats !!", "Thanks...@Better Luck@Next Time"};
    /**
     * Clip square for the bubble's opening animation. It starts 2 pixels wide at (31, 31); in
     * state 12, each update widens it by 2 and moves it up and left by 1 until it covers
     * userImage.
     */
    int msg1X = 31;
    int msg1Y = 31;
    int msg1_H = 2;
    /**
     * Bubble phase: 0 reveals the avatar, 2 shows the text, 3 closes. update steps through them in
     * state 12.
     */
    byte _bubbleState = 0;
    /**
     * Vertical offset of the bubble below the avatar. loadImages sets it to userImage's height
     * during play and to 0 on the board-winner and result screens.
     */
    int _bubbleY = 0;
    /**
     * Result-screen stage. drawResult moves it from 0 to 1 once its clip is fully open; update
     * moves it from 1 to 4 after 4, 6 and 8 seconds, and after 12 seconds in stage 4 leaves for
     * the menu.
     */
    byte _endStage = 0;
    /**
     * Width of the cup image revealed so far on the result screen; it grows by 2 per paint.
     */
    int _cupReveal = 0;
    /**
     * Power-meter position, 1 to 12. drawPowerMeter moves it up to 12, then back down to 1,
     * reversing at each end.
     */
    int _powerLevel = 1;
    boolean _powerRising = true;
    /**
     * The last gameAction passed to keyPressed, and whether a key has been held since the last
     * keyReleased. moveStrikerLeft and moveStrikerRight read the canvas's own keyHeld.
     */
    int pressedKey;
    boolean keyHeld;
    /**
     * Piece the computer aims at, looked up from the slot opponentTurn returns. A result of -1
     * keeps the previous piece.
     */
    Coin _targetCoin = null;
    /**
     * True while simulate is stepping a shot. While it is true, paint draws pieces with drawPieces
     * and update skips pocket and updateStriker; otherwise paint plays the cache back with
     * drawReplay.
     */
    boolean _simulating = false;
    /**
     * Milliseconds update sleeps on each toss step. With _slowToss set, it grows by 1 per step
     * while stopOctant is 5, or while stopOctant is 9 once cycle has reached 5. It is reset to 0
     * when the board starts after the toss.
     */
    int _tossDelay = 0;
    /**
     * _slowToss enables that slowdown, and _tossLong is set once the toss reaches frame 12. Both
     * are cleared when the board starts after the toss.
     */
    boolean _slowToss = false;
    boolean _tossLong = false;
    /**
     * Taunt control. A taunt is queued when the opponent's colour has more than 7 pocketed, the
     * other colour 3 or fewer, and _tauntTurns - _lastTauntTurn is exactly 10. The two start 10
     * apart, so the first taunt can fire at once. After that, _tauntTurns must rise by another 10,
     * and it rises by 1 per turn-over only while _tauntActive is set.
     */
    boolean _tauntActive = false;
    int _tauntTurns = 10;
    int _lastTauntTurn = 0;
    boolean _showTaunt = false;
    /**
     * Static flag set when a power is chosen on the meter; this class never clears it.
     */
    static boolean _strikeLight;

    static {
        toAngle(net.nordavex.math.kvm.a.b(0));
        // Blank final constants are assigned here. This runs after the _ANGLE_ field initialisers
        // above, which appear earlier in the text. _COIN_DISTANCE is not final but is also set
        // here.
        _BOARD_WIDTH = 176;
        _BOARD_LENGTH = 176;
        _COIN_RADIUS = 21;
        _COIN_DISTANCE = 96;
        _PADDING = 6;
        _TURN_LIMIT = 3;
        _WINNING_SCORE = 29;
        _QUEEN_BONUS_LIMIT = 25;
        _ANGLE_ONE = net.nordavex.math.kvm.a.b(1);
        _ANGLE_TWO = net.nordavex.math.kvm.a.b(2);
        _ANGLE_STEP = toAngle(net.nordavex.math.kvm.a.b(2));
        _strikeLight = false;
    }

    /**
     * Leaves _canvas and _turnOrientation null, so no toss is available through this instance.
     */
    public CarromManager() {
    }

    /**
     * Binds the manager to its canvas, centres the board vertically, loads saved options through
     * RmsManager and creates the toss for the current screen size. Any exception is swallowed,
     * which leaves only the fields set so far.
     */
    public CarromManager(CarromCanvas r) {
        try {
            _canvas = r;
            _boardX = 0;
            // _boardY is 0 before this line, so the += simply sets it to the vertical margin above
            // the board.
            _boardY += (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2;
            net.nordavex.math.kvm.a.a("0.3");
            System.currentTimeMillis();
            // -1 marks that no toss has decided the opener yet.
            _globalTurn = -1;
            RmsManager.loadOptions();
            _turnOrientation = new CoinToss(this, CarromCanvas.screenWidth, CarromCanvas.screenHeight);
            _extraTurn = false;
        } catch (Exception e) {
        }
    }

    /**
     * Draws the two player rows. Player two or "Mac", with _pointsTwo, goes at labelY above the
     * board; player one, with _pointsOne, goes at nameY below it. Each row gets a coin icon at x
     * 4, and the icon colours swap with _strikerSide. The queen icon goes at the right edge of the
     * top row when _queenOwner is 2, and on the bottom row for any other owner. layoutLabels must
     * already have set the positions.
     */
    private void drawScoresNames(Graphics g) {
        try {
            g.setColor(0, 0, 0);
            g.setFont(CarromCanvas.titleFont);

            if (_playMode == 1) {
                g.drawString("Mac", labelX, labelY, 0);
            } else {
                g.drawString(_playerTwoName, labelX, labelY, 0);
            }

            g.drawString(_playerOneName, nameX, nameY, 0);

            if (_strikerSide == 2) {
                g.drawImage(blackCoinImage, 4, labelY, 0);
                g.drawImage(whiteCoinImage, 4, nameY, 0);
            } else {
                g.drawImage(whiteCoinImage, 4, labelY, 0);
                g.drawImage(blackCoinImage, 4, nameY, 0);
            }

            g.drawString(new String("Score : " + _pointsTwo), scoreX, scoreY, 0);
            g.drawString(new String("Score : " + _pointsOne), score2X, score2Y, 0);

            if (_queenPocketed) {
                if (_queenOwner == 2) {
                    g.drawImage(queenImage, CarromCanvas.screenWidth - 12, labelY, 0);
                } else {
                    g.drawImage(queenImage, CarromCanvas.screenWidth - 12, nameY, 0);
                }
            }

        } catch (Exception e) {

            System.out.println("Exception inside drawNameAndScore() ");

        }
        // Runs even after an exception, so this colour is left set for whatever draws next.
        g.setColor(254, 241, 131);

    }

    /**
     * Builds every piece, the four walls and the pocket centres, and derives the pocket
     * thresholds. It must run before startNewGame, startBoard or any drawing, because all of those
     * dereference the pieces. When RmsManager.loadGame returns true, it also lays out the
     * indicators, switches the canvas to menu mode 1 on screen 1, sets _endGame so update stays
     * idle, and sets the backlight according to SoundManager.backlightEnabled.
     */
    public final void setupBoard() {
        try {
            // Every coin, _queen and _dummyCoin get radius 4 (_PADDING - 2), and _pointer gets
            // 5.
            byte radius = (byte) (_PADDING - 2);
            _coins_black = new Coin[9];
            _coins_white = new Coin[9];
            _queen = new Coin(this, (byte) 20, radius, (byte) 3);
            _dummyCoin = new Coin(this, (byte) 30, radius, (byte) 4);
            for (byte i = 0; i < 9; i++) {
                _coins_black[i] = new Coin(this, i, radius, (byte) 1);
                _coins_white[i] = new Coin(this, (byte) (i + 9), radius, (byte) 2);
            }
            _pointer = new Striker(this, (byte) (radius + 1));
            // Both pocket thresholds are a.c of a value with itself, the same form distanceSquare
            // returns, so isInPocket compares them directly. The striker threshold comes from
            // _pointer.mass.
            _POCKET_RADIUS_COIN = net.nordavex.math.kvm.a.b(radius);
            _POCKET_RADIUS_COIN = net.nordavex.math.kvm.a.c(_POCKET_RADIUS_COIN, _POCKET_RADIUS_COIN);
            _POCKET_RADIUS_STRIKER = net.nordavex.math.kvm.a.b(_pointer.mass);
            _POCKET_RADIUS_STRIKER = net.nordavex.math.kvm.a.c(_POCKET_RADIUS_STRIKER, _POCKET_RADIUS_STRIKER);
            // Wall y values carry the same vertical margin as _boardY, (screenHeight - 176) / 2,
            // so the walls line up with the drawn board image.
            _wallPoints = new FixedPoint[4];
            _wallPoints[0] = new FixedPoint(this, FixedPoint.border, FixedPoint.border + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2, _BOARD_WIDTH, true);
            _wallPoints[1] = new FixedPoint(this, FixedPoint.border, _BOARD_LENGTH - FixedPoint.border + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2, _BOARD_WIDTH, true);
            _wallPoints[2] = new FixedPoint(this, FixedPoint.border, FixedPoint.border + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2, _BOARD_LENGTH, false);
            _wallPoints[3] = new FixedPoint(this, _BOARD_WIDTH - FixedPoint.border, FixedPoint.border + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2, _BOARD_LENGTH, false);
            // Side 1 is a placeholder until startBoard decides the real assignment.
            _strikerSide = 1;
            // Pocket centres come from the wall positions; for example, the top-left centre is at
            // the left wall's x + 6 and the top wall's y + 6.
            _X_WALL_LEFT = _wallPoints[2].x + _PADDING;
            _Y_WALL_LEFT = _wallPoints[0].y + _PADDING;
            _X_WALL_RIGHT = _wallPoints[3].x - _PADDING;
            _Y_WALL_RIGHT = _wallPoints[0].y + _PADDING;
            _X_WALL_TOP = _wallPoints[2].x + _PADDING;
            _Y_WALL_TOP = _wallPoints[1].y - _PADDING;
            _X_WALL_BOTTOM = _wallPoints[3].x - _PADDING;
            _Y_WALL_BOTTOM = _wallPoints[1].y - _PADDING;
            _POCKET_GOAL_LEFT = net.nordavex.math.kvm.a.b(_pointer.mass + _queen.mass);
            _POCKET_GOAL_LEFT = net.nordavex.math.kvm.a.c(_POCKET_GOAL_LEFT, _POCKET_GOAL_LEFT);
            _POCKET_GOAL_RIGHT = net.nordavex.math.kvm.a.b(_queen.diameter);
            _POCKET_GOAL_RIGHT = net.nordavex.math.kvm.a.c(_POCKET_GOAL_RIGHT, _POCKET_GOAL_RIGHT);
            if (RmsManager.loadGame()) {
                layoutIndicators();
                _canvas.menuMode = 1;
                _endGame = true;
                CarromCanvas.screen = 1;
                if (SoundManager.backlightEnabled) {
                    DeviceControl.setLights(0, 100);
                } else {
                    DeviceControl.setLights(0, 5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps where the toss stopped to the turn value of the side that opens. stopOctant 3 gives 0 +
     * 1 = 1 (player one). stopOctant 7 gives 1 + 1 = 2 (the computer), which becomes 4 in
     * two-player mode. Any other octant gives 10 + 1 = 11. If reading the toss throws, 10 is
     * returned without the increment.
     */
    private int tossWinner() {
        int winner = 10;
        try {
            if (_turnOrientation.stopOctant == 7) {
                winner = 1;
            } else if (_turnOrientation.stopOctant == 3) {
                winner = 0;
            }
            winner++;
            if (_playMode == 2 && winner == 2) {
                winner = 4;
            }
        } catch (Exception e) {
        }
        return winner;
    }

    // Places the queen in the centre and the coins in two rings around it
    private void arrangeCoins(int angle) {
        // _queen goes to (88, screenHeight / 2) first, because every coin is placed relative to
        // her screenX and screenY.
        try {
            _queen.moveTo(_BOARD_WIDTH / 2, CarromCanvas.screenHeight / 2);
            _queen.pocketed = false;
            _queen.speed = 0;
            _queen.vx = 0;
            _queen.vy = 0;
            // Ring 0 holds indexes 0 to 2 of each colour at one queen diameter from the centre;
            // ring 1 holds indexes 3 to 8 at two diameters.
            for (int ring = 0; ring < 2; ring++) {
                int first;
                int last;
                int distance;
                if (ring == 0) {
                    first = 0;
                    last = 3;
                    distance = 1;
                } else {
                    first = 3;
                    last = 9;
                    distance = 2;
                }
                // Colours alternate around each ring. With angle 0, ring 0 puts black at 0, 120
                // and 240 degrees and white at 60, 180 and 300. Ring 1 puts black at 90, 150, ...,
                // 390 and white at 120, 180, ..., 420, so the twelve outer coins end up 30 degrees
                // apart.
                for (int colour = 0; colour < 2; colour++) {
                    Coin coins[];
                    int coinAngle;
                    if (colour == 0) {
                        coins = _coins_black;
                        coinAngle = ring == 0 ? angle : angle + 90;
                    } else {
                        coins = _coins_white;
                        coinAngle = ring == 0 ? angle + 60 : angle + 120;
                    }
                    for (int i = first; i < last; i++) {
                        // The degree count passes through a.b and toAngle. The x and y offsets
                        // from the queen come from a.g and a.e of that value, each combined by a.c
                        // with a.b of the ring distance in pixels.
                        int rad = toAngle(net.nordavex.math.kvm.a.b(coinAngle));
                        int x = _queen.screenX
                                + net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.c(net.nordavex.math.kvm.a.g(rad),
                                net.nordavex.math.kvm.a.b(distance * _queen.diameter)));
                        int y = _queen.screenY
                                + net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.c(net.nordavex.math.kvm.a.e(rad),
                                net.nordavex.math.kvm.a.b(distance * _queen.diameter)));
                        coins[i].screenX = x;
                        coins[i].screenY = y;
                        coins[i].speed = 0;
                        coins[i].vx = 0;
                        coins[i].vy = 0;
                        coins[i].pocketed = false;
                        coins[i].sync();
                        coinAngle += ring == 0 ? 120 : 60;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves a running game from screen 5 to screen 2, only once. It sets _endGame so update stops
     * advancing play. releaseImages and loadImages then act on the new screen's image set, because
     * both switch on CarromCanvas.screen.
     */
    public final void endRound() {
        try {
            if (CarromCanvas.screen == 5 && !_endGame) {
                _endGame = true;
                CarromCanvas.screen = 2;
                releaseImages();
                loadImages();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Best shot found so far by opponentTurn. iCoinPosition is the target slot (-1 for none) and
     * iStrikerPosSynced the striker x. iCoinHitMinBarrierCount is the lowest blocker count,
     * starting at 19 so any smaller real count replaces it. isPotStraight marks a direct route,
     * and iDummyCoinPosX and iDummyCoinPosY hold the aim point for a _dummyCoin route.
     */
    class Compare {

        int iStrikerPosSynced;
        byte iCoinPosition = -1;
        byte iCoinHitMinBarrierCount = 19;
        boolean isPotStraight;
        int iDummyCoinPosX = -1;
        int iDummyCoinPosY = -1;
    }

    // Computer chooses a coin to hit and a striker position with the fewest blockers
    private int opponentTurn() {
        // c1 collects the best candidate. _pointer and _dummyCoin are moved around during the
        // search, and only the placement made at the end counts.
        Compare c1 = new Compare();
        try {
            int ex = 0;
            int ey = 0;
            // These are the same baseline limits that moveStrikerLeft and moveStrikerRight use: 40
            // + mass to 136 - mass on the 176-pixel board.
            int xStart = (_BOARD_WIDTH - _COIN_DISTANCE) / 2 + _pointer.mass;
            int xEnd = (_BOARD_WIDTH + _COIN_DISTANCE) / 2 - _pointer.mass;
            boolean strikercond = false;
            Coin _coinBuffer[] = null;
            for (int i = 0; i < 2; i++) {
                int loops;
                if (i == 0) {
                    // Pass 0 aims at _queen, but only while it is on the table and at least one
                    // coin of this side is pocketed; coinLeft() == 9 means none are.
                    if (_queen.pocketed || coinLeft() == 9) {
                        continue;
                    }
                    _coinBuffer = new Coin[1];
                    _coinBuffer[0] = _queen;
                    loops = 1;
                } else {
                    // Pass 1 aims at this side's coins. It is skipped when pass 0 found a
                    // blocker-free shot at _queen, or when one coin remains and _queen is
                    // still on the table; the block after the loop handles that case.
                    if (strikercond || coinLeft() == 1 && !_queen.pocketed) {
                        continue;
                    }
                    _coinBuffer = _strikerSide == 2 ? _coins_black : _coins_white;
                    loops = 9;
                }
                for (int j = 0; j < loops; j++) {
                    if (!_coinBuffer[j].pocketed) {
                        Coin _coin = _coinBuffer[j];
                        // Each target is tried against four aim points, each 2 pixels beyond a
                        // pocket centre toward its corner: 1 is bottom-right, 2 bottom-left, 3
                        // top-right and 4 top-left.
                        for (int iWallPoints = 1; iWallPoints < 5; iWallPoints++) {
                            switch (iWallPoints) {
                                case 1:
                                    ex = _X_WALL_BOTTOM + 2;
                                    ey = _Y_WALL_BOTTOM + 2;
                                    break;
                                case 2:
                                    ex = _X_WALL_TOP - 2;
                                    ey = _Y_WALL_TOP + 2;
                                    break;
                                case 3:
                                    ex = _X_WALL_RIGHT + 2;
                                    ey = _Y_WALL_RIGHT - 2;
                                    break;
                                case 4:
                                    ex = _X_WALL_LEFT - 2;
                                    ey = _Y_WALL_LEFT - 2;
                                    break;
                                default:
                                    break;
                            }
                            // The target shares an x with the aim point. The striker goes to the
                            // nearer end of the baseline (xStart when the target is at or left of
                            // it, otherwise xEnd), and the shot is scored only if isClear accepts
                            // that spot.
                            if (ex - _coin.screenX == 0) {
                                boolean clear_barrier = true;
                                byte target = _coin.slot;
                                if (_coin.screenX <= xStart) {
                                    _pointer.screenX = xStart;
                                } else {
                                    _pointer.screenX = xEnd;
                                }
                                _pointer.sync();
                                if (_pointer.isClear()) {
                                    byte pottedBarrierCount = countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                            net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey));
                                    // A target more than 25 pixels short of _Y_WALL_TOP in y is
                                    // played off _dummyCoin instead. _dummyCoin goes halfway in x
                                    // between striker and target, at y _BOARD_LENGTH - border. The
                                    // score adds the blockers on both legs, and the route is never
                                    // marked straight.
                                    if (_coin.screenY < _Y_WALL_TOP - 25) {
                                        _dummyCoin.screenX = _pointer.screenX - (_pointer.screenX - _coin.screenX) / 2;
                                        _dummyCoin.screenY = _BOARD_LENGTH - FixedPoint.border;
                                        _dummyCoin.sync();
                                        System.out.println("In Dummy Coin~~~~~~~ " + _dummyCoin.screenY + "Id " + _dummyCoin.slot);
                                        target = _dummyCoin.slot;
                                        clear_barrier = false;
                                        pottedBarrierCount = (byte) (countBlockers(_dummyCoin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey)));
                                    }
                                    // A tie replaces the best only while the best is not straight,
                                    // so a straight route keeps its place against an equal count.
                                    // A lower count always replaces it.
                                    if (pottedBarrierCount == c1.iCoinHitMinBarrierCount) {
                                        if (!c1.isPotStraight) {
                                            c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                            c1.iStrikerPosSynced = _pointer.screenX;
                                            c1.iCoinPosition = target;
                                            if (target == _dummyCoin.slot) {
                                                c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                c1.iDummyCoinPosY = _dummyCoin.screenY;
                                            }
                                            c1.isPotStraight = clear_barrier;
                                        }
                                    } else if (pottedBarrierCount < c1.iCoinHitMinBarrierCount) {
                                        c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                        c1.iStrikerPosSynced = _pointer.screenX;
                                        c1.iCoinPosition = target;
                                        if (target == _dummyCoin.slot) {
                                            c1.iDummyCoinPosX = _dummyCoin.screenX;
                                            c1.iDummyCoinPosY = _dummyCoin.screenY;
                                        }
                                        c1.isPotStraight = clear_barrier;
                                    }
                                }
                            } else if (ey - _coin.screenY == 0 && _coin.screenY > _pointer.screenY) {
                                for (int xi = xStart; xi < xEnd; xi++) {
                                    _pointer.screenX = xi;
                                    _pointer.sync();
                                    byte pottedBarrierCount;
                                    if (_pointer.isClear() && (pottedBarrierCount = countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                            _coin.fl_posx, _coin.fl_posy)) < c1.iCoinHitMinBarrierCount) {
                                        c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                        c1.iStrikerPosSynced = _pointer.screenX;
                                        c1.iCoinPosition = _coin.slot;
                                        c1.isPotStraight = true;
                                    }
                                }
                            } else if (iWallPoints != 1 && iWallPoints != 2) {
                                int q;
                                if ((q = net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(_coin.screenY - ey),
                                        net.nordavex.math.kvm.a.b(_coin.screenX - ex))) == 0) {
                                    _dummyCoin.screenX = _pointer.screenX - (_pointer.screenX - _coin.screenX) / 2;
                                    _dummyCoin.screenY = _BOARD_LENGTH - FixedPoint.border - 6;
                                    System.out.println("In Dummy Coin++++++++ " + _dummyCoin.screenY);
                                    _dummyCoin.sync();
                                    byte pottedBarrierCount;
                                    if ((pottedBarrierCount = (byte) (countBlockers(_dummyCoin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                            _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                            + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy, _coin.fl_posx, _coin.fl_posy)))
                                            < c1.iCoinHitMinBarrierCount) {
                                        c1.iStrikerPosSynced = _pointer.screenX;
                                        c1.iCoinPosition = _dummyCoin.slot;
                                        c1.iDummyCoinPosX = _dummyCoin.screenX;
                                        c1.iDummyCoinPosY = _dummyCoin.screenY;
                                        c1.isPotStraight = false;
                                        c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                        _aiBankShot = false;
                                    }
                                } else {
                                    _coin.sync();
                                    int XPos = net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.e(net.nordavex.math.kvm.a.c(
                                            net.nordavex.math.kvm.a.f(net.nordavex.math.kvm.a.b(_BOARD_LENGTH) - FixedPoint.border, _coin.fl_posy),
                                            net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(1), q)), _coin.fl_posx));
                                    if (_pointer.screenX <= _dummyCoin.screenX) {
                                        _dummyCoin.screenX = XPos + 3;
                                    } else {
                                        _dummyCoin.screenX = XPos - 3;
                                    }
                                    _dummyCoin.screenY = _BOARD_LENGTH - FixedPoint.border - 6;
                                    _pointer.sync();
                                    _dummyCoin.sync();
                                    int strikerX;
                                    // A striker x is then derived back from _dummyCoin using -q.
                                    // It is used only if it lies within 3 pixels of the baseline
                                    // limits and isClear accepts it. The same tie rule applies,
                                    // and the route is recorded as a non-bank _dummyCoin route.
                                    if ((strikerX = net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.e(net.nordavex.math.kvm.a.c(
                                            net.nordavex.math.kvm.a.f(_pointer.fl_posy, _dummyCoin.fl_posy),
                                            net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(1), -q)), _dummyCoin.fl_posx)))
                                            >= xStart - 3 && strikerX <= xEnd + 3) {
                                        _pointer.screenX = strikerX;
                                        _pointer.sync();
                                        _dummyCoin.sync();
                                        if (_pointer.isClear()) {
                                            byte pottedBarrierCount;
                                            if ((pottedBarrierCount = (byte) (countBlockers(_dummyCoin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                    _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                    + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                    net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))))
                                                    == c1.iCoinHitMinBarrierCount) {
                                                if (!c1.isPotStraight) {
                                                    c1.iStrikerPosSynced = _pointer.screenX;
                                                    c1.iCoinPosition = _dummyCoin.slot;
                                                    c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                    c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                    c1.isPotStraight = false;
                                                    c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                    _aiBankShot = false;
                                                }
                                            } else if (pottedBarrierCount < c1.iCoinHitMinBarrierCount) {
                                                c1.iStrikerPosSynced = _pointer.screenX;
                                                c1.iCoinPosition = _dummyCoin.slot;
                                                c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                c1.isPotStraight = false;
                                                c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                _aiBankShot = false;
                                            }
                                        }
                                    }
                                }
                            } else if (_coin.screenY > _pointer.screenY + 7) {
                                int q;
                                if ((q = net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(ey - _coin.screenY),
                                        net.nordavex.math.kvm.a.b(ex - _coin.screenX))) != 0) {
                                    _pointer.sync();
                                }
                                _coin.sync();
                                int XPos;
                                if ((XPos = net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.e(net.nordavex.math.kvm.a.c(
                                        net.nordavex.math.kvm.a.f(_pointer.fl_posy, _coin.fl_posy),
                                        net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(1), q)), _coin.fl_posx)))
                                        >= xStart - 3 && XPos <= xEnd + 3) {
                                    _pointer.screenX = XPos;
                                    _pointer.sync();
                                    if (_pointer.isClear()) {
                                        byte pottedBarrierCount;
                                        if ((pottedBarrierCount = countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))) == c1.iCoinHitMinBarrierCount) {
                                            if (!c1.isPotStraight) {
                                                c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                c1.iStrikerPosSynced = _pointer.screenX;
                                                c1.iCoinPosition = _coin.slot;
                                                c1.isPotStraight = true;
                                            }
                                        } else if (pottedBarrierCount < c1.iCoinHitMinBarrierCount) {
                                            c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                            c1.iStrikerPosSynced = _pointer.screenX;
                                            c1.iCoinPosition = _coin.slot;
                                            c1.isPotStraight = true;
                                        }
                                    }
                                } else if (XPos < xStart - 3) {
                                    // Bank route for an XPos short of xStart; targets with x from
                                    // 14 to 40 are skipped. _dummyCoin is placed dis away from the
                                    // target in x and a.c(q, dis) away in y. dis is derived from
                                    // the two radii and q, and is negated for aim point 1.
                                    if (_coin.screenX < 14 || _coin.screenX > 40) {
                                        int dis = net.nordavex.math.kvm.a.d(_coin.fl_radius + _pointer.fl_radius,
                                                net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.e(net.nordavex.math.kvm.a.b(1),
                                                net.nordavex.math.kvm.a.c(q, q))));
                                        // For aim point 1 the striker sweeps rightward from xStart
                                        // up to _dummyCoin's x (capped at xEnd); for aim point 2
                                        // it sweeps leftward from xEnd down to that x (floored at
                                        // xStart). Each clear x scores the leg to _dummyCoin plus
                                        // the leg on to the aim point. A strictly lower count wins
                                        // and marks a bank shot.
                                        if (iWallPoints == 1) {
                                            dis = -dis;
                                        }
                                        int ny = net.nordavex.math.kvm.a.c(q, dis);
                                        _dummyCoin.fl_posx = _coin.fl_posx + dis;
                                        _dummyCoin.fl_posy = _coin.fl_posy + ny;
                                        _dummyCoin.syncFromFixed();
                                        if (iWallPoints == 1) {
                                            int timeps;
                                            if (_dummyCoin.screenX > xEnd) {
                                                timeps = xEnd;
                                            } else {
                                                timeps = _dummyCoin.screenX;
                                            }
                                            for (int iWallCount = xStart; iWallCount < timeps; iWallCount++) {
                                                _pointer.screenX = iWallCount;
                                                if (_pointer.isClear()) {
                                                    _pointer.sync();
                                                    byte pottedBarrierCount;
                                                    if ((pottedBarrierCount = (byte) (countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                            _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                            + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                            net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))))
                                                            < c1.iCoinHitMinBarrierCount) {
                                                        c1.iStrikerPosSynced = _pointer.screenX;
                                                        c1.iCoinPosition = _dummyCoin.slot;
                                                        c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                        c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                        c1.isPotStraight = false;
                                                        c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                        _aiBankShot = true;
                                                    }
                                                }
                                            }
                                        } else {
                                            int timeps;
                                            if (_dummyCoin.screenX < xStart) {
                                                timeps = xStart;
                                            } else {
                                                timeps = _dummyCoin.screenX;
                                            }
                                            for (int iWallCount = xEnd; iWallCount > timeps; iWallCount--) {
                                                _pointer.screenX = iWallCount;
                                                if (_pointer.isClear()) {
                                                    _pointer.sync();
                                                    byte pottedBarrierCount;
                                                    if ((pottedBarrierCount = (byte) (countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                            _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                            + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                            net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))))
                                                            < c1.iCoinHitMinBarrierCount) {
                                                        net.nordavex.math.kvm.a.d(distanceSquare(_coin.screenX, _coin.screenY, ex, ey));
                                                        c1.iStrikerPosSynced = _pointer.screenX;
                                                        c1.iCoinPosition = _dummyCoin.slot;
                                                        c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                        c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                        c1.isPotStraight = false;
                                                        c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                        _aiBankShot = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (XPos > xEnd + 3 && (_coin.screenX > 112 || _coin.screenX < 80)) {
                                    int dis = net.nordavex.math.kvm.a.d(_coin.fl_radius + _pointer.fl_radius,
                                            net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.e(net.nordavex.math.kvm.a.b(1),
                                            net.nordavex.math.kvm.a.c(q, q))));
                                    if (iWallPoints == 1) {
                                        dis = -dis;
                                    }
                                    int ny = net.nordavex.math.kvm.a.c(q, dis);
                                    _dummyCoin.fl_posx = _coin.fl_posx + dis;
                                    _dummyCoin.fl_posy = _coin.fl_posy + ny;
                                    _dummyCoin.syncFromFixed();
                                    if (iWallPoints == 1) {
                                        int timeps;
                                        if (_dummyCoin.screenX > xEnd) {
                                            timeps = xEnd;
                                        } else {
                                            timeps = _dummyCoin.screenX;
                                        }
                                        for (int iWallCount = xStart; iWallCount < timeps; iWallCount++) {
                                            _pointer.screenX = iWallCount;
                                            if (_pointer.isClear()) {
                                                _pointer.sync();
                                                byte pottedBarrierCount;
                                                if ((pottedBarrierCount = (byte) (countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                        _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                        + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                        net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))))
                                                        < c1.iCoinHitMinBarrierCount) {
                                                    c1.iStrikerPosSynced = _pointer.screenX;
                                                    c1.iCoinPosition = _dummyCoin.slot;
                                                    c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                    c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                    c1.isPotStraight = false;
                                                    c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                    _aiBankShot = true;
                                                }
                                            }
                                        }
                                    } else {
                                        int timeps;
                                        if (_dummyCoin.screenX < xStart) {
                                            timeps = xStart;
                                        } else {
                                            timeps = _dummyCoin.screenX;
                                        }
                                        for (int iWallCount = xEnd; iWallCount > timeps; iWallCount--) {
                                            _pointer.screenX = iWallCount;
                                            if (_pointer.isClear()) {
                                                _pointer.sync();
                                                byte pottedBarrierCount;
                                                if ((pottedBarrierCount = (byte) (countBlockers(_coin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                        _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                        + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy,
                                                        net.nordavex.math.kvm.a.b(ex), net.nordavex.math.kvm.a.b(ey))))
                                                        < c1.iCoinHitMinBarrierCount) {
                                                    c1.iStrikerPosSynced = _pointer.screenX;
                                                    c1.iCoinPosition = _dummyCoin.slot;
                                                    c1.iDummyCoinPosX = _dummyCoin.screenX;
                                                    c1.iDummyCoinPosY = _dummyCoin.screenY;
                                                    c1.isPotStraight = false;
                                                    c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                                    _aiBankShot = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                for (int xi = xStart; xi < xEnd; xi++) {
                                    _pointer.screenX = xi;
                                    _pointer.sync();
                                    if (_pointer.isClear()) {
                                        _dummyCoin.screenX = _pointer.screenX - (_pointer.screenX - _coin.screenX) / 2;
                                        _dummyCoin.screenY = _BOARD_LENGTH - FixedPoint.border;
                                        _dummyCoin.sync();
                                        _pointer.sync();
                                        byte pottedBarrierCount;
                                        if ((pottedBarrierCount = (byte) (countBlockers(_dummyCoin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                                _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                                + countBlockers(_coin.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy, _coin.fl_posx, _coin.fl_posy)))
                                                < c1.iCoinHitMinBarrierCount) {
                                            c1.iStrikerPosSynced = _pointer.screenX;
                                            c1.iCoinPosition = _dummyCoin.slot;
                                            c1.iDummyCoinPosX = _dummyCoin.screenX;
                                            c1.iDummyCoinPosY = _dummyCoin.screenY;
                                            c1.isPotStraight = false;
                                            c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                                            _aiBankShot = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A blocker-free straight or bank shot at _queen ends the search, and pass 1 is
                // skipped.
                if (i == 0 && c1.iCoinPosition != -1 && c1.iCoinHitMinBarrierCount == 0 && (c1.isPotStraight || _aiBankShot)) {
                    strikercond = true;
                }
            }
            // With one coin of this side left and _queen still on the table, _queen becomes
            // the target. If _queen is at least 7 pixels beyond the striker in y, it is shot
            // from the first clear baseline x. Otherwise each clear x overwrites the choice with a
            // _dummyCoin route, so the last clear x wins.
            if (coinLeft() == 1 && !_queen.pocketed && c1.iCoinPosition != _queen.slot && c1.iCoinPosition != _dummyCoin.slot) {
                if (_queen.screenY >= _pointer.screenY + 7) {
                    c1.iCoinPosition = _queen.slot;
                    for (int xi = xStart; xi < xEnd; xi++) {
                        _pointer.screenX = xi;
                        _pointer.sync();
                        if (_pointer.isClear()) {
                            c1.iStrikerPosSynced = _pointer.screenX;
                            c1.isPotStraight = false;
                            _aiBankShot = false;
                            break;
                        }
                    }
                } else {
                    for (int xi = xStart; xi < xEnd; xi++) {
                        _pointer.screenX = xi;
                        _pointer.sync();
                        if (_pointer.isClear()) {
                            _dummyCoin.screenX = _pointer.screenX - (_pointer.screenX - _queen.screenX) / 2;
                            _dummyCoin.screenY = _BOARD_LENGTH - FixedPoint.border - 6;
                            System.out.println("In Dummy Coin !!!!!!!!!!!!!!! " + _dummyCoin.screenY);
                            _pointer.sync();
                            _dummyCoin.sync();
                            byte pottedBarrierCount = (byte) (countBlockers(_dummyCoin.slot, _pointer.fl_posx, _pointer.fl_posy,
                                    _dummyCoin.fl_posx, _dummyCoin.fl_posy)
                                    + countBlockers(_queen.slot, _dummyCoin.fl_posx, _dummyCoin.fl_posy, _queen.fl_posx, _queen.fl_posy));
                            c1.iStrikerPosSynced = _pointer.screenX;
                            c1.iCoinPosition = _dummyCoin.slot;
                            c1.iDummyCoinPosX = _dummyCoin.screenX;
                            c1.iDummyCoinPosY = _dummyCoin.screenY;
                            c1.isPotStraight = false;
                            c1.iCoinHitMinBarrierCount = pottedBarrierCount;
                            _aiBankShot = false;
                        }
                    }
                }
            }
            // Fallback when nothing was chosen or the last striker x tried lies more than 3 pixels
            // outside the baseline. The first on-table coin in the last buffer searched becomes
            // the target, and the first clear baseline x becomes the position.
            if (c1.iCoinPosition == -1 || _pointer.screenX < xStart - 3 || _pointer.screenX > xEnd + 3) {
                for (int xi = 0; xi < 9; xi++) {
                    if (!_coinBuffer[xi].pocketed) {
                        c1.iCoinPosition = _coinBuffer[xi].slot;
                        break;
                    }
                }
                for (int xi = xStart; xi < xEnd; xi++) {
                    _pointer.screenX = xi;
                    _pointer.sync();
                    if (_pointer.isClear()) {
                        c1.iStrikerPosSynced = xi;
                        break;
                    }
                }
            }

            // The striker is left at the chosen x. For a route that is not straight, _dummyCoin
            // moves to the recorded aim point so update can aim at it, and a non-bank route also
            // sets aiTurnPending for full power.
            _pointer.screenX = c1.iStrikerPosSynced;
            _pointer.sync();
            if (!c1.isPotStraight) {
                _dummyCoin.screenX = c1.iDummyCoinPosX;
                _dummyCoin.screenY = c1.iDummyCoinPosY;
                _dummyCoin.sync();
                if (!_aiBankShot) {
                    aiTurnPending = true;
                }
            }
        } catch (Exception e) {
        }
        // Returns a slot: 0 to 17 for a coin, 20 for _queen, 30 for _dummyCoin, or -1 if no target
        // was set.
        return c1.iCoinPosition;
    }

    /**
     * Counts the on-table coins of the colour tied to _strikerSide: white for side 1, black
     * otherwise, so -1 before startBoard counts black. With three of the nine pocketed it returns
     * 6. If an exception occurs, the count so far is returned.
     */
    private int coinLeft() {
        int nCoinLeft = 0;
        try {
            Coin _coin[] = _strikerSide == 1 ? _coins_white : _coins_black;
            for (int i = 0; i < 9; i++) {
                if (!_coin[i].pocketed) {
                    nCoinLeft++;
                }
            }
        } catch (Exception e) {
        }
        return nCoinLeft;
    }

    // Counts the pieces lying on the line from (x1, y1) to (x2, y2)
    private byte countBlockers(int top, int x1, int y1, int x2, int y2) {
        byte nBarrier = 0;
        try {
            // K is a.c of (striker fl_radius + coin fl_radius + a.b(1)) with itself, taking the
            // radius of _coins_black[0] for every coin. A piece counts as a blocker when its
            // computed value d is at most K.
            int K = net.nordavex.math.kvm.a.c(_pointer.fl_radius + _coins_black[0].fl_radius + net.nordavex.math.kvm.a.b(1),
                    _pointer.fl_radius + _coins_black[0].fl_radius + net.nordavex.math.kvm.a.b(1));
            int C;
            int m;
            int y;
            // m, y and C are the coefficients of the line through the two points. When the x
            // values are equal, the vertical form m = a.b(1), y = 0, C = -x1 is used, so a zero x
            // difference never reaches a.d.
            if (x2 - x1 != 0) {
                int f = net.nordavex.math.kvm.a.d(y2 - y1, x2 - x1);
                C = y1 - net.nordavex.math.kvm.a.c(f, x1);
                m = f;
                y = net.nordavex.math.kvm.a.b(-1);
            } else {
                m = net.nordavex.math.kvm.a.b(1);
                y = 0;
                C = -x1;
            }
            // right is 1 when the line runs toward larger x. Only pieces whose fl_posx lies
            // between x1 and x2, widened by the striker's fl_radius at each end, are measured.
            int right = x1 <= x2 ? 1 : 0;
            // Three passes run: _queen, then the black coins, then the white coins. _pointer and
            // _dummyCoin are never counted.
            for (int i = 0; i < 3; i++) {
                boolean strikerYet = false;
                Coin _coinBuffer[];
                int nCoinsToCheck;
                if (i == 0) {
                    // _queen is tested only while it is on the table and is not itself the
                    // target.
                    if (_queen.pocketed || top == _queen.slot) {
                        continue;
                    }
                    _coinBuffer = new Coin[1];
                    _coinBuffer[0] = _queen;
                    nCoinsToCheck = 1;
                } else if (i == 1) {
                    _coinBuffer = _coins_black;
                    nCoinsToCheck = 9;
                } else {
                    _coinBuffer = _coins_white;
                    nCoinsToCheck = 9;
                    // Black indexes equal slots 0–8, but white slots are 9–17, so top is shifted
                    // here, after the black pass has used it unshifted. For example, slot 12 skips
                    // no black coin and then skips _coins_white[3]. Slots 20 and 30 match no
                    // index, so no coin is skipped for them. A black slot goes below 0 and skips
                    // no white coin.
                    if (top < 18) {
                        top -= 9;
                    }
                }
                // cCoin != top skips the target by its array index; pocketed pieces are ignored.
                for (int cCoin = 0; cCoin < nCoinsToCheck; cCoin++) {
                    Coin _coin = _coinBuffer[cCoin];
                    if (cCoin != top && !_coin.pocketed) {
                        if (right != 0) {
                            if (_coin.fl_posx >= x1 - _pointer.fl_radius && _coin.fl_posx <= x2 + _pointer.fl_radius) {
                                strikerYet = true;
                            }
                        } else if (_coin.fl_posx <= x1 + _pointer.fl_radius && _coin.fl_posx >= x2 - _pointer.fl_radius) {
                            strikerYet = true;
                        }
                        if (strikerYet) {
                            // The line expression at the piece's centre goes through a.a and is
                            // squared as an int. d is then a.d of a.b of that square over the a.c
                            // sum of the squared coefficients, made non-negative before the
                            // comparison with K.
                            int temp2_y = net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.c(m, _coin.fl_posx)
                                    + net.nordavex.math.kvm.a.c(y, _coin.fl_posy) + C);
                            int temp2;
                            try {
                                temp2 = temp2_y * temp2_y;
                            } catch (Exception e) {
                                System.out.println("Error in the manager4590");
                                temp2 = 128;
                            }
                            int d;
                            if ((d = net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.b(temp2),
                                    net.nordavex.math.kvm.a.c(m, m) + net.nordavex.math.kvm.a.c(y, y))) < 0) {
                                d = -d;
                            }
                            if (d <= K) {
                                nBarrier++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Returns 0 when no piece qualifies. If an exception occurs, the count so far is returned.
        return nBarrier;
    }

    /**
     * Aim angle from the striker toward a target whose fixed-point x is x2 and y is target; x1 is
     * the striker's x. For side 1 (target not left of the striker) the result is a.h of a.d(dy, x2
     * - x1), or _ANGLE_90 when the x values match. Side 0 uses a.f(x1, x2) as the x difference and
     * returns _ANGLE_180 minus the result, so equal x gives _ANGLE_180 - _ANGLE_90. If an
     * exception occurs, the value computed so far is returned.
     */
    private int scoreAngle(int side, int x1, int x2, int target) {
        int result = 0;
        try {
            if (side == 0) {
                int dy = target - _pointer.fl_posy;
                int dx;
                if ((dx = net.nordavex.math.kvm.a.f(x1, x2)) == 0) {
                    result = _ANGLE_90;
                } else {
                    result = net.nordavex.math.kvm.a.h(net.nordavex.math.kvm.a.d(dy, dx));
                }
                return _ANGLE_180 - result;
            }
            int dy = target - _pointer.fl_posy;
            int dx;
            if ((dx = x2 - x1) == 0) {
                result = _ANGLE_90;
            } else {
                result = net.nordavex.math.kvm.a.h(net.nordavex.math.kvm.a.d(dy, dx));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Clears the match and enters the toss. state must be 8 before loadImages runs, because on
     * screen 5 it picks the toss images by state. The toss starts before its coin face is set to
     * handImage, and stateStart marks when it began.
     */
    public final void startNewGame() {
        try {
            resetMatch();
            state = 8;
            loadImages();
            _turnOrientation.start();
            _turnOrientation.coinFace = handImage;
            stateStart = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the next board. From board 2 onward the previous board's winner opens, and
     * _strikerSide becomes 2 when player one opens and 1 otherwise. Board counters, queen flags,
     * dues and board points reset, the coins return to the angle-0 layout, and state 1 shows the
     * banner while _waitForKey holds for a key. Match points and boards won are kept.
     */
    private void startBoard() {
        try {
            _boardNumber++;
            if (_boardNumber > 1) {
                _globalTurn = winnerValue;
            }
            _shotState = 1;
            _pointer.reset();
            if (_globalTurn == 1) {
                _strikerSide = 2;
            } else {
                _strikerSide = 1;
            }
            _pocketedBlack = 0;
            _pocketedWhite = 0;
            _queenPocketed = false;
            _queenOwner = -1;
            _queenCovered = false;
            _boardCleared = false;
            _coinHit = false;
            arrangeCoins(0);
            _waitForKey = true;
            _dueActive = false;
            _tossDone = false;
            layoutLabels();
            _replayIndex = 0;
            state = 1;
            // Images are swapped for the new state's set: release first, then load, both keyed on
            // CarromCanvas.screen and state.
            releaseImages();
            loadImages();
            layoutIndicators();
            Striker.computerAiming = false;
            _replayDone = false;
            _dueCount = 0;
            _pendingDue = 0;
            _boardPointsTwo = 0;
            _boardPointsOne = 0;
            // Caches are zeroed up to the old Striker.cacheCount before it is reset to 0. A zero
            // first entry is how drawReplay tells that a piece has no cached path.
            for (int i = 0; i < Striker.cacheCount; i++) {
                _pointer.cacheX[i] = 0;
                _pointer.cacheY[i] = 0;
            }
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < Striker.cacheCount; j++) {
                    _coins_black[i].cacheX[j] = 0;
                    _coins_black[i].cacheY[j] = 0;
                }
                for (int j = 0; j < Striker.cacheCount; j++) {
                    _coins_white[i].cacheX[j] = 0;
                    _coins_white[i].cacheY[j] = 0;
                }
            }
            for (int i = 0; i < Striker.cacheCount; i++) {
                _queen.cacheX[i] = 0;
                _queen.cacheY[i] = 0;
            }
            Striker.cacheCount = 0;
            _simulating = false;
            _tauntActive = false;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the whole match and expects setupBoard to have created the pieces. _strikerSide -1 is
     * replaced by startBoard. Names reset only while CarromCanvas.usingDefaultNames is set, and the flag
     * is cleared once used.
     */
    private void resetMatch() {
        try {
            _endGame = false;
            _matchOver = false;
            _boardNumber = 0;
            _pointsTwo = 0;
            _boardPointsOne = 0;
            _pocketedBlack = 0;
            _pocketedWhite = 0;
            _boardsOne = 0;
            _boardsTwo = 0;
            _strikerSide = -1;
            _pointsOne = 0;
            _boardPointsTwo = 0;
            _power = 120;
            state = 0;
            _endGame = false;
            _tossDone = false;
            _queenPocketed = false;
            _boardCleared = false;
            _queenOwner = -1;
            _queenCovered = false;
            _turnCount = 0;
            _pointer.reset();
            Striker.computerAiming = false;
            _replayDone = false;
            _dueCount = 0;
            _pendingDue = 0;
            winnerValue = -1;
            if (CarromCanvas.usingDefaultNames) {
                if (_playMode == 2) {
                    _playerOneName = "PONE";
                    _defaultPlayerOneName = "PONE";
                    _defaultPlayerTwoName = "PTWO";
                    _playerTwoName = "PTWO";
                    CarromCanvas.usingDefaultNames = false;
                } else if (_playMode == 1) {
                    _playerOneName = "PLY";
                    _defaultPlayerOneName = "PLY";
                    CarromCanvas.usingDefaultNames = false;
                }
            }
            _waitForKey = false;
            _simulating = false;
            for (int i = 0; i < Striker.cacheCount; i++) {
                _pointer.cacheX[i] = 0;
                _pointer.cacheY[i] = 0;
            }
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < Striker.cacheCount; j++) {
                    _coins_black[i].cacheX[j] = 0;
                    _coins_black[i].cacheY[j] = 0;
                }
                for (int j = 0; j < Striker.cacheCount; j++) {
                    _coins_white[i].cacheX[j] = 0;
                    _coins_white[i].cacheY[j] = 0;
                }
            }
            for (int i = 0; i < Striker.cacheCount; i++) {
                _queen.cacheX[i] = 0;
                _queen.cacheY[i] = 0;
            }
            _replayIndex = 0;
            Striker.cacheCount = 0;
            // The result-screen animation will restart from stage 0 with no cup revealed.
            _endStage = 0;
            _cupReveal = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Draws one screen for the current state. States 4, 5 and 8 are full-screen and skip the
     * board. Every other state draws the board image, the pocketed markers and the pieces, and all
     * of them except state 1 also draw the name and score rows. The power meter goes on top while
     * _shotState is 3, followed by the state's overlay.
     */
    public final void paint(Graphics g) {
        try {
            if (state != 4 && state != 5 && state != 8) {
                if (state != 1) {
                    drawScoresNames(g);
                }
                try {
                    if (boardImage == null) {
                        boardImage = Image.createImage("/carrom-board.png");
                    }
                    // Anchor 20 is TOP | LEFT, so the image's corner sits at (_boardX, _boardY).
                    g.drawImage(boardImage, _boardX, _boardY, 20);
                    // drawPocketedCoins draws the full set of markers on each call. It runs once
                    // for each index where a black or white coin is pocketed.
                    for (int i = 0; i < 9; i++) {
                        if (_coins_black[i].pocketed || _coins_white[i].pocketed) {
                            drawPocketedCoins(g);
                        }
                    }
                    // While simulate runs, pieces are drawn at their draw positions. Otherwise the
                    // cached shot is replayed, or the resting pieces are drawn when no frames
                    // remain.
                    if (!_simulating) {
                        drawReplay(g);
                    } else {
                        drawPieces(g);
                    }
                } catch (Exception e) {
                    System.out.println("EXCEPTION IN DRAWING...");
                    e.printStackTrace();
                }
            }
            // drawPowerMeter sleeps 250 ms inside this call.
            if (_shotState == 3) {
                drawPowerMeter(g);
            }
            g.setColor(CarromCanvas.colors[7]);
            g.setFont(Font.getFont(0, 1, 8));
            if (prevState != state) {
                prevState = state;
            }
            switch (state) {
                // Board-start banner: names the opener from _globalTurn and waits for 5/OK.
                case 1: {
                    int centerX = CarromCanvas.screenWidth / 2;
                    int top = CarromCanvas.screenHeight / 4;
                    g.setColor(CarromCanvas.colors[20]);
                    g.fillRect(15, top, CarromCanvas.screenWidth - 30, CarromCanvas.screenHeight / 2);
                    g.setColor(CarromCanvas.colors[11]);
                    g.drawRect(15, top, CarromCanvas.screenWidth - 31, CarromCanvas.screenHeight / 2 - 1);
                    g.setColor(CarromCanvas.colors[7]);
                    if (_globalTurn == 2) {
                        g.drawString("Mac", centerX, top + 8 + 0, 17);
                    } else if (_globalTurn == 4) {
                        g.drawString(_playerTwoName, centerX, top + 8 + 0, 17);
                    } else {
                        g.drawString(_playerOneName, centerX, top + 8 + 0, 17);
                    }
                    g.drawString("will start the", centerX, top + 8 + 14, 17);
                    g.drawString("Board game # " + _boardNumber, centerX, top + 8 + 28, 17);
                    g.drawString("with Yellow coins", centerX, top + 8 + 42, 17);
                    g.drawString("Press 5/OK", centerX, top + 12 + 56, 17);
                    g.drawString("to start playing", centerX, top + 8 + 70 + 3, 17);
                    break;
                }
                // Turn-over hint. checkQueenReturn runs on every paint in this state. When dues
                // remain and the queen was not just returned, a clear _dueActive sends an
                // automatic 5 key through keyPressed. Otherwise the hint is drawn and the
                // acknowledgment is re-armed.
                case 2:
                    checkQueenReturn();
                    if (_dueCount != 0 && _queenReturned != 1) {
                        if (!_dueActive) {
                            keyPressed(53, 8);
                            break;
                        }
                        drawHint(g, 0);
                        _awaitingTurnAck = true;
                        break;
                    }
                    drawHint(g, 0);
                    break;
                case 3:
                    drawMessage(g);
                    break;
                case 4:
                    drawBoardWinner(g);
                    break;
                case 5:
                    if (cupImage != null) {
                        drawResult(g);
                    }
                    break;
                case 6:
                    drawHint(g, 2);
                    break;
                case 7:
                    drawHint(g, 9);
                    break;
                // Toss screen: CoinToss draws itself.
                case 8:
                    try {
                        if (_turnOrientation != null) {
                            _turnOrientation.paint(g);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    drawMessage(g);
                    break;
                case 11:
                    if (_globalTurn != 2 && _shotState == 3) {
                    }
                    break;
                // Taunt bubble, drawn over the board.
                case 12:
                    drawBubble(g);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * hint_coin supplies the text. Indexes 6–8 draw at the top with no background; every other
     * index draws on a bottom bar as tall as menuFont. Index 0 is prefixed with a player name.
     */
    private final void drawHint(Graphics g, int index) {
        try {
            int top;
            switch (index) {
                case 6:
                case 7:
                case 8:
                    // A top of -3 puts the text at the top edge with no bar behind it.
                    top = -3;
                    g.setColor(CarromCanvas.colors[5]);
                    break;
                default: {
                    CarromCanvas.log("font height " + CarromCanvas.menuFont.getHeight());
                    int height = CarromCanvas.menuFont.getHeight();
                    top = CarromCanvas.screenHeight - height;
                    g.setColor(CarromCanvas.colors[20]);
                    g.fillRect(0, top, CarromCanvas.screenWidth, height);
                    g.setColor(CarromCanvas.colors[11]);
                    g.drawRect(0, top, CarromCanvas.screenWidth - 1, height - 1);
                    g.setColor(CarromCanvas.colors[7]);
                    break;
                }
            }
            g.setFont(CarromCanvas.titleFont);
            // Index 0 names the side due next. In one-player mode it shows "Mac", except when the
            // computer is on turn without _extraTurn, when player one is named. In two-player mode
            // player one is named on player two's turn and player two otherwise. For example:
            // "PONE" + " Will Play ".
            if (index == 0) {
                StringBuffer buffer = new StringBuffer();
                if (_playMode == 1) {
                    if (_globalTurn == 2) {
                        if (_extraTurn) {
                            buffer.append("Mac");
                        } else {
                            buffer.append(_playerOneName);
                        }
                    } else {
                        buffer.append("Mac");
                    }
                } else if (_playMode == 2) {
                    if (_globalTurn == 4) {
                        buffer.append(_playerOneName);
                    } else {
                        buffer.append(_playerTwoName);
                    }
                }
                buffer.append(hint_coin[index]);
                g.drawString(buffer.toString(), CarromCanvas.screenWidth / 2, top + 2, 17);
            } else {
                g.drawString(hint_coin[index], CarromCanvas.screenWidth / 2, top + 2, 17);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blinking banner at mid-screen. On even counts it draws a bar in colors[9] with the text in
     * colors[12]; on odd counts only the text, in colors[9]. Once _counter passes 15 it resets to
     * 0 and returns play to state 0, although update may end state 3 sooner, after 700 ms.
     */
    private void drawMessage(Graphics g) {
        try {
            _counter++;
            g.setFont(CarromCanvas.titleFont);
            if (_counter % 2 == 0) {
                g.setColor(CarromCanvas.colors[9]);
                g.fillRect(10, CarromCanvas.screenHeight / 2, CarromCanvas.screenWidth - 21, 15);
            }
            if (message != null) {
                if (_counter % 2 != 0) {
                    g.setColor(CarromCanvas.colors[9]);
                } else {
                    g.setColor(CarromCanvas.colors[12]);
                }
                g.drawString(message, CarromCanvas.screenWidth / 2, CarromCanvas.screenHeight / 2 + 1 + 2, 17);
            }
            if (_counter > 15) {
                _counter = 0;
                state = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws one marker per pocketed coin beside the board. The left column is at x 4 and runs down
     * from y 102 in 7-pixel steps. The right column is at x screenWidth - 9 and runs up from an
     * indicator y + 27. Black markers are 6 pixels wide in colors[9], white ones 5 wide in
     * colors[11], and the queen's marker uses colors[0].
     */
    private void drawPocketedCoins(Graphics g) {
        try {
            int rightX = CarromCanvas.screenWidth - 8;
            int rightOneY = _indicatorOneY + 27;
            int rightTwoY = _indicatorTwoY + 27;
            int leftOneY = 102;
            int leftTwoY = 102;
            g.setColor(CarromCanvas.colors[9]);
            // In two-player mode markers are drawn only when _globalTurn is 1 or 4, and the column
            // for each colour depends on both the turn and _strikerSide.
            if (_playMode == 2) {
                if (_globalTurn == 1) {
                    if (_strikerSide == 2) {
                        byte count = 1;
                        while (count <= _pocketedWhite) {
                            g.setColor(CarromCanvas.colors[11]);
                            g.fillArc(4, leftTwoY, 5, 6, 0, 360);
                            count++;
                            leftTwoY += 7;
                        }
                        byte count1 = 1;
                        while (count1 <= _pocketedBlack) {
                            g.setColor(CarromCanvas.colors[9]);
                            g.fillArc(rightX + 1 - 2, rightOneY, 6, 6, 0, 360);
                            count1++;
                            rightOneY -= 7;
                        }
                    } else {
                        byte count = 1;
                        while (count <= _pocketedWhite) {
                            g.setColor(CarromCanvas.colors[11]);
                            g.fillArc(rightX + 1 - 2, rightTwoY, 5, 6, 0, 360);
                            count++;
                            rightTwoY -= 7;
                        }
                        byte count1 = 1;
                        while (count1 <= _pocketedBlack) {
                            g.setColor(CarromCanvas.colors[9]);
                            g.fillArc(4, leftTwoY, 6, 6, 0, 360);
                            count1++;
                            leftTwoY += 7;
                        }
                    }
                }
                if (_globalTurn == 4) {
                    if (_strikerSide == 2) {
                        byte count = 1;
                        while (count <= _pocketedWhite) {
                            g.setColor(CarromCanvas.colors[11]);
                            g.fillArc(rightX + 1 - 2, rightTwoY, 5, 6, 0, 360);
                            count++;
                            rightTwoY -= 7;
                        }
                        byte count1 = 1;
                        while (count1 <= _pocketedBlack) {
                            g.setColor(CarromCanvas.colors[9]);
                            g.fillArc(4, leftTwoY, 6, 6, 0, 360);
                            count1++;
                            leftTwoY += 7;
                        }
                    } else {
                        byte count = 1;
                        while (count <= _pocketedWhite) {
                            g.setColor(CarromCanvas.colors[11]);
                            g.fillArc(4, leftTwoY, 5, 6, 0, 360);
                            count++;
                            leftTwoY += 7;
                        }
                        byte count1 = 1;
                        while (count1 <= _pocketedBlack) {
                            g.setColor(CarromCanvas.colors[9]);
                            g.fillArc(rightX + 1 - 2, rightOneY, 6, 6, 0, 360);
                            count1++;
                            rightOneY -= 7;
                        }
                    }
                }
            } else {
                // One-player layout: black goes left when _strikerSide is 1, white goes left when
                // it is 2, and the other colour goes right. For example, side 1 with 3 black
                // pocketed draws black markers at (4, 102), (4, 109) and (4, 116).
                g.setColor(CarromCanvas.colors[9]);
                byte count = 1;
                while (count <= _pocketedBlack) {
                    if (_strikerSide == 1) {
                        g.fillArc(4, leftOneY, 6, 6, 0, 360);
                    } else {
                        g.fillArc(rightX + 1 - 2, rightOneY, 6, 6, 0, 360);
                    }
                    count++;
                    leftOneY += 7;
                    rightOneY -= 7;
                }
                g.setColor(CarromCanvas.colors[11]);
                byte count1 = 1;
                while (count1 <= _pocketedWhite) {
                    if (_strikerSide == 2) {
                        g.fillArc(4, leftTwoY, 5, 6, 0, 360);
                    } else {
                        g.fillArc(rightX + 1 - 2, rightTwoY, 5, 6, 0, 360);
                    }
                    count1++;
                    leftTwoY += 7;
                    rightTwoY -= 7;
                }
            }
            g.setColor(CarromCanvas.colors[0]);
            // The queen's marker goes beside its owner's column, at a y derived from the indicator
            // anchors, such as _indicatorOneY + 6 + 28 on the right.
            if (_queenPocketed) {
                if (_playMode == 2) {
                    if (_queenOwner == 1) {
                        if (_globalTurn == 1) {
                            if (_strikerSide == 1) {
                                g.fillArc(4, _indicatorTwoY + 26 - 22 + 27, 6, 6, 0, 360);
                            } else {
                                g.fillArc(4, _indicatorOneY + 25 - 22 + 27, 6, 6, 0, 360);
                            }
                        } else if (_strikerSide == 1) {
                            g.fillArc(rightX + 1 - 2, _indicatorOneY + 6 + 28, 6, 6, 0, 360);
                        } else {
                            g.fillArc(rightX + 1 - 2, _indicatorTwoY + 6 + 28, 6, 6, 0, 360);
                        }
                    } else if (_queenOwner == 4) {
                        if (_globalTurn == 4) {
                            if (_strikerSide == 1) {
                                g.fillArc(4, _indicatorOneY + 26 - 28 + 27, 6, 6, 0, 360);
                            } else {
                                g.fillArc(4, _indicatorTwoY + 25 - 28 + 27, 6, 6, 0, 360);
                            }
                        } else if (_strikerSide == 1) {
                            g.fillArc(rightX + 1 - 2, _indicatorTwoY + 6 + 28, 6, 6, 0, 360);
                        } else {
                            g.fillArc(rightX + 1 - 2, _indicatorOneY + 6 + 28, 6, 6, 0, 360);
                        }
                    }
                } else if (_queenOwner == 2) {
                    if (_strikerSide == 2) {
                        g.fillArc(rightX + 1 - 2, _indicatorOneY + 6 + 28, 6, 6, 0, 360);
                    } else {
                        g.fillArc(rightX + 1 - 2, _indicatorTwoY + 6 + 28, 6, 6, 0, 360);
                    }
                } else if (_strikerSide == 2) {
                    g.fillArc(4, _indicatorOneY + 26 - 28 + 27, 6, 6, 0, 360);
                } else {
                    g.fillArc(4, _indicatorTwoY + 26 - 28 + 27, 6, 6, 0, 360);
                }
            }
            if (_dueActive) {
                g.setColor(CarromCanvas.colors[0]);
                g.setFont(CarromCanvas.titleFont);
            }
        } catch (Exception e) {
        }
    }

    // Speech bubble; '@' in a message starts a new line
    public final void drawBubble(Graphics g) {
        // Phase 0 reveals the avatar through the growing msg1 clip and then restores a full-screen
        // clip. Phase 2 draws the avatar, a tail and the bubble. Other phases draw nothing.
        if (_bubbleState == 0) {
            g.setClip(msg1X, msg1Y, msg1_H, msg1_H);
            g.drawImage(userImage, 10, 10, 0);
            g.setClip(0, 0, CarromCanvas.screenWidth, CarromCanvas.screenHeight);
            return;
        }
        if (_bubbleState == 2) {
            if (userImage != null && state != 8) {
                g.drawImage(userImage, 10, 10, 0);
            }
            // cursorX is half the bubble width. On a 176-pixel screen it is 58, giving a bubble
            // 116 wide starting at x 30. It then doubles as the text x, with the text starting at
            // cursorX + 2.
            int cursorX = CarromCanvas.screenWidth / 2 - 30;
            int top = _bubbleY + 20;
            g.setColor(255, 102, 28);
            // The tail is a fan of lines whose anchor depends on state. In play it hangs from the
            // bubble's left side. On the toss it points toward fixed points chosen by _globalTurn,
            // and on the result screen toward points chosen by _endStage and _matchWinner.
            if (state != 8 && state != 5) {
                for (int i = 8; i < 19; i++) {
                    g.drawLine(CarromCanvas.screenWidth / 2 - cursorX + 6, top - 8, CarromCanvas.screenWidth / 2 - cursorX + i, top);
                }
            }
            if (state == 8) {
                if (_globalTurn != 2 && _globalTurn != 4) {
                    for (int i = 0; i < 5; i++) {
                        g.drawLine(160, 74, 140, 42 + i);
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        g.drawLine(21, 84, 34, 42 + i);
                    }
                }
            }
            if (state == 5) {
                if (_endStage == 1) {
                    for (int i = 0; i < 5; i++) {
                        g.drawLine(51, 57, 39 + i, 47);
                    }
                } else if (_endStage == 2) {
                    if (_matchWinner == 2) {
                        for (int i = 0; i < 6; i++) {
                            g.drawLine(108, 46, 95, 31 + i);
                        }
                    } else {
                        for (int i = 0; i < 6; i++) {
                            g.drawLine(23, 47, 33, 31 + i);
                        }
                    }
                } else if (_endStage == 3) {
                    if (_matchWinner == 2) {
                        for (int i = 0; i < 5; i++) {
                            g.drawLine(21, 54, 34, 42 + i);
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            g.drawLine(109, 54, 97, 42 + i);
                        }
                    }
                }
            }
            // The line count is estimated as the text length divided by how many characters of
            // width charWidth('a') fit in the bubble minus 4 pixels, rounded up; each '@' counts
            // as a character. The height adds 20 pixels of padding. For example, 30 characters
            // with 10 fitting per line give 3 lines.
            String text;
            int length = (text = msg1[_msgindex]).length();
            int lines = length / ((cursorX * 2 - 4) / f1.charWidth('a'));
            if (length % ((cursorX * 2 - 4) / f1.charWidth('a')) > 0) {
                lines++;
            }
            int height = lines * f1.getHeight() + 20;
            g.fillRoundRect(CarromCanvas.screenWidth / 2 - cursorX, top, cursorX * 2, height, 15, 15);
            g.setColor(0);
            g.setFont(f1);
            // Characters are drawn one at a time, advancing by each glyph's width. When the next
            // character is '@', the cursor returns to the left margin, top moves down one font
            // height, and the '@' itself is skipped.
            if (_msgindex != 5 && _msgindex != 9) {
                int textLength = msg1[_msgindex].length();
                for (int i = 0; i < textLength; i++) {
                    g.drawChar(msg1[_msgindex].charAt(i), cursorX + 2, top + 5, 0);
                    cursorX += f1.charWidth(msg1[_msgindex].charAt(i));
                    if (i < textLength - 1 && msg1[_msgindex].charAt(i + 1) == '@') {
                        cursorX = CarromCanvas.screenWidth / 2 - 30;
                        top += f1.getHeight();
                        i++;
                    }
                }
            } else {
                // Entries 5 and 9 are appended to the name of the side on turn: "Mac" for 2,
                // player two for 4, otherwise player one.
                String name;
                if (_globalTurn == 2) {
                    name = "Mac";
                } else if (_globalTurn == 4) {
                    name = _playerTwoName;
                } else {
                    name = _playerOneName;
                }
                String line;
                int textLength = (line = name.concat(msg1[_msgindex])).length();
                for (int i = 0; i < line.length(); i++) {
                    g.drawChar(line.charAt(i), cursorX + 2, top + 5, 0);
                    cursorX += f1.charWidth(line.charAt(i));
                    if (i < textLength - 1 && line.charAt(i + 1) == '@') {
                        cursorX = CarromCanvas.screenWidth / 2 - 30;
                        top += f1.getHeight();
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Match-result screen, one step per paint. A clip square centred on the screen grows by 2 per
     * call until it reaches half the screen height, which moves _endStage from 0 to 1. Stages 1 to
     * 3 show bubble entries 9, 10 and 11. Stage 4 reveals the cup from its centre outward, draws a
     * 2-pixel grid over the top 75 pixels, then draws the boards and points table. paint calls it
     * only when cupImage is loaded.
     */
    private void drawResult(Graphics g) {
        int centerX = CarromCanvas.screenWidth / 2 + 20;
        g.setColor(CarromCanvas.colors[2]);
        g.fillRect(0, 0, CarromCanvas.screenWidth, CarromCanvas.screenHeight);
        // _counter must be 0 on entry; update and keyPressed both set it to 0 when entering state
        // 5.
        g.setClip(CarromCanvas.screenWidth / 2 - _counter, CarromCanvas.screenHeight / 2 - _counter, _counter * 2, _counter * 2);
        if (_counter >= CarromCanvas.screenHeight / 2) {
            _counter = CarromCanvas.screenHeight / 2;
            if (_endStage == 0) {
                _endStage++;
            }
        } else {
            _counter += 2;
        }
        try {
            if (_canvas.background != null) {
                g.drawImage(_canvas.background, 0, 0, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (_endStage) {
            case 1:
                _msgindex = 9;
                drawBubble(g);
                return;
            case 2:
                _msgindex = 10;
                drawBubble(g);
                return;
            case 3:
                _msgindex = 11;
                drawBubble(g);
                return;
            case 4: {
                // The cup clip widens by 2 per call until it equals the image width; after that,
                // no new clip is set here.
                if (_cupReveal < cupImage.getWidth()) {
                    g.setClip(CarromCanvas.screenWidth / 2 - _cupReveal / 2, 109, _cupReveal, cupImage.getHeight());
                    _cupReveal += 2;
                }
                g.drawImage(cupImage, CarromCanvas.screenWidth / 2, 109, 17);
                g.setColor(16777215);
                int lineY = 0;
                // The grid has vertical lines every 2 pixels across the width and horizontal lines
                // every 2 pixels down to y 74, and it sits behind the score text.
                for (int lineX = 10; lineX < CarromCanvas.screenWidth - 10; lineX += 2) {
                    if (lineY < 75) {
                        g.drawLine(10, lineY, CarromCanvas.screenWidth - 10, lineY);
                    }
                    g.drawLine(lineX, 0, lineX, 75);
                    lineY += 2;
                }
                g.setFont(CarromCanvas.titleFont);
                g.setColor(CarromCanvas.colors[9]);
                g.setColor(CarromCanvas.colors[9]);
                g.drawString("Score", centerX, 5, 17);
                if (_playMode == 2) {
                    g.drawString(_playerOneName + " " + _playerTwoName, centerX - 15, 17, 20);
                } else {
                    g.drawString(_playerOneName + " " + "Mac", centerX - 15, 17, 20);
                }
                g.drawString(": " + _boardsOne + "     " + _boardsTwo, centerX - 18, 29, 20);
                g.drawString("Boards", centerX - 60, 29, 20);
                g.drawString(": " + _pointsOne + "     " + _pointsTwo, centerX - 18, 41, 20);
                g.drawString("Points", centerX - 60, 41, 20);
                g.setColor(CarromCanvas.colors[7]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Board-winner screen. It fills a fixed 176 by 208 area, then shows the winner named from
     * winnerValue (2 is "Mac", 4 is player two, anything else player one), the board number and
     * both point totals, which updateScores has already updated.
     */
    private void drawBoardWinner(Graphics g) {
        try {
            int centerX = CarromCanvas.screenWidth / 2;
            int top = CarromCanvas.screenHeight / 2 - 42;
            try {
                g.setColor(255, 224, 90);
                g.fillRect(0, 0, 176, 208);
            } catch (Exception e) {
                System.out.println("Exception " + e);
                e.printStackTrace();
            }
            g.setFont(CarromCanvas.titleFont);
            g.setColor(CarromCanvas.colors[16]);
            if (winnerValue == 2) {
                g.drawString("Mac", centerX, top, 17);
            } else if (winnerValue == 4) {
                g.drawString(_playerTwoName, centerX, top, 17);
            } else {
                g.drawString(_playerOneName, centerX, top, 17);
            }
            g.drawString("has won the", centerX, top + 14, 17);
            g.drawString("board game # " + _boardNumber, centerX, top + 28, 17);
            g.setColor(CarromCanvas.colors[9]);
            g.drawString("Score", centerX, top + 42, 17);
            g.drawString(_playerOneName + " : " + _pointsOne, centerX, top + 56, 17);
            if (_playMode == 2) {
                g.drawString(_playerTwoName + " : " + _pointsTwo, centerX, top + 70, 17);
            } else {
                g.drawString("Mac : " + _pointsTwo, centerX, top + 70, 17);
            }
            g.setColor(CarromCanvas.colors[7]);
        } catch (Exception e) {
        }
    }

    /**
     * Draws a 12-segment meter up the left edge: segment 0 at screenHeight - 66, each next one 8
     * pixels higher, graded in colour, with powerImage beside segment _powerLevel - 1. It then
     * moves _powerLevel one step, rising from 1 to 12 and falling back to 1, so a full sweep takes
     * 22 calls.
     */
    private void drawPowerMeter(Graphics g) {
        try {
            for (int level = 0; level < 12; level++) {
                switch (level) {
                    case 0:
                    case 1:
                        g.setColor(CarromCanvas.colors[1]);
                        break;
                    case 2:
                        g.setColor(8650496);
                        break;
                    case 3:
                        g.setColor(11861760);
                        break;
                    case 4:
                        g.setColor(13500160);
                        break;
                    case 5:
                        g.setColor(15138560);
                        break;
                    case 6:
                        g.setColor(CarromCanvas.colors[4]);
                        break;
                    case 7:
                        g.setColor(CarromCanvas.colors[15]);
                        break;
                    case 8:
                        g.setColor(16765440);
                        break;
                    case 9:
                        g.setColor(16743680);
                        break;
                    case 10:
                        g.setColor(CarromCanvas.colors[23]);
                        break;
                    case 11:
                        g.setColor(CarromCanvas.colors[0]);
                        break;
                    default:
                        break;
                }
                g.fillRect(2, CarromCanvas.screenHeight - 66 - level * 8, 6, 8);
                g.setColor(0);
                g.drawRect(1, CarromCanvas.screenHeight - 66 - level * 8, 6, 8);
            }
            g.drawImage(powerImage, 4, CarromCanvas.screenHeight - 66 - (_powerLevel - 1) * 8, 0);
            try {
                // The sleep holds up the painting call, which paces the meter to at most four
                // steps a second.
                Thread.sleep(250L);
            } catch (Exception e) {
                System.out.println("Exception inside PowerMeter");
            }
            if (_powerLevel < 12 && _powerRising) {
                _powerLevel++;
                if (_powerLevel == 12) {
                    _powerRising = false;
                }
            } else {
                _powerLevel--;
                if (_powerLevel == 1) {
                    _powerRising = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while _dueActive is set. With no dues, a clean shot (no foul and _coinHit false)
     * earns _extraTurn, and a foul returns one coin. With dues, one coin is returned and one due
     * is used. In every case the flag clears, state returns to 0 and _pointer is reset.
     */
    public final void applyDue() {
        try {
            if (_dueActive) {
                if (_dueCount == 0) {
                    if (!_pointer.aiming && !_coinHit) {
                        _extraTurn = true;
                    } else {
                        returnCoin();
                    }
                } else if (_dueCount > 0) {
                    returnCoin();
                    _dueCount--;
                }
                _dueActive = false;
                state = 0;
                // The striker is put back on the table at its reset position for the next shot.
                _pointer.pocketed = false;
                _pointer.reset();
            }
        } catch (Exception e) {
        }
    }

    /**
     * _queenReturned == 1 lasts one call and is cleared at the start of the next. If the side to
     * move has pocketed none of its coins and _queen is off the table without cover, _queen
     * returns to the centre. _dueCount then drops by 1 on turn 1 and by 2 otherwise.
     */
    private void checkQueenReturn() {
        try {
            if (_queenReturned == 1) {
                _queenReturned = 0;
            }
            if (_globalTurn == 1) {
                // On player one's turn the side's own colour is checked: black for side 1, white
                // for side 2. On any other turn the opposite colour is checked.
                if ((_strikerSide == 1 && _pocketedBlack == 0 || _strikerSide == 2 && _pocketedWhite == 0) && !_queenCovered && _queen.pocketed) {
                    _queen.pocketed = false;
                    _queenPocketed = false;
                    _queenOwner = -1;
                    _queenCovered = false;
                    _queenReturned = 1;
                    centreCoin(_queen);
                    _dueCount--;
                }
            } else if ((_strikerSide != 1 && _pocketedBlack == 0 || _strikerSide != 2 && _pocketedWhite == 0) && !_queenCovered && _queen.pocketed) {
                // This branch leaves _queenOwner unchanged.
                _queen.pocketed = false;
                _queenPocketed = false;
                _queenCovered = false;
                _queenReturned = 1;
                centreCoin(_queen);
                _dueCount -= 2;
            }
        } catch (Exception e) {
        }
    }

    // Puts a returned coin back in the centre, or on the nearest free spot around it
    private void replaceCoin(Coin coin) {
        try {
            int distance = 1;
            int angle = 0;
            coin.pocketed = false;
            // A queen that is off the table but not counted as pocketed is centred first, so the
            // returned coin looks for space around her.
            if (_queen.pocketed && !_queenPocketed) {
                centreCoin(_queen);
            }
            // The board is square, so _BOARD_WIDTH / 2 also serves as the centre in y.
            coin.moveTo(_BOARD_WIDTH / 2, _BOARD_WIDTH / 2 + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2);
            if (coin.isPlacementFree()) {
                return;
            }
            // Up to 19 spots are tried at 60-degree steps: i from 0 to 5 on a ring one queen
            // diameter out, and i from 6 to 18 on a ring two diameters out, which repeats its six
            // angles. If no spot is free, the coin stays on the last one tried.
            for (int i = 0; i <= 18; i++) {
                if (i >= 6) {
                    distance = 2;
                }
                int rad = toAngle(net.nordavex.math.kvm.a.b(angle));
                coin.moveTo(_BOARD_WIDTH / 2 + net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.c(net.nordavex.math.kvm.a.g(rad),
                        net.nordavex.math.kvm.a.b(distance * _queen.diameter))),
                        _BOARD_LENGTH / 2 + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2
                        + net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a.c(net.nordavex.math.kvm.a.e(rad),
                        net.nordavex.math.kvm.a.b(distance * _queen.diameter))));
                if (coin.isPlacementFree()) {
                    return;
                }
                angle += 60;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts a piece back on the table at the board centre. If that spot is not free, it slides 1
     * pixel at a time: toward smaller y on player one's turn or before any toss, toward larger y
     * on the computer's or player two's turn. It stops only when isPlacementFree accepts a spot.
     */
    private void centreCoin(Coin coin) {
        try {
            coin.pocketed = false;
            coin.moveTo(_BOARD_WIDTH / 2, _BOARD_LENGTH / 2 + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2);
            System.out.println("AFter move to manager 6228 ");
            if (coin.isPlacementFree()) {
                return;
            }
            int x = _BOARD_WIDTH / 2;
            int y = _BOARD_LENGTH / 2 + (CarromCanvas.screenHeight - _BOARD_LENGTH) / 2;
            if (_globalTurn != 2 && _globalTurn != 4) {
                while (!coin.isPlacementFree()) {
                    y--;
                    coin.moveTo(x, y);
                }
            } else {
                while (!coin.isPlacementFree()) {
                    y++;
                    coin.moveTo(x, y);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes back one coin as a penalty. On player one's turn the colour follows _strikerSide (2 is
     * white, otherwise black); on any other turn it is the opposite colour. That colour's pocketed
     * count drops if it is above 0, the first pocketed coin in index order goes back through
     * replaceCoin, and one board point is removed: from _boardPointsTwo on player one's turn, from
     * _boardPointsOne otherwise. If no coin of that colour is pocketed, nothing is placed and no
     * point is removed.
     */
    private void returnCoin() {
        try {
            byte side;
            if (_globalTurn == 1) {
                side = _strikerSide;
            } else if (_strikerSide == 2) {
                side = 1;
            } else {
                side = 2;
            }
            Coin coins[];
            if (side == 2) {
                coins = _coins_white;
                if (_pocketedWhite > 0) {
                    _pocketedWhite--;
                }
            } else {
                coins = _coins_black;
                if (_pocketedBlack > 0) {
                    _pocketedBlack--;
                }
            }
            for (int i = 0; i < 9; i++) {
                if (coins[i].pocketed) {
                    replaceCoin(coins[i]);
                    if (_globalTurn == 1) {
                        _boardPointsTwo--;
                        return;
                    }
                    _boardPointsOne--;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The turn is handed over only when no dues remain, but the shot fields are reset either way.
     * In two-player mode the board is flipped so the new player shoots from the same baseline.
     * _turnCount is kept while _coinHit is set.
     */
    public final void switchTurn() {
        try {
            if (_dueCount == 0) {
                // One-player mode alternates between 1 and 2 and restores full power only when the
                // turn returns to player one. Two-player mode alternates between 1 and 4, restores
                // power every time and flips the board.
                if (_playMode == 1) {
                    if (_globalTurn == 2) {
                        _globalTurn = 1;
                        _power = 120;
                    } else {
                        _globalTurn = 2;
                    }
                } else {
                    _power = 120;
                    if (_globalTurn == 4) {
                        _globalTurn = 1;
                    } else {
                        _globalTurn = 4;
                    }
                    flipBoard();
                }
                // _queen off the table but not counted as pocketed goes back to the centre when
                // the turn passes.
                if (_queen.pocketed && !_queenPocketed && !_queenPocketed) {
                    _queen.pocketed = false;
                    centreCoin(_queen);
                }
                // Runs after the turn value changes, because the layout depends on it.
                layoutIndicators();
            }
            // These resets run whether or not the turn passed, so _dueCount is zeroed here even on
            // a call where it kept the turn.
            _shotState = 1;
            _dueCount = 0;
            _pendingDue = 0;
            _pointer.reset();
            lastTick = 0L;
            stateStart = 0L;
            _shotStarted = false;
            if (!_coinHit) {
                _turnCount = 0;
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses which right-hand column anchor sits low (_BOARD_LENGTH - 20 = 156) and which sits
     * high (_BOARD_LENGTH / 2 - 20 = 68). In one-player mode, side 1 puts _indicatorOneY low. In
     * two-player mode the same holds on player one's turn and is swapped on player two's.
     */
    private void layoutIndicators() {
        try {
            if (_playMode == 2) {
                if (_globalTurn == 1) {
                    if (_strikerSide == 1) {
                        _indicatorOneY = _BOARD_LENGTH - 20;
                        _indicatorTwoY = _BOARD_LENGTH / 2 - 20;
                    } else {
                        _indicatorOneY = _BOARD_LENGTH / 2 - 20;
                        _indicatorTwoY = _BOARD_LENGTH - 20;
                    }
                } else if (_strikerSide == 1) {
                    _indicatorOneY = _BOARD_LENGTH / 2 - 20;
                    _indicatorTwoY = _BOARD_LENGTH - 20;
                } else {
                    _indicatorOneY = _BOARD_LENGTH - 20;
                    _indicatorTwoY = _BOARD_LENGTH / 2 - 20;
                }
            } else if (_strikerSide == 1) {
                _indicatorOneY = _BOARD_LENGTH - 20;
                _indicatorTwoY = _BOARD_LENGTH / 2 - 20;
            } else {
                _indicatorOneY = _BOARD_LENGTH / 2 - 20;
                _indicatorTwoY = _BOARD_LENGTH - 20;
            }
        } catch (Exception e) {
        }
    }

    /**
     * _queen and _pointer count even when off the table, but coins count only while on it. If
     * something throws, the result computed so far is returned.
     */
    private boolean allStopped() {
        boolean stopped = true;
        try {
            if (_queen.speed != 0) {
                stopped = false;
            }
            if (stopped && _pointer.speed != 0) {
                stopped = false;
            }
            for (int i = 0; i < 9 && stopped; i++) {
                if (!_coins_black[i].pocketed && _coins_black[i].speed != 0) {
                    stopped = false;
                    break;
                }
            }
            for (int i = 0; i < 9 && stopped; i++) {
                if (!_coins_white[i].pocketed && _coins_white[i].speed != 0) {
                    return false;
                }
            }
            return stopped;
        } catch (Exception e) {
        }
        return stopped;
    }

    // Runs the whole shot ahead of time and caches every position for the replay
    public final void simulate(int step) {
        // Runs only if the caller has already set _simulating, and each pass is one step of size
        // step. The loop continues while the striker, the queen or any coin, pocketed or not, has
        // a non-zero speed. When all are still it leaves _simulating false, which switches paint
        // to drawReplay.
        try {
            while (_simulating) {
                _simulating = false;
                if (_pointer.speed != 0) {
                    _simulating = true;
                } else if (_queen.speed == 0) {
                    for (int i = 0; i < 9; i++) {
                        if (_coins_black[i].speed != 0 || _coins_white[i].speed != 0) {
                            _simulating = true;
                            break;
                        }
                    }
                } else {
                    _simulating = true;
                }
                if (!_simulating) {
                    continue;
                }
                // Within a step the striker moves first and resolves its collisions, then
                // moveCoins moves the coins and the queen.
                if (_pointer.speed > 0) {
                    _pointer.advance(step);
                }
                if (_pointer.speed != 0) {
                    handleCollisions(_pointer, step);
                }
                moveCoins(step);
                // After each step every on-table piece caches its position, and
                // Striker.cacheCount, shared by all pieces, rises by 1. Collision masks are
                // cleared so the next step starts fresh.
                try {
                    if (!_pointer.pocketed) {
                        _pointer.cacheCoordinates();
                    }
                    for (int i = 0; i < 9; i++) {
                        if (!_coins_black[i].pocketed) {
                            _coins_black[i].cacheCoordinates();
                        }
                        if (!_coins_white[i].pocketed) {
                            _coins_white[i].cacheCoordinates();
                        }
                    }
                    if (!_queen.pocketed) {
                        _queen.cacheCoordinates();
                    }
                    Striker.cacheCount++;
                    for (int i = 0; i < 9; i++) {
                        _coins_black[i].collisionMask = 0;
                        _coins_white[i].collisionMask = 0;
                    }
                    _queen.collisionMask = 0;
                    _pointer.collisionMask = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception inside cahcheCordinates ()");
                }
            }
            // Pieces left at (-1, -1) are marked as on the table once the run is over.
            for (int i = 0; i < 9; i++) {
                if (_coins_black[i].screenX == -1 && _coins_black[i].screenY == -1) {
                    _coins_black[i].pocketed = false;
                }
                if (_coins_white[i].screenX == -1 && _coins_white[i].screenY == -1) {
                    _coins_white[i].pocketed = false;
                }
            }
            if (_queen.screenX == -1 && _queen.screenY == -1) {
                _queen.pocketed = false;
            }
            if (_pointer.screenX == -1 && _pointer.screenY == -1) {
                _pointer.pocketed = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances the game by one tick, comparing elapsed against each timed state's limit: hint 1 s,
     * message 0.7 s, placement hints 2 s, board winner 12 s, plus the result stages. It steps the
     * toss. In play it checks for the end of a board, taunts, the end of a shot and the computer's
     * turn. It returns early while _endGame is set and in states 1, 4, 5, 8 and 12.
     */
    public final void update(long elapsed, long now) {
        if (state == 8) {
            if (_playMode == 1 && _counter == 4) {
                _counter = 1;
            }
            if (_playMode == 2 && _counter == 2) {
                _counter = 4;
            }
        }
        try {
            if (_endGame) {
                return;
            }
            if (state != 0) {
                // Repeated calls cost little, because loadImages creates each image only while it
                // is null.
                loadImages();
                switch (state) {
                    case 1:
                        if (_globalTurn == 2) {
                            _computerTurnStarted = true;
                        }
                        return;
                    case 2:
                        if (_globalTurn == 2) {
                            _computerTurnStarted = true;
                        }
                        // The turn-over hint acknowledges itself after one second by sending the 5
                        // key.
                        if (elapsed > 1000L) {
                            keyPressed(53, 0);
                        }
                        break;
                    case 3:
                        if (elapsed > 700L) {
                            state = 0;
                        }
                        break;
                    case 4:
                        // After 12 seconds the board-winner screen advances just as the 5 key does
                        // in keyPressed: a new board, or the result screen once _matchOver is set.
                        if (elapsed > 12000L) {
                            state = 0;
                            if (!_matchOver) {
                                cupImage = null;
                                startBoard();
                                return;
                            }
                            state = 5;
                            releaseImages();
                            loadImages();
                            stateStart = System.currentTimeMillis();
                            _counter = 0;
                        }
                        return;
                    case 5:
                        // Result stages advance at 4, 6 and 8 seconds, but only after drawResult
                        // has reached stage 1. At 12 seconds in stage 4, the saved game is
                        // deleted, the match reset, the options saved and the canvas returned to
                        // the main menu, the same steps as the 5 key.
                        if (elapsed > 4000L && _endStage == 1) {
                            _endStage = 2;
                        } else if (elapsed > 6000L && _endStage == 2) {
                            _endStage = 3;
                        } else if (elapsed > 8000L && _endStage == 3) {
                            _endStage = 4;
                        }
                        if (elapsed > 12000L && _endStage == 4) {
                            RmsManager.deleteSavedGame();
                            resetMatch();
                            _canvas.gameInProgress = false;
                            _finished = true;
                            paused = false;
                            RmsManager.saveOptions();
                            CarromCanvas.screen = 2;
                            releaseImages();
                            loadImages();
                            _canvas.menuMode = 0;
                            _canvas.menu.setPlayerCount(6);
                            _canvas.menu.setOptions(CarromCanvas.mainMenuItems);
                            System.gc();
                        }
                        return;
                    case 6:
                        if (elapsed > 2000L) {
                            state = 0;
                        }
                        break;
                    case 7:
                        if (elapsed > 2000L) {
                            state = 0;
                        }
                        break;
                    // The toss moves one animation step per tick unless paused, then sleeps
                    // _tossDelay ms.
                    case 8:
                        if (!_tossPaused) {
                            _turnOrientation.advance();
                        }
                        try {
                            Thread.sleep(_tossDelay);
                        } catch (Exception e) {
                        }
                        if (_turnOrientation.frame >= 12) {
                            _tossLong = true;
                        }
                        if (_slowToss) {
                            if (_turnOrientation.stopOctant == 9) {
                                if (_turnOrientation.cycle >= 5) {
                                    _tossDelay++;
                                }
                            } else if (_turnOrientation.stopOctant == 5) {
                                _tossDelay++;
                            }
                        }
                        // The first tick with a chosen stop records the winner, opens the bubble
                        // with entry 5 and restarts the timer. elapsed is zeroed locally, so the
                        // 3.5-second check below counts from this tick.
                        if (_turnOrientation.stopChosen && !_tossDone) {
                            stateStart = 0L;
                            _globalTurn = (byte) tossWinner();
                            _tossDone = true;
                            _msgindex = 5;
                            _bubbleState = 2;
                            stateStart = System.currentTimeMillis();
                            elapsed = 0L;
                        }
                        // After 3.5 seconds the board starts; the 5 key in keyPressed can start it
                        // sooner.
                        if (_tossDone && elapsed > 3500L) {
                            _waitForKey = false;
                            startBoard();
                            _tossDelay = 0;
                            _slowToss = false;
                            _tossLong = false;
                            _tauntActive = false;
                        }
                        return;
                    // Taunt bubble. Phase 0 grows the reveal clip by 2 per tick until it covers
                    // userImage, phase 2 shows the text for 2.5 seconds, and phase 3 resets the
                    // clip, returns to play and sets _shotStarted so the turn-over check below can
                    // fire again.
                    case 12:
                        if (_bubbleState == 0) {
                            userImage.getHeight();
                            if (msg1_H <= userImage.getHeight()) {
                                msg1_H += 2;
                                msg1X--;
                                msg1Y--;
                                if (msg1_H >= userImage.getHeight()) {
                                    _bubbleState = 2;
                                    stateStart = System.currentTimeMillis();
                                    return;
                                }
                            }
                            return;
                        }
                        if (_bubbleState == 2) {
                            if (elapsed > 2500L) {
                                _bubbleState = 3;
                                return;
                            }
                            return;
                        }
                        if (_bubbleState == 3) {
                            _bubbleState = 0;
                            msg1X = 31;
                            msg1Y = 31;
                            msg1_H = 2;
                            state = 0;
                            _shotStarted = true;
                        }
                        return;
                    default:
                        break;
                }
            }
            // Board-end scoring runs only in state 0 and before _matchOver is set; isBoardOver can
            // set _matchOver itself.
            if (!_matchOver && isBoardOver() && state == 0) {
                System.gc();
                updateScores();
                state = 4;
                releaseImages();
                loadImages();
                stateStart = System.currentTimeMillis();
            }
            // A queued taunt waits for the replay to finish, then takes over as state 12 with a
            // fresh bubble.
            if (_showTaunt && _replayDone) {
                _showTaunt = false;
                _shotStarted = false;
                _bubbleState = 0;
                msg1X = 31;
                msg1Y = 31;
                msg1_H = 2;
                state = 12;
                stateStart = System.currentTimeMillis();
            }
            // For example, with _strikerSide 1 the opponent side is 2, so a taunt needs more than
            // 7 white pocketed and at most 3 black.
            int opponentSide = _strikerSide == 1 ? 2 : 1;
            if (opponentSide == 2) {
                if (_pocketedWhite > 7 && _pocketedBlack <= 3 && _tauntTurns - _lastTauntTurn == 10) {
                    _showTaunt = true;
                    _tauntActive = true;
                    _lastTauntTurn = _tauntTurns;
                    _msgindex = 6 + Math.abs(_turnOrientation.random.nextInt() % 3);
                }
            } else if (_pocketedBlack > 7 && _pocketedWhite <= 3 && _tauntTurns - _lastTauntTurn == 10) {
                _showTaunt = true;
                _tauntActive = true;
                _lastTauntTurn = _tauntTurns;
                _msgindex = 6 + Math.abs(_turnOrientation.random.nextInt() % 3);
            }
            // Turn-over requires that the shot has started, every piece has stopped, the board is
            // not over, no message is showing and the replay has finished. _tauntTurns counts
            // turns only while a taunt cycle is active.
            if (_shotStarted && allStopped() && !isBoardOver() && state != 3 && state != 10 && _replayDone) {
                _awaitingTurnAck = true;
                state = 2;
                _replayDone = false;
                stateStart = System.currentTimeMillis();
                if (_tauntActive) {
                    _tauntTurns++;
                }
            }
            // Computer turn outside two-player mode. It runs while the striker is being placed, is
            // on the table, and the banner is gone. It picks a target, aims and launches within
            // this tick, ending with _shotState 5 so it does not run again.
            if (_playMode != 2 && _shotState == 1 && _globalTurn == 2 && !_pointer.pocketed && state != 1) {
                try {
                    int target;
                    if ((target = opponentTurn()) != -1) {
                        Striker.computerAiming = true;
                    }
                    // Slots map to pieces: 0 to 8 black, 9 to 17 white, 20 _queen, 30 _dummyCoin.
                    if (target >= 0 && target < 9) {
                        _targetCoin = _coins_black[target];
                    } else if (target >= 9 && target < 18) {
                        _targetCoin = _coins_white[target - 9];
                    } else if (target == 20) {
                        _targetCoin = _queen;
                    } else if (target == 30) {
                        _targetCoin = _dummyCoin;
                    }
                    // side 0 means the target lies at a smaller fixed-point x than the striker,
                    // which makes scoreAngle mirror the angle.
                    int side;
                    if (_targetCoin.fl_posx < _pointer.fl_posx) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    int angle = scoreAngle(side, _pointer.fl_posx, _targetCoin.fl_posx, _targetCoin.fl_posy);
                    byte power;
                    // The first launch of a computer turn uses a fixed power by route type: 120
                    // for a non-bank _dummyCoin route, 110 for a bank route, 100 otherwise. Later
                    // launches in the same turn reuse _power.
                    if (_computerTurnStarted) {
                        if (aiTurnPending) {
                            power = 120;
                            aiTurnPending = false;
                        } else if (_aiBankShot) {
                            power = 110;
                            _aiBankShot = false;
                        } else {
                            power = 100;
                        }
                        _computerTurnStarted = false;
                    } else {
                        power = _power;
                    }
                    _pointer.angle = angle;
                    if (!_coinHit) {
                        _turnCount++;
                    }
                    _pointer.power = power;
                    _pointer.angle = angle;
                    _pointer.updateVelocity();
                    _pointer.drawX = _pointer.screenX;
                    _pointer.drawY = 24;
                    for (int i = 0; i < 9; i++) {
                        _coins_black[i].drawX = _coins_black[i].screenX;
                        _coins_black[i].drawY = _coins_black[i].screenY;
                        _coins_black[i].sync();
                        _coins_white[i].drawX = _coins_white[i].screenX;
                        _coins_white[i].drawY = _coins_white[i].screenY;
                    }
                    _queen.drawX = _queen.screenX;
                    _queen.drawY = _queen.screenY;
                    _shotState = 5;
                    _shotStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On the board-winner screen the position caches are cleared every tick, up to
            // Striker.cacheCount.
            if (state == 4) {
                for (int i = 0; i < Striker.cacheCount; i++) {
                    _pointer.cacheX[i] = 0;
                    _pointer.cacheY[i] = 0;
                }
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < Striker.cacheCount; j++) {
                        _coins_black[i].cacheX[j] = 0;
                        _coins_black[i].cacheY[j] = 0;
                    }
                    for (int j = 0; j < Striker.cacheCount; j++) {
                        _coins_white[i].cacheX[j] = 0;
                        _coins_white[i].cacheY[j] = 0;
                    }
                }
            }
            // Outside simulation, each piece's pocket method and the striker's updateStriker run
            // every tick.
            if (!_simulating) {
                for (int i = 0; i < 9; i++) {
                    _coins_black[i].pocket();
                    _coins_white[i].pocket();
                }
                _queen.pocket();
                _pointer.updateStriker();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collisions chain: when this piece hits a moving coin and that coin's advance returns true,
     * the same pass runs for that coin. The && order calls advance only after bounceOff reports
     * contact and the other piece is moving.
     */
    public final void handleCollisions(Piece piece, int step) {
        try {
            // Indexes 0 to 8 address black coins and 9 to 17 white coins. The index equal to the
            // moving piece's slot is skipped, so a coin never tests itself.
            for (int i = 0; i < 18; i++) {
                if (i != piece.slot) {
                    if (i < 9) {
                        if (!_coins_black[i].pocketed && piece.bounceOff(_coins_black[i], step) && _coins_black[i].speed > 0 && _coins_black[i].advance(step)) {
                            handleCollisions(_coins_black[i], step);
                        }
                    } else if (i < 18 && !_coins_white[i - 9].pocketed && piece.bounceOff(_coins_white[i - 9], step) && _coins_white[i - 9].speed > 0 && _coins_white[i - 9].advance(step)) {
                        handleCollisions(_coins_white[i - 9], step);
                    }
                    // The queen and striker tests sit inside the loop, so they repeat on each of
                    // up to 18 passes. A piece of slot 20 never tests _queen, and one of slot 25
                    // never tests _pointer.
                    if (piece.slot != 20 && !_queen.pocketed && piece.bounceOff(_queen, step) && _queen.speed > 0 && _queen.advance(step)) {
                        handleCollisions(_queen, step);
                    }
                    if (piece.slot != 25 && !_pointer.pocketed && piece.bounceOff(_pointer, step) && _pointer.speed > 0) {
                        // The result of the striker's advance is not used as a condition, so a
                        // moving striker that is hit always recurses.
                        _pointer.advance(step);
                        handleCollisions(_pointer, step);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Test shortcut, key 48 with _cheatEnabled. 8 black pocketed plus _boardCleared make
     * isBoardOver's first rule true, with the queen left on the table and owned by the side on
     * turn.
     */
    private void cheatClearBoard() {
        try {
            _pocketedBlack = 8;
            _queenOwner = _globalTurn;
            _queen.pocketed = false;
            _queenPocketed = false;
            _boardCleared = true;
        } catch (Exception e) {
        }
    }

    /**
     * Test shortcut, key 49. 9 black pocketed plus a pocketed, owned queen satisfy isBoardOver's
     * queen rule when no dues are pending.
     */
    private void cheatPocketAll() {
        try {
            _pocketedBlack = 9;
            _queenOwner = _globalTurn;
            _queen.pocketed = true;
            _queenPocketed = true;
        } catch (Exception e) {
        }
    }

    /**
     * Positions the name and score rows. The top row is centred in the margin above the board when
     * that margin exceeds the title font's height, and otherwise sits at y 4; the bottom row sits
     * the same distance below the board. Scores are right-aligned by reserving nine 'S' widths
     * plus 16 pixels. For example, _boardY 16 and a 12-pixel font give labelY 2 and nameY 16 + 176
     * + 2 = 194.
     */
    final void layoutLabels() {
        try {
            labelX = 16;
            if (_boardY > CarromCanvas.titleFont.getHeight()) {
                labelY = (_boardY - CarromCanvas.titleFont.getHeight()) / 2;
            } else {
                labelY = 4;
            }
            nameX = 16;
            nameY = _boardY + _BOARD_LENGTH + labelY;
            scoreX = CarromCanvas.screenWidth - (CarromCanvas.titleFont.charWidth('S') * 9 + 16);
            scoreY = labelY;
            score2X = CarromCanvas.screenWidth - (CarromCanvas.titleFont.charWidth('S') * 9 + 16);
            score2Y = _boardY + _BOARD_LENGTH + labelY;
        } catch (Exception e) {
            System.out.println("Exception inside startGame() ");
        }
    }

    // Mirrors every piece on the board for the other player
    private static void flipBoard() {
        try {
            // Each on-table coin and the queen move to (left + right - x, top + bottom - y), a
            // reflection through the centre of the walls with the canvas shift included. For
            // example, left 10, right 166 and x 30 give 146. The striker and pocketed pieces are
            // not moved.
            int right = _wallPoints[3].x + CarromCanvas.shiftX;
            int bottom = _wallPoints[1].y + CarromCanvas.shiftY;
            int left = _wallPoints[2].x + CarromCanvas.shiftX;
            int top = _wallPoints[0].y + CarromCanvas.shiftY;
            for (int i = 0; i < 9; i++) {
                if (!_coins_black[i].pocketed) {
                    _coins_black[i].moveTo(left + (right - _coins_black[i].screenX), top + (bottom - _coins_black[i].screenY));
                }
                if (!_coins_white[i].pocketed) {
                    _coins_white[i].moveTo(left + (right - _coins_white[i].screenX), top + (bottom - _coins_white[i].screenY));
                }
            }
            if (!_queen.pocketed) {
                _queen.moveTo(left + (right - _queen.screenX), top + (bottom - _queen.screenY));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Black and white coin i advance together, then _queen; each piece that moved runs its
     * collision chain.
     */
    private final void moveCoins(int step) {
        try {
            for (int i = 0; i < 9; i++) {
                if (_coins_black[i].speed > 0 && _coins_black[i].advance(step)) {
                    handleCollisions(_coins_black[i], step);
                }
                if (_coins_white[i].speed > 0 && _coins_white[i].advance(step)) {
                    handleCollisions(_coins_white[i], step);
                }
            }
            if (_queen.speed > 0 && _queen.advance(step)) {
                handleCollisions(_queen, step);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for key presses. While _waitForKey is set, a key can only end the wait.
     * Otherwise the key is recorded, the layout-rotation and cheat keys are handled, and the key
     * either acknowledges a screen (banner, turn-over hint, board winner, result, toss, pre-toss
     * prompt) or, in any other state, goes to operateStriker as a press.
     */
    public final void keyPressed(int keyCode, int gameAction) {
        try {
            // A key ends the wait only when gameAction is 8 or 0 and the key code is not -10, 49,
            // 51, -6 or 48; a call with key 53 and gameAction 0, for example, ends it. The
            // accepted key does nothing else.
            if (_waitForKey) {
                if (gameAction != 8 && gameAction != 8 && gameAction != 0 && keyCode != -6 || keyCode == -10 || keyCode == 49 || keyCode == 51 || keyCode == -6
                        || keyCode == 48) {
                    return;
                }
                _waitForKey = false;
                state = 0;
                return;
            }
            keyHeld = true;
            pressedKey = gameAction;
            // Keys 3 and 1 rotate the starting layout by one degree, wrapping within 0–360. This
            // re-runs arrangeCoins and so resets every coin. It is blocked while _coinHit is set.
            if (!_coinHit) {
                if (keyCode == 51 && gameAction != 12 && keyCode != 35) {
                    _layoutAngle++;
                    if (_layoutAngle > 360) {
                        _layoutAngle = 0;
                    }
                    arrangeCoins(_layoutAngle);
                }
                if (keyCode == 49 && (gameAction != 11 || keyCode != 42)) {
                    _layoutAngle--;
                    if (_layoutAngle < 0) {
                        _layoutAngle = 360;
                    }
                    arrangeCoins(_layoutAngle);
                }
            }
            if (_cheatEnabled && keyCode == 51) {
                if (!_queen.pocketed) {
                    _queen.pocketed = true;
                } else {
                    _dueCount++;
                    _queenPocketed = true;
                    _queenCovered = true;
                    _queenOwner = _globalTurn;
                    if (_strikerSide == 2) {
                        _coins_white[9].pocketed = true;
                    } else {
                        _coins_black[9].pocketed = true;
                    }
                }
            }
            switch (state) {
                case 1:
                    if (keyCode != 53 && keyCode != -5) {
                        break;
                    }
                    _waitForKey = false;
                    state = 0;
                    break;
                case 2:
                    if (keyCode == 53) {
                        // Below _TURN_LIMIT shots and with _coinHit clear, the shot fields are
                        // reset for another shot, with switchTurn first in two-player mode.
                        // Otherwise dues are applied and the turn passes.
                        if (_awaitingTurnAck) {
                            if (!_coinHit && _turnCount < _TURN_LIMIT) {
                                if (_playMode == 2) {
                                    switchTurn();
                                }
                                _awaitingTurnAck = false;
                                state = 0;
                                _shotState = 1;
                                _dueCount = 0;
                                _pendingDue = 0;
                                _pointer.reset();
                                lastTick = 0L;
                                stateStart = 0L;
                                _shotStarted = false;
                            } else {
                                applyDue();
                                switchTurn();
                                _awaitingTurnAck = false;
                            }
                        }
                        // Every 5 press in this state leads to state 11, whether or not the turn
                        // was acknowledged.
                        state = 11;
                    }
                    break;
                // Board winner: 5 starts the next board, or the result screen once the match is
                // over. update does the same after 12 seconds.
                case 4:
                    if (keyCode == 53) {
                        state = 0;
                        if (!_matchOver) {
                            cupImage = null;
                            startBoard();
                            break;
                        }
                        state = 5;
                        releaseImages();
                        loadImages();
                        stateStart = System.currentTimeMillis();
                        _counter = 0;
                    }
                    break;
                // Result: 5 leaves to the main menu at once, the same steps update runs after 12
                // seconds.
                case 5:
                    if (keyCode == 53) {
                        RmsManager.deleteSavedGame();
                        resetMatch();
                        _canvas.gameInProgress = false;
                        _finished = true;
                        paused = false;
                        RmsManager.saveOptions();
                        CarromCanvas.screen = 2;
                        releaseImages();
                        loadImages();
                        _canvas.menuMode = 0;
                        _canvas.menu.setPlayerCount(6);
                        _canvas.menu.setOptions(CarromCanvas.mainMenuItems);
                        System.gc();
                    }
                    break;
                // Toss: any key clears _waitForKey, and 5 after the toss is decided starts the
                // board without waiting out the 3.5 seconds.
                case 8:
                    _waitForKey = false;
                    if (_tossDone && keyCode == 53) {
                        startBoard();
                    }
                    break;
                // Pre-toss prompt: 5/OK starts the toss animation.
                case 9:
                    if (keyCode != 53 && keyCode != -5) {
                        break;
                    }
                    state = 8;
                    loadImages();
                    _turnOrientation.start();
                    break;
                // States 0, 3, 6, 7, 10, 11 and 12 fall through to striker control.
                default:
                    operateStriker(keyCode, 0);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the images the current CarromCanvas.screen and state need, keeping any already
     * loaded. Screens 2 and 18 load the menu images on the canvas. On screen 5 it loads the cup
     * and background for the board-winner and result states (dropping userImage and setting
     * _bubbleY to 0), the avatar and hand for the toss, and the full board set otherwise. A failed
     * load is logged and the rest of that group is skipped.
     */
    public final void loadImages() {
        try {
            switch (CarromCanvas.screen) {
                case 18:
                case 2:
                    try {
                        if (_canvas.queenCoinImage == null) {
                            _canvas.queenCoinImage = Image.createImage("/queenCoin.png");
                        }
                        if (_canvas.background == null) {
                            _canvas.background = Image.createImage("/menu_bg.png");
                        }
                        if (_canvas.titleImage == null) {
                            _canvas.titleImage = Image.createImage("/striker.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Error in creating imager n carrom manager 8033");
                    }
                    break;
                case 5:
                    switch (state) {
                        case 4:
                        case 5:
                            try {
                                if (cupImage == null) {
                                    cupImage = Image.createImage("/smallCup.png");
                                }
                                if (_canvas.background == null) {
                                    _canvas.background = Image.createImage("/menu_bg.png");
                                }
                                userImage = null;
                                _bubbleY = 0;
                            } catch (Exception e) {
                                System.out.println("in manger 7796");
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            try {
                                if (userImage == null) {
                                    userImage = Image.createImage("/userIcon.png");
                                }
                                if (handImage == null) {
                                    handImage = Image.createImage("/hand.png");
                                }
                            } catch (Exception e) {
                                System.out.println("in manger 7780");
                                e.printStackTrace();
                            }
                            break;
                        default:
                            try {
                                if (cupImage == null) {
                                    cupImage = Image.createImage("/smallCup.png");
                                }
                                if (boardImage == null) {
                                    boardImage = Image.createImage("/carrom-board.png");
                                }
                                if (blackCoinImage == null) {
                                    blackCoinImage = Image.createImage("/blackCoin.png");
                                }
                                if (whiteCoinImage == null) {
                                    whiteCoinImage = Image.createImage("/whiteCoin.png");
                                }
                                if (queenImage == null) {
                                    // queenImage takes the canvas's image, which screens 2 and 18
                                    // load; if it is still null, drawPieces loads its own.
                                    queenImage = _canvas.queenCoinImage;
                                }
                                if (_canvas.downArrowImage == null) {
                                    _canvas.downArrowImage = Image.createImage("/d_arrow.png");
                                }
                                if (_canvas.leftArrowImage == null) {
                                    _canvas.leftArrowImage = Image.createImage("/l_arrow.png");
                                }
                                if (handImage == null) {
                                    handImage = Image.createImage("/hand.png");
                                }
                                if (powerImage == null) {
                                    powerImage = Image.createImage("/powerarrow.png");
                                }
                                if (userImage == null) {
                                    userImage = Image.createImage("/userIcon.png");
                                }
                                _bubbleY = userImage.getHeight();
                            } catch (Exception e) {
                                System.out.println("in manger 7826");
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops images not needed on the current screen and state so they can be collected. Screen 2
     * drops the game images; screen 5 drops the board set on the winner and result screens,
     * nothing on the toss, and the avatar and cup during play. Callers here run it before
     * loadImages after a screen or state change.
     */
    public final void releaseImages() {
        try {
            switch (CarromCanvas.screen) {
                case 2:
                    boardImage = null;
                    blackCoinImage = null;
                    whiteCoinImage = null;
                    queenImage = null;
                    _canvas.downArrowImage = null;
                    _canvas.leftArrowImage = null;
                    handImage = null;
                    userImage = null;
                    cupImage = null;
                    System.gc();
                    break;
                case 5:
                    switch (state) {
                        case 4:
                        case 5:
                            boardImage = null;
                            blackCoinImage = null;
                            whiteCoinImage = null;
                            queenImage = null;
                            handImage = null;
                            System.gc();
                            return;
                        case 8:
                            System.gc();
                            return;
                        default:
                            userImage = null;
                            cupImage = null;
                            System.gc();
                            return;
                    }
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears keyHeld and forwards the key to operateStriker as a release; a release only repaints,
     * and only for the aim keys while aiming.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        operateStriker(keyCode, 1);
    }

    /**
     * Takes a.b of a degree count into the angle form shared by the _ANGLE_ constants and
     * _pointer.angle, combining it with the static field a.a through a.c and then a.d with
     * a.b(180).
     */
    private static int toAngle(int degrees) {
        return net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.c(degrees, net.nordavex.math.kvm.a.a),
                net.nordavex.math.kvm.a.b(180));
    }

    /**
     * Passes both coordinate differences through a.b and sums a.c of each with itself. isInPocket
     * compares the result with thresholds built in the same form.
     */
    private static int distanceSquare(int x1, int y1, int x2, int y2) {
        int dx = net.nordavex.math.kvm.a.b(x1 - x2);
        int dy = net.nordavex.math.kvm.a.b(y1 - y2);
        return net.nordavex.math.kvm.a.c(dx, dx) + net.nordavex.math.kvm.a.c(dy, dy);
    }

    /**
     * Striker control for human players; it does nothing on the computer's turn. 5/OK (53 or -5)
     * steps the shot: from placement to aiming if the spot passes isClear and restrictedZone, from
     * aiming to the meter, and on the meter it fixes _power. The right and left keys move the
     * striker while placing and turn the aim while aiming; left also lowers _power on the meter. *
     * (42) resets the striker in any of the first three phases. released is 1 for key releases.
     */
    private final void operateStriker(int keyCode, int released) {
        try {
            if (_globalTurn == 2) {
                return;
            }
            switch (keyCode) {
                case -5:
                case 53:
                    switch (_shotState) {
                        case 1: {
                            if (released == 0) {
                                // touch 0 with isClear failing shows hint 2 (state 6); a non-zero
                                // touch shows hint 9 (state 7). Either hint lasts 2 seconds via
                                // update.
                                byte touch = _pointer.restrictedZone();
                                if (_pointer.isClear() && touch == 0) {
                                    _shotState = 2;
                                } else {
                                    if (touch == 0) {
                                        state = 6;
                                    } else {
                                        state = 7;
                                    }
                                    stateStart = System.currentTimeMillis();
                                }
                            }
                            break;
                        }
                        case 2:
                            if (released == 0) {
                                _power = 120;
                                _shotState = 3;
                                _powerLevel = 1;
                                _powerRising = true;
                            }
                            break;
                        case 3:
                            System.out.println("in operateStriker() ----------------------------->");
                            if (released == 0 && _power > 0) {
                                _strikeLight = true;
                                // For example, pressing at meter level 7 sets _power to 70. A
                                // press is ignored once _power is no longer above 0.
                                _power = (byte) (_powerLevel * 10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 2:
                case 54:
                    switch (_shotState) {
                        case 1:
                            if (released == 0) {
                                moveStrikerRight();
                            }
                            break;
                        case 2:
                            if (released == 0 && keyCode != 35) {
                                // The aim wraps: stepping past _ANGLE_360 jumps to _ANGLE_180, and
                                // going below _ANGLE_180 jumps to _ANGLE_360.
                                _pointer.angle += _ANGLE_STEP;
                                if (_pointer.angle > _ANGLE_360) {
                                    _pointer.angle = _ANGLE_180;
                                } else if (_pointer.angle < _ANGLE_180) {
                                    _pointer.angle = _ANGLE_360;
                                }
                            }
                            // The repaint is forced for presses and releases alike, so the new aim
                            // shows at once.
                            _canvas.repaint();
                            _canvas.serviceRepaints();
                            break;
                        default:
                            break;
                    }
                    break;
                case -3:
                case 5:
                case 52:
                    switch (_shotState) {
                        case 1:
                            if (released == 0) {
                                moveStrikerLeft();
                            }
                            break;
                        case 2:
                            if (released == 0 && keyCode != 42) {
                                _pointer.angle -= _ANGLE_STEP;
                                if (_pointer.angle > _ANGLE_360) {
                                    _pointer.angle = _ANGLE_180;
                                } else if (_pointer.angle < _ANGLE_180) {
                                    _pointer.angle = _ANGLE_360;
                                }
                            }
                            _canvas.repaint();
                            _canvas.serviceRepaints();
                            break;
                        case 3:
                            if (released == 0 && _power > 0) {
                                // Each left press on the meter lowers _power by 10 while it is
                                // above 0; it does not move _powerLevel.
                                _power -= 10;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 42:
                    switch (_shotState) {
                        case 1:
                        case 2:
                        case 3:
                            if (released == 0) {
                                _pointer.reset();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 48:
                    if (_cheatEnabled && released == 0) {
                        cheatClearBoard();
                    }
                    break;
                case 49:
                    if (_cheatEnabled && released == 0) {
                        cheatPocketAll();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * drawX/drawY are taken from current positions right after updateVelocity, and drawPieces draws from
     * them. _turnCount counts toward _TURN_LIMIT unless _coinHit is set.
     */
    public final void strike() {
        try {
            state = 0;
            if (!_coinHit) {
                _turnCount++;
            }
            _pointer.power = 0;
            _pointer.power = _power;
            _pointer.updateVelocity();
            if (_globalTurn == 2) {
                _pointer.drawX = _pointer.screenX;
                _pointer.drawY = _pointer.screenY;
            }
            for (int i = 0; i < 9; i++) {
                _coins_black[i].drawX = _coins_black[i].screenX;
                _coins_black[i].drawY = _coins_black[i].screenY;
                _coins_black[i].sync();
                _coins_white[i].drawX = _coins_white[i].screenX;
                _coins_white[i].drawY = _coins_white[i].screenY;
            }
            _queen.drawX = _queen.screenX;
            _queen.drawY = _queen.screenY;
            _shotState = 5;
            _shotStarted = true;
            SoundManager.playCoinSound();
        } catch (Exception e) {
        }
    }

    /**
     * Moves one pixel per press, or five with keyHeld, clamped to the baseline start 40 + mass;
     * moveStrikerRight mirrors this up to 136 - mass.
     */
    private void moveStrikerLeft() {
        try {
            if (_pointer.screenX > (_BOARD_WIDTH - _COIN_DISTANCE) / 2 + _pointer.mass) {
                if (_canvas.keyHeld) {
                    _pointer.screenX -= 4;
                }
                _pointer.screenX--;
                if (_pointer.screenX < (_BOARD_WIDTH - _COIN_DISTANCE) / 2 + _pointer.mass) {
                    _pointer.screenX = (_BOARD_WIDTH - _COIN_DISTANCE) / 2 + _pointer.mass;
                }
                _pointer.sync();
            }
        } catch (Exception e) {
        }
    }

    private void moveStrikerRight() {
        try {
            if (_pointer.screenX < (_BOARD_WIDTH + _COIN_DISTANCE) / 2 - _pointer.mass) {
                if (_canvas.keyHeld) {
                    _pointer.screenX += 4;
                }
                _pointer.screenX++;
                if (_pointer.screenX > (_BOARD_WIDTH + _COIN_DISTANCE) / 2 - _pointer.mass) {
                    _pointer.screenX = (_BOARD_WIDTH + _COIN_DISTANCE) / 2 - _pointer.mass;
                }
                _pointer.sync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tests a piece against the four pocket centres in turn and stops at the first hit. A Striker
     * uses the striker threshold and any other piece the coin threshold; a hit means
     * distanceSquare is at or below the threshold. It reads screen coordinates, and an exception
     * yields false unless a hit came first.
     */
    public static final boolean isInPocket(Piece piece) {
        boolean inPocket = false;
        try {
            long radius;
            if (piece instanceof Striker) {
                radius = _POCKET_RADIUS_STRIKER;
            } else {
                radius = _POCKET_RADIUS_COIN;
            }
            if (distanceSquare(_X_WALL_LEFT, _Y_WALL_LEFT, piece.screenX, piece.screenY) <= radius) {
                inPocket = true;
            }
            if (!inPocket && distanceSquare(_X_WALL_RIGHT, _Y_WALL_RIGHT, piece.screenX, piece.screenY) <= radius) {
                inPocket = true;
            }
            if (!inPocket && distanceSquare(_X_WALL_TOP, _Y_WALL_TOP, piece.screenX, piece.screenY) <= radius) {
                inPocket = true;
            }
            if (!inPocket && distanceSquare(_X_WALL_BOTTOM, _Y_WALL_BOTTOM, piece.screenX, piece.screenY) <= radius) {
                inPocket = true;
            }
        } catch (Exception e) {
        }
        return inPocket;
    }

    /**
     * Decides whether the board is finished. Either _boardCleared is set with exactly 8 of a
     * colour pocketed, or the queen is counted with 9 of a colour pocketed while no dues are
     * pending (_dueActive clear, or set with _dueCount 0). As a side effect it sets _matchOver
     * when the board is over or cleared and either side already has 29 points; it does not change
     * scores.
     */
    private final boolean isBoardOver() {
        boolean over = false;
        try {
            if (_boardCleared && (_pocketedBlack == 8 || _pocketedWhite == 8)) {
                over = true;
            }
            if ((!_dueActive || _dueActive && _dueCount == 0) && _queenPocketed && (_pocketedBlack == 9 || _pocketedWhite == 9)) {
                over = true;
            }
            if ((over || _boardCleared) && (_pointsOne >= _WINNING_SCORE || _pointsTwo >= _WINNING_SCORE)) {
                _matchOver = true;
            }
        } catch (Exception e) {
        }
        return over;
    }

    /**
     * winnerValue 1 adds to player one's board count, and any other value adds to the other side.
     * A winner of 1 or 2 who owns the queen and already has 25 or more loses 5 of this board's
     * points. Board points are capped at 14 before they are added. Totals of 29 or over become 29
     * and set _matchWinner; for example, 20 + 14 = 34 becomes 29 with winner 1. Scores are saved
     * after every board.
     */
    private void updateScores() {
        try {
            if (winnerValue == 1) {
                _boardsOne++;
            } else {
                _boardsTwo++;
            }
            if (winnerValue == 1 && winnerValue == _queenOwner && _pointsOne >= _QUEEN_BONUS_LIMIT) {
                _boardPointsOne -= 5;
            } else if (winnerValue == 2 && winnerValue == _queenOwner && _pointsTwo >= _QUEEN_BONUS_LIMIT) {
                _boardPointsTwo -= 5;
            }
            if (_boardPointsOne > 14) {
                _boardPointsOne = 14;
            }
            if (_boardPointsTwo > 14) {
                _boardPointsTwo = 14;
            }
            _pointsOne += _boardPointsOne;
            _pointsTwo += _boardPointsTwo;
            // If both sides reach 29 on the same board, player one is checked last and ends up as
            // _matchWinner.
            if (_pointsTwo >= _WINNING_SCORE || _pointsOne >= _WINNING_SCORE) {
                if (_pointsTwo >= _WINNING_SCORE) {
                    _pointsTwo = _WINNING_SCORE;
                    if (_playMode == 2) {
                        _matchWinner = 4;
                    } else {
                        _matchWinner = 2;
                    }
                }
                if (_pointsOne >= _WINNING_SCORE) {
                    _pointsOne = _WINNING_SCORE;
                    _matchWinner = 1;
                }
                _matchOver = true;
            }
            RmsManager.saveTempScore();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps a piece inside the walls, given a proposed fixed-point position x, y. A piece whose
     * edge would cross wall 0 or 1 is placed exactly its radius inside and its vy is reversed;
     * walls 2 and 3 do the same with vx. Only one y wall and one x wall are handled per call, so a
     * corner hit reverses both components. The position changes only on a hit.
     */
    public static final void bounceWalls(Piece piece, long x, long y) {
        try {
            if (y - piece.fl_radius < _wallPoints[0].fl_y) {
                piece.fl_posy = _wallPoints[0].fl_y + piece.fl_radius;
                piece.vy = -piece.vy;
            } else if (y + piece.fl_radius > _wallPoints[1].fl_y) {
                piece.fl_posy = _wallPoints[1].fl_y - piece.fl_radius;
                piece.vy = -piece.vy;
            }
            if (x - piece.fl_radius < _wallPoints[2].fl_x) {
                piece.vx = -piece.vx;
                piece.fl_posx = _wallPoints[2].fl_x + piece.fl_radius;
            } else if (x + piece.fl_radius > _wallPoints[3].fl_x) {
                piece.vx = -piece.vx;
                piece.fl_posx = _wallPoints[3].fl_x - piece.fl_radius;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws every on-table coin and the queen centred (anchor 3, HCENTER | VCENTER) on their drawX
     * and drawY, then lets _pointer draw itself. Images are created on first use. drawX and drawY
     * are the positions captured at launch or after a replay.
     */
    private void drawPieces(Graphics g) {
        try {
            if (blackCoinImage == null) {
                blackCoinImage = Image.createImage("/blackCoin.png");
            }
            if (whiteCoinImage == null) {
                whiteCoinImage = Image.createImage("/whiteCoin.png");
            }
            if (queenImage == null) {
                queenImage = Image.createImage("/queenCoin.png");
            }
            if (strikerImage == null) {
                strikerImage = Image.createImage("/striker.png");
            }
            for (int i = 0; i < 9; i++) {
                if (!_coins_black[i].pocketed) {
                    g.drawImage(blackCoinImage, _coins_black[i].drawX, _coins_black[i].drawY, 3);
                }
                if (!_coins_white[i].pocketed) {
                    g.drawImage(whiteCoinImage, _coins_white[i].drawX, _coins_white[i].drawY, 3);
                }
            }
            if (!_queen.pocketed) {
                g.drawImage(queenImage, _queen.drawX, _queen.drawY, 3);
            }
            _pointer.draw(g);
        } catch (Exception e) {
        }
    }

    // Plays back the cached positions one frame per call
    private void drawReplay(Graphics g) {
        try {
            // Replay branch, while frames remain. A piece whose first cached x is 0 is treated as
            // having no cached path and is not drawn on this call.
            if (_replayIndex < Striker.cacheCount && Striker.cacheCount != 0) {
                if (_pointer.cacheX[0] != 0) {
                    _pointer.screenX = _pointer.cacheX[_replayIndex];
                    _pointer.screenY = _pointer.cacheY[_replayIndex];
                    _pointer.sync();
                    _pointer.draw(g);
                }
                for (int i = 0; i < 9; i++) {
                    if (_coins_black[i].cacheX[0] != 0) {
                        _coins_black[i].screenX = _coins_black[i].cacheX[_replayIndex];
                        _coins_black[i].screenY = _coins_black[i].cacheY[_replayIndex];
                        _coins_black[i].sync();
                        // Each replayed coin is synced from its cached screen position and passed
                        // through bounceWalls before drawing; the striker is drawn without that
                        // step.
                        bounceWalls(_coins_black[i], _coins_black[i].fl_posx, _coins_black[i].fl_posy);
                        _coins_black[i].draw(g);
                    }
                    if (_coins_white[i].cacheX[0] != 0) {
                        _coins_white[i].screenX = _coins_white[i].cacheX[_replayIndex];
                        _coins_white[i].screenY = _coins_white[i].cacheY[_replayIndex];
                        _coins_white[i].sync();
                        bounceWalls(_coins_white[i], _coins_white[i].fl_posx, _coins_white[i].fl_posy);
                        _coins_white[i].draw(g);
                    }
                }
                if (_queen.cacheX[0] != 0) {
                    _queen.screenX = _queen.cacheX[_replayIndex];
                    _queen.screenY = _queen.cacheY[_replayIndex];
                    _queen.sync();
                    bounceWalls(_queen, _queen.fl_posx, _queen.fl_posy);
                    _queen.draw(g);
                }
                // _replayDone is set on the call that shows the last frame, and update then raises
                // the turn-over hint.
                _replayIndex++;
                if (_replayIndex == Striker.cacheCount) {
                    _replayDone = true;
                }
            } else {
                _replayIndex = 0;
                _pointer.syncFromFixed();
                _pointer.drawX = _pointer.screenX;
                _pointer.drawY = _pointer.screenY;
                for (int i = 0; i < 9; i++) {
                    _coins_black[i].syncFromFixed();
                    _coins_white[i].syncFromFixed();
                    _coins_black[i].drawX = _coins_black[i].screenX;
                    _coins_black[i].drawY = _coins_black[i].screenY;
                    _coins_white[i].drawX = _coins_white[i].screenX;
                    _coins_white[i].drawY = _coins_white[i].screenY;
                }
                _queen.syncFromFixed();
                _queen.drawX = _queen.screenX;
                _queen.drawY = _queen.screenY;
                if (_shotState != 2) {
                    for (int i = 0; i < Striker.cacheCount; i++) {
                        _pointer.cacheX[i] = 0;
                        _pointer.cacheY[i] = 0;
                    }
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < Striker.cacheCount; j++) {
                            _coins_black[i].cacheX[j] = 0;
                            _coins_black[i].cacheY[j] = 0;
                        }
                        for (int j = 0; j < Striker.cacheCount; j++) {
                            _coins_white[i].cacheX[j] = 0;
                            _coins_white[i].cacheY[j] = 0;
                        }
                    }
                    for (int i = 0; i < Striker.cacheCount; i++) {
                        _queen.cacheX[i] = 0;
                        _queen.cacheY[i] = 0;
                    }
                    Striker.cacheCount = 0;
                }
                drawPieces(g);
            }
        } catch (Exception e) {
        }
    }
}
