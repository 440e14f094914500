/*
 * Draws a 128 by 128 game into an off-screen image, and paint only copies that image to the
 * display, so every drawing method writes through bufferGraphics and then requests a repaint. It
 * loads either the menu images or the game images, freeing the other set first, and draws loading
 * progress, wipes, menus, a versus screen and a splash. The isometric board is drawn by two
 * drawBoard passes, grass and then units, from 7 by 7 grids of sprite indices and owners. Key
 * handlers store mapped actions in lastKey, which the blocking drawing loops poll to stop
 * early.
 */
package battlefield;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends FullCanvas {

    //tile sizes etc
    static final int tileWidth = 50;
    static final int originY = 100;
    static final int gridRows = 7;
    static final int gridCols = 7;
    static final int tileCountX = 50;
    /**
     * Vertical pixel size of one tile step; drawBoard moves offsetY by this much per step, just as
     * it moves offsetX by tileWidth.
     */
    static final int tileStepY = 25;

    //board scrolling state
    private static int offsetX;
    /**
     * offsetX and offsetY are the screen point at which tileRow and tileCol were last aligned.
     * They are static, so they carry over between drawBoard calls, and resetGame zeroes them.
     */
    private static int offsetY;
    private static int tileRow;
    private static int tileCol;

    //mapped keys handled in this canvas
    static final int ACTION_UP = 2;
    /**
     * The action values equal the digits of the number keys they come from: 2, 8, 4, 6 and 5 are
     * up, down, left, right and fire.
     */
    static final int ACTION_DOWN = 8;
    static final int ACTION_LEFT = 4;
    static final int ACTION_RIGHT = 6;
    static final int ACTION_FIRE = 5;
    //* or #
    static final int ACTION_SPECIAL = 100;

    //grass tile images of the board, alternating
    int tileStagger[][] = new int[][]{
        {12, 13, 12, 13, 12, 13, 12},
        {13, 12, 13, 12, 13, 12, 13},
        {12, 13, 12, 13, 12, 13, 12},
        {13, 12, 13, 12, 13, 12, 13},
        {12, 13, 12, 13, 12, 13, 12},
        {13, 12, 13, 12, 13, 12, 13},
        {12, 13, 12, 13, 12, 13, 12}};
    //types of unit
    int grid[][] = new int[gridRows][gridCols];
    //owner of the unit type for that location
    int marks[][] = new int[gridRows][gridCols];

    //selected range
    int cursorStyle;
    /**
     * selectedRow and selectedCol mark the selected cell, and cursorRow and cursorCol the target cell; -1,
     * as set by resetGame, matches no cell.
     */
    int selectedRow, selectedCol;
    int cursorRow, cursorCol;

    //ready for something and probably awaiting input
    volatile int lastKey;

    //screen resolution
    static final int SCREEN_W = 128;
    static final int SCREEN_H = 128;

    /**
     * Every draw goes into buffer through bufferGraphics, and paint only copies it to the screen.
     */
    Image buffer;
    Graphics bufferGraphics;

    //menu background and the two menu text images
    Image menuImages[] = new Image[3];
    /**
     * As loadGameImages fills them, indices 0 to 5 are side A sprites, 6 to 11 side B, 12 and 13
     * grass, 14 the selected-field marker, 15 the arrow and 16 the fight marker; the board grids
     * store these indices.
     */
    Image spriteImages[] = new Image[17];

    Image background;

    BFMIDlet midlet;

    /**
     * Height of the font last set by a setXFont method; text layout here and in ScoreSubmitter
     * depends on it matching the current font.
     */
    int fontHeight;

    //highlight boxes of the menu items (x, y, w, h)
    Box menuButtons[] = {
        new Box(35, 42, 58, 18),
        new Box(21, 59, 86, 18),
        new Box(22, 76, 84, 18),
        new Box(7, 92, 114, 18),
        new Box(33, 109, 62, 18),
        new Box(32, 41, 65, 21),
        new Box(29, 61, 71, 20)};

    public BoardCanvas ( BFMIDlet midlet ) {
        this.midlet = midlet;
        //draw everything on an off-screen buffer
        bufferGraphics = (buffer = Image.createImage( SCREEN_W , SCREEN_H )).getGraphics();
    }

    /** Draws the buffer to the screen */
    public void paint(Graphics g) {
        //put the buffer in the centre of the drawing surface (128x128)
        g.drawImage ( buffer , 64, 64, Graphics.HCENTER | Graphics.VCENTER );
    }

    //Fills the buffer with a solid colour
    public void fillBackground(int r, int g, int b) {
        bufferGraphics.setColor( r , g , b );
        bufferGraphics.fillRect( 0 , 0 , SCREEN_W , SCREEN_H );
    }

    /**Frees the game images and loads the menu images, showing the progress*/
    public void loadMenuImages() {
        //clear any images from game window that are there
        background = null;
        // Game images are dropped and a collection requested before the menu images load, so both
        // sets are not held at once.
        for (int i = 0; i < spriteImages.length; i++) {
            spriteImages[i] = null;
        }
        //try to release the memory from the objects with existing images
        System.gc();
        // The background loads in its own try so a failure there is only printed; any exception in
        // the next block abandons the steps that remain.
        try {
            menuImages[0] = Image.createImage( "/battlefield/gfx/menu-bkg.png" );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            drawLoadingProgress(menuImages[0], 0, true);
            menuImages[1] = Image.createImage( "/battlefield/gfx/menu-txt.png" );
            drawLoadingProgress(menuImages[0], 1, true);
            menuImages[2] = Image.createImage( "/battlefield/gfx/menu_txt2.png" );
            // Only three images load here, so steps 2 to 10 just animate the bar, with 50 ms
            // pauses adding about 450 ms.
            for (int k = 2; k < 11; k++) {
                drawLoadingProgress(menuImages[0], k, true);
                try {
                    Thread.sleep(50);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Frees the menu images and loads the game images, showing the progress*/
    public void loadGameImages() {
        //clear any images from the menu that were there
        menuImages[0] = null;
        // Menu images are dropped and a collection requested before the game set loads.
        menuImages[1] = null;
        menuImages[2] = null;
        //try to release some memory from the objects with existing images
        System.gc();
        try {
            background = Image.createImage( "/battlefield/gfx/land.png" );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Progress steps are spread across the seventeen sprite loads; the slots are not
            // filled in index order, but each is filled once.
            drawLoadingProgress(background, 0, true);
            spriteImages[ 0 ] = Image.createImage( "/battlefield/gfx/A-castle.png" );
            drawLoadingProgress(background, 1, true);
            spriteImages[ 1 ] = Image.createImage( "/battlefield/gfx/A-whole.png" );
            drawLoadingProgress(background, 2, true);
            spriteImages[ 2 ] = Image.createImage( "/battlefield/gfx/A-tower.png" );
            spriteImages[ 3 ] = Image.createImage( "/battlefield/gfx/A-soldier.png" );
            drawLoadingProgress(background, 3, true);
            spriteImages[ 4 ] = Image.createImage( "/battlefield/gfx/A-horse.png" );
            spriteImages[ 5 ] = Image.createImage( "/battlefield/gfx/A-cannon.png" );
            drawLoadingProgress(background, 4, true);
            spriteImages[ 6 ] = Image.createImage( "/battlefield/gfx/B-castle.png" );
            spriteImages[ 7 ] = Image.createImage( "/battlefield/gfx/B-whole.png" );
            drawLoadingProgress(background, 5, true);
            spriteImages[ 8 ] = Image.createImage( "/battlefield/gfx/B-tower.png" );
            spriteImages[ 9 ] = Image.createImage( "/battlefield/gfx/B-soldier.png" );
            drawLoadingProgress(background, 6, true);
            spriteImages[ 10 ] = Image.createImage( "/battlefield/gfx/B-horse.png" );
            spriteImages[ 14 ] = Image.createImage( "/battlefield/gfx/select-field.png" );
            drawLoadingProgress(background, 7, true);
            spriteImages[ 11 ] = Image.createImage( "/battlefield/gfx/B-cannon.png" );
            spriteImages[ 15 ] = Image.createImage( "/battlefield/gfx/select-arrow.png" );
            drawLoadingProgress(background, 8, true);
            spriteImages[ 12 ] = Image.createImage( "/battlefield/gfx/grass1-cube.png" );
            drawLoadingProgress(background, 9, true);
            spriteImages[ 13 ] = Image.createImage( "/battlefield/gfx/grass2-cube.png" );
            spriteImages[ 16 ] = Image.createImage( "/battlefield/gfx/select-fight.png" );
            drawLoadingProgress(background, 10, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Displays the loading progress bar on the screen in the provided place*/
    public void drawLoadingProgress(Image img, int step, boolean textToggle) {
        // step is clamped to 10, which means complete: no grid lines and a full bar.
        if (step > 10) {
            step = 10;
        }
        bufferGraphics.drawImage( img , 0 , 0 , 0 );
        bufferGraphics.setColor(255,255,255);
        //draw a white grid over the image, thinner as loading goes on
        for (int i = step; i < 10; i++) {
            // For each offset i from step to 9, a vertical and a horizontal line are drawn in
            // every 10-pixel cell, so 10 - step of every 10 pixel lines are white. At step 0 the
            // image is covered completely; at step 4 offsets 4 to 9 remain, six lines in ten.
            for (int j = 0; j <= 12; j++) {
                bufferGraphics.drawLine(j * 10 + i, 0, j * 10 + i, SCREEN_H);
            }
            for (int j = 0; j <= 12; j++) {
                bufferGraphics.drawLine(0, j * 10 + i, SCREEN_W, j * 10 + i);
            }
        }
        // This also updates fontHeight, which callers read afterwards.
        setSmallFont();
        //write the percentage complete and draw/fill the box to put it in
        if (textToggle) {
            bufferGraphics.setColor(255,255,255);
            bufferGraphics.fillRect(0, (SCREEN_H - fontHeight) - 2, SCREEN_W, (fontHeight + 2));
            // The bar grows and turns redder with step: at step 4 green and blue are 255 - 102 =
            // 153 and the width is 128 * 4 / 10 = 51 pixels.
            bufferGraphics.setColor(255, 255 - (255 * step / 10), 255 - (255 * step / 10));
            bufferGraphics.fillRect(0, (SCREEN_H - fontHeight) - 2, (SCREEN_W * step / 10), (fontHeight + 2));
            bufferGraphics.setColor(0,0,0);
            bufferGraphics.drawString("Nahrava se: " + String.valueOf(step * 10) + " %", SCREEN_W / 2, SCREEN_H - 2, Graphics.BASELINE | Graphics.HCENTER);
            // The outline is drawn last so it sits over both fills.
            bufferGraphics.drawRect(0, (SCREEN_H - fontHeight) - 2, (SCREEN_W - 1), (fontHeight + 1));
        }
        //repaint the screen to show some activity
        this.repaint();
    }

    /**
     * Fills the screen with a thickening white grid, pausing t milliseconds
     * between steps.
     */
    public void wipeTransition(int t) {
        bufferGraphics.setColor(255, 255, 255);
        // Opposite of the loading grid: one offset is added per pass, so after ten passes every
        // pixel line is white, and the call blocks for about 10 * t milliseconds.
        for (int i = 0; i < 10; i++) {
            //draw lines on the buffer
            for (int j = 0; j <= 12; j++) {
                bufferGraphics.drawLine(j * 10 + i, 0, j * 10 + i, SCREEN_H);
            }
            for (int j = 0; j <= 12; j++) {
                bufferGraphics.drawLine(0, j * 10 + i, SCREEN_W, j * 10 + i);
            }
            //send the buffer to the screen for seeing until next loop
            repaint();
            try {
                Thread.sleep(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
    * Draws a menu with the focused item highlighted.
    *
    *@param type true for the main menu, false for the second menu
    *@param i The index of the currently focused selection
    *
    */
    public void drawMenu(boolean type, int i) {
        // Both menus share background image 0; the red highlight is filled before the text image,
        // so the text is drawn over the box.
        if (type) {
            bufferGraphics.drawImage(menuImages[0], 0, 0, 0);
            bufferGraphics.setColor(255, 0, 0);
            // fillRect takes a width and height, so the Box fields right and bottom are used as w
            // and h.
            bufferGraphics.fillRect(menuButtons[i].left, menuButtons[i].top, menuButtons[i].right, menuButtons[i].bottom);
            bufferGraphics.drawImage(menuImages[1], 64, 43, Graphics.TOP | Graphics.HCENTER);
        } else {
            bufferGraphics.drawImage(menuImages[0], 0, 0, 0);
            bufferGraphics.setColor(255, 0, 0);
            // Second-menu boxes start at index 5 of menuButtons, so i must be 0 or 1 here.
            bufferGraphics.fillRect(menuButtons[i + 5].left, menuButtons[i + 5].top, menuButtons[i + 5].right, menuButtons[i + 5].bottom);
            bufferGraphics.drawImage(menuImages[2], 64, 43, Graphics.TOP | Graphics.HCENTER);
        }
        repaint();
    }

    /**
     * The raw key code is stored first, so any key leaves lastKey non-zero. The number keys,
     * the codes -1 to -5, and star or pound then replace it with an ACTION value.
     */
    public void keyPressed( int keyCode ) {
        //have global int to handle state of which key pressed
        lastKey = keyCode;

        //map number keys and negative direction codes to actions
        //up:2  down:8   left:4   right:6
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) lastKey = ACTION_UP;
        if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) lastKey = ACTION_DOWN;
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) lastKey = ACTION_LEFT;
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) lastKey = ACTION_RIGHT;
        if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) lastKey = ACTION_FIRE;
        if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) lastKey = ACTION_SPECIAL;
    }

    /**
     * Clearing on release means polling loops see a key only while it is held.
     */
    public void keyReleased( int keyCode ) {
        //have global int to handle state of which key pressed
        lastKey = 0;
    }

    /**
     * Each font setter stores the new height in fontHeight, which drawText, scrollText and the
     * status bars use for layout.
     */
    public void setSmallFont() {
        //set the small bold font and remember its height
        bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        fontHeight = bufferGraphics.getFont().getHeight();
    }

    public void setMediumFont() {
        //set the medium bold font and remember its height
        bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        fontHeight = bufferGraphics.getFont().getHeight();
    }

    public void setLargeFont() {
        //set the large bold font and remember its height
        bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        fontHeight = bufferGraphics.getFont().getHeight();
    }

    /**
     * Shows the two players' names with a scrolling message until it has
     * passed or a key is pressed.
     */
    public void showVersusScreen(String p1, String p2) {
        // Cleared first so a key left over from earlier does not end the screen at once. Draws
        // over background, so loadGameImages must have run.
        lastKey = 0;
        //set the size of the font
        setLargeFont();
        bufferGraphics.setColor (0, 0, 0);
        String marquee = "Bojuj s nepratelskou armadou, najdi a dobij hrad...";
        //start at the right edge and scroll until the text is off the left edge
        int end = -bufferGraphics.getFont().stringWidth(marquee);
        int start = SCREEN_W;
        while (start > end) {
            bufferGraphics.drawImage(background, 0, 0, 0);
            //draw the players names
            bufferGraphics.drawString(p1, 64, (64 - (fontHeight / 2)) - 4, Graphics.BASELINE|Graphics.HCENTER);
            bufferGraphics.drawString("vs.", 64, (64 + (fontHeight / 2)), Graphics.BASELINE|Graphics.HCENTER);
            bufferGraphics.drawString(p2, 64, (64 + ((fontHeight * 3) / 2)) + 2, Graphics.BASELINE|Graphics.HCENTER);
            bufferGraphics.drawString(marquee, start, 124, Graphics.BASELINE|Graphics.LEFT);
            repaint();
            serviceRepaints();
            try {
                //decrement the counter since it is a marquee
                start -= 2;
                //short pause so that the drawing can happen
                Thread.sleep(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //any key aborts the screen
            if (lastKey != 0) {
                // Moving start to end finishes the loop after this frame.
                start = end;
            }
        }
    }

    /**
     * Draws one layer of the isometric board around the given screen point.
     */
    public void drawBoard(int x, int y, int[][] tiles, int[][] owners, int activePlayer, Image[] sprites) {
        int i = 0;
        int j = 0;
        int k;
        int theBlock;
        int theUnit;
        //step the board offsets towards the point one tile at a time
        while ((x > offsetX && offsetX + tileWidth <= x) || (x < offsetX) || (y > offsetY && offsetY + tileStepY <= y) || (y < offsetY)) {
            // Each pass takes at most one step in x and one in y, until offsetX <= x < offsetX +
            // 50 and offsetY <= y < offsetY + 25. An x step moves tileRow and tileCol the same
            // way; a y step moves them in opposite directions. From offsetX 0, x = 130 takes two
            // steps to offsetX 100, adds 2 to both counters and leaves xLoc = 30.
            if (x > offsetX && offsetX + tileWidth <= x) {
                ++tileRow;
                ++tileCol;
                offsetX += tileWidth;
            } else if (x < offsetX) {
                --tileRow;
                --tileCol;
                offsetX -= tileWidth;
            }
            if (y > offsetY && offsetY + tileStepY <= y) {
                --tileRow;
                ++tileCol;
                offsetY += tileStepY;
            } else if (y < offsetY) {
                ++tileRow;
                --tileCol;
                offsetY -= tileStepY;
            }
        }

        // xLoc and yLoc are the leftover pixels inside the current tile, 0 to 49 and 0 to 24, and
        // shift every sprite.
        int xLoc = x - offsetX;
        int yLoc = y - offsetY;
        //walk the screen rows top to bottom; even rows and odd rows are
        //shifted half a tile against each other
        for (k = 3; k < 30; k++) {
            // k runs over screen rows 3 to 29 and j over seven columns; rows are drawn top to
            // bottom, so lower sprites overlap the ones above.
            for (j = 0; j < 7; j++) {
                // Even rows map to cell (i, i2) and odd rows to (i, i3), one column further. With
                // tileRow and tileCol at 0, k = 4 and j = 2 give cell (0, 4), and k = 5 and j = 2
                // give (0, 5), drawn 25 pixels further right.
                i =  - tileRow + j - k / 2;
                int i2 =  - tileCol + j + k / 2;
                int i3 =  - tileCol + j + k - k / 2;
                theBlock = -1;
                theUnit = -1;

                // Cells with an index outside 0 to 6 are skipped. Sprites are anchored bottom-left
                // at y = 13k + yLoc - 37, since 25k - 12k is 13k.
                if (k % 2 == 0 && i >= 0 && i <= 6 && i2 >= 0 && i2 <= 6) {
                    theBlock = tiles[i][i2];
                    theUnit = owners[i][i2];
                    //units of the other player are shown as towers
                    if (activePlayer == 0 && theUnit != 0 && theUnit > -1 && theBlock > -1) {
                        // Sprite 8 is the B tower and 2 the A tower, so player 0 or 1 sees every
                        // enemy unit as a tower. Player -1 runs both tests and sees each unit as
                        // its owner's tower: owner 1 gets 8 and owner 0 gets 2. Player 2 matches
                        // no test, and theBlock > -1 keeps empty cells empty.
                        theBlock = 8;
                    }
                    if (activePlayer == 1 && theUnit != 1 && theUnit > -1 && theBlock > -1) {
                        theBlock = 2;
                    }
                    if (activePlayer == -1 && theUnit != 0 && theUnit > -1 && theBlock > -1) {
                        theBlock = 8;
                    }
                    if (activePlayer == -1 && theUnit != 1 && theUnit > -1 && theBlock > -1) {
                        theBlock = 2;
                    }
                    // Markers appear only for players below 2, so the ground pass, called with 2,
                    // draws none; they are drawn before the cell's sprite.
                    if (i == selectedRow && i2 == selectedCol && activePlayer < 2) {
                        //draw the selectField
                        bufferGraphics.drawImage(sprites[14], (tileWidth * j) + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                        //this is drawn after so it dont get over written
                        bufferGraphics.drawImage(sprites[cursorStyle], (tileWidth * j) + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                    if (i == cursorRow && i2 == cursorCol && activePlayer < 2) {
                        //mark the target field
                        bufferGraphics.drawImage(sprites[14], (tileWidth * j) + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                    if (theBlock > -1) {
                        bufferGraphics.drawImage(sprites[theBlock], (tileWidth * j) + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                } else if (k % 2 == 1 && i >= 0 && i <= 6 && i3 >= 0 && i3 <= 6) {
                    // Same steps as the even branch, drawn 25 pixels further right for the odd
                    // row.
                    theBlock = tiles[i][i3];
                    theUnit = owners[i][i3];
                    if (activePlayer == 0 && theUnit != 0 && theUnit > -1 && theBlock > -1) {
                        theBlock = 8;
                    }
                    if (activePlayer == 1 && theUnit != 1 && theUnit > -1 && theBlock > -1) {
                        theBlock = 2;
                    }
                    if (activePlayer == -1 && theUnit != 0 && theUnit > -1 && theBlock > -1) {
                        theBlock = 8;
                    }
                    if (activePlayer == -1 && theUnit != 1 && theUnit > -1 && theBlock > -1) {
                        theBlock = 2;
                    }
                    if (i == selectedRow && i3 == selectedCol && activePlayer < 2) {
                        //draw the selectField
                        bufferGraphics.drawImage(sprites[14], (tileWidth * j) + 25 + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                        //this is drawn after so it dont get over written
                        bufferGraphics.drawImage(sprites[cursorStyle], (tileWidth * j) + 25 + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                    if (i == cursorRow && i3 == cursorCol && activePlayer < 2) {
                        //mark the target field
                        bufferGraphics.drawImage(sprites[14], (tileWidth * j) + 25 + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                    if (theBlock > -1) {
                        bufferGraphics.drawImage(sprites[theBlock], (tileWidth * j) + 25 + xLoc - 75, (tileStepY * k) - (12 * k) + yLoc - 37, Graphics.BOTTOM|Graphics.LEFT);
                    }
                }
            }
        }
    }

    //maps a board cell to the screen point the board is drawn around
    public Point toScreenPoint(int x, int y) {
        // Cell (x, y) maps to X = 114 - 25(x + y) and Y = 152 + 12(x - y); (0, 0) gives (114, 152)
        // and (3, 1) gives (14, 176).
        Point toReturn = new Point();
        toReturn.setX(tileWidth - (x + y) * 25 + SCREEN_W / 2);
        toReturn.setY(originY + (x - y - 1) * 12 + SCREEN_H / 2);
        return toReturn;
    }

    /**
     * This draws the game status to the canvas
     *
     *@param x The x-location of the whole game for drawing
     *@param y The y-location of the whole game for drawing
     *@param curPlay The value of the current player
     *@param status Text for the status bar, or null for none
     *@param r The red intensity of the status bar
     *@param g The green intensity of the status bar
     *@param b The blue intensity of the status bar
     */
    public void redraw(int x, int y, int curPlay, String status, int r, int g, int b) {
        // Each frame starts from the background image, so nothing from the previous frame remains;
        // background must already be loaded.
        bufferGraphics.drawImage(background, 0, 0, 0);

        // The ground pass uses the fixed grass pattern with player 2, so there are no markers or
        // tower swaps. The unit pass gets y - 25, so drawBoard steps the static offsets again from
        // where the ground pass left them before drawing units for curPlay.
        Point position = toScreenPoint(x, y);
        //ground layer
        drawBoard(position.getX(), position.getY(), tileStagger, marks, 2, spriteImages);
        //unit layer, drawn one step higher
        drawBoard(position.getX(), position.getY() - 25, grid, marks, curPlay, spriteImages);
        // A null status skips the bar; otherwise a bar of font height plus 4 is filled in the
        // given colour along the bottom.
        if (status != null) {
            setSmallFont();
            bufferGraphics.setColor( r , g , b );
            bufferGraphics.fillRect(0, (SCREEN_H - fontHeight) - 4, SCREEN_W, (fontHeight + 4));
            bufferGraphics.setColor(0,0,0);
            bufferGraphics.drawString(status, SCREEN_W / 2, SCREEN_H - 3, Graphics.BASELINE | Graphics.HCENTER);
        }
        // serviceRepaints makes the frame visible before the method returns.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Clears selection and scroll state, static offsets included, and sets the arrow cursor
     * (sprite 15); run it before the first redraw of a game.
     */
    public void resetGame() {
        selectedRow = -1;
        selectedCol = -1;
        cursorRow = -1;
        cursorCol = -1;
        offsetX = 0;
        offsetY = 0;
        cursorStyle = 15;
        tileRow = 0;
        tileCol = 0;

        //initialize the game
        for (int i = 0; i < gridRows; i++) {
            // Every row gets side A towers (sprite 2, owner 0) in columns 0 and 1, empty cells
            // (-1) in 2 to 4, and side B towers (sprite 8, owner 1) in columns 5 and 6.
            grid[i][0] = 2;
            grid[i][1] = 2;
            grid[i][2] = -1;
            grid[i][3] = -1;
            grid[i][4] = -1;
            grid[i][5] = 8;
            grid[i][6] = 8;

            marks[i][0] = 0;
            marks[i][1] = 0;
            marks[i][2] = -1;
            marks[i][3] = -1;
            marks[i][4] = -1;
            marks[i][5] = 1;
            marks[i][6] = 1;
        }
    }

    /**
     * Draws a vertically-centered String of text to the buffer in the location
     * and color specified.
     *
     *@param String s The text that will be the actual data
     *@param int x The x coordinate  of the centre of the text
     *@param int y The y coordinate
     *@param int r The red intensity
     *@param int g The green intensity
     *@param int b The blue intensity
     */
    public void drawText(String s, int x, int y, int r, int g, int b) {
        // The baseline sits half a font height below y, so y is roughly the vertical centre of the
        // text; fontHeight must match the current font.
        bufferGraphics.setColor(r, g, b);
        bufferGraphics.drawString(s, x, y + (fontHeight / 2), Graphics.BASELINE | Graphics.HCENTER );
    }

    /**Waits the given number of milliseconds*/
    public void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Draws the white, black-framed box behind the three centred lines of the winner screen*/
    public void drawMessageBox() {
        int top = (64 - ((fontHeight * 3) / 2)) - 8;
        bufferGraphics.setColor(255, 255, 255);
        bufferGraphics.fillRect(4, top, SCREEN_W - 8, (fontHeight * 3) + 16);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawRect(4, top, SCREEN_W - 9, (fontHeight * 3) + 15);
    }

    /**Shows the logo on a white screen for three seconds*/
    public void showSplash() {
        // Blocks the calling thread for three seconds; if the logo fails to load, the screen stays
        // white and the wait is skipped.
        fillBackground ( 255 , 255 , 255 );
        try {
            Image i = Image.createImage ( "/battlefield/MBE_logo.png" );
            bufferGraphics.drawImage(i, 64, 64, Graphics.VCENTER|Graphics.HCENTER);
            this.repaint();
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
