/*
 * Saves and loads game data in MIDP record stores through static methods that read and write
 * CarromManager's static fields and the fields of the CarromManager instance passed to the
 * constructor. Separate stores hold the two player names, one whole saved game, per-board scores,
 * the sound and backlight options, and a license store holding the difficulty byte. Board scores
 * are appended to a temporary store as 4-byte records; stageScores copies the lasting score store
 * into it, and commitScores appends the temporary records to the lasting store and then deletes
 * the temporary one. The constructor must run before saveGame, loadGame or saveTempScore, since
 * they use the shared game reference, and loadGame must read fields in exactly the order saveGame
 * writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All state is static; an instance exists only to set the shared game reference.
 */
final class RmsManager {
    /**
     * Game whose fields are saved and restored; being static, a later constructor call replaces it
     * for every method.
     */
    static CarromManager game;
    public static boolean loaded = false;

    public RmsManager(CarromManager game) {
        RmsManager.game = game;
    }


    /**
     * Stores player one's name in record 1 and player two's in record 2 of the names store, as
     * bytes in the platform's default encoding; returns false if any store operation throws.
     */
    public static boolean savePlayerNames() {
        boolean retVal = false;


        RecordStore rs = null;
        int stdoutRec;


        try {
            rs = RecordStore.openRecordStore("pndb", true);
            stdoutRec = rs.getNumRecords();


            // Any existing record means the names were saved before, so ids 1 and 2 are
            // overwritten in place; in a newly created store the two adds receive ids 1 and 2 in
            // that order.
            if (stdoutRec > 0) {
                byte[] playerone = CarromManager._playerOneName.getBytes();
                rs.setRecord(1, playerone, 0, playerone.length);
                byte[] playertwo = CarromManager._playerTwoName.getBytes();
                rs.setRecord(2, playertwo, 0, playertwo.length);

            } else {
                byte[] playerone = CarromManager._playerOneName.getBytes();
                rs.addRecord(playerone, 0, playerone.length);
                byte[] playertwo = CarromManager._playerTwoName.getBytes();
                rs.addRecord(playertwo, 0, playertwo.length);

            }

            retVal = true;

            rs.closeRecordStore();


            rs = null;
            // Dropping the reference and asking the VM to collect frees the store handle and
            // buffers on memory-tight devices; the other methods end the same way.
            System.gc();

        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = false;
        }

        return retVal;
    }

    /**
     * Reads the two names from records 1 and 2, then copies whatever names are set into the
     * default-name fields, so the defaults follow the loaded names or keep the current ones when
     * no record exists.
     */
    public static boolean loadPlayerNames() {
        boolean retVal = false;

        RecordStore rs = null;
        int recNo;
        try {
            rs =
                    RecordStore.openRecordStore("pndb", false);

            recNo = rs.getNumRecords();
            if (recNo > 0) {
                // If record 2 is missing, player one's name is already replaced while player two's
                // keeps its value, and the defaults are still copied below.
                try {


                    byte[] playerone = rs.getRecord(1);

                    CarromManager._playerOneName = new String(playerone);
                    byte[] playertwo = rs.getRecord(2);

                    CarromManager._playerTwoName = new String(playertwo);

                } catch (Exception nnu) {
                    System.out.println("IN Getting the user player name  in RMS manager  107 ");
                }

            }
            // Runs whether or not any record was read.
            CarromManager._defaultPlayerOneName = CarromManager._playerOneName;
            CarromManager._defaultPlayerTwoName = CarromManager._playerTwoName;
            rs.closeRecordStore();
            rs = null;
            System.gc();

        } catch (Exception ex) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex2) {
            }
            return retVal;
        }

        return retVal;
    }

    /**
     * Deletes the saved-game store and writes one record: 20 piece slots, then match state as
     * bytes, booleans and two longs, a message code, replay counters, and, only in states 0, 10
     * and 3, the replay caches of the striker, queen and all 18 coins. Returns false if anything
     * after the delete throws.
     */
    public static boolean saveGame() {
        boolean retVal = false;


        RecordStore rs = null;
        int recNo;

        Piece s = null;
        try {
            // Deleting first means the store created below is empty, so the new record gets id 1;
            // a failed delete, such as when no saved game exists yet, is ignored.
            RecordStore.deleteRecordStore("gmsdb");
        }
        catch (Exception e) {

        }
        try {
            rs =
                    RecordStore.openRecordStore("gmsdb", true);
            recNo = rs.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);

            byte i = 0;
            // Twenty pieces, one slot each. Slots 0-8 are black coins, 9-17 white coins, 18 the
            // queen and 19 the striker. Each slot is 8 ints plus 1 boolean, 33 bytes, so 660
            // bytes in all.
            for (i = 0; i < 20; i++) {
                if (i <= 17) {
                    if (i < 9) {
                        s = CarromManager._coins_black[i];
                    } else {
                        s = CarromManager._coins_white[i - 9];
                    }
                } else if (i == 18) {
                    s = CarromManager._queen;
                }
                else if (i == 19) {
                    // If this throws, s still refers to the queen, and its fields fill slot 19.
                    try {
                        s = game._pointer;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Field order here is the order loadGame reads; adding, removing or moving a field
                // means changing both methods, and records saved before the change are then
                // misread.
                daos.writeInt(s.fl_posx);
                daos.writeInt(s.fl_posy);
                daos.writeInt(s.angle);
                daos.writeInt(s.speed);
                daos.writeInt(s.vx);
                daos.writeInt(s.vy);
                daos.writeBoolean(s.pocketed);
                // loadGame reads these two values back into drawX and drawY, not screenX and
                // screenY.
                daos.writeInt(s.screenX);
                daos.writeInt(s.screenY);

            }
            // writeByte keeps only the low 8 bits and readByte sign-extends, so each of these
            // values reads back unchanged only within -128 to 127; for example 200 would come back
            // as -56.
            daos.writeByte(CarromManager.state);
            daos.writeByte(game._globalTurn);
            daos.writeByte(game._shotState);
            daos.writeByte(game._power);
            daos.writeByte(CarromManager._pocketedBlack);
            daos.writeByte(CarromManager._pocketedWhite);
            daos.writeBoolean(CarromManager._coinHit);
            daos.writeBoolean(CarromManager.paused);
            daos.writeByte(CarromCanvas.screen);
            daos.writeByte(CarromManager._dueCount);
            daos.writeByte(game._boardNumber);
            daos.writeBoolean(game._dueActive);

            daos.writeByte(CarromManager._pendingDue);

            daos.writeByte(CarromManager._playMode);

            daos.writeBoolean(game._awaitingTurnAck);
            daos.writeBoolean(game._shotStarted);
            daos.writeBoolean(game._replayDone);
            daos.writeBoolean(CarromManager._matchOver);
            daos.writeByte(game._pointsTwo);
            daos.writeByte(game._pointsOne);
            daos.writeByte(game.winnerValue);

            daos.writeByte(game._strikerSide);

            daos.writeByte(game._boardsOne);
            daos.writeByte(game._boardsTwo);

            daos.writeBoolean(game._queenPocketed);
            daos.writeBoolean(game._queenCovered);
            daos.writeByte(game._queenOwner);
            daos.writeLong(game.stateStart);
            daos.writeLong(game.lastTick);


            // The message is stored as a code: 1-4 for known texts, 5 for any other, 6 for none.
            if (CarromManager.message != null) {
                if (CarromManager.message.equals("Black Coin Pocketed")) {
                    daos.writeByte(1);
                }
                else if (CarromManager.message.equals("White Coin Pocketed")) {
                    daos.writeByte(2);
                }
                else if (CarromManager.message.equals("Queen Coin Pocketed")) {
                    daos.writeByte(3);
                }
                else if (CarromManager.message.equals("Due")) {
                    daos.writeByte(4);
                }
                else {
                    daos.writeByte(5);
                }
            }
            else {
                daos.writeByte(6);
            }

            // cacheCount is static on Striker, so it is saved once, not per piece.
            daos.writeInt(Striker.cacheCount);
            daos.writeInt(game._replayIndex);

            daos.writeBoolean(game._simulating);


            daos.writeInt(game.roundNumber);
            daos.writeInt(game._boardX);
            // The cache block is present only in these three states; loadGame tests the state
            // value it has just read, so both sides agree on whether the block follows. Each piece
            // adds both of its arrays, so if every array held 50 entries the block would take 40 ×
            // 50 × 4 = 8000 bytes.
            if (CarromManager.state == 0 || CarromManager.state == 10 || CarromManager.state == 3) {
                for (int j = 0; j < game._pointer.cacheX.length; j++) {
                    daos.writeInt(game._pointer.cacheX[j]);
                }

                for (int j = 0; j < game._pointer.cacheY.length; j++) {
                    daos.writeInt(game._pointer.cacheY[j]);
                }

                System.out.println(" write queen X length " + CarromManager._queen.cacheX.length);
                System.out.println(" write queen Y length " + CarromManager._queen.cacheY.length);

                for (int j = 0; j < CarromManager._queen.cacheX.length; j++) {
                    daos.writeInt(CarromManager._queen.cacheX[j]);
                }

                for (int j = 0; j < CarromManager._queen.cacheY.length; j++) {
                    daos.writeInt(CarromManager._queen.cacheY[j]);
                }


                // Each coin has its own try, so an exception on one coin stops only that coin's
                // remaining values and the loop goes on to the next.
                for (int coin = 0; coin < 18; coin++) {
                    if (coin < 9) {
                        try {
                            for (int q = 0; q < CarromManager._coins_black[coin].cacheX.length; q++) {

                                daos.writeInt(CarromManager._coins_black[coin].cacheX[q]);
                            }

                            for (int q = 0; q < CarromManager._coins_black[coin].cacheY.length; q++) {

                                daos.writeInt(CarromManager._coins_black[coin].cacheY[q]);
                            }
                        }
                        catch (Exception e) {
                            System.out.println("Here in RMS Manager 373 " + e.toString());

                        }
                    } else {
                        try {
                            for (int q = 0; q < CarromManager._coins_white[coin - 9].cacheX.length; q++) {

                                daos.writeInt(CarromManager._coins_white[coin - 9].cacheX[q]);
                            }
                            for (int q = 0; q < CarromManager._coins_white[coin - 9].cacheY.length; q++) {

                                daos.writeInt(CarromManager._coins_white[coin - 9].cacheY[q]);
                            }

                        }
                        catch (Exception e) {
                            System.out.println("Here in RMS Manager 400 " + e.toString());
                        }
                    }

                }

            }
            byte[] out = baos.toByteArray();

            recNo = rs.getNumRecords();
            System.out.println("save recNo=" + recNo + " data.length " + out.length);
            // After the delete above the store is empty, so the record is added as id 1 and the
            // store closed; either way the store is reopened and record 1 set to the same bytes,
            // which overwrites an existing record when the delete did not happen.
            if (recNo <= 0) {
                // add the new record, as there is none.
                rs.addRecord(out, 0, out.length);
                rs.closeRecordStore();

            }

            rs = RecordStore.openRecordStore("gmsdb", false);
            rs.setRecord(1, out, 0, out.length);
            retVal = true;
            baos.close();
            daos.close();
            rs.closeRecordStore();
            rs = null;
            System.gc();

        } catch (Exception ex) {
            ex.printStackTrace();
            // rs is null when opening failed, and the exception from closing it is swallowed;
            // other methods use the same pattern.
            try {
                rs.closeRecordStore();
            } catch (Exception ex2) {
            }
            retVal = false;
        }

        return retVal;
    }


    /**
     * Deletes each score record and then the store itself; any failure, including a store that
     * does not exist, is only printed. Record ids are taken to run from 1 to the record count.
     */
    public static void clearScores() {

        RecordStore rs = null;
        int recNo;

        try {

            rs =
                    RecordStore.openRecordStore("scoredb", false);

            recNo = rs.getNumRecords();
            for (int i = 1; i <= recNo; i++) {
                rs.deleteRecord(i);

            }
            rs.closeRecordStore();

            RecordStore.deleteRecordStore("scoredb");


        } catch (Exception ex) {
            System.out.println("ex clear game in gameScoreDB" + ex);
        }
    }


    /**
     * Reads record 1 of the saved-game store back into the same pieces and fields in saveGame's
     * order, using its slot mapping, and returns true only when the whole record was read. An
     * empty store returns false; a missing store or a record too short throws into the catch and
     * returns false, and any fields already read keep their loaded values.
     */
    public static boolean loadGame() {
        boolean retVal = false;
        RecordStore rs = null;
        int recNo;
        Piece s = null;
        try {
            byte[] data = null;
            rs =
                    RecordStore.openRecordStore("gmsdb", false);

            recNo = rs.getNumRecords();
            if (recNo == 0) {
                retVal = false;
            } else {
                data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dais = new DataInputStream(bais);


                byte i = 0;

                for (i = 0; i < 20; i++) {
                    if (i <= 17) {
                        if (i < 9) {
                            s = CarromManager._coins_black[i];
                        } else {
                            s = CarromManager._coins_white[i - 9];
                        }
                    }
                    else if (i == 18) {
                        s = CarromManager._queen;
                    }
                    else if (i == 19) {
                        s = game._pointer;
                    }

                    s.fl_posx = dais.readInt();
                    s.fl_posy = dais.readInt();
                    s.angle = dais.readInt();
                    s.speed = dais.readInt();
                    s.vx = dais.readInt();
                    s.vy = dais.readInt();
                    s.pocketed = dais.readBoolean();
                    s.drawX = dais.readInt();
                    s.drawY = dais.readInt();
                }
                CarromManager.state = dais.readByte();
                game._globalTurn = dais.readByte();
                game._shotState = dais.readByte();
                game._power = dais.readByte();
                CarromManager._pocketedBlack = dais.readByte();
                CarromManager._pocketedWhite = dais.readByte();
                CarromManager._coinHit = dais.readBoolean();
                CarromManager.paused = dais.readBoolean();

                CarromCanvas.screen = dais.readByte();


                CarromManager._dueCount = dais.readByte();

                game._boardNumber = dais.readByte();
                game._dueActive = dais.readBoolean();

                CarromManager._pendingDue = dais.readByte();

                CarromManager._playMode = dais.readByte();

                game._awaitingTurnAck = dais.readBoolean();
                game._shotStarted = dais.readBoolean();
                game._replayDone = dais.readBoolean();
                CarromManager._matchOver = dais.readBoolean();
                game._pointsTwo = dais.readByte();
                game._pointsOne = dais.readByte();
                game.winnerValue = dais.readByte();

                game._strikerSide = dais.readByte();

                game._boardsOne = dais.readByte();
                game._boardsTwo = dais.readByte();

                game._queenPocketed = dais.readBoolean();
                game._queenCovered = dais.readBoolean();
                game._queenOwner = dais.readByte();
                game.stateStart = dais.readLong();
                game.lastTick = dais.readLong();
                // Only codes 1 to 4 set a message; code 5, for an unknown text, and code 6, for
                // none, leave the message as it was before loading.
                byte messageByte = 0;
                messageByte = dais.readByte();
                if (messageByte == 1) {
                    CarromManager.message = "Black Coin Pocketed";
                }
                if (messageByte == 2) {
                    CarromManager.message = "White Coin Pocketed";
                }
                if (messageByte == 3) {
                    CarromManager.message = "Queen Coin Pocketed";
                }
                if (messageByte == 4) {
                    CarromManager.message = "Due";
                }


                Striker.cacheCount = dais.readInt();
                game._replayIndex = dais.readInt();

                game._simulating = dais.readBoolean();
                game.roundNumber = dais.readInt();
                game._boardX = dais.readInt();
                // The cache block is read only when the state just loaded is 0, 10 or 3, which is
                // when saveGame wrote it; the arrays must already exist, sized as at save time,
                // because the loops read one int per current element.
                if (CarromManager.state == 0 || CarromManager.state == 10 || CarromManager.state == 3) {
                    for (int j = 0; j < game._pointer.cacheX.length; j++) {
                        game._pointer.cacheX[j] = dais.readInt();
                    }

                    for (int j = 0; j < CarromManager._queen.cacheY.length; j++) {
                        game._pointer.cacheY[j] = dais.readInt();
                    }


                    for (int j = 0; j < CarromManager._queen.cacheX.length; j++) {
                        CarromManager._queen.cacheX[j] = dais.readInt();
                    }

                    for (int j = 0; j < CarromManager._queen.cacheY.length; j++) {
                        CarromManager._queen.cacheY[j] = dais.readInt();
                    }

                    // Per-coin try blocks let an exception on one coin skip only its remaining
                    // values while the rest are still read.
                    for (int i1 = 0; i1 < 18; i1++) {
                        if (i1 < 9) {
                            try {
                                for (int q = 0; q < CarromManager._coins_black[i1].cacheX.length; q++) {
                                    CarromManager._coins_black[i1].cacheX[q] = dais.readInt();
                                }

                                for (int q = 0; q < CarromManager._coins_black[i1].cacheY.length; q++) {
                                    CarromManager._coins_black[i1].cacheY[q] = dais.readInt();
                                }
                            }
                            catch (Exception e) {
                                System.out.println("Here in RMS Manager 735 " + e.toString());

                            }
                        } else {
                            try {
                                for (int q = 0; q < CarromManager._coins_white[i1 - 9].cacheX.length; q++) {
                                    CarromManager._coins_white[i1 - 9].cacheX[q] = dais.readInt();
                                }


                                for (int q = 0; q < CarromManager._coins_white[i1 - 9].cacheY.length; q++) {
                                    CarromManager._coins_white[i1 - 9].cacheY[q] = dais.readInt();
                                }


                            }
                            catch (Exception e) {
                                System.out.println("Here in RMS Manager 776 " + e.toString());

                            }
                        }
                    }

                }

                bais.close();
                dais.close();
                // Reached only after every read above succeeded.
                retVal = true;
            }

            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception ex2) {
            }
            retVal = false;
            return retVal;
        }
        return retVal;
    }

    /**
     * Empties and then deletes the temporary score store; a missing store throws and is ignored,
     * so calling it when nothing was staged has no effect.
     */
    public static void deleteTempScores() {
        RecordStore rs = null;
        int recNo;
        try {

            rs =
                    RecordStore.openRecordStore("tempScore", false);

            recNo = rs.getNumRecords();
            for (int i = 1; i <= recNo; i++) {
                rs.deleteRecord(i);
            }
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("tempScore");
        } catch (Exception ex) {
        }


    }

    /**
     * Chooses which store readScores opens: true for the lasting score store, false for the
     * temporary one.
     */
    public static boolean readingScoreDb = false;

    /**
     * Appends each temporary score record to the lasting score store, creating it if needed, and
     * then deletes the temporary store. Relies on readingScoreDb being false so readScores reads
     * the temporary store.
     */
    public static void commitScores() {
        byte[][] records = readScores();
        RecordStore rs = null;


        // readScores gives null for an empty store and an empty array on failure, so both count as
        // zero records here and nothing is written.
        int len = records == null ? 0 : records.length;
        if (len > 0) {
            try {
                rs =
                        RecordStore.openRecordStore("scoredb", true);

                byte[] data = null;
                for (int i = 0; i < len; i++) {

                    // Copies the four bytes in the order saveTempScore writes them: board number,
                    // points two, points one, winner value.
                    data = new byte[]{records[i][0], records[i][1], records[i][2], records[i][3]};
                    rs.addRecord(data, 0, data.length);
                }
                rs.closeRecordStore();
                // Reached only after every add and the close succeed, so a failure above leaves
                // the temporary records in place.
                deleteTempScores();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Copies every record of the lasting score store into the temporary store, appending to
     * whatever it already holds.
     */
    public static void stageScores() {
        // The flag is set only for this read, so readScores opens the lasting store, and is reset
        // right after so later reads go back to the temporary one.
        readingScoreDb = true;
        byte[][] records = readScores();
        // A null from an empty store becomes an empty array, so len is 0 and the temporary store
        // is not opened.
        if (records == null) {
            records = new byte[0][0];
        }
        readingScoreDb = false;
        RecordStore rs = null;

        int len = records.length;
        if (len > 0) {
            try {
                rs =
                        RecordStore.openRecordStore("tempScore", true);

                byte[] data = null;
                for (int i = 0; i < len; i++) {

                    data = new byte[]{records[i][0], records[i][1], records[i][2], records[i][3]};
                    rs.addRecord(data, 0, data.length);
                }
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Removes the whole saved-game store; loadGame then fails to open it and returns false. A
     * missing store is ignored.
     */
    public static void deleteSavedGame() {
        try {
            RecordStore.deleteRecordStore("gmsdb");
        }
        catch (Exception e) {

        }
    }


    /**
     * Appends one 4-byte record for the current board to the temporary store, creating it if
     * needed; each call adds a new record, so three boards leave three records in call order.
     */
    public static boolean saveTempScore() {
        boolean retVal = false;


        RecordStore rs = null;

        try {
            rs =
                    RecordStore.openRecordStore("tempScore", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);


            daos.writeByte(game._boardNumber);

            daos.writeByte(game._pointsTwo);
            daos.writeByte(game._pointsOne);
            daos.writeByte(game.winnerValue);


            byte[] out = baos.toByteArray();
            rs.addRecord(out, 0, out.length);

            retVal = true;
            daos.close();
            baos.close();
            rs.closeRecordStore();


        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = false;
        }

        return retVal;
    }


    /**
     * Returns one 4-byte array per record, in id order from 1 to the count, from the store chosen
     * by readingScoreDb; it gives null when the store is empty and an empty array when opening or
     * reading fails.
     */
    public static byte[][] readScores() {

        byte[] data = null;
        RecordStore rs = null;
        int recNo;
        byte[][] scores = null;
        try {
            if (readingScoreDb) {

                rs = RecordStore.openRecordStore("scoredb", false);
            } else {
                rs =	RecordStore.openRecordStore("tempScore", false);
            }
            recNo = rs.getNumRecords();
            if (recNo > 0) {
                scores = new byte[recNo][];


                // Ids are taken to run from 1 to the count, which holds for stores that are only
                // ever appended to and deleted as a whole, as the methods here treat them.
                for (int i = 1; i <= recNo; i++) {
                    try {
                        data = rs.getRecord(i);
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }

                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dais = new DataInputStream(bais);

                    scores[i - 1] = new byte[4];

                    // A record shorter than 4 bytes makes readByte throw, which sends control to
                    // the catch below.
                    scores[i - 1][0] = dais.readByte();
                    scores[i - 1][1] = dais.readByte();
                    scores[i - 1][2] = dais.readByte();
                    scores[i - 1][3] = dais.readByte();
                    bais.close();
                    dais.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure discards rows already read and returns an empty array rather than null.
            scores = new byte[0][0];
        }
        return scores;
    }


    /**
     * Record 1 holds two booleans, sound then backlight, 2 bytes. It is overwritten if present,
     * otherwise added.
     */
    public static boolean saveOptions() {
        boolean retVal = false;


        RecordStore rs = null;
        int recNo;

        try {
            rs =
                    RecordStore.openRecordStore("optdb", true);
            recNo = rs.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);


            daos.writeBoolean(SoundManager.soundEnabled);
            daos.writeBoolean(SoundManager.backlightEnabled);


            byte[] out = baos.toByteArray();

            if (recNo > 0) {
                rs.setRecord(1, out, 0, out.length);
            } else {
                rs.addRecord(out, 0, out.length);
            }
            retVal = true;
            baos.close();
            daos.close();
            rs.closeRecordStore();
            rs = null;
            System.gc();


        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Reads the sound and backlight flags from record 1 and returns true; when the store is
     * missing or empty it instead writes the current flags through saveOptions and returns false,
     * so the next load finds a record.
     */
    public static boolean loadOptions() {
        boolean retVal = false;

        RecordStore rs = null;
        int recNo;
        byte data[] = null;
        try {
            rs =
                    RecordStore.openRecordStore("optdb", false);

            recNo = rs.getNumRecords();
            if (recNo == 0) {
                retVal = false;
                saveOptions();
            } else {
                data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dais = new DataInputStream(bais);


                SoundManager.soundEnabled = dais.readBoolean();
                SoundManager.backlightEnabled = dais.readBoolean();

                bais.close();
                dais.close();
                retVal = true;
            }

            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (Exception ex) {

            retVal = false;
            saveOptions();
        }
        return retVal;
    }

    /**
     * Reads one byte from record 1 of the license store into CarromManager.difficulty and returns
     * that field; when the store is missing or empty it writes the current difficulty through
     * saveLicense, so the value returned is whatever difficulty already held.
     */
    public static byte loadLicense() {


        RecordStore rs = null;
        int recNo;
        byte data[] = null;
        try {


            rs =
                    RecordStore.openRecordStore("licensedb", false);
            recNo = rs.getNumRecords();
            if (recNo == 0) {
                saveLicense();
            } else {
                data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dais = new DataInputStream(bais);


                CarromManager.difficulty = dais.readByte();


                bais.close();
                dais.close();
            }


            rs.closeRecordStore();
            rs = null;
            System.gc();

        } catch (Exception ex) {
            saveLicense();
        }
        return CarromManager.difficulty;
    }

    /**
     * Writes difficulty as a 1-byte record 1, overwriting it when present and adding it otherwise.
     * Only RecordStoreException is caught at this level; the inner handlers cover the stream
     * calls, and any other exception reaches the caller.
     */
    public static void saveLicense() {


        RecordStore rs = null;
        int recNo;

        try {

            rs = RecordStore.openRecordStore("licensedb", true);
            recNo = rs.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);


            try {
                daos.writeByte(CarromManager.difficulty);
            } catch (IOException e) {
                e.printStackTrace();
            }


            byte[] out = baos.toByteArray();

            if (recNo > 0) {
                rs.setRecord(1, out, 0, out.length);
            } else {
                rs.addRecord(out, 0, out.length);
            }

            try {
                baos.close();
                daos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            rs.closeRecordStore();
            rs = null;
            System.gc();


        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }


}
