/*
 * Drives the computer side of the board game. placeFigures sets up this side's castle, trap and
 * shuffled pieces, and onTurnEnd records where the opponent's castle and trap stand. play scores
 * every one-step move of each own piece with randomly weighted heuristics, picks one of the best
 * at random, shows it on the board and hands it to attack. In the comparisons below a board cell
 * is -1 when empty, or side*6 plus an offset: 0 for the castle, 1 for the trap and 2 to 5 for
 * pieces that can move.
 */
package battlefield;

import java.util.Vector;

public class ComputerPlayer extends Player {
	/**
	 * Opponent's castle and trap cells, refreshed by onTurnEnd; play steers captures toward
	 * castle.
	 */
	Point castle, trap;
	/**
	 * Moves tied at the best score during one play call; emptied at its start.
	 */
	Vector bestMoves;
	/**
	 * x is the first grid index and y the second; play tries every piece in these four steps.
	 */
	Point directions[];
	/**
	 * Opponent's side number: 1 when this side is 0, otherwise 0.
	 */
	int side2;

	public ComputerPlayer(BFMIDlet midlet, String i_name, int i_side,
			int i_colorR, int i_colorG, int i_colorB) {

		super(midlet, i_name, i_side, i_colorR, i_colorG, i_colorB);
		castle = new Point();
		trap = new Point();
		if (i_side == 0)
			side2 = 1;
		else
			side2 = 0;

		bestMoves = new Vector();
		directions = new Point[4];
		directions[0] = new Point(0, -1); //up
		directions[1] = new Point(-1, 0); //left
		directions[2] = new Point(1, 0); //right
		directions[3] = new Point(0, 1); //down
	}

	public void play() {
		// Selection and cursor are set to -1 so nothing stays highlighted while the move is
		// chosen.
		board.cursorStyle = 15;
		board.selectedRow = -1;
		board.selectedCol = -1;
		board.cursorRow = -1;
		board.cursorCol = -1;
		bestMoves.removeAllElements();
		// One Move object is reused as scratch for every candidate, and copies go into bestMoves.
		// Because bestScore starts at -1000, moves scored -2000 are never collected, and a list
		// whose best is still -1000 is rejected at the end.
		Move bestMove = new Move(new Point(-1, -1), new Point(-1, -1));
		bestMove.setScore(-1000);
		int bestScore = -1000;

		//Vybratni fugurky
		for (int b = 0; b < 7; b++)
			for (int a = 0; a < 7; a++) {
				int cell = board.grid[a][b];

				// Only this side's movable pieces, codes side*6+2 to side*6+5, are tried; the
				// castle and trap never move.
				if (cell >= side * 6 + 2
						&& cell <= side * 6 + 5) {
					//Vybrati smer
					for (int c = 0; c < 4; c++) {
						if (!(a + directions[c].getX() > -1
								&& a + directions[c].getX() < 7 && b
								+ directions[c].getY() > -1 && b
								+ directions[c].getY() < 7)) {
							bestMove.setScore(-2000);
						} else {

							int target = board.grid[a + directions[c].getX()][b
									+ directions[c].getY()];
							// The target's mark; only when it is negative, or is dropped at
							// random, is the compareFigures value added.
							int m2 = board.marks[a + directions[c].getX()][b
									+ directions[c].getY()];

							// A target is legal only if it is empty (-1) or holds any enemy code,
							// side2*6 to side2*6+5. Moves onto one's own pieces score -2000 like
							// off-board ones.
							if ((target >= side2 * 6 && target <= side2 * 6 + 5)
									|| target == -1) {
								
								bestMove.from.setX(a);
								bestMove.from.setY(b);
								bestMove.setScore(0);

								// Only captures earn bonuses; a legal move onto an empty cell
								// keeps score 0.
								if (target > -1) { //Tahne na pole s nepritelem

									if (directions[c].getY() > 0
											&& directions[c].getX() != 0) {
										bestMove.score += 5;
									}

									//jde k hradu
									//je sance 1/3
									if (midlet.chance(3)) {
										// Each axis on which the step points toward the recorded
										// enemy castle adds 3. For example, a piece at x=2
										// stepping right (+1) with the castle at x=5 gains 3.
										if (castle.getX() > a
												&& directions[c].getX() > 0)
											// castle is right
											bestMove.score += 3;
										if (castle.getX() < a
												&& directions[c].getX() < 0) // castle
											// is
											// left
											bestMove.score += 3;
										if (castle.getY() > b
												&& directions[c].getY() > 0) // castle
											// is
											// below
											bestMove.score += 3;
										if (castle.getY() < b
												&& directions[c].getY() < 0)
											// castle is above
											bestMove.score += 3;
									}

									//pravdepodonost, ze nevi kdo je ona figurka
									//je sance 1/2
									if (midlet.chance(2))
										m2 = -1;

									//vyhodnotit bojovy bonus
									if (m2 < 0)
										bestMove.score += compareFigures(
												board.grid[a][b], target);

									//sousedni pole ciloveho pole
									for (int d = 0; d < 4; d++) {
										// Checks each in-board neighbour of the target; a
										// neighbour whose mark is negative or randomly dropped
										// adds a compareFigures value. The last target value read
										// adds 1 when it is this side's own castle.
										if (a + directions[c].getX()
												+ directions[d].getX() > -1
												&& a + directions[c].getX()
														+ directions[d].getX()
														< 7 && b
												+ directions[c].getY()
												+ directions[d].getY() > -1
												&& b + directions[c].getY()
														+ directions[d].getY()
												< 7) {

											int m3 = board.marks[a
													+ directions[c].getX()
													+ directions[d].getX()][b
													+ directions[c].getY()
													+ directions[d].getY()];
											target = board.grid[a
													+ directions[c].getX()
													+ directions[d].getX()][b
													+ directions[c].getY()
													+ directions[d].getY()];

											//pravdepodonost, ze nevi kdo je ona figurka
											//je sance 1/2
											if (midlet.chance(2))
												m3 = -1;

											//vyhodnotit bojovy bonus
											if (m3 < 0)
												bestMove.score += compareFigures(
														board.grid[a
																+ directions[c]
																		.getX()
																+ directions[d]
																		.getX()][b
																+ directions[c]
																		.getY()
																+ directions[d]
																		.getY()],
														target);
										}

										//vlastni hrad
										if (target == side * 6)
											bestMove.score++;

									}
								}

								// Only legal targets set to; an illegal candidate keeps the
								// previous to, but its -2000 score keeps it out of bestMoves.
								bestMove.to.setX(a + directions[c].getX());
								bestMove.to.setY(b + directions[c].getY());
							} else {
								bestMove.setScore(-2000);
							}
						}

						// A strictly higher score empties the tie list. Equal scores are appended
						// as fresh copies, because bestMove is overwritten by the next candidate.
						if (bestMove.getScore() > bestScore) {
							bestScore = bestMove.getScore();
							bestMoves.removeAllElements();
						}

						if (bestMove.getScore() == bestScore) {
							bestMoves.addElement(new Move(new Point(
									bestMove.from.getX(), bestMove.from.getY()),
									new Point(bestMove.to.getX(), bestMove.to
											.getY()), bestMove.getScore()));
						}
					}
				}
			}

		if (bestScore != -1000 && bestMoves.size() != 0) {
			// Picks one of the tied best moves with roughly even odds; Math.abs keeps the
			// remainder usable as an index.
			int rand = Math.abs(midlet.random.nextInt() % bestMoves.size());
			Move move = (Move) bestMoves.elementAt(rand);
			// cursorRow takes x (the first grid index) and cursorCol takes y, matching how grid is
			// indexed here.
			board.cursorRow = move.from.getX();
			board.cursorCol = move.from.getY();

			// The chosen piece is shown for a second, then the selection and target are shown for
			// another, so a human can follow the move.
			board
					.redraw(board.cursorRow, board.cursorCol, side2, "Hraje "
							.concat(name), colorR, colorG,
							colorB);

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			board.selectedRow = move.from.getX();
			board.selectedCol = move.from.getY();
			board.cursorRow = move.to.getX();
			board.cursorCol = move.to.getY();
			// The cursor style differs between a move onto an empty cell and a capture.
			if (board.grid[move.to.getX()][move.to.getY()] == -1)
				board.cursorStyle = 15;
			else
				board.cursorStyle = 16;
			board
					.redraw(board.cursorRow, board.cursorCol, side2, "Tahne "
							.concat(name), colorR, colorG,
							colorB);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The inherited attack carries out the move, given the opponent's side.
			attack(side2);

		} else {
			//no moves
			midlet.gameThread.players[side].deactivate();
			midlet.gameThread.players[side2].deactivate();
			midlet.gameThread.players[side2].won = false;
			midlet.gameThread.players[side].won = true;
		}
	}

	public void placeFigures() {
		int castleRow, secondRow; // castleRow = rada hradu, secondRow = druha rada

		if (side == 0) {
			castleRow = 0;
			secondRow = 1;
		} else {
			castleRow = 6;
			secondRow = 5;
		}

		// The castle goes to a random column of this side's back row: row 0 for side 0, row 6 for
		// side 1.
		board.grid[Math.abs(midlet.random.nextInt() % 7)][castleRow] = side * 6;

		int a;
		// The trap row is picked with even odds between the back row and the second row. The loop
		// below retries columns until it misses the castle cell.
		if (Math.abs(midlet.random.nextInt() % 2) == 0)
			a = secondRow;
		else
			a = castleRow;

		boolean placed = false;
		int rand;
		while (placed == false) {
			rand = Math.abs(midlet.random.nextInt() % 7);
			if (board.grid[rand][a] != side * 6) {
				placed = true;
				board.grid[rand][a] = side * 6 + 1;
			}
		}

		//Armada
		int b, c;
		// b to c-1 are this side's two starting rows: 0 and 1 for side 0, 5 and 6 for side 1.
		if (side == 0) {
			b = 0;
			c = 2;
		} else {
			b = 5;
			c = 7;
		}

		shuffleFigures();
		//a = index figurky; b = prvni rada, c = konec
		a = 0;
		// Row by row and left to right, each cell still holding code side*6+2 gets the next
		// shuffled figure, so figures needs at least as many entries as there are such cells.
		for (int d = b; d < c; d++) { //d je pocitadlo radek
			for (int e = 0; e < 7; e++) { //e je pocitadlo poli
				if (board.grid[e][d] == side * 6 + 2) {
					board.grid[e][d] = figures[a];
					a++;
				}
			}
		}

	}

	/**
	 * Returns 0, 1 or 2 with roughly equal odds.
	 */
	public int chooseFigure() {
		//random
		return Math.abs(midlet.random.nextInt() % 3);
	}

	/**
	 * Rescans the whole board for the opponent's castle and trap codes; if one is not found, its
	 * previous position stays. GameThread calls this once both sides have placed their figures.
	 */
	public void onTurnEnd() {
		for (int b = 0; b < 7; b++)
			for (int a = 0; a < 7; a++) {
				if (board.grid[a][b] == side2 * 6) {
					castle.setX(a);
					castle.setY(b);
				}
				if (board.grid[a][b] == (side2 * 6) + 1) {
					trap.setX(a);
					trap.setY(b);
				}
			}
	}

}
