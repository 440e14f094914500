/*
 * Holds the state shared by every kind of player together with the combat rules. Each player keeps
 * its side, score, colour, stored cursor and a 12-entry figure deck, and takes its board from
 * midlet.gameCanvas. attack resolves a move from board.selectedRow/Col to board.cursorRow/Col: an
 * empty target takes the piece, an occupied one starts a fight, ties are re-picked through both
 * players' chooseFigure, and scores, active and won flags in midlet.gameThread.players are
 * updated. Cell values are side*6 plus a type, which typeOf reduces to 0..5.
 */
package battlefield;

abstract class Player {

    BFMIDlet midlet;
    BoardCanvas board;
    String name;
    /**
     * side is used as 0 or 1 and offsets every cell value by side*6; cursorRow/cursorCol keep
     * where this player's last move ended.
     */
    int score, side, cursorRow, cursorCol;
    /**
     * Deck of 12 figure values, filled by shuffleFigures and dealt into the board by placeFigures.
     */
    int[] figures = new int[12];
    /**
     * Indexed by type minus 3, so types 3, 4 and 5 map to entries 0, 1 and 2.
     */
    String[] figureNames = {"Pesec", "Jezdec", "Kanonyr"};
    /**
     * active is cleared by deactivate; won is set by attack when a castle falls or when the other
     * side has no figures left.
     */
    boolean active;
    boolean won;
    int colorR, colorG, colorB;

    public
    Player(BFMIDlet midlet, String name, int side, int r, int g, int b) {
        colorR = r;
        colorG = g;
        colorB = b;
        this.midlet = midlet;
        // The board is read once here, so midlet.gameCanvas has to be set before any player is
        // built.
        this.board = midlet.gameCanvas;
        this.name = name;
        this.side = side;
        score = 0;
        active = true;
        won = false;
    }

    abstract void
    play();

    abstract void
    placeFigures();

    abstract int
    chooseFigure();

    abstract void
    onTurnEnd();

    public String
    getName() {
        return name;
    }

    public void
    shuffleFigures() {
        //vypis figurky
        for (int i = 0; i < 4; i++) {
            // Four copies of each figure type, e.g. side 1 gets four each of 9, 10 and 11.
            figures[i] = side * 6 + 3;
            figures[i + 4] = side * 6 + 4;
            figures[i + 8] = side * 6 + 5;
        }
        int a, b, c;

        // 10000 swaps of two random positions in 0..11 mix the deck; when a and b coincide, that
        // swap changes nothing.
        for (int i = 0; i < 10000; i++) {
            a = Math.abs(midlet.random.nextInt()) % 12;
            b = Math.abs(midlet.random.nextInt()) % 12;
            c = figures[a];
            figures[a] = figures[b];
            figures[b] = c;
        }
    }

    public void
    deactivate() {
        active = false;
    }

    public void
    attack(int side) {
        int other_side;
        int typea, typeb, a, b;
        if (this.side == 0) {
            other_side = 1;
        } else {
            other_side = 0;
        }

        // Every attack or move costs the mover 5 while its score is positive; a score of 1..4 can
        // drop below zero.
        if (midlet.gameThread.players[other_side].score > 0) {
            midlet.gameThread.players[other_side].score -= 5;
        }
        //na cilovem poli neni protivnik - se da tam
        if (board.grid[board.cursorRow][board.cursorCol] < 0) {
            // A negative value means empty: the piece and its mark move over, the source becomes
            // -1, and the stored cursor follows the piece.
            board.grid[board.cursorRow][board.cursorCol] = board.grid[board.selectedRow][board.selectedCol];
            board.grid[board.selectedRow][board.selectedCol] = -1;
            board.marks[board.cursorRow][board.cursorCol] = board.marks[board.selectedRow][board.selectedCol];
            board.marks[board.selectedRow][board.selectedCol] = -1;

            board.selectedRow = -1;
            board.selectedCol = -1;
            board.redraw(board.cursorRow, board.cursorCol, side, null, colorR, colorG, colorB);
            cursorRow = board.cursorRow;
            cursorCol = board.cursorCol;
        } else {
            // The defender's mark is cleared as soon as a fight starts.
            board.marks[board.cursorRow][board.cursorCol] = -1;
            //hraci na sobe nemuzou stat, jen vedle
            a = board.grid[board.selectedRow][board.selectedCol];
            b = board.grid[board.cursorRow][board.cursorCol];
            typea = typeOf(a);
            typeb = typeOf(b);

            // While both cells hold the same type, each player picks again through chooseFigure
            // and both cells are rewritten, until the types differ. E.g. 4 against 10 are both
            // type 4; with this.side 0, picks 0 and 2 set the source to 0*6+5 = 5 and the target
            // to 1*6+3 = 9.
            while (typea == typeb) {
                typea = typeOf(a);
                typeb = typeOf(b);

                if (typea == typeb) {
                    board.redraw(board.cursorRow, board.cursorCol, -1, "Shoda...", 255, 255, 100);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    a = midlet.gameThread.players[this.side].chooseFigure();
                    b = midlet.gameThread.players[other_side].chooseFigure();

                    board.grid[board.selectedRow][board.selectedCol] = this.side * 6 + (b + 3);
                    board.grid[board.cursorRow][board.cursorCol] = other_side * 6 + (a + 3);

                    a = board.grid[board.selectedRow][board.selectedCol];
                    b = board.grid[board.cursorRow][board.cursorCol];
                }
            }
            // Types are read again because the tie loop may have rewritten both cells.
            typea = typeOf(board.grid[board.selectedRow][board.selectedCol]);
            typeb = typeOf(board.grid[board.cursorRow][board.cursorCol]);

            board.redraw(board.cursorRow, board.cursorCol, side, "Souboj...", 255, 255, 100);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean winner = true;
            // Types 3/4/5 form a cycle: 3 beats 5, 4 beats 3, 5 beats 4. winner true means the
            // attacker takes the cell; players[other_side] is the attacker, as players[] is
            // indexed opposite to side.
            if ((typea == 3) && (typeb == 4)) {
                winner = false;
                midlet.gameThread.players[this.side].score += 250;
            }
            if ((typea == 3) && (typeb == 5)) {
                winner = true;
                midlet.gameThread.players[other_side].score += 350;
            }
            if ((typea == 4) && (typeb == 3)) {
                winner = true;
                midlet.gameThread.players[other_side].score += 250;
            }
            if ((typea == 4) && (typeb == 5)) {
                winner = false;
                midlet.gameThread.players[this.side].score += 150;
            }
            if ((typea == 5) && (typeb == 3)) {
                winner = false;
                midlet.gameThread.players[this.side].score += 350;
            }
            if ((typea == 5) && (typeb == 4)) {
                winner = true;
                midlet.gameThread.players[other_side].score += 150;
            }
            // Stepping onto the trap (type 1) always loses the attacker's piece and costs the
            // attacker 50 points, floored at 0.
            if (typeb == 1) {
                winner = false;
                if (midlet.gameThread.players[other_side].score > 50) {
                    midlet.gameThread.players[other_side].score -= 50;
                } else {
                    midlet.gameThread.players[other_side].score = 0;
                }
            }
            // Taking the castle (type 0) adds 1000, deactivates both players and sets won on this
            // player.
            if (typeb == 0) {
                midlet.gameThread.players[other_side].score += 1000;
                winner = true;
                won = true;
                for (int i = 0; i < 2; i++) {
                    midlet.gameThread.players[i].deactivate();
                }
            }
            // On a win the moving piece takes the cell and both marks are cleared; on a loss only
            // the moving piece is removed and the defender stays.
            if (winner) {
                board.grid[board.cursorRow][board.cursorCol] = board.grid[board.selectedRow][board.selectedCol];
                board.grid[board.selectedRow][board.selectedCol] = -1;
                board.marks[board.cursorRow][board.cursorCol] = -1;
                board.marks[board.selectedRow][board.selectedCol] = -1;

                board.selectedRow = -1;
                board.selectedCol = -1;
                board.redraw(board.cursorRow, board.cursorCol, side, name + " vyhral/a!", colorR, colorG, colorB);
                // The stored cursor follows the piece only when it has moved.
                cursorRow = board.cursorRow;
                cursorCol = board.cursorCol;
            } else {
                board.marks[board.cursorRow][board.cursorCol] = -1;
                board.grid[board.selectedRow][board.selectedCol] = -1;
                board.marks[board.selectedRow][board.selectedCol] = -1;

                board.selectedRow = -1;
                board.selectedCol = -1;
                board.redraw(board.cursorRow, board.cursorCol, side, name + " prohral/a!", colorR, colorG, colorB);
            }

        }
        // After every attack, a player j whose side has no value in side*6+3..side*6+5 left (9..11
        // for side 1) loses: all players are marked won and deactivated, then j's won is cleared.
        // Castle and trap cells do not count.
        for (int j = 0; j < 2; j++) {
            boolean hasFigures = false;
            for (int i = 0; i < 7; i++) {
                for (int o = 0; o < 7; o++) {
                    a = board.grid[o][i];
                    if ((a > (midlet.gameThread.players[j].side * 6 + 2)) &&
                        (a <= (midlet.gameThread.players[j].side * 6 + 5))) {
                        hasFigures = true;
                    }
                }
            }
            if (!hasFigures) {
                for (int u = 0; u < 2; u++) {
                    midlet.gameThread.players[u].won = true;
                    midlet.gameThread.players[u].deactivate();
                }
                midlet.gameThread.players[j].won = false;
            }
        }
    }

    public int
    typeOf(int index) {
        // Removes side 1's offset of 6: 10 gives 4, 3 stays 3 and -1 stays -1.
        if (index > 5) {
            index -= 6;
        }
        return index;
    }

    public void
    addScore(int score) {
        this.score += score;
    }

    /**
     * Returns a score for attacking target with attacker: 0 on a tie, 100 for a castle, -30 for a
     * trap, -5 for a losing matchup, otherwise 15.
     */
    public int
    compareFigures(int attacker, int target) {
        int compa = typeOf(attacker);
        int compb = typeOf(target);
        if (compa == compb) {
            return 0;
        }
        if (compb == 0) {
            return 100;
        }
        if (compb == 1) {
            return -30;
        }
        // Each type beats exactly one other (3 beats 5, 4 beats 3, 5 beats 4), and every other
        // target, an empty -1 cell included, gives -5. E.g. attacker 9 (type 3) against 5 (type 5)
        // passes all three checks and returns 15.
        if ((compa == 3) && (compb != 5)) {
            return -5;
        }
        if ((compa == 4) && (compb != 3)) {
            return -5;
        }
        if ((compa == 5) && (compb != 4)) {
            return -5;
        }

        return 15;
    }
}
