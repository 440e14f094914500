/*
 * Runs a human player's turns by polling board.lastKey in busy loops. placeFigures lets the player
 * put the castle and trap in their two home columns and then deals shuffled figures into the
 * remaining filler cells. play moves a cursor to select one of the player's figures and a target
 * directly beside it, then hands the move to attack. chooseFigure shows a picker box in the screen
 * centre when attack needs a fresh figure after a tie. Each handled key is consumed by setting
 * lastKey back to 0, so one press is never acted on twice. Cell values are side*6 plus a type, and
 * -1 marks an empty cell.
 */
package battlefield;

import javax.microedition.lcdui.Graphics;

public class HumanPlayer extends Player {

    public
    HumanPlayer(BFMIDlet midlet, String name, int side, int r, int g, int b) {
        super(midlet, name, side, r, g, b);
    }

    public void
    play() {
        int cur;
        // Clearing both cursor and selection hides them while the turn banner is shown; style 15
        // is the one updateMoveCost uses for a cell that is not a valid target.
        board.cursorRow = -1;
        board.cursorCol = -1;
        board.selectedRow = -1;
        board.selectedCol = -1;
        board.cursorStyle = 15;
        board.redraw(3, 3, -1, name + " je na tahu", colorR, colorG, colorB);

        //cekej na tlacitko aby se hrac zodpovedne posunul o hru
        board.lastKey = 0;
        while (board.lastKey == 0);

        //pohybuj kurzorem po hraci desce
        board.cursorRow = cursorRow;
        board.cursorCol = cursorCol;
        // The cursor resumes at this player's stored position, which attack updates whenever the
        // moving piece ends up on the target cell; the status line shows the running score.
        board.redraw(cursorRow, cursorCol, side, name + ": " + score, colorR, colorG, colorB);
        // turn stays false until a move is completed or key 100 ends the game.
        boolean turn = false;
        // Discards the press that dismissed the banner, so it is not taken as a move.
        board.lastKey = 0;
        while (!turn) {
            // Key 4 lowers the row and 6 raises it, 2 lowers the column and 8 raises it, each kept
            // within 0..6; at the edge the key stays in lastKey and nothing happens. Every step
            // recomputes cursorStyle before redrawing.
            if (board.lastKey == 4) {
                if (board.cursorRow > 0) {
                    board.cursorRow--;
                    updateMoveCost();
                    board.redraw(board.cursorRow, board.cursorCol, side, name + ": " + score, colorR, colorG, colorB);
                    board.lastKey = 0;
                }
            }
            if (board.lastKey == 6) {
                if (board.cursorRow < 6) {
                    board.cursorRow++;
                    updateMoveCost();
                    board.redraw(board.cursorRow, board.cursorCol, side, name + ": " + score, colorR, colorG, colorB);
                    board.lastKey = 0;
                }
            }
            if (board.lastKey == 2) {
                if (board.cursorCol > 0) {
                    board.cursorCol--;
                    updateMoveCost();
                    board.redraw(board.cursorRow, board.cursorCol, side, name + ": " + score, colorR, colorG, colorB);
                    board.lastKey = 0;
                }
            }
            if (board.lastKey == 8) {
                if (board.cursorCol < 6) {
                    board.cursorCol++;
                    updateMoveCost();
                    board.redraw(board.cursorRow, board.cursorCol, side, name + ": " + score, colorR, colorG, colorB);
                    board.lastKey = 0;
                }
            }
            // Key 5 works in two stages: the first press selects a figure, the second picks the
            // target cell.
            if (board.lastKey == 5) {
                //uz byl vybran k tahu tah
                board.lastKey = 0;
                cur = board.grid[board.cursorRow][board.cursorCol];

                // With no selection only values side*6+3..side*6+5 can be picked, e.g. 9..11 for
                // side 1; cur 10 gives 10%6-3 = 1, the second figure name.
                if (board.selectedRow < 0) {
                    //neni zaznamename
                    if ((cur > side * 6 + 2) &&
                        (cur < side * 6 + 6)) {
                        board.selectedRow = board.cursorRow;
                        board.selectedCol = board.cursorCol;
                        board.redraw(board.cursorRow, board.cursorCol, side, figureNames[(cur % 6) - 3] + " tahne", colorR, colorG, colorB);
                    } else {
                        board.redraw(board.cursorRow, board.cursorCol, side, "Vyber figuru!", colorR, colorG, colorB);
                    }
                } else {
                    // dX is the row distance and dY the column distance; their sum is 1 only for a
                    // cell directly beside the selection, so diagonal cells and the selected cell
                    // itself are refused.
                    int dX = Math.abs(board.selectedRow - board.cursorRow);
                    int dY = Math.abs(board.selectedCol - board.cursorCol);
                    // notOwn rejects all of the player's own values side*6..side*6+5, castle and
                    // trap included, while -1 and the opponent's values pass.
                    boolean notOwn = !(cur >= side * 6 && cur < side * 6 + 6);

                    //kontrola zda se jedna o cilove pole
                    if ((dX + dY == 1) &&
                        notOwn) {
                        // attack works from board.selectedRow/Col to board.cursorRow/Col; the
                        // one-second pause keeps its result on screen before the turn ends.
                        attack(side);
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        turn = true;
                    } else {
                        // An invalid target drops the selection, so the player has to pick a
                        // figure again.
                        board.selectedRow = -1;
                        board.selectedCol = -1;
                        board.redraw(board.cursorRow, board.cursorCol, side, "Neplatny tah!", colorR, colorG, colorB);
                    }
                }
            }

            if (board.lastKey == 100) {
                //hrac zada konec hry - konec tahu vsem hracum
                board.lastKey = 0;
                turn = true;
                // Both players are deactivated, not only this one.
                midlet.gameThread.players[0].deactivate();
                midlet.gameThread.players[1].deactivate();
            }
        }
    }

    public void
    placeFigures() {
        // Shows the player's name, then the empty loop spins until other code sets lastKey to a
        // non-zero value.
        board.redraw(3, 3, side, name, colorR, colorG, colorB);

        //cekej na tlacitko aby se hrac zodpovedne posunul o hru
        board.lastKey = 0;
        while (board.lastKey == 0);

        //pohybuj kurzorem po hraci desce ze zacatku jen po poli hrace

        int xL, xR;

        // Each side is kept to two home columns, side 0 to 0..1 and side 1 to 5..6; the cursor
        // starts at row 3 in the outer column.
        if (side == 0) {
            cursorRow = 3;
            cursorCol = 0;
            xL = 0;
            xR = 1;
        } else {
            cursorRow = 3;
            cursorCol = 6;
            xL = 5;
            xR = 6;
        }

        board.cursorRow = cursorRow;
        board.cursorCol = cursorCol;
        // Round i writes value side*6+i, so round 0 places type 0 (the castle) and round 1 type 1
        // (the trap).
        String[] s = new String[2];
        s[0] = "Umisteni hradu";
        s[1] = "Umisteni pasti";

        for (int i = 0; i < 2; i++) {
            board.lastKey = 0;
            // The marker is written under the cursor at once, overwriting whatever the cell held.
            board.grid[board.cursorRow][board.cursorCol] = side * 6 + i;
            board.redraw(board.cursorRow, board.cursorCol, side, s[i], colorR, colorG, colorB);
            boolean turn = true;

            while (turn) {
                if (board.lastKey == 4) {
                    if (board.cursorRow > 0) {
                        // A step succeeds only onto a filler cell (side*6+2); the vacated cell
                        // turns back into filler and the marker moves, so the trap can never slide
                        // over the castle.
                        if (board.grid[board.cursorRow - 1][board.cursorCol] == side * 6 + 2) {
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + 2;
                            board.cursorRow--;
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + i;
                            board.redraw(board.cursorRow, board.cursorCol, side, s[i], colorR, colorG, colorB);
                        }
                        // The key is consumed even when the step is blocked, but not when the
                        // cursor is already at the edge.
                        board.lastKey = 0;
                    }
                }
                if (board.lastKey == 6) {
                    if (board.cursorRow < 6) {
                        if (board.grid[board.cursorRow + 1][board.cursorCol] == side * 6 + 2) {
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + 2;
                            board.cursorRow++;
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + i;
                            board.redraw(board.cursorRow, board.cursorCol, side, s[i], colorR, colorG, colorB);
                        }
                        board.lastKey = 0;
                    }
                }
                if (board.lastKey == 2) {
                    // xL and xR keep column steps inside the side's two home columns.
                    if (board.cursorCol > xL) {
                        if (board.grid[board.cursorRow][board.cursorCol - 1] == side * 6 + 2) {
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + 2;
                            board.cursorCol--;
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + i;
                            board.redraw(board.cursorRow, board.cursorCol, side, s[i], colorR, colorG, colorB);
                        }
                        board.lastKey = 0;
                    }
                }
                if (board.lastKey == 8) {
                    if (board.cursorCol < xR) {
                        if (board.grid[board.cursorRow][board.cursorCol + 1] == side * 6 + 2) {
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + 2;
                            board.cursorCol++;
                            board.grid[board.cursorRow][board.cursorCol] = side * 6 + i;
                            board.redraw(board.cursorRow, board.cursorCol, side, s[i], colorR, colorG, colorB);
                        }
                        board.lastKey = 0;
                    }
                }
                // Key 5 fixes the marker: the cursor moves to row 1 from row 0, otherwise to
                // row-1, so the next marker goes to another cell, and the round ends; lastKey is
                // reset at the start of the next round.
                if (board.lastKey == 5) {
                    if (board.cursorRow == 0) {
                        board.cursorRow++;
                    } else {
                        board.cursorRow--;
                    }
                    turn = false;
                }
            }
        }
        // Hides the board cursor while figures are dealt; redraw is given this player's own cursor
        // fields.
        board.cursorRow = -1;
        board.cursorCol = -1;
        board.redraw(cursorRow, cursorCol, side, "Priprava rozmisteni", colorR, colorG, colorB);

        //figurky vypis a promichej
        shuffleFigures();
        //rozmisti jezdce, pesaky a kanonyr
        int j = 0;
        // Scans the home columns one column at a time, rows 0..6, putting the next shuffled figure
        // into each filler cell with a 250 ms pause so the deal is visible. Two columns of 7 hold
        // 14 cells; with castle and trap taking two, 12 fillers match the 12 entries of figures,
        // and any extra filler cell would run past the array.
        for (int i = xL; i < (xL + 2); i++) {
            for (int o = 0; o < 7; o++) {
                if (board.grid[o][i] == side * 6 + 2) {
                    board.grid[o][i] = figures[j];
                    board.redraw(o, i, side, figureNames[(figures[j] % 6) - 3], colorR, colorG, colorB);
                    j++;
                    try {
                        Thread.sleep(250);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void
    updateMoveCost() {
        // Style 16 marks the cursor on an enemy cell directly beside the selection; every other
        // position gets 15. With no selection, selectedRow/Col are -1, so the distance is
        // row+col+2, at least 2, and the style stays 15.
        board.cursorStyle = 15;
        if (Math.abs(board.selectedRow - board.cursorRow) + Math.abs(board.selectedCol - board.cursorCol) == 1) {
            int dst = board.grid[board.cursorRow][board.cursorCol];
            // Side 0 counts 6..11 as enemy and side 1 counts 0..5; an empty -1 cell never gets
            // style 16.
            if (((side == 0) && (dst > 5 && dst < 12)) ||
                ((side == 1) && (dst > -1 && dst < 6))) {
                board.cursorStyle = 16;
            }
        }
    }

    /**
     * A human player does nothing at the end of a turn.
     */
    public void
    onTurnEnd() {
    }

    /**
     * Lets the player cycle through the side's three figure sprites and returns an index 0..2;
     * attack adds 3 and a side offset to it to get a cell value.
     */
    public int
    chooseFigure() {
        board.redraw(board.cursorRow, board.cursorCol, -1, name + " vybira figuru", colorR, colorG, colorB);

        int index = 0;

        // Drawing goes to the board's off-screen buffer and is then repainted; every change
        // redraws the whole box so the previous sprite is covered.
        board.bufferGraphics.setColor(255, 255, 255);
        // A 60x60 box centred on the screen.
        board.bufferGraphics.fillRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
        board.bufferGraphics.setColor(0, 0, 0);
        board.bufferGraphics.drawRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
        // Sprite number side*6+3+index is this side's image for the figure type at index; it sits
        // 5 pixels below the screen centre.
        board.bufferGraphics.drawImage(board.spriteImages[side * 6 + 3 + index], BoardCanvas.SCREEN_W / 2, BoardCanvas.SCREEN_H / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
        board.repaint();

        board.lastKey = 0;
        boolean turn = false;
        while (!turn) {
            // Keys 6 and 2 advance index and keys 4 and 8 step it back, wrapping within 0..2:
            // forward from 2 gives 0, back from 0 gives 2.
            if ((board.lastKey == 6) || (board.lastKey == 2)) {
                index++;
                if (index > 2) {
                    index = 0;
                }
                board.bufferGraphics.setColor(255, 255, 255);
                board.bufferGraphics.fillRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
                board.bufferGraphics.setColor(0, 0, 0);
                board.bufferGraphics.drawRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
                board.bufferGraphics.drawImage(board.spriteImages[side * 6 + 3 + index], BoardCanvas.SCREEN_W / 2, BoardCanvas.SCREEN_H / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
                board.repaint();
                board.lastKey = 0;
            }
            if ((board.lastKey == 4) || (board.lastKey == 8)) {
                index--;
                if (index < 0) {
                    index = 2;
                }
                board.bufferGraphics.setColor(255, 255, 255);
                board.bufferGraphics.fillRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
                board.bufferGraphics.setColor(0, 0, 0);
                board.bufferGraphics.drawRect((BoardCanvas.SCREEN_W - 60) / 2, (BoardCanvas.SCREEN_H - 60) / 2, 60, 60);
                board.bufferGraphics.drawImage(board.spriteImages[side * 6 + 3 + index], BoardCanvas.SCREEN_W / 2, BoardCanvas.SCREEN_H / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
                board.repaint();
                board.lastKey = 0;
            }
            // Key 5 confirms; clearing lastKey stops the press from carrying into the caller.
            if (board.lastKey == 5) {
                board.lastKey = 0;
                turn = true;
            }
        }

        return index;
    }

}
