/*
 * Keeps a table of fifteen local high scores in memory, saves it to a record store and sends
 * single scores to a remote server as a form POST. loadScores fills every slot, using zero
 * placeholders where no record exists, and sorts the table highest first. addScore, saveScores and
 * showHighScores all read entries, so loadScores must run before them. submitScore builds a
 * url-encoded body with urlEncode, sends it through postRequest and judges success by the reply
 * text. showHighScores turns the table into lines that scrollText moves up a BoardCanvas until
 * fire is pressed.
 */
package battlefield;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreSubmitter {
    /**
     * After loadScores or addScore this is sorted highest first, so the last slot holds the lowest
     * score; every slot is null until loadScores runs.
     */
    static HighScore[] scores = new HighScore[15];

    /**Load the hiscores from the record store into the score table; errors are printed and skipped*/
    public static void loadScores() {
        // Records are collected first so the table can be reset before they are copied in; records
        // read before a failure are still used.
        Vector v = new Vector();
        try {
            RecordStore r = RecordStore.openRecordStore("score", true);
            // No filter or comparator, so records arrive in whatever order the store gives; the
            // table stays sorted, as addScore sorts each one into place.
            RecordEnumeration e = r.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] b = r.getRecord(e.nextRecordId());
                ByteArrayInputStream bain = new ByteArrayInputStream(b);
                DataInputStream din = new DataInputStream(bain);
                // Each record is an int score followed by a UTF name, the same order saveScores
                // writes them.
                v.addElement(new HighScore(din.readInt(), din.readUTF()));
            }
            e.destroy();
            r.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every slot gets a zero placeholder, so the table is full even when the store is empty or
        // cannot be opened.
        for (int i = 0; i < scores.length; i++) {
            ScoreSubmitter.scores[i] = new HighScore(0, ".....");
        }
        if (v.size() > 0) {
            // Loaded scores go in through addScore, so they replace the placeholders and a store
            // holding more than fifteen records keeps its highest ones.
            for (int i = 0; i < v.size(); i++) {
                HighScore loaded = (HighScore) v.elementAt(i);
                ScoreSubmitter.addScore(loaded.score, loaded.name);
            }
        }
    }

    /**Save the hiscores to the record store; errors are printed and skipped*/
    public static void saveScores() {
        try {
            // The store is deleted first so the records written below replace the old ones instead
            // of being appended after them; a failed delete, such as when no store exists yet, is
            // only printed.
            RecordStore.deleteRecordStore("score");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore r = RecordStore.openRecordStore("score", true);
            // One record per slot, placeholders included, so a later loadScores gets a full table
            // back.
            for (int i = 0; i < ScoreSubmitter.scores.length; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(baos);
                dout.writeInt(ScoreSubmitter.scores[i].score);
                dout.writeUTF(ScoreSubmitter.scores[i].name);
                byte[] b = baos.toByteArray();
                r.addRecord(b, 0, b.length);
            }
            r.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Add a score to the locally saved high scores*/
    public static void addScore(int sc, String n) {
        // Only the last, lowest slot is compared, and only a strictly higher score gets in. With a
        // lowest score of 40, a score of 41 replaces that entry and is sorted up into place, while
        // a tie at 40 is dropped.
        if (sc > ScoreSubmitter.scores[ScoreSubmitter.scores.length - 1].score) {
            ScoreSubmitter.scores[ScoreSubmitter.scores.length - 1] = new HighScore(sc, n);
            ScoreSubmitter.sortScores();
        }
    }

    /**Sort the locally saved high scores*/
    public static void sortScores() {
        // Exchange sort into descending order: slot i is swapped with any later slot holding a
        // higher score, so after pass i it holds the highest remaining score. Equal scores are
        // never swapped.
        for (int i = 0; i < ScoreSubmitter.scores.length - 1; i++) {
            for (int j = i + 1; j < ScoreSubmitter.scores.length; j++) {
                if (ScoreSubmitter.scores[i].score < ScoreSubmitter.scores[j].score) {
                    HighScore r = ScoreSubmitter.scores[i];
                    ScoreSubmitter.scores[i] = ScoreSubmitter.scores[j];
                    ScoreSubmitter.scores[j] = r;
                }
            }
        }
    }

    //cosntants for URL work
    /** non-ASCII characters are not usually allowed in URLs */
    private static final String URL_SAFE_CHARS =
                                   "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.*-_";

    /**
     * Indexed by a 4-bit value to give the upper-case hex digit used in percent escapes.
     */
    private static final char[] HEX_DIGITS =
                                   { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    //score server location
    private static final String serverUrl = "http://api.scores.example:8585";
    private static final String scoreUrl = serverUrl + "/omgs";
    /**
     * Sent as the id_game field of every submission.
     */
    private static final String gameId = "2";
    

    /**
    * URL-encodes the text for use in a form body.
    */
    public static String urlEncode(String txt) {
        // Safe characters are copied, a space becomes '+', and any other char becomes '%' plus two
        // hex digits built from its low eight bits. For example "a b!" becomes "a+b%21", because
        // '!' is 0x21: (0x21 >> 4) & 0x0F is 2 and 0x21 & 0x0F is 1.
        StringBuffer buf = new StringBuffer(txt.length());

        int len = txt.length();
        for (int i = 0; i < len; i++) {
            char c = txt.charAt(i);
            if (URL_SAFE_CHARS.indexOf(c) != -1) {
                // character is allowed
                buf.append(c);
            } else {
                if (c == ' ') {
                    // special colapse
                    buf.append('+');
                } else {
                    buf.append('%');
                    buf.append(HEX_DIGITS[ (c >> 4) & 0x0F ]);
                    buf.append(HEX_DIGITS[ c & 0x0F ]);
                }
            }
        }
        return buf.toString();
    }

    /**
    * Make the actual POST to the server.
    */
    public static String postRequest(String destination, String parameters)
                         throws IOException {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        HttpConnection c = null;
        InputStream is = null;
        OutputStream os = null;
        String response = "";

        try {
            c = (HttpConnection) Connector.open(destination);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            c.setRequestProperty("Accept_Language", "en-US");
            //Content-Type is important.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            //Push out the content.
            os = c.openOutputStream();
            // The body is the already url-encoded parameter string, turned into bytes with the
            // platform default encoding.
            byte[] b = parameters.getBytes();
            os.write(b);

            //read the whole response
            StringBuffer out = new StringBuffer();
            is = c.openDataInputStream();
            int ch;
            // Each byte read becomes one char, and the loop runs until the server ends the stream.
            while ((ch = is.read()) != -1) {
                out.append((char) ch);
            }
            response = out.toString();
        } finally {
            //clean up
            if (is != null) {
                // Resources are closed after use or failure; an IOException from opening, writing
                // or reading still reaches the caller once cleanup is done.
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return response;
    }

    /**
     * Returns true only when the POST completes without an exception and the reply body is exactly
     * "OK"; any other text, an empty reply included, counts as failure.
     */
    public static boolean submitScore(String score, String name, String uid, String msisdn) {
        //assume that the submission succeeds until something fails
        boolean valueSubmitted = true;

        //build the name value pairs
        StringBuffer sb = new StringBuffer();
        sb.append("action=scorein");
        // name and uid go through urlEncode, while score, gameId and msisdn are appended as given.
        sb.append("&user=" + urlEncode(name));
        sb.append("&site=" + urlEncode(uid));
        sb.append("&score=" + score);
        sb.append("&id_game=" + gameId);
        sb.append("&msisdn=" + msisdn);

        // If postRequest throws, resp stays empty, so the OK test below also fails.
        String resp = "";
        try {
            //attempt to POST
            resp = postRequest(scoreUrl, sb.toString());
        } catch (Exception e) {
            //mark the submission as failed
            valueSubmitted = false;
        }

        //evaluate the server response
        if (!resp.equals("OK")) {
            valueSubmitted = false;
        }

        //report how the POST went back to the calling method
        return valueSubmitted;
    }

    public static void showHighScores(BoardCanvas BC, BFMIDlet m) {
        //set a small font that can accomodate the high scores
        BC.setSmallFont();
        // h holds a title, a blank line and one line per slot, so it is two entries longer than
        // the table.
        int i = 0;
        //build array of strings representing hiscores
        String h[] = new String[scores.length + 2];
        h[i++] = "HI-SCORE";
        h[i++] = "";
        for (int j = 0; j < scores.length; j++) {
            // j + 1 is added as a number before the string concatenation starts, so slot 0 reads
            // "1. name: score".
            h[i++] = j + 1 + ". " + scores[j].name + ": " + scores[j].score;
        }
        scrollText(BC, h);
    }

    /**
     * Scrolls the given lines up the screen until they have passed or the
     * user presses fire.
     */
    public static void scrollText(BoardCanvas BC, String h[]) {
        //start just below the bottom edge of the screen
        int i = BC.SCREEN_H + BC.fontHeight;
        // i is the y of the first line and c the grey level of the text; c stays 0, so every line
        // is drawn black.
        int c = 0;
        //make sure that we have no pending actions so that we don't exit
        //and keep it that way until we get some input or we go off screen
        BC.lastKey = 0;
        // lastKey is written by the canvas key handlers, so the loop ends when fire is held
        // at a check or when the end test below sets it.
        while (BC.lastKey != BoardCanvas.ACTION_FIRE) {
            //clear our drawing surface
            BC.fillBackground(100, 100, 255);
            //draw each of the high-score lines
            for (int j = 0; j < h.length; j++) {
                // Line j sits at y = i + j * (fontHeight + 10) and is drawn only within half a
                // line plus 10 pixels of the screen. With a 12-pixel font the spacing is 22, so a
                // line is drawn while its y is above -21 and below 128 + 11 + 10 = 149.
                if ((i + j * (BC.fontHeight + 10) > (-(BC.fontHeight + 10) / 2 - 10)) && (i + j * (BC.fontHeight + 10) < (BC.SCREEN_H + (BC.fontHeight + 10) / 2 + 10))) {
                    BC.drawText(h[j], BC.SCREEN_W / 2, i + j * (BC.fontHeight + 10), c, c, c);
                }
            }
            //put our drawings on the phone's surface
            BC.repaint();
            // serviceRepaints waits until the frame is painted, and the pause holds each frame
            // for 20 ms, so the text rises one pixel per frame at a readable pace.
            BC.serviceRepaints();
            BC.pause(20);
            //decrement the vertical offset
            i--;
            //stop once the last line has scrolled off the top
            if (i + (h.length - 1) * (BC.fontHeight + 10) < (-(BC.fontHeight + 10) / 2)) {
                //same as pressing fire
                BC.lastKey = BoardCanvas.ACTION_FIRE;
            }
        }
        //make sure we don't exit just because we came up from a keypress
        BC.lastKey = 0;
    }
}
