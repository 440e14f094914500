/*
 * Checks ScoreSubmitter's static helpers directly, without the emulator: the form-value encoder,
 * and the sorting and insertion of the 15-entry table.
 */
package battlefield;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreSubmitterTest {

    @Test
    public void urlEncodeKeepsSafeCharactersAndEscapesTheRest() {
        // Letters, digits and . - _ * pass through unchanged. A space becomes + and other
        // characters become %XX, with é as the single byte E9.
        assertEquals("Jan.Novak-1_*", ScoreSubmitter.urlEncode("Jan.Novak-1_*"));
        assertEquals("a+b%21", ScoreSubmitter.urlEncode("a b!"));
        assertEquals("%26%3D%E9", ScoreSubmitter.urlEncode("&=\u00e9"));
    }

    @Test
    public void tableSortsHighestFirstAndTakesOnlyScoresAboveTheLowest() {
        ScoreSubmitter.scores = new HighScore[15];
        for (int i = 0; i < 15; i++) {
            ScoreSubmitter.scores[i] = new HighScore(i * 10, "Hrac" + i);
        }
        ScoreSubmitter.sortScores();
        for (int i = 0; i < 15; i++) {
            assertEquals((14 - i) * 10, ScoreSubmitter.scores[i].score);
        }
        // 0 does not beat the lowest score, 0, so nothing changes. 75 lands at index 7, between 80
        // and 70, and the old lowest entry drops out, leaving 10 last.
        ScoreSubmitter.addScore(0, "Eva");
        assertEquals("Hrac0", ScoreSubmitter.scores[14].name);
        ScoreSubmitter.addScore(75, "Eva");
        assertEquals("Eva", ScoreSubmitter.scores[7].name);
        assertEquals(70, ScoreSubmitter.scores[8].score);
        assertEquals(10, ScoreSubmitter.scores[14].score);
    }
}
