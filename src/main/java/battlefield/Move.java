/*
 * Holds a candidate step between two grid cells with the heuristic score ComputerPlayer gives it.
 */
package battlefield;

public class Move {
	Point from, to;
	int score;

	/**
	 * score stays 0 until setScore is called.
	 */
	public Move(Point i_from, Point i_to) {
		from = i_from;
		to = i_to;
	}

	public Move(Point i_from, Point i_to, int i_score) {
		from = i_from;
		to = i_to;
		score = i_score;
	}

	public void setScore(int i_score) {
		score = i_score;
	}

	public int getScore() {
		return score;
	}

}
