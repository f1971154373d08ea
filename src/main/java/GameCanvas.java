/*
 * Runs the screens of a small two-fighter game on an MIDP canvas: splash screens, a title menu, an
 * options overlay, a two-page instruction screen, and a scripted fight with dialogue boxes, round
 * banners and an ending text. Most drawing goes into an offscreen image that paint() copies to the
 * centre of the screen, while paint() draws the first two screens, the instructions and the
 * options box straight onto the screen. Almost all state sits in public static fields, so the
 * fight thread handed this canvas and the key and command handlers here work on the same counters,
 * arrays and flags. screenState picks the screen (0 and 1 splash, 2 title, 3 title with selector,
 * 4 instructions, 5 fight) and scriptStep picks which dialogue or fight step a key press advances.
 * The constructor must run before anything touches gameThread, the buffers or the fonts, and
 * startGameThread launches the shared thread.
 */
import com.samsung.util.AudioClip;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the display and as its own command listener, so soft-key commands and key presses end up
 * in the same keyPressed logic.
 */
public class GameCanvas extends Canvas implements CommandListener {
    /**
     * Negative codes that keyPressed and keyReleased compare with the raw key code for the
     * direction pad and the fire key.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_NINE = 9;
    public static final int KEY_TEN = 10;
    public static final int KEY_ELEVEN = 11;
    static final int PHASE_0 = 0;
    static final int PHASE_1 = 1;
    static final int PHASE_2 = 2;
    static final int PHASE_3 = 3;
    static final int PHASE_4 = 4;
    static final int PHASE_5 = 5;
    static final int PHASE_6 = 6;
    static final int OPTION_0 = 0;
    static final int OPTION_1 = 1;
    /**
     * STEP values name the scriptStep cases matched in keyPressed; STEP_10 and STEP_10_ALT share
     * the value 10, which enterFightMode and the STEP_6 case write.
     */
    static final int STEP_0 = 0;
    static final int STEP_1 = 1;
    static final int STEP_2 = 2;
    static final int STEP_3 = 3;
    static final int STEP_4 = 4;
    static final int STEP_5 = 5;
    static final int STEP_6 = 6;
    static final int STEP_7 = 7;
    static final int STEP_8 = 8;
    static final int STEP_9 = 9;
    static final int STEP_10 = 10;
    static final int STEP_10_ALT = 10;
    static final int FRAME_0 = 0;
    static final int FRAME_1 = 1;
    static final int FRAME_2 = 2;
    static final int FRAME_3 = 3;
    static final int FRAME_4 = 4;
    static final int FRAME_5 = 5;
    static final int FRAME_6 = 6;
    static final int FRAME_7 = 7;
    static final int FRAME_8 = 8;
    static final int FRAME_9 = 9;
    static final int FRAME_10 = 10;
    static final int FRAME_11 = 11;
    static final int FRAME_12 = 12;
    static final int FRAME_13 = 13;
    static final int FRAME_14 = 14;
    static final int FRAME_15 = 15;
    static final int FRAME_16 = 16;
    static final int FRAME_17 = 17;
    static final int FRAME_18 = 18;
    static final int FRAME_19 = 19;
    static final int FRAME_20 = 20;
    static final int FRAME_21 = 21;
    static final int FRAME_22 = 22;
    /**
     * Options box labels, left non-final because show and enterFightMode swap entry 0 between
     * "Play" and "Resume" and the sound option rewrites entry 3; keyPressed wraps the selection
     * modulo 4 and handleOptionSelect has four cases, so the array has to keep exactly four
     * entries in this order.
     */
    static String[] menuItems;
    /**
     * Paged by drawInstructions, linesPerPage entries at a time.
     */
    static final String[] controlLines;
    static final String[] introLines;
    static final String endingText;
    /**
     * Indexed [fightIndex][0] for the line shown when a fight opens and [fightIndex][1] for the
     * reply; it has four rows, one per opponent.
     */
    static final String[][] fightDialogueA;
    /**
     * Shown after a match is won; it has only three rows, and finishRound sends a two-win result
     * at fightIndex 3 to the ending instead, so this array is never read with index 3.
     */
    static final String[][] fightDialogueB;
    /**
     * Single line shown after a match is lost, one row for each of the four fightIndex values.
     */
    static final String[][] challengeLines;
    public static int screenWidth;
    public static int screenHeight;
    public static int frameWidth;
    public static int frameHeight;
    public static int bannerOffset;
    /**
     * One packed entry per fightIndex; drawHud unpacks it to cut the opponent's name plate from
     * nameSheet.
     */
    public static int[] portraitRects;
    static final int OPPONENT_MARK = 0;
    static final int OPPONENT_BEN = 1;
    static final int OPPONENT_TOM = 2;
    public static int[] frameTable;
    public static final int[] spriteDataA;
    public static final int[] spriteDataB;
    public static final int[] spriteDataC;
    public static final int[] spriteDataD;
    public static final int[] spriteDataE;
    public static final int[] animOrder;
    /**
     * resetFighterState stores its row count into fighterState[0].
     */
    public static final int[][] playerSequences;
    public static final int[][] shapeTableA;
    public static final int[][] shapeTableB;
    public static final int[][] shapeTableC;
    public static final int[][] shapeTableD;
    /**
     * Has no initializer here, so it has to be assigned before resetFighterState reads its length.
     */
    public static int[][] enemySequences;
    /**
     * Panel fill colour behind the fighters, indexed by fightIndex in drawHud, so fightIndex must
     * stay in 0..3 while the HUD is drawn.
     */
    public static final int[] panelColors;
    /**
     * Flipped by the sound option; beginFight only starts the intro clip for fightIndex 3 when
     * this is true.
     */
    public static boolean soundEnabled;
    public static boolean busyFlag;
    /**
     * keyPressed drops every key while false; finishRound clears it for the length of the ending
     * text.
     */
    public static boolean inputEnabled;
    /**
     * Highlighted options row, kept in 0..3 by the modulo arithmetic in keyPressed.
     */
    static int menuSelection;
    public static int screenState;
    /**
     * Instruction page shown on screen 4, only ever 0 or 1.
     */
    public static int subSelection;
    public static int linesPerPage;
    /**
     * Current step of the fight script; keyPressed's STEP cases advance it, beginFight,
     * restartFight and finishRound set it.
     */
    public static int scriptStep;
    /**
     * Saved with savedScreenState when the options box opens so the Resume option can restore
     * both.
     */
    public static int savedScriptStep;
    public static int savedScreenState;
    /**
     * True while drawDialogue has not yet reached the last wrapped line; while it is set, a key
     * press scrolls instead of moving the script on.
     */
    public static boolean textScrolling;
    /**
     * Index of the first wrapped line drawn in the dialogue box; keyPressed adds 2 per press.
     */
    public static int textOffset;
    public static boolean optionsRequested;
    /**
     * -1 before the title menu, 0 on the title, 1 during fights; it decides which command shares
     * the soft keys with OK and what Play, Options and Quit do.
     */
    public static int menuMode;
    public static boolean menuOpen;
    public static boolean blinkOn;
    /**
     * Current opponent, 0 to 3; enterFightMode resets it and the STEP_6 case increments it after a
     * won match.
     */
    public static int fightIndex;
    /**
     * Round tallies for a best-of-three match: finishRound ends the match at two wins or two
     * losses and then clears all three.
     */
    public static int roundsPlayed;
    public static int roundsWon;
    public static int roundsLost;
    /**
     * Drawn as two digits from digitSheet, so it has to stay within 0..99; resetFighterState sets
     * it to 99.
     */
    public static int roundTimer;
    /**
     * Pair of positions kept in order by moveSliderStart and moveSliderEnd: the start never passes
     * the end and neither gets within 24 px of the frame's inner edges.
     */
    public static int[] sliderBounds;
    public static int fighterBaseY;
    /**
     * Entry 0 gates player input: keyPressed only takes moves while it is 0, 1, 2, 3 or 6, and
     * keyReleased returns states 2, 3, 7 and 8 to 0.
     */
    public static int[] playerAnimState;
    /**
     * Move chosen by the last key press, -1 when none; resetFighterState clears it.
     */
    public static int pendingMove;
    public static int[] enemyMoveQueue;
    public static boolean[] inputHeld;
    public static int[] fighterState;
    public static int[] fighterTimer;
    public static int[] fighterOffset;
    public static int playerDrawY;
    public static int playerDrawHeight;
    public static int enemyDrawY;
    public static int enemyDrawWidth;
    public static int enemyDrawX;
    /**
     * Set to 2 by key 5; while it is positive, keys #, 3, 6 and 9 trigger the charged variants in
     * keyPressed instead of plain attacks.
     */
    public static int specialCharge;
    public static int playerDrawX;
    public static int punchCooldown;
    public static int kickCooldown;
    public static int playerDrawWidth;
    public static int guardTimer;
    public static int hitStun;
    public static int blockTimer;
    public static int enemyFrameHeight;
    /**
     * Set by keyReleased when a release arrives while a move (pendingMove 3) is still queued.
     */
    public static boolean chargeReleased;
    public static final int MAX_ROUNDS = 3;
    /**
     * Both maxima are divisors in the bar-width arithmetic and must stay non-zero; a bar is 35 px
     * wide at the maximum.
     */
    public static int maxStamina;
    public static int maxEnergy;
    public static int playerStamina;
    public static int enemyStaminaShown;
    public static int playerEnergy;
    public static int enemyEnergyShown;
    public static int playerRegenInterval;
    public static int hitDelay;
    public static int enemyStaminaInterval;
    public static int enemyEnergyInterval;
    public static int playerReach;
    public static int enemyReach;
    /**
     * Set to 1 whenever keyPressed queues a plain attack.
     */
    public static int comboLock;
    /**
     * Entry 0 holds the player's step, +3 for right and -3 for left, and keyReleased sets it back
     * to 0.
     */
    public static int[] attackDirection;
    public static Image titleImage;
    public static Image logoImage;
    public static Image samsungImage;
    public static Image presentedImage;
    public static Image effectImage;
    public static Image frameImage;
    public static Image menuItemSheet;
    public static Image messageSheet;
    public static Image digitSheet;
    public static Image backgroundImage;
    public static Image nameSheet;
    public static Image[] frameImages;
    public static Image enemyImage;
    public static Image cornerImage;
    /**
     * One-shot flag: the next paint clears the top 80 screen rows to the background and resets it.
     */
    public static boolean repaintBackdrop;
    /**
     * Offscreen frame, frameWidth by frameHeight, into which nearly every screen is composed
     * before paint copies it out centred.
     */
    Image bufferImage;
    /**
     * 64-row strip that restartFight fills with a copy of the frame taken from bannerOffset
     * downward.
     */
    Image secondBuffer;
    Graphics bufferGraphics;
    Graphics secondGraphics;
    /**
     * Kept so the Quit option can destroy and close the MIDlet.
     */
    HFighter app;
    /**
     * The blank-label command is told apart from the others in commandAction only by its empty
     * label, so the labels here must match the strings compared there.
     */
    public static Command okCommand;
    public static Command optionsCommand;
    public static Command playCommand;
    public static Command backCommand;
    private Font defaultFont;
    private Font textFont;
    public static Random random;
    public static BattleThread gameThread;
    /**
     * Wrapped lines of the current dialogue or ending text, refilled by wrapText and read by
     * drawDialogue and finishRound.
     */
    public static Vector textLines;
    public static AudioClip introSound;
    public static AudioClip hitSound;
    public static AudioClip defenseSound;
    public static AudioClip downSound;
    /**
     * Full-screen height used for the backdrop fills in paint, while screenHeight (144) is used to
     * centre the 128-row frame.
     */
    public static int sceneHeight;

    /**
     * Thread.start may run only once per thread, so the isAlive check stops a second start while
     * the game thread is still running.
     */
    public void startGameThread() {
        // startApp comes again when the MIDlet resumes from pauseApp
        if (!gameThread.isAlive()) {
            gameThread.start();
        }
    }

    public void showNotify() {
    }

    /**
     * Fixes the frame at 120 by 128 and derives the layout offsets from it, builds both buffers
     * and the small font, creates the fight thread without starting it, and loads the sound clips.
     */
    public GameCanvas(HFighter app) {
        this.app = app;
        sceneHeight = 160;
        screenWidth = getWidth();
        screenHeight = 144;
        frameWidth = 120;
        frameHeight = 128;
        // All four commands use type 1 (Command.SCREEN) and differ in priority.
        okCommand = new Command("OK", 1, 1);
        optionsCommand = new Command("Options", 1, 2);
        playCommand = new Command("Play", 1, 3);
        backCommand = new Command("", 1, 1);
        setCommandListener(this);
        // (128 - 25) / 15 = 6 instruction lines per page, the text area starting 25 px below the
        // heading at 15 px per row.
        linesPerPage = (frameHeight - 25) / 15;
        // Layout offsets are written against a reference height of 129, so with frameHeight 128
        // this gives 72 and bannerOffset below gives 59.
        fighterBaseY = (73 + frameHeight) - 129;
        bannerOffset = (60 + frameHeight) - 129;
        this.bufferImage = Image.createImage(frameWidth, frameHeight);
        this.bufferGraphics = this.bufferImage.getGraphics();
        this.defaultFont = this.bufferGraphics.getFont();
        // Same face and style as the default font, at size 8 (Font.SIZE_SMALL); every width
        // measure in wrapText uses this font.
        this.textFont = Font.getFont(this.defaultFont.getFace(), this.defaultFont.getStyle(), 8);
        this.secondBuffer = Image.createImage(frameWidth, 64);
        this.secondGraphics = this.secondBuffer.getGraphics();
        random = new Random();
        textLines = new Vector();
        menuMode = -1;
        hitDelay = 15;
        playerRegenInterval = 20;
        // Created here but only started by startGameThread; priority 10 is Thread.MAX_PRIORITY.
        gameThread = new BattleThread(this);
        gameThread.setPriority(10);
        // The clips load in order inside one try, so a failure leaves that clip and the ones after
        // it null.
        try {
            introSound = new AudioClip(1, "/intro.mmf");
            hitSound = new AudioClip(1, "/hit.mmf");
            defenseSound = new AudioClip(1, "/defense.mmf");
            downSound = new AudioClip(1, "/down.mmf");
        } catch (Exception e) {
        }
    }

    // Breaks the text at spaces into lines narrower than maxWidth.
    public void wrapText(Vector vector, String text, int maxWidth) {
        // lineStart marks where the current output line begins and lineEnd the last space up to
        // which the text is known to fit; the loop keeps pushing lineEnd to the next space while
        // the piece still fits.
        vector.removeAllElements();
        int lineStart = 0;
        int lineEnd = 0;
        while (lineStart <= text.length()) {
            int indexOf = text.indexOf(" ", lineEnd + 1);
            String substring;
            // With no space left, indexOf is pushed past the end so the checks below treat the
            // rest of the text as the final piece.
            if (indexOf < 0) {
                indexOf = text.length() + 1;
                substring = text.substring(lineStart);
            } else {
                substring = text.substring(lineStart, indexOf);
            }
            // Fits and ended at a real space, so the line can grow; go on looking for the next
            // space.
            if (this.textFont.stringWidth(substring) < maxWidth && indexOf <= text.length()) {
                lineEnd = indexOf;
                continue;
            }
            // Reached when the piece no longer fits, or it is the final piece; a final piece that
            // fits is taken whole. Trace with "ab cd" where only "ab" fits: "ab" fits, lineEnd =
            // 2; "ab cd" does not, so "ab" is emitted; then " cd" fits as the final piece and is
            // emitted.
            if (this.textFont.stringWidth(substring) < maxWidth) {
                lineEnd = indexOf;
            }
            // lineEnd past the end means the final piece, so the rest of the text is taken. For
            // empty text the loop runs once and adds a single empty line.
            if (lineEnd > text.length()) {
                vector.addElement(text.substring(lineStart));
            } else {
                vector.addElement(text.substring(lineStart, lineEnd));
            }
            // The next line starts at the space that ended this one, so every line after the first
            // keeps a leading space.
            lineStart = lineEnd;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Before the title menu exists, any command acts like a key press, which on splash screens
        // 0 and 1 moves on to the next screen.
        if (menuMode < 0) {
            keyPressed(201);
        } else if (command.getLabel().equals("Play")) {
            // Play only acts on the title menu; it closes the box and starts from the first fight.
            if (menuMode == 0) {
                setOptionsOpen(false);
                menuOpen = false;
                repaintBackdrop = true;
                enterFightMode();
            }
        } else if (command.getLabel().equals("Options")) {
            if (menuMode == 0) {
                if (!menuOpen) {
                    // Opening from the instructions screen keeps the state saved before
                    // instructions, so Resume does not return to screen 4.
                    if (screenState != 4) {
                        savedScreenState = screenState;
                        savedScriptStep = scriptStep;
                    }
                    setOptionsOpen(true);
                    menuOpen = true;
                    repaint();
                } else {
                    keyPressed(KEY_FIRE);
                }
            } else if (!menuOpen) {
                optionsRequested = true;
            }
        } else if (command.getLabel().equals("")) {
            keyPressed(KEY_FIRE);
        } else if (command.getLabel().equals("OK")) {
            keyPressed(KEY_FIRE);
        }
    }

    /**
     * While the box is open, the mode's own command (Options on the title, the blank command in
     * fights) is swapped out for OK; closing swaps them back.
     */
    public void setOptionsOpen(boolean open) {
        Command command;
        if (menuMode == 0) {
            command = optionsCommand;
        } else {
            command = backCommand;
        }
        menuOpen = open;
        if (menuOpen) {
            removeCommand(command);
            addCommand(okCommand);
            return;
        }
        removeCommand(okCommand);
        addCommand(command);
    }

    /**
     * Rebuilds the offscreen frame for screens 0, 2 and 3 and asks for a repaint; any other screen
     * only has its frame cleared.
     */
    public void show() {
        DrawUtil.fillBackground(this.bufferGraphics);
        switch (screenState) {
            case 0:
                introSound.play(1, 3);
                DrawUtil.drawImage(this.bufferGraphics, 0, 0, titleImage);
                repaint();
                return;
            case 2:
                enemyImage = null;
                backgroundImage = null;
                menuMode = 0;
                // Removing both commands before adding them gives the same command set whether the
                // title is reached from the splash screens or from a fight.
                removeCommand(backCommand);
                removeCommand(optionsCommand);
                addCommand(optionsCommand);
                addCommand(playCommand);
                menuItems[0] = "Play";
                // The fight images are released and collected first so the title image can be
                // decoded again; enterFightMode sets titleImage to null.
                System.gc();
                if (titleImage == null) {
                    try {
                        titleImage = Image.createImage("/title.png");
                    } catch (Exception e) {
                    }
                }
                drawTitle();
                repaint();
                return;
            case 3:
                drawTitle();
                menuSelection = 0;
                drawMenuSelector();
                repaint();
                return;
            default:
                return;
        }
    }

    public void drawTitle() {
        DrawUtil.fillBackground(this.bufferGraphics);
        // Centres the 128-row title image vertically; with frameHeight 128 the offset is 0.
        DrawUtil.drawImage(this.bufferGraphics, 0, (frameHeight - 128) / 2, titleImage);
    }

    public void setScreen(int screen) {
        screenState = screen;
    }

    /**
     * The highlighted item is always cut from sheet row y = 11 and the other item from row y = 0,
     * so the two draws swap source rows with the selection.
     */
    private void drawMenuSelector() {
        if (menuSelection == 0) {
            DrawUtil.drawImageClipped(this.bufferGraphics, menuItemSheet, 49, 72, 31, 11, 0, 11);
            DrawUtil.drawImageClipped(this.bufferGraphics, menuItemSheet, 50, 86, 24, 11, 31, 0);
            return;
        }
        DrawUtil.drawImageClipped(this.bufferGraphics, menuItemSheet, 49, 72, 31, 11, 0, 0);
        DrawUtil.drawImageClipped(this.bufferGraphics, menuItemSheet, 50, 86, 24, 11, 31, 11);
    }

    private void drawInstructions(Graphics graphics, int page) {
        DrawUtil.fillRectColor(graphics, 0, 0, frameWidth, frameHeight, DrawUtil.BLACK);
        graphics.setFont(this.textFont);
        DrawUtil.drawTextWithColor(graphics, "<Instructions>", (frameWidth - this.textFont.stringWidth("<Instructions>")) / 2, 8, DrawUtil.BACKGROUND, DrawUtil.BLACK);
        // With 6 lines per page, page 1 starts at entry 6; the min caps the last page at whatever
        // is left, and a negative count draws no lines.
        int first = page * linesPerPage;
        int min = Math.min(linesPerPage, controlLines.length - first);
        for (int i = 0; i < min; i++) {
            DrawUtil.drawTextWithColor(graphics, controlLines[first + i], 5, 26 + (i * 15), DrawUtil.BACKGROUND, DrawUtil.BLACK);
        }
    }

    /**
     * Draws a filled panel with a 2-px black border whose edges stop 4 px short of each corner;
     * the 2 by 2 blocks fill those corners as rounded steps.
     */
    private void drawFrame(int x, int y, int width, int height) {
        this.bufferGraphics.translate(x, y);
        DrawUtil.fillRectColor(this.bufferGraphics, 2, 2, width - 4, height - 4, DrawUtil.BACKGROUND);
        DrawUtil.fillRectColor(this.bufferGraphics, 0, 4, 2, height - 8, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 4, 0, width - 8, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, width - 2, 4, 2, height - 8, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 4, height - 2, width - 8, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 2, 1, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 1, 2, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 2, height - 3, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, 1, height - 4, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, width - 4, 1, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, width - 3, 2, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, width - 4, height - 3, 2, 2, DrawUtil.BLACK);
        DrawUtil.fillRectColor(this.bufferGraphics, width - 3, height - 4, 2, 2, DrawUtil.BLACK);
        // The translate is undone so later drawing on the shared buffer is not shifted.
        this.bufferGraphics.translate(-x, -y);
    }

    /**
     * 1-px outline with its four corner pixels left out, then the interior filled with fillColor.
     */
    private void drawBorderBox(int x, int y, int width, int height, int borderColor, int fillColor) {
        this.bufferGraphics.translate(x, y);
        DrawUtil.drawLineColor(this.bufferGraphics, 1, 0, width - 2, 0, borderColor);
        DrawUtil.drawLineColor(this.bufferGraphics, 0, 1, 0, height - 2, borderColor);
        DrawUtil.drawLineColor(this.bufferGraphics, width - 1, 1, width - 1, height - 2, borderColor);
        DrawUtil.drawLineColor(this.bufferGraphics, 1, height - 1, width - 2, height - 1, borderColor);
        DrawUtil.fillRectColor(this.bufferGraphics, 1, 1, width - 2, height - 2, fillColor);
        this.bufferGraphics.translate(-x, -y);
    }

    /**
     * Stops the intro clip, lays out the HUD and fighters, then grows the dialogue box and shows
     * the opponent's opening line, leaving scriptStep at 3 so the next key shows the reply. It
     * sleeps on the calling thread for about 1.35 s.
     */
    public void beginFight() {
        introSound.stop();
        if (fightIndex == 3 && soundEnabled) {
            introSound.play(1, 3);
        }
        drawHud();
        // Fighters are drawn clipped to the 116 by 50 fight area, and the clip is widened again
        // afterwards so the HUD and dialogue box can be drawn.
        this.bufferGraphics.setClip(2, 67, 116, 50);
        gameThread.drawFighters();
        this.bufferGraphics.setClip(0, 0, 128, 144);
        repaint();
        pause(1000);
        for (int i = 0; i < 5; i++) {
            // The box grows upward with its bottom fixed: with frameHeight 128, step 0 is y 115
            // and height 13 and step 4 is y 75 and height 53, both ending at row 128.
            drawFrame(0, (116 + frameHeight) - 129 + (i * -10), frameWidth, 13 + (i * 10));
            repaint();
            pause(70);
        }
        textScrolling = true;
        textOffset = 0;
        wrapText(textLines, fightDialogueA[fightIndex][0], frameWidth - 7);
        drawDialogue();
        repaint();
        scriptStep = 3;
    }

    public void paint(Graphics graphics) {
        // Centres the 120 by 128 frame; vertically (144 - 128) / 2 = 8.
        int offsetX = (screenWidth - frameWidth) / 2;
        int offsetY = (screenHeight - frameHeight) / 2;
        if (repaintBackdrop) {
            repaintBackdrop = false;
            DrawUtil.fillRectColor(graphics, 0, 0, screenWidth, 80, DrawUtil.BACKGROUND);
        }
        // Screen 0 is composed directly on the screen: black scene band, title frame, a 16-px
        // green header with the centred logo and a black footer with centred text.
        if (screenState == 0) {
            DrawUtil.fillRectColor(graphics, 0, 16, screenWidth, sceneHeight - 32, DrawUtil.BLACK);
            DrawUtil.drawImage(graphics, offsetX, 16, this.bufferImage);
            DrawUtil.fillRectColor(graphics, 0, 0, screenWidth, 16, DrawUtil.toRgb(32, 144, 32));
            DrawUtil.drawImage(graphics, (screenWidth - logoImage.getWidth()) / 2, (16 - logoImage.getHeight()) / 2, logoImage);
            DrawUtil.fillRectColor(graphics, 0, sceneHeight - 16, screenWidth, 16, DrawUtil.BLACK);
            graphics.setFont(this.textFont);
            String str = "publisher.example";
            DrawUtil.drawTextWithColor(graphics, str, (screenWidth - this.textFont.stringWidth(str)) / 2, 143, DrawUtil.BACKGROUND, DrawUtil.BLACK);
        } else if (screenState == 1) {
            DrawUtil.fillRectColor(graphics, 0, 0, screenWidth, sceneHeight, DrawUtil.toRgb(28, 88, 162));
            DrawUtil.fillRectColor(graphics, 0, 25, screenWidth, 49, DrawUtil.BACKGROUND);
            graphics.setFont(this.textFont);
            String str2 = "Presented by";
            DrawUtil.drawColoredText(graphics, str2, (screenWidth - this.textFont.stringWidth(str2)) / 2, 8, DrawUtil.BACKGROUND);
            DrawUtil.drawImage(graphics, (screenWidth - 93) / 2, 34, samsungImage);
            try {
                DrawUtil.drawImage(graphics, 8, 95, presentedImage);
            } catch (Exception e) {
            }
        } else if (screenState == 2) {
            DrawUtil.fillRectColor(graphics, 0, 0, screenWidth, sceneHeight, DrawUtil.BACKGROUND);
            graphics.setFont(this.textFont);
            DrawUtil.drawImage(graphics, offsetX, offsetY, this.bufferImage);
        } else if (screenState == 4) {
            // Instructions are drawn straight to the screen, shifted by the frame offset, rather
            // than into the buffer.
            graphics.translate(offsetX, offsetY);
            drawInstructions(graphics, subSelection);
            graphics.translate(-offsetX, -offsetY);
        } else if (screenState == 5) {
            DrawUtil.drawImage(graphics, offsetX, offsetY, this.bufferImage);
        } else {
            DrawUtil.drawImage(graphics, offsetX, offsetY, this.bufferImage);
        }
        // The options box is drawn over whatever screen is showing, 80 by 80 and centred, with one
        // 17-px row per item; e.g. item 2 sits at boxY + 44.
        if (menuOpen) {
            int boxX = (screenWidth - 80) / 2;
            int boxY = (screenHeight - 80) / 2;
            drawOptionsBox(graphics, boxX, boxY, 80, 80);
            graphics.setFont(this.textFont);
            for (int i = 0; i < menuItems.length; i++) {
                // The highlighted item gets two black copies offset by 1 and 2 px under the cyan
                // text as a drop shadow.
                if (menuSelection == i) {
                    DrawUtil.drawColoredText(graphics, menuItems[i], boxX + 7 + 1, boxY + 10 + (i * 17) + 1, DrawUtil.BLACK);
                    DrawUtil.drawColoredText(graphics, menuItems[i], boxX + 7 + 2, boxY + 10 + (i * 17) + 2, DrawUtil.BLACK);
                }
                DrawUtil.drawColoredText(graphics, menuItems[i], boxX + 7, boxY + 10 + (i * 17), DrawUtil.toRgb(0, 255, 255));
            }
        }
    }

    /**
     * Layers several 1-px frames for a bevelled look and stamps the corners from a 6 by 6
     * cornerImage split into four 3 by 3 quadrants.
     */
    public void drawOptionsBox(Graphics graphics, int x, int y, int width, int height) {
        int edgeColor = DrawUtil.toRgb(146, 146, 170);
        int lightColor = DrawUtil.toRgb(0, 109, 255);
        int darkColor = DrawUtil.toRgb(0, 0, 85);
        int fillColor = DrawUtil.toRgb(0, 73, 170);
        DrawUtil.drawFrame(graphics, x + 2, y, width - 4, height, DrawUtil.BACKGROUND);
        DrawUtil.drawFrame(graphics, x, y + 2, width, height - 4, DrawUtil.BACKGROUND);
        DrawUtil.drawFrame(graphics, x + 1, y + 1, width - 2, height - 2, edgeColor);
        DrawUtil.drawFrame(graphics, x + 2, y + 3, width - 5, height - 5, lightColor);
        DrawUtil.drawFrame(graphics, x + 3, y + 2, width - 5, height - 5, darkColor);
        DrawUtil.fillRectColor(graphics, x + 3, y + 3, width - 6, height - 6, fillColor);
        DrawUtil.drawImageClipped(graphics, cornerImage, x, y, 3, 3, 0, 0);
        DrawUtil.drawImageClipped(graphics, cornerImage, (x + width) - 3, y, 3, 3, 3, 0);
        DrawUtil.drawImageClipped(graphics, cornerImage, x, (y + height) - 3, 3, 3, 0, 3);
        DrawUtil.drawImageClipped(graphics, cornerImage, (x + width) - 3, (y + height) - 3, 3, 3, 3, 3);
    }

    /**
     * Resets the fighters and redraws the HUD, then copies frame rows from bannerOffset (59)
     * downward into the 64-row second buffer, and sets scriptStep to 2.
     */
    public void restartFight() {
        resetFighterState();
        drawHud();
        repaint();
        DrawUtil.drawImage(this.secondGraphics, 0, -bannerOffset, this.bufferImage);
        BattleThread.setFrameCounter(gameThread, 0);
        scriptStep = 2;
        introSound.stop();
    }

    public void resetFighterState() {
        // Slider reset to 41 and 81, inside the limits 26 and 93 that the move methods enforce.
        sliderBounds[0] = 41;
        sliderBounds[1] = 81;
        roundTimer = 99;
        fighterOffset[0] = 0;
        fighterOffset[1] = 0;
        inputHeld[1] = false;
        inputHeld[0] = false;
        BattleThread.setPlayerGuard(gameThread, BattleThread.setEnemyGuard(gameThread, false));
        BattleThread.setPlayerCombo(gameThread, BattleThread.setEnemyCombo(gameThread, 0));
        // Both stamina values return to full but energy is left as it is, so energy carries across
        // rounds and only resets at match end and in enterFightMode.
        enemyStaminaShown = playerStamina = maxStamina;
        // The sequence count is written as the reset value; the charged moves in keyPressed write
        // 0 to 3 instead.
        fighterState[0] = playerSequences.length;
        fighterState[1] = enemySequences.length;
        playerAnimState[1] = 0;
        playerAnimState[0] = 0;
        pendingMove = -1;
    }

    /**
     * Paints the whole top HUD into the buffer: striped header, opponent-coloured panel,
     * background slices, name plates, both stamina and energy bars and the two-digit timer.
     */
    public void drawHud() {
        DrawUtil.fillRectColor(this.bufferGraphics, 0, 0, frameWidth, 28, DrawUtil.toRgb(255, 182, 0));
        for (int i = 1; i < 28; i += 2) {
            DrawUtil.drawLineColor(this.bufferGraphics, 0, i, frameWidth - 1, i, DrawUtil.toRgb(255, 36, 0));
        }
        // Panel height is 103 + 128 - 129 = 102, running from y 26 down to row 128.
        DrawUtil.fillRectColor(this.bufferGraphics, 0, 26, frameWidth, (103 + frameHeight) - 129, panelColors[fightIndex]);
        DrawUtil.drawFrame(this.bufferGraphics, 0, 26, frameWidth, (103 + frameHeight) - 129, DrawUtil.BLACK);
        DrawUtil.drawFrame(this.bufferGraphics, 1, 26, frameWidth - 2, (102 + frameHeight) - 129, DrawUtil.toRgb(0, 73, 255));
        // The 60-row top of backgroundImage goes behind the fighters and the 10-row strip under it
        // in the sheet is drawn lower down at row 116.
        DrawUtil.drawImageClipped(this.bufferGraphics, backgroundImage, 2, 24, 116, 60, 0, 0);
        DrawUtil.drawImageClipped(this.bufferGraphics, backgroundImage, 2, (117 + frameHeight) - 129, 116, 10, 0, 60);
        DrawUtil.drawLineColor(this.bufferGraphics, 1, 26, 4, 23, DrawUtil.toRgb(0, 73, 255));
        DrawUtil.drawLineColor(this.bufferGraphics, 0, 26, 4, 22, DrawUtil.BLACK);
        DrawUtil.drawLineColor(this.bufferGraphics, 118, 26, 115, 23, DrawUtil.toRgb(0, 73, 255));
        DrawUtil.drawLineColor(this.bufferGraphics, 119, 26, 115, 22, DrawUtil.BLACK);
        drawFrame(3, 0, 114, 31);
        DrawUtil.fillRectColor(this.bufferGraphics, 6, 3, 108, 25, DrawUtil.toRgb(255, 255, 0));
        drawBorderBox(9, 3, 37, 4, DrawUtil.DARK_GRAY, DrawUtil.BACKGROUND);
        drawBorderBox(76, 3, 37, 4, DrawUtil.DARK_GRAY, DrawUtil.BACKGROUND);
        drawBorderBox(9, 22, 37, 6, DrawUtil.BLACK, DrawUtil.LIGHT_GRAY);
        drawBorderBox(76, 22, 37, 6, DrawUtil.BLACK, DrawUtil.LIGHT_GRAY);
        drawLeftStaminaBar();
        drawRightStaminaBar();
        // Each digit is 12 px wide in digitSheet; a timer of 47 cuts from x 48 for the tens and x
        // 84 for the units.
        DrawUtil.drawImageClipped(this.bufferGraphics, digitSheet, 49, 9, 12, 14, (roundTimer / 10) * 12, 0);
        DrawUtil.drawImageClipped(this.bufferGraphics, digitSheet, 61, 9, 12, 14, (roundTimer % 10) * 12, 0);
        drawLeftEnergyBar();
        drawRightEnergyBar();
        DrawUtil.drawImageClipped(this.bufferGraphics, nameSheet, 14, 9, 28, 11, 0, 0);
        // portraitRects packs the source x above bit 10 and the width in the low byte
        int srcX = (portraitRects[fightIndex] >> 10) & 255;
        int width = portraitRects[fightIndex] & 255;
        // The opponent's plate is centred on x 93 by moving left by half its width.
        DrawUtil.drawImageClipped(this.bufferGraphics, nameSheet, 93 - (width / 2), 9, width, 11, srcX, 0);
    }

    /**
     * Bar width is stamina * 35 / maxStamina with integer division, e.g. 20 of 30 gives 23 px; the
     * right bar is anchored at x 112 and grows leftward, here from x 89.
     */
    public void drawRightStaminaBar() {
        DrawUtil.fillRectColor(this.bufferGraphics, 77, 23, 35, 4, DrawUtil.toRgb(0, 73, 255));
        DrawUtil.fillRectColor(this.bufferGraphics, 78, 25, 33, 1, DrawUtil.toRgb(109, 182, 255));
        DrawUtil.fillRectColor(this.bufferGraphics, 112 - ((enemyStaminaShown * 35) / maxStamina), 23, (enemyStaminaShown * 35) / maxStamina, 4, DrawUtil.toRgb(255, 0, 0));
        DrawUtil.fillRectColor(this.bufferGraphics, 112 - ((enemyStaminaShown * 35) / maxStamina), 25, (enemyStaminaShown * 35) / maxStamina, 1, DrawUtil.toRgb(255, 182, 0));
    }

    /**
     * Same 35-px scale as the right bar but anchored at x 10 and growing rightward.
     */
    public void drawLeftStaminaBar() {
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 23, 35, 4, DrawUtil.toRgb(0, 73, 255));
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 25, 33, 1, DrawUtil.toRgb(109, 182, 255));
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 23, (playerStamina * 35) / maxStamina, 4, DrawUtil.toRgb(255, 0, 0));
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 25, (playerStamina * 35) / maxStamina, 1, DrawUtil.toRgb(255, 182, 0));
    }

    /**
     * Clears the 2-px energy track, then fills red and orange rows from x 112 leftward in
     * proportion to enemyEnergyShown.
     */
    public void drawRightEnergyBar() {
        DrawUtil.fillRectColor(this.bufferGraphics, 77, 4, 35, 2, DrawUtil.BACKGROUND);
        DrawUtil.fillRectColor(this.bufferGraphics, 112 - ((enemyEnergyShown * 35) / maxEnergy), 4, (enemyEnergyShown * 35) / maxEnergy, 1, DrawUtil.toRgb(255, 0, 0));
        DrawUtil.fillRectColor(this.bufferGraphics, 112 - ((enemyEnergyShown * 35) / maxEnergy), 5, (enemyEnergyShown * 35) / maxEnergy, 1, DrawUtil.toRgb(255, 182, 0));
    }

    /**
     * Energy 10 of 30 gives 350 / 30 = 11 px from x 10.
     */
    public void drawLeftEnergyBar() {
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 4, 35, 2, DrawUtil.BACKGROUND);
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 4, (playerEnergy * 35) / maxEnergy, 1, DrawUtil.toRgb(255, 0, 0));
        DrawUtil.fillRectColor(this.bufferGraphics, 10, 5, (playerEnergy * 35) / maxEnergy, 1, DrawUtil.toRgb(255, 182, 0));
    }

    public void moveSliderStart(int delta) {
        sliderBounds[0] = sliderBounds[0] + delta;
        // A start below 26 snaps to 26, e.g. 30 moved by -6 gives 24 and becomes 26; otherwise it
        // may not pass the end.
        if (sliderBounds[0] - 24 < 2) {
            sliderBounds[0] = 26;
        } else if (sliderBounds[0] > sliderBounds[1]) {
            sliderBounds[0] = sliderBounds[1];
        }
    }

    public void moveSliderEnd(int delta) {
        sliderBounds[1] = sliderBounds[1] + delta;
        // An end above 93 (frameWidth - 27) snaps to 93, e.g. 90 moved by 5 gives 95 and becomes
        // 93; otherwise it may not fall below the start.
        if (sliderBounds[1] + 24 > frameWidth - 3) {
            sliderBounds[1] = frameWidth - 27;
        } else if (sliderBounds[1] < sliderBounds[0]) {
            sliderBounds[1] = sliderBounds[0];
        }
    }

    /**
     * Frees the title images, resets opponent, round and energy counters, switches the soft keys
     * to the blank command and Options and sets the Resume label, then puts the script at step 10
     * on screen 5.
     */
    public void enterFightMode() {
        presentedImage = null;
        titleImage = null;
        System.gc();
        fightIndex = 0;
        roundsWon = 0;
        roundsLost = 0;
        roundsPlayed = 0;
        enemyEnergyShown = 0;
        playerEnergy = 0;
        menuMode = 1;
        removeCommand(optionsCommand);
        removeCommand(playCommand);
        addCommand(backCommand);
        addCommand(optionsCommand);
        menuItems[0] = "Resume";
        setScreen(5);
        scriptStep = 10;
    }

    /**
     * Option numbers follow menuItems: 0 Play or Resume, 1 Instructions, 2 Quit, 3 sound toggle.
     */
    public void handleOptionSelect(int option) {
        switch (option) {
            case 0:
                setOptionsOpen(false);
                menuOpen = false;
                if (menuMode == 0) {
                    enterFightMode();
                    return;
                }
                // Resume in a fight puts back the screen and script step saved when the box
                // opened.
                screenState = savedScreenState;
                scriptStep = savedScriptStep;
                repaint();
                return;
            case 1:
                setOptionsOpen(false);
                menuOpen = false;
                // Instructions always open at page 0, and repaintBackdrop clears the top strip
                // first.
                subSelection = 0;
                repaintBackdrop = true;
                setScreen(4);
                blinkOn = false;
                repaint();
                return;
            case 2:
                setOptionsOpen(false);
                menuOpen = false;
                // Quit leaves the MIDlet from the title, but in a fight it only returns to the
                // title screen.
                if (menuMode == 0) {
                    this.app.destroyApp(false);
                    this.app.notifyDestroyed();
                    return;
                }
                setScreen(2);
                menuMode = 0;
                show();
                return;
            case 3:
                soundEnabled = !soundEnabled;
                // Turning sound off stops the intro clip at once; turning it on does not restart
                // it.
                if (soundEnabled) {
                    menuItems[3] = "Sound : On";
                } else {
                    introSound.stop();
                    menuItems[3] = "Sound : Off";
                }
                repaint();
                return;
            default:
                return;
        }
    }

    public void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        if (menuOpen) {
            if (keyCode == KEY_UP) {
                // Adding 3 modulo 4 steps up with wrap-around, so 0 goes to 3.
                menuSelection = (menuSelection + 3) % 4;
                repaint();
                return;
            } else if (keyCode == KEY_DOWN) {
                menuSelection = (menuSelection + 1) % 4;
                repaint();
                return;
            } else if (keyCode == KEY_FIRE || keyCode == KEY_NUM9) {
                handleOptionSelect(menuSelection);
                return;
            } else {
                return;
            }
        }
        switch (screenState) {
            case 0:
                setScreen(1);
                repaint();
                return;
            case 1:
                setScreen(2);
                show();
                return;
            case 4:
                // The first press turns to page 1; the next goes back to the saved screen and
                // reopens the options box.
                if (subSelection == 0) {
                    subSelection = 1;
                    blinkOn = false;
                    repaint();
                    return;
                }
                screenState = savedScreenState;
                setOptionsOpen(true);
                menuOpen = true;
                repaint();
                return;
            case 5:
                switch (scriptStep) {
                    case STEP_1:
                        // Fight input is only taken in these animation states; other keys and
                        // other states fall through to return.
                        if (playerAnimState[0] == 0 || playerAnimState[0] == 1 || playerAnimState[0] == 2 || playerAnimState[0] == 3 || playerAnimState[0] == 6) {
                            switch (keyCode) {
                                case KEY_RIGHT:
                                case KEY_NUM8:
                                    pendingMove = 3;
                                    attackDirection[0] = 3;
                                    return;
                                case KEY_LEFT:
                                case KEY_NUM7:
                                    pendingMove = 3;
                                    attackDirection[0] = -3;
                                    return;
                                case KEY_POUND:
                                    // Without charge or full energy, # is a plain attack; with
                                    // both it spends all energy and sets fighterState[0] to 0.
                                    if (specialCharge <= 0 || playerEnergy != maxEnergy) {
                                        pendingMove = 4;
                                        comboLock = 1;
                                        return;
                                    }
                                    playerEnergy = 0;
                                    fighterState[0] = 0;
                                    fighterTimer[0] = 0;
                                    drawLeftEnergyBar();
                                    // Only the top 40 screen rows are repainted, which hold the
                                    // energy bar (buffer rows 4 to 5 land at screen rows 12 to
                                    // 13).
                                    repaint(0, 0, screenWidth, 40);
                                    return;
                                case KEY_STAR:
                                    pendingMove = 6;
                                    return;
                                case KEY_NUM3:
                                    // With charge, key 3 sets fighterState[0] to 2 and spends no
                                    // energy.
                                    if (specialCharge > 0) {
                                        fighterState[0] = 2;
                                        fighterTimer[0] = 0;
                                        return;
                                    }
                                    pendingMove = 5;
                                    comboLock = 1;
                                    return;
                                case KEY_NUM4:
                                    pendingMove = 7;
                                    comboLock = 1;
                                    return;
                                case KEY_NUM5:
                                    specialCharge = 2;
                                    return;
                                case KEY_NUM6:
                                    // The charged variant of key 6 costs a third of maxEnergy (10
                                    // of 30), so 15 energy leaves 5; below that it is a plain
                                    // attack.
                                    if (specialCharge <= 0 || playerEnergy < maxEnergy / 3) {
                                        pendingMove = 10;
                                        comboLock = 1;
                                        return;
                                    }
                                    playerEnergy -= maxEnergy / 3;
                                    fighterState[0] = 3;
                                    fighterTimer[0] = 0;
                                    drawLeftEnergyBar();
                                    repaint(0, 0, screenWidth, 40);
                                    return;
                                case KEY_NUM9:
                                    // Like #, key 9's charged variant needs full energy and
                                    // empties it, setting fighterState[0] to 1.
                                    if (specialCharge <= 0 || playerEnergy != maxEnergy) {
                                        pendingMove = 9;
                                        comboLock = 1;
                                        return;
                                    }
                                    playerEnergy = 0;
                                    fighterState[0] = 1;
                                    fighterTimer[0] = 0;
                                    drawLeftEnergyBar();
                                    repaint(0, 0, screenWidth, 40);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    case STEP_3:
                        // While more text remains, each press moves the window down two lines,
                        // leaving one line of the three visible as overlap.
                        if (textScrolling) {
                            textOffset += 2;
                            drawDialogue();
                            repaint();
                            return;
                        }
                        textScrolling = true;
                        textOffset = 0;
                        // After the opening line, the opponent's reply is loaded and step 4 waits
                        // for it to finish.
                        wrapText(textLines, fightDialogueA[fightIndex][1], frameWidth - 7);
                        drawDialogue();
                        repaint();
                        scriptStep = 4;
                        return;
                    case STEP_4:
                    case STEP_9:
                        if (textScrolling) {
                            textOffset += 2;
                            drawDialogue();
                            repaint();
                            return;
                        }
                        // Once the text is done, the round starts; step 9 comes from finishRound
                        // between rounds.
                        restartFight();
                        return;
                    case STEP_5:
                        if (textScrolling) {
                            textOffset += 2;
                            drawDialogue();
                            repaint();
                            return;
                        }
                        textScrolling = true;
                        textOffset = 0;
                        wrapText(textLines, fightDialogueB[fightIndex][1], frameWidth - 7);
                        drawDialogue();
                        repaint();
                        scriptStep = 6;
                        return;
                    case STEP_6:
                        if (textScrolling) {
                            textOffset += 2;
                            drawDialogue();
                            repaint();
                            return;
                        } else if (fightIndex < fightDialogueB.length) {
                            fightIndex++;
                            scriptStep = 10;
                            return;
                        } else {
                            setScreen(2);
                            scriptStep = 0;
                            show();
                            return;
                        }
                    case STEP_7:
                        if (textScrolling) {
                            textOffset += 2;
                            drawDialogue();
                            repaint();
                            return;
                        }
                        // After the loss line has been read out, the script moves to step 8.
                        scriptStep = 8;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Any key release counts, not only the one that started the move: states 2, 3, 7 and 8 return
     * to 0 with no direction, otherwise a queued move is flagged as released.
     */
    public void keyReleased(int keyCode) {
        if (playerAnimState[0] == 2 || playerAnimState[0] == 3 || playerAnimState[0] == 7 || playerAnimState[0] == 8) {
            attackDirection[0] = 0;
            playerAnimState[0] = 0;
        } else if (pendingMove == 3) {
            chargeReleased = true;
        }
    }

    public void finishRound(int result) {
        BattleThread.setFrameCounter(gameThread, 0);
        // A result of 1 counts as a lost round and any other value as a won one; each draws a
        // two-part banner from messageSheet.
        if (result == 1) {
            DrawUtil.drawImageClipped(this.bufferGraphics, messageSheet, 18, 40, 30, 14, 0, 28);
            DrawUtil.drawImageClipped(this.bufferGraphics, messageSheet, 53, 40, 49, 14, 0, 14);
            roundsLost++;
        } else {
            DrawUtil.drawImageClipped(this.bufferGraphics, messageSheet, 21, 40, 30, 14, 0, 28);
            DrawUtil.drawImageClipped(this.bufferGraphics, messageSheet, 56, 40, 43, 14, 49, 14);
            roundsWon++;
        }
        repaint();
        // Neither side has two rounds yet, so after half a second step 9 waits for a key to start
        // the next round.
        if (roundsLost < 2 && roundsWon < 2) {
            pause(500);
            roundsPlayed++;
            scriptStep = 9;
            return;
        }
        enemyEnergyShown = 0;
        playerEnergy = 0;
        // A two-win match at the last opponent (fightIndex 3, which fightDialogueB's three rows do
        // not cover) plays the ending.
        if (fightIndex >= fightDialogueB.length && roundsWon == 2) {
            inputEnabled = false;
            enemyImage = null;
            backgroundImage = null;
            System.gc();
            pause(1500);
            DrawUtil.fillRectColor(this.bufferGraphics, 0, 0, frameWidth, frameHeight, DrawUtil.BLACK);
            try {
                backgroundImage = Image.createImage("/ending.png");
            } catch (Exception e) {
            }
            DrawUtil.drawImage(this.bufferGraphics, 0, 2, backgroundImage);
            int lineIndex = 0;
            int lineHeight;
            // With frameHeight 128 the ending uses 16-px rows.
            if (frameHeight > 123) {
                lineHeight = 16;
            } else {
                lineHeight = 15;
            }
            wrapText(textLines, endingText, frameWidth - 7);
            this.bufferGraphics.setFont(this.textFont);
            for (int i = 0; i < textLines.size(); i++) {
                DrawUtil.fillRectColor(this.bufferGraphics, 0, 55, frameWidth, frameHeight - 55, DrawUtil.BLACK);
                for (int row = 0; row < 4; row++) {
                    if (lineIndex - 3 + row >= 0) {
                        if (row == 3) {
                            // the newest line fades in over four colour steps
                            for (int shade = DrawUtil.BLACK; shade <= DrawUtil.BACKGROUND; shade++) {
                                DrawUtil.drawTextWithColor(this.bufferGraphics, (String) textLines.elementAt(lineIndex), 5, 55 + (row * lineHeight), shade, DrawUtil.BLACK);
                                repaint();
                                pause(200);
                            }
                        } else {
                            DrawUtil.drawTextWithColor(this.bufferGraphics, (String) textLines.elementAt((lineIndex - 3) + row), 5, 55 + (row * lineHeight), DrawUtil.BACKGROUND, DrawUtil.BLACK);
                        }
                    }
                }
                lineIndex++;
                pause(400);
            }
            this.bufferGraphics.setFont(this.defaultFont);
            // Step 6 afterwards sends the next key press back to the title, and input is
            // re-enabled only here.
            scriptStep = 6;
            inputEnabled = true;
            return;
        }
        pause(1000);
        for (int i = 0; i < 5; i++) {
            drawFrame(0, (116 + frameHeight) - 129 + (i * -10), frameWidth, 13 + (i * 10));
            repaint();
            pause(70);
        }
        // After the growing dialogue box, a lost match shows the opponent's taunt and waits at
        // step 7; a won match shows the opponent's line and waits at step 5.
        if (roundsLost == 2) {
            wrapText(textLines, challengeLines[fightIndex][0], frameWidth - 7);
            textScrolling = true;
            textOffset = 0;
            drawDialogue();
            scriptStep = 7;
        } else {
            wrapText(textLines, fightDialogueB[fightIndex][0], frameWidth - 7);
            textScrolling = true;
            textOffset = 0;
            drawDialogue();
            scriptStep = 5;
        }
        // Counters are cleared only after the result has been used to pick the dialogue.
        roundsWon = 0;
        roundsLost = 0;
        roundsPlayed = 0;
        repaint();
    }

    /**
     * Clears the dialogue area at y 79 (80 + 128 - 129) and draws up to three lines, 14 px apart,
     * starting at textOffset.
     */
    public void drawDialogue() {
        this.bufferGraphics.setFont(this.textFont);
        DrawUtil.fillRectColor(this.bufferGraphics, 5, (80 + frameHeight) - 129, frameWidth - 8, 45, DrawUtil.BACKGROUND);
        int i = textOffset;
        while (i < textOffset + 3 && i < textLines.size()) {
            DrawUtil.drawStringAt(this.bufferGraphics, 5, (80 + frameHeight) - 129 + (14 * (i - textOffset)), (String) textLines.elementAt(i));
            i++;
        }
        // Scrolling ends once the window holds the last line: with 5 lines, offset 0 stops at
        // index 3 and still scrolls, offset 2 reaches 5 and stops.
        if (i >= textLines.size()) {
            textScrolling = false;
        }
    }

    /**
     * Sleeps the calling thread; an interruption just ends the wait early.
     */
    public void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Static accessors give code that holds a canvas reference the private fonts.
     */
    static Font getTextFont(GameCanvas gameCanvas) {
        return gameCanvas.textFont;
    }

    static Font getDefaultFont(GameCanvas gameCanvas) {
        return gameCanvas.defaultFont;
    }

    static {
        // Order must match handleOptionSelect's cases and the index 3 that the sound toggle
        // rewrites.
        menuItems = new String[]{"Play", "Instructions", "Quit", "Sound : On"};
        // 14 entries: at 6 lines per page, the two instruction pages show entries 0 to 11.
        controlLines = new String[]{"4 : Charging", "7 : Move Left", "8 : Move Right", "* : Guard", "3 : Weak Punch", "6 : Strong Punch", "9 : Weak Kick", "# : Strong Kick", "", "-When Charged-", "5+9 : Skill 1", "5+# : Skill 2", " ", " "};
        introLines = new String[]{"Brian Finally Found out Mark, Abductor of Mary...", "Brian met Ben, superior of Mark, to rescue Mary...", "Brian came to a port to find Tom, who is an abduction-broker.", "Finally found out Jack, the Boss. And This is the final fight."};
        endingText = "At last, Bryan saved Mary! Fortunately she was safe. Bryan declared his love for her. Touched by his fervor she finally accepted it! And they lived a happy life...";
        fightDialogueA = new String[][]{new String[]{"Brian : You abducted Mary? Own up where she is!", "Mark : Haha. You dare to threaten me? I'll kill you!"}, new String[]{"Brian : That won't be that easy, You shall die!", "Ben : Young man, shut the mouse up!"}, new String[]{"Brian : Red bear! I shall beat you to death!", "Tom : Haha! you really wanna die here.."}, new String[]{"Jack : I praise your courage. But your days are numbered now.", "Brayn : Are you the boss Mark? At last..."}};
        fightDialogueB = new String[][]{new String[]{"Brian : You bitch.. tell me where she is!", "Mark : Kuh...I don't know. Ben took her somewhere."}, new String[]{"Brian : I'll ask you again, Where is Mary?", "Ben : Tom took her the other day. I don't know where she is."}, new String[]{"Brian : Tom. tell me where Mary is!", "Tom : Haha..She was quite adorable.. Anyway, my boss Jack took her away."}};
        challengeLines = new String[][]{new String[]{"Mark : You baby.. Go get some milk. "}, new String[]{"Ben : I like your punch. Haha!"}, new String[]{"Tom : Your girl? huhu.. I'm gonna teach her."}, new String[]{"Jack : I'll place you under my orders."}};
        portraitRects = new int[]{28699, 56341, 77847, 101402};
        spriteDataA = new int[]{0, 16384, 32768, 0, 142688259, 155303937, 147456, 163840, 98304, 75677698, 88309762, 17022976, 278528, 311296, 344064, 376832, 54968320, 130383875, 130318340, 17170432, 130433027, 130449412, 196608};
        spriteDataB = new int[]{384, 393600, 786816, 384, 142609043, 155190769, 1180016, 3584, 527872, 76007042, 89723362, 18532720, 1052192, 2327936, 1051312, 1609312, 54530800, 130798419, 131188372, 17942160, 131896179, 130962324, 674160};
        spriteDataC = new int[]{368, 377216, 770400, 368, 142608996, 156320241, 1638736, 625152, 1426944, 142610066, 88081890, 17859920, 1330704, 1868160, 675456, 493104, 121639616, 130749283, 131173156, 19550640, 131896179, 130962324, 1610064};
        spriteDataD = new int[]{368, 377200, 754016, 368, 143640179, 155190770, 2368, 509440, 674304, 76696194, 89522659, 17107280, 1216016, 1884560, 577136, 3632, 50336208, 130503076, 130929157, 18420368, 131453413, 130962325, 1114432};
        spriteDataE = new int[]{416, 426400, 852384, 416, 142610068, 155190770, 2400, 1329632, 1837536, 143115924, 89358819, 17140048, 675392, 2113952, 1265280, 707168, 123555184, 130028132, 130650757, 18059616, 127472084, 131548821, 1181008};
        animOrder = new int[]{4, 5, 9, 10, 10, 5, 9, 4};
        playerSequences = new int[][]{new int[]{2097808, 2163345, 2163344, 2163090, 0}, new int[]{13, 19, 20, 21, 0}, new int[]{0, 2129925, 2129930, 9, 4}, new int[]{0, 2129925, 2129930, 9, 4}, new int[]{49423, 49679, 49423, 14}};
        shapeTableA = new int[][]{new int[]{16, 17, 18, 0}, new int[]{2146575, 2146831, 2146575, 14}};
        shapeTableB = new int[][]{new int[]{163856, 17, 65554, 2260992}, new int[]{2146575, 2146831, 2146575, 14}};
        shapeTableC = new int[][]{new int[]{16, 209, 210, 212, 0}, new int[]{2146575, 2146831, 2146575, 14}};
        shapeTableD = new int[][]{new int[]{16, 17, 402, 0}, new int[]{19, 20, 98325, 98325, 0}, new int[]{2146575, 2146831, 2146575, 14}};
        // One colour per fightIndex; only the last opponent gets a tinted panel.
        panelColors = new int[]{DrawUtil.toRgb(255, 255, 255), DrawUtil.toRgb(255, 255, 255), DrawUtil.toRgb(255, 255, 255), DrawUtil.toRgb(255, 240, 192)};
        soundEnabled = true;
        busyFlag = false;
        inputEnabled = true;
        // -1 matches no case in show, paint's screen branches or keyPressed, so nothing advances
        // until setScreen picks a screen.
        screenState = -1;
        textScrolling = false;
        textOffset = 0;
        optionsRequested = false;
        menuOpen = false;
        blinkOn = false;
        fightIndex = 0;
        // The constructor overwrites this with the frame-derived value 72.
        fighterBaseY = 73;
        sliderBounds = new int[2];
        playerAnimState = new int[2];
        // Both slots start at -1, the same "none" value pendingMove uses.
        enemyMoveQueue = new int[]{-1, -1};
        inputHeld = new boolean[2];
        fighterState = new int[2];
        fighterTimer = new int[2];
        fighterOffset = new int[2];
        chargeReleased = false;
        maxStamina = 30;
        maxEnergy = 30;
        attackDirection = new int[2];
        // 29 slots, filled later when needed.
        frameImages = new Image[29];
        repaintBackdrop = false;
    }
}
