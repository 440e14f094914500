/*
 * Renders every screen of a two-player isometric board game into a 240×320 off-screen image and
 * copies that image to the display in paint, so each drawing method writes to bufferGraphics and
 * then asks for a repaint. The constructor loads the menu images, loadImages loads the rest while
 * redrawing a progress screen, and resetState must run before drawBoard or drawStatusFrame to set
 * the starting units, owners, cursors and scroll. drawStatusFrame turns a grid position into a
 * screen offset with gridToScreen and draws the board twice, terrain then units, through
 * drawBoard, whose static scroll state persists between calls. keyPressed maps raw key codes to
 * small direction codes in keyCode, which showVersus polls to end its animation early.
 */
package battlefield;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// ============================================================================
// BattleCanvas — the single game-screen Canvas. It draws the menu, the loading
//   screen, the "vs." intro and the isometric board (terrain int[7][7], units
//   int[7][7] and their owners int[7][7], the board-scroll offsets and the
//   selection cursor) into an off-screen buffer.
// ============================================================================
public class BattleCanvas extends GameCanvas {

    static final int KEY_CODE_2 = Canvas.KEY_NUM2;
    static final int ACTION_SELECT = 100;

    /**
     * Rows of the square board; the two matrices and every bounds check in drawBoard and
     * resetState use this 7.
     */
    static final int BOARD_SIZE = 7;
    /**
     * Column count, the same 7 as the row count, used for the second index of each matrix.
     */
    static final int BOARD_SIZE_ALT = BOARD_SIZE;
    /**
     * Horizontal pixel step between neighbouring cells of one drawn row in drawBoard, and the
     * horizontal scroll step.
     */
    static final int TILE_WIDTH = 75;
    /**
     * Horizontal shift of odd drawn rows and the vertical scroll step; the vertical step between
     * drawn rows is half of it, 19 after integer division.
     */
    static final int TILE_HALF_HEIGHT = 38;

    /**Posuv terenu v osach x a y (pro scrollovani)*/
    private static int scrollX;
    /**
     * Static, so the scroll state is shared by all instances and survives between drawBoard calls;
     * drawBoard changes it only by whole TILE_WIDTH and TILE_HALF_HEIGHT steps and resetState sets
     * it to 0, so it stays a multiple of those steps.
     */
    private static int scrollY;

    /**Koordinaty "levého horního rohu" terénu (pro scrollovani)*/
    private static int mapOffsetRow;
    /**
     * Each horizontal scroll step moves both by the same amount, while each vertical step moves
     * them in opposite directions, following the diagonal layout of the isometric grid.
     */
    private static int mapOffsetCol;

    /**Klavesove konstanty (po prevodu v keyPressed)*/
    static final int KEY_UP = 2;
    /**
     * The values match the digits of the number keys that produce them: 2 up, 8 down, 4 left, 6
     * right, 5 fire.
     */
    static final int KEY_DOWN = 8;
    static final int KEY_LEFT = 4;
    static final int KEY_RIGHT = 6;
    static final int KEY_FIRE = 5;
    /**
     * Star and pound both give 100, the same value as ACTION_SELECT.
     */
    static final int ACTION_MENU = 100;

    /**Teren: indexy obrazku travy (12, 13) v sachovnicovem vzoru*/
    int[][] tileOffsets = {
    {
        12, 13, 12, 13, 12, 13, 12
    },
    {
        13, 12, 13, 12, 13, 12, 13
    },
    {
        12, 13, 12, 13, 12, 13, 12
    },
    {
        13, 12, 13, 12, 13, 12, 13
    },
    {
        12, 13, 12, 13, 12, 13, 12
    },
    {
        13, 12, 13, 12, 13, 12, 13
    },
    {
        12, 13, 12, 13, 12, 13, 12
    }};

    /**Dve dvourozmerne matice (sachovnice): int[BOARD_SIZE][BOARD_SIZE]*/
    /**Jednotky na polich (index obrazku, -1 = prazdne)*/
    /**Vlastnik jednotky (0 = A, 1 = B, -1 = nikdo)*/
    int[][] tileKindsA = new int[BOARD_SIZE][BOARD_SIZE_ALT];
    /**
     * Owners at the same [row][col] as the unit image indices in tileKindsA; drawBoard reads both
     * together to decide whether a unit's image is swapped for a tower.
     */
    int[][] tileKindsB = new int[BOARD_SIZE][BOARD_SIZE_ALT];

    /**Index obrázku kurzoru na vybrané buňce*/
    int selectionImageIndex;

    /**Koordinaty aktuální vybrané bunky*/
    int selectedRow;
    /**
     * Both are -1 after resetState, which matches no board cell, so no selection cursor is drawn
     * until they are set.
     */
    int selectedCol;

    /**Koordinaty buňky, nad kterou stojí kurzor*/
    int hoverRow;
    /**
     * The hovered cell gets only the select-field frame, without the selectionImageIndex overlay
     * that the selected cell gets.
     */
    int hoverCol;

    /**Klavesa*/
    int keyCode;

    /**
     * The buffer and all layout use this fixed 240×320 size, whatever the real screen size is.
     */
    static final int SCREEN_WIDTH = 240;
    static final int SCREEN_HEIGHT = 320;

    /**
     * Every drawing method writes here through bufferGraphics; paint only copies it to the screen.
     */
    Image backBuffer;
    Graphics bufferGraphics;
    /**
     * Slot 0 is the shared background, slot 1 the main menu text and slot 2 the second menu's
     * text; slots 0 and 1 are loaded by the constructor, slot 2 only by loadImages.
     */
    Image[] menuImages = new Image[3];
    /**
     * Indices 0–5 hold side A's castle, whole, tower, soldier, horse and cannon, 6–11 the same for
     * side B, 12 and 13 the two grass cubes, 14 the field frame, 15 the arrow and 16 the fight
     * marker; tileKindsA and tileOffsets store indices into this array.
     */
    Image[] tileImages = new Image[17];
    Image landImage;

    BFMIDlet midlet;

    // Vyska aktualniho fontu
    int fontHeight;

    /**Pole menu tlacitek*/
    Box[] menuButtons = {
        new Box(77, 133, 88, 27),
        new Box(56, 159, 130, 27),
        new Box(58, 185, 126, 27),
        new Box(35, 209, 172, 27),
        new Box(74, 235, 94, 27),
        new Box(71, 132, 99, 32),
        new Box(66, 163, 108, 30)
    };

    /**
     * Passing false to GameCanvas keeps key events going to keyPressed and keyReleased. The back
     * buffer is created before any drawing, and if a menu image fails to load, the error is
     * printed and that slot stays null.
     */
    public BattleCanvas(BFMIDlet m) {
        super(false);
        this.showNotify();
        this.setFullScreenMode(true);
        this.midlet = m;

        this.backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        this.bufferGraphics = this.backBuffer.getGraphics();

        // Nahraj pozadi menu a text menu
        try {
            this.menuImages[0] = Image.createImage("/battlefield/gfx/menu-bkg.png");
            this.menuImages[1] = Image.createImage("/battlefield/gfx/menu-txt.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centring a 240×320 image at (120, 160) puts its top-left corner at the origin, so the buffer
     * covers the screen pixel for pixel.
     */
    public void paint(Graphics g) {
        // Vykresli cely backBuffer centrovany na obrazovku
        g.drawImage(this.backBuffer, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    // Vyplni backBuffer barvou
    public void fillScreen(int r, int gr, int b) {
        // Does not repaint; callers such as showSplash draw more on top before repainting.
        this.bufferGraphics.setColor(r, gr, b);
        this.bufferGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    // Loads all image resources, updating the loading screen in 10 steps.
    public void loadImages() {
        // Needs menuImages[0] from the constructor as the progress background. Each step redraws
        // the progress screen before loading the next one or two images; if any load throws, the
        // rest of the block is skipped, so later slots stay null and the screen stays at the last
        // step reached.
        try {
            drawLoadingProgress(this.menuImages[0], 0, true);
            this.menuImages[2] = Image.createImage("/battlefield/gfx/menu_txt2.png");
            drawLoadingProgress(this.menuImages[0], 1, true);
            this.tileImages[0] = Image.createImage("/battlefield/gfx/A-castle.png");
            this.tileImages[1] = Image.createImage("/battlefield/gfx/A-whole.png");
            drawLoadingProgress(this.menuImages[0], 2, true);
            this.tileImages[2] = Image.createImage("/battlefield/gfx/A-tower.png");
            this.tileImages[3] = Image.createImage("/battlefield/gfx/A-soldier.png");
            drawLoadingProgress(this.menuImages[0], 3, true);
            this.tileImages[4] = Image.createImage("/battlefield/gfx/A-horse.png");
            this.tileImages[5] = Image.createImage("/battlefield/gfx/A-cannon.png");
            drawLoadingProgress(this.menuImages[0], 4, true);
            this.tileImages[6] = Image.createImage("/battlefield/gfx/B-castle.png");
            this.tileImages[7] = Image.createImage("/battlefield/gfx/B-whole.png");
            drawLoadingProgress(this.menuImages[0], 5, true);
            this.tileImages[8] = Image.createImage("/battlefield/gfx/B-tower.png");
            this.tileImages[9] = Image.createImage("/battlefield/gfx/B-soldier.png");
            drawLoadingProgress(this.menuImages[0], 6, true);
            this.tileImages[10] = Image.createImage("/battlefield/gfx/B-horse.png");
            this.tileImages[14] = Image.createImage("/battlefield/gfx/select-field.png");
            drawLoadingProgress(this.menuImages[0], 7, true);
            this.tileImages[11] = Image.createImage("/battlefield/gfx/B-cannon.png");
            this.tileImages[15] = Image.createImage("/battlefield/gfx/select-arrow.png");
            drawLoadingProgress(this.menuImages[0], 8, true);
            this.tileImages[12] = Image.createImage("/battlefield/gfx/grass1-cube.png");
            this.landImage = Image.createImage("/battlefield/gfx/land.png");
            drawLoadingProgress(this.menuImages[0], 9, true);
            this.tileImages[13] = Image.createImage("/battlefield/gfx/grass2-cube.png");
            this.tileImages[16] = Image.createImage("/battlefield/gfx/select-fight.png");
            drawLoadingProgress(this.menuImages[0], 10, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Paints the background covered by a white grid that thins out as progress
    // (0..10, each step 10%) grows, optionally with a percentage bar at the bottom.
    public void drawLoadingProgress(Image bkgImage, int percentage, boolean showBar) {
        if (percentage > 10) percentage = 10;
        this.bufferGraphics.drawImage(bkgImage, 0, 0, 0);
        this.bufferGraphics.setColor(255, 255, 255);
        // For progress p the loop draws white lines at pixel offsets p through 9 within every
        // 10-pixel cell, both vertically and horizontally, so at p = 3 seven of every ten columns
        // and rows are white and only a 3-pixel window of background shows; at 0 the screen is
        // fully white and at 10 no lines are drawn.
        for (int i = percentage; i < 10; i++) {
            // Using <= draws one more line past the last full cell (col 24, x up to 249), so the
            // right edge is covered too.
            for (int col = 0; col <= SCREEN_WIDTH / 10; col++) {
                this.bufferGraphics.drawLine(col * 10 + i, 0, col * 10 + i, SCREEN_HEIGHT);
            }
            for (int row = 0; row <= SCREEN_HEIGHT / 10; row++) {
                this.bufferGraphics.drawLine(0, row * 10 + i, SCREEN_WIDTH, row * 10 + i);
            }
        }
        // Sets fontHeight, which sizes the bar strip below.
        this.setSmallFont();
        if (showBar) {
            this.bufferGraphics.setColor(255, 255, 255);
            this.bufferGraphics.fillRect(0, SCREEN_HEIGHT - this.fontHeight - 2,
                    SCREEN_WIDTH, this.fontHeight + 2);
            // The fill goes from white to red as progress grows: at 3 the green and blue parts are
            // 255 − 76 = 179 and the filled width is 240 × 3 / 10 = 72 pixels.
            this.bufferGraphics.setColor(255,
                    255 - 255 * percentage / 10, 255 - 255 * percentage / 10);
            this.bufferGraphics.fillRect(0, SCREEN_HEIGHT - this.fontHeight - 2,
                    SCREEN_WIDTH * percentage / 10, this.fontHeight + 2);
            this.bufferGraphics.setColor(0, 0, 0);
            this.bufferGraphics.drawString("Nahrava se: " + String.valueOf(percentage * 10) + " %",
                    SCREEN_WIDTH / 2, SCREEN_HEIGHT - 2, Graphics.BASELINE | Graphics.HCENTER);
            // Width and height are one less than the strip so the outline falls inside it.
            this.bufferGraphics.drawRect(0, SCREEN_HEIGHT - this.fontHeight - 2,
                    SCREEN_WIDTH - 1, this.fontHeight + 1);
        }
        this.repaint();
    }

    // Animated grid-only fill pass (no text), 10-step with 'speed' ms delay per step.
    public void animateGrid(int speed) {
        // Each step adds one more pixel offset to the white grid over whatever the buffer already
        // holds, so after ten steps the screen is fully white; the calling thread blocks for about
        // ten times speed milliseconds.
        this.bufferGraphics.setColor(255, 255, 255);
        for (int i = 0; i < 10; i++) {
            for (int col = 0; col <= SCREEN_WIDTH / 10; col++) {
                this.bufferGraphics.drawLine(col * 10 + i, 0, col * 10 + i, SCREEN_HEIGHT);
            }
            for (int row = 0; row <= SCREEN_HEIGHT / 10; row++) {
                this.bufferGraphics.drawLine(0, row * 10 + i, SCREEN_WIDTH, row * 10 + i);
            }
            this.repaint();
            try {
                Thread.sleep(speed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*         Menu: background, red highlight of the selected item, menu text          */
    public void drawMenuHighlight(boolean useMainSprite, int menuIndex) {
        // The main menu uses buttons 0–4 with menuImages[1]; the other menu uses buttons 5 and 6
        // with menuImages[2], so menuIndex must be 0–4 or 0–1 respectively, and the second menu
        // needs loadImages to have run.
        if (useMainSprite) {
            this.bufferGraphics.drawImage(this.menuImages[0], 0, 0, 0);
            this.bufferGraphics.setColor(255, 0, 0);
            // fillRect takes a width and height, so the Box's right and bottom fields serve as the
            // rectangle's extent; the red box is drawn before the text image so the text lies on
            // top.
            this.bufferGraphics.fillRect(this.menuButtons[menuIndex].left, this.menuButtons[menuIndex].top,
                    this.menuButtons[menuIndex].right, this.menuButtons[menuIndex].bottom);
            this.bufferGraphics.drawImage(this.menuImages[1],
                    SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 25, Graphics.TOP | Graphics.HCENTER);
        } else {
            this.bufferGraphics.drawImage(this.menuImages[0], 0, 0, 0);
            this.bufferGraphics.setColor(255, 0, 0);
            this.bufferGraphics.fillRect(this.menuButtons[5 + menuIndex].left, this.menuButtons[5 + menuIndex].top,
                    this.menuButtons[5 + menuIndex].right, this.menuButtons[5 + menuIndex].bottom);
            this.bufferGraphics.drawImage(this.menuImages[2],
                    SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 25, Graphics.TOP | Graphics.HCENTER);
        }
        this.repaint();
    }

    /*         Keyboard handling: number and direction keys map to internal codes         */
    public void keyPressed(int k) {
        // The raw code is kept unless one of the mappings below replaces it, so unmapped keys
        // leave their own nonzero code.
        this.keyCode = k;
        // Each direction accepts both its number key and a negative game-key code, -1 to -5 for
        // up, down, left, right and fire.
        if (k == Canvas.KEY_NUM2 || k == -1) this.keyCode = KEY_UP;
        if (k == Canvas.KEY_NUM8 || k == -2) this.keyCode = KEY_DOWN;
        if (k == Canvas.KEY_NUM4 || k == -3) this.keyCode = KEY_LEFT;
        if (k == Canvas.KEY_NUM6 || k == -4) this.keyCode = KEY_RIGHT;
        if (k == Canvas.KEY_NUM5 || k == -5) this.keyCode = KEY_FIRE;
        if (k == Canvas.KEY_STAR || k == Canvas.KEY_POUND) this.keyCode = ACTION_MENU;
    }

    /**
     * Clearing to 0 on release lets showVersus treat any nonzero value as a key press.
     */
    public void keyReleased(int k) { this.keyCode = 0; }

    /*         Utility: font selection routines         */
    public void setSmallFont() {
        // Each font setter stores the new height in fontHeight, which drawLoadingProgress,
        // showVersus, drawStatusFrame and drawColoredText use for layout.
        this.bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_SMALL));
        this.fontHeight = this.bufferGraphics.getFont().getHeight();
    }

    public void setMediumFont() {
        this.bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        this.fontHeight = this.bufferGraphics.getFont().getHeight();
    }

    public void setLargeFont() {
        this.bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.fontHeight = this.bufferGraphics.getFont().getHeight();
    }

    // Shows both names with "vs." over the land image and scrolls a subtitle; any key skips it.
    public void showVersus(String left, String right) {
        // Cleared first so a value left from an earlier key does not end the animation at once.
        this.keyCode = 0;
        this.setLargeFont();
        this.bufferGraphics.setColor(0, 0, 0);
        String subtitle = "Bojuj s nepratelskou armadou, najdi a dobij hrad...";
        // The subtitle starts at the right edge and moves left 2 pixels per frame until its right
        // end passes x = 0; a 400-pixel subtitle would take (240 + 400) / 2 = 320 frames.
        int x1 = -this.bufferGraphics.getFont().stringWidth(subtitle);
        int x = SCREEN_WIDTH;
        for (; x > x1; x = x - 2) {
            this.bufferGraphics.drawImage(landImage, 0, 0, 0);
            // The three name lines sit above, at and below the vertical centre, spaced by the
            // large font's height.
            this.bufferGraphics.drawString(left, SCREEN_WIDTH / 2,
                    SCREEN_HEIGHT / 2 - this.fontHeight / 2 - 4, Graphics.BASELINE | Graphics.HCENTER);
            this.bufferGraphics.drawString("vs.", SCREEN_WIDTH / 2,
                    SCREEN_HEIGHT / 2 + this.fontHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
            this.bufferGraphics.drawString(right, SCREEN_WIDTH / 2,
                    SCREEN_HEIGHT / 2 + 3 * this.fontHeight / 2 + 2, Graphics.BASELINE | Graphics.HCENTER);
            this.bufferGraphics.drawString(subtitle, x, SCREEN_HEIGHT - 4, Graphics.BASELINE | Graphics.LEFT);
            this.repaint();
            // serviceRepaints makes each frame visible before the sleep, so frames are not merged.
            this.serviceRepaints();
            try {
                Thread.sleep(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A pressed key jumps x to the end value; the loop's x - 2 then fails the test and the
            // method returns.
            if (this.keyCode != 0) x = x1;
        }
    }

    // Draws isometric cell layer at a given offset position.
    // player 0 or 1 shows the other side's units as that side's towers, -1 shows
    // all units as towers; player 2 and above draws no cursor.
    public void drawBoard(int offsetX, int offsetY, int[][] cellMatrix, int[][] cellSubMatrix,
                          int player, Image[] images) {
        int stepX = 0;
        int stepY = 0;
        // Moves the static scroll origin in whole tile steps until scrollX ≤ offsetX < scrollX +
        // 75 and scrollY ≤ offsetY < scrollY + 38. For example offsetX = 200 from scrollX = 0
        // steps twice to 150, adding 2 to both map offsets.
        while ((offsetX > scrollX && scrollX + TILE_WIDTH <= offsetX)
                || offsetX < scrollX
                || (offsetY > scrollY && scrollY + TILE_HALF_HEIGHT <= offsetY)
                || offsetY < scrollY) {
            if (offsetX > scrollX && scrollX + TILE_WIDTH <= offsetX) {
                mapOffsetRow++;
                mapOffsetCol++;
                scrollX += TILE_WIDTH;
            } else if (offsetX < scrollX) {
                mapOffsetRow--;
                mapOffsetCol--;
                scrollX -= TILE_WIDTH;
            }
            if (offsetY > scrollY && scrollY + TILE_HALF_HEIGHT <= offsetY) {
                mapOffsetRow--;
                mapOffsetCol++;
                scrollY += TILE_HALF_HEIGHT;
            } else if (offsetY < scrollY) {
                mapOffsetRow++;
                mapOffsetCol--;
                scrollY -= TILE_HALF_HEIGHT;
            }
        }
        // What remains is the pixel offset within one step, 0–74 horizontally and 0–37 vertically.
        offsetX -= scrollX;
        offsetY -= scrollY;
        // Drawn rows run top to bottom, so cells further down paint over those above; even rows
        // start at the tile column and odd rows are shifted right by TILE_HALF_HEIGHT.
        for (int row = 3; row < 30; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                // Moving along a drawn row adds one to both source row and column, and each pair
                // of drawn rows subtracts one from the source row and adds one to the column. With
                // zero map offsets and zero remaining pixel offset, drawn row 4, column 2 reads
                // board cell [0][4] at pixel (37, 19), and row 5, column 2 reads [0][5] at (75,
                // 38).
                int srcRow = -mapOffsetRow + col - row / 2;
                int srcColA = -mapOffsetCol + col + row / 2;
                int srcColB = -mapOffsetCol + col + row - row / 2;
                int kindA = 0;
                int kindB = 0;
                if (row % 2 == 0 && srcRow >= 0 && srcRow <= BOARD_SIZE - 1
                        && srcColA >= 0 && srcColA <= BOARD_SIZE_ALT - 1) {
                    kindA = cellMatrix[srcRow][srcColA];
                    kindB = cellSubMatrix[srcRow][srcColA];
                    // For player 0, any unit owned by someone other than 0 is drawn as image 8,
                    // B's tower; for player 1, others' units show as image 2, A's tower. With -1
                    // both lines run in turn, so owner 0 ends as image 2 and owner 1 as image 8.
                    // Empty or unowned cells are never replaced.
                    if (player == 0 && kindB != 0 && kindB > -1 && kindA > -1) kindA = 8;
                    if (player == 1 && kindB != 1 && kindB > -1 && kindA > -1) kindA = 2;
                    if (player == -1 && kindB != 0 && kindB > -1 && kindA > -1) kindA = 8;
                    if (player == -1 && kindB != 1 && kindB > -1 && kindA > -1) kindA = 2;
                    // The selected cell gets frame image 14 and then the current
                    // selectionImageIndex overlay; a player of 2 or more skips this and the hover
                    // frame, as the terrain layer does.
                    if (srcRow == selectedRow && srcColA == selectedCol && player < 2) {
                        this.bufferGraphics.drawImage(images[14],
                                col * TILE_WIDTH + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                        this.bufferGraphics.drawImage(images[selectionImageIndex],
                                col * TILE_WIDTH + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (srcRow == hoverRow && srcColA == hoverCol && player < 2) {
                        this.bufferGraphics.drawImage(images[14],
                                col * TILE_WIDTH + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // The unit or terrain image goes last so it covers the frames; -1 draws
                    // nothing.
                    if (kindA > -1) {
                        this.bufferGraphics.drawImage(images[kindA],
                                col * TILE_WIDTH + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else if (row % 2 == 1 && srcRow >= 0 && srcRow <= BOARD_SIZE - 1
                        && srcColB >= 0 && srcColB <= BOARD_SIZE_ALT - 1) {
                    // Same steps as the even-row branch, using srcColB and the odd-row x shift.
                    kindA = cellMatrix[srcRow][srcColB];
                    kindB = cellSubMatrix[srcRow][srcColB];
                    if (player == 0 && kindB != 0 && kindB > -1 && kindA > -1) kindA = 8;
                    if (player == 1 && kindB != 1 && kindB > -1 && kindA > -1) kindA = 2;
                    if (player == -1 && kindB != 0 && kindB > -1 && kindA > -1) kindA = 8;
                    if (player == -1 && kindB != 1 && kindB > -1 && kindA > -1) kindA = 2;
                    if (srcRow == selectedRow && srcColB == selectedCol && player < 2) {
                        this.bufferGraphics.drawImage(images[14],
                                col * TILE_WIDTH + TILE_HALF_HEIGHT + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                        this.bufferGraphics.drawImage(images[selectionImageIndex],
                                col * TILE_WIDTH + TILE_HALF_HEIGHT + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (srcRow == hoverRow && srcColB == hoverCol && player < 2) {
                        this.bufferGraphics.drawImage(images[14],
                                col * TILE_WIDTH + TILE_HALF_HEIGHT + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (kindA > -1) {
                        this.bufferGraphics.drawImage(images[kindA],
                                col * TILE_WIDTH + TILE_HALF_HEIGHT + offsetX - 113,
                                row * TILE_HALF_HEIGHT - row * (TILE_HALF_HEIGHT / 2) + offsetY - 57,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }
        }
    }

    // Screen position at which the board is drawn for the given grid position.
    public Point gridToScreen(int gridX, int gridY) {
        // Integer halves are used, 37 and 19. For grid (0, 0) this gives (50 + 120, 100 − 19 +
        // 160) = (170, 241); each step in gridX moves 37 left and 19 down, each step in gridY 37
        // left and 19 up.
        Point result = new Point();
        result.setX(50 - (gridX + gridY) * (TILE_WIDTH / 2) + SCREEN_WIDTH / 2);
        result.setY(100 + (gridX - gridY - 1) * (TILE_HALF_HEIGHT / 2) + SCREEN_HEIGHT / 2);
        return result;
    }

    // Draws the terrain and unit layers of the board, an optional status line, then repaints.
    public void drawStatusFrame(int posX, int posY, int player2Turn,
                                String statusMsg, int bgR, int bgG, int bgB) {
        // The land image first covers the previous frame.
        this.bufferGraphics.drawImage(landImage, 0, 0, 0);
        Point point = gridToScreen(posX, posY);
        // Terrain layer: with player 2, owners never change terrain images and no cursor is drawn.
        drawBoard(point.getX(), point.getY(), this.tileOffsets, this.tileKindsB, 2, this.tileImages);
        // Units are drawn TILE_HALF_HEIGHT pixels higher than the terrain. Because this offset is
        // 38 smaller than the first call's, drawBoard steps scrollY back once and shifts
        // mapOffsetRow by +1 and mapOffsetCol by −1, and the next terrain call steps them forward
        // again.
        drawBoard(point.getX(), point.getY() - TILE_HALF_HEIGHT,
                this.tileKindsA, this.tileKindsB, player2Turn, this.tileImages);
        // A null message skips the strip; otherwise a bar fontHeight + 4 high in the given colour
        // is drawn with the text in black.
        if (statusMsg != null) {
            this.setSmallFont();
            this.bufferGraphics.setColor(bgR, bgG, bgB);
            this.bufferGraphics.fillRect(0, SCREEN_HEIGHT - this.fontHeight - 4,
                    SCREEN_WIDTH, this.fontHeight + 4);
            this.bufferGraphics.setColor(0, 0, 0);
            this.bufferGraphics.drawString(statusMsg, SCREEN_WIDTH / 2, SCREEN_HEIGHT - 3,
                    Graphics.BASELINE | Graphics.HCENTER);
        }
        this.repaint();
        // Blocks until the frame is on screen, so the caller's next drawing does not overwrite it
        // first.
        this.serviceRepaints();
    }

    /**
     * Columns 0 and 1 of every row get image 2 owned by 0 and columns 5 and 6 get image 8 owned by
     * 1, with columns 2–4 empty and unowned; cursors become -1 so none shows, the overlay becomes
     * image 15 and all scroll state returns to 0.
     */
    public void resetState() {
        this.selectedRow = -1;
        this.selectedCol = -1;
        this.hoverRow = -1;
        this.hoverCol = -1;
        scrollX = 0;
        scrollY = 0;
        this.selectionImageIndex = 15;
        mapOffsetRow = 0;
        mapOffsetCol = 0;
        for (int i = 0; i < BOARD_SIZE; i++) {
            this.tileKindsA[i][0] = 2;
            this.tileKindsA[i][1] = 2;
            this.tileKindsA[i][2] = -1;
            this.tileKindsA[i][3] = -1;
            this.tileKindsA[i][4] = -1;
            this.tileKindsA[i][5] = 8;
            this.tileKindsA[i][6] = 8;
            this.tileKindsB[i][0] = 0;
            this.tileKindsB[i][1] = 0;
            this.tileKindsB[i][2] = -1;
            this.tileKindsB[i][3] = -1;
            this.tileKindsB[i][4] = -1;
            this.tileKindsB[i][5] = 1;
            this.tileKindsB[i][6] = 1;
        }
    }

    /**
     * Centres text horizontally on x with its baseline half a font height below y, using whatever
     * font was last set; it does not repaint.
     */
    public void drawColoredText(String text, int x, int y, int r, int g, int b) {
        this.bufferGraphics.setColor(r, g, b);
        this.bufferGraphics.drawString(text, x, y + this.fontHeight / 2,
                Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * The logo is loaded on each call and not kept. The thread blocks for three seconds; if the
     * image fails to load, both the repaint and the wait are skipped.
     */
    public void showSplash() {
        this.fillScreen(255, 255, 255);
        try {
            this.bufferGraphics.drawImage(Image.createImage("/battlefield/MBE_logo.png"),
                    SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.repaint();
            Thread.sleep(3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
