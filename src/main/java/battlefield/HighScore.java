package battlefield;

/**
 * One entry of the high-score table: a score and the name it was won under.
 */
public class HighScore {

    int score;
    String name;

    public
    HighScore(int score, String name) {
        this.score = score;
        this.name = name;
    }
}
