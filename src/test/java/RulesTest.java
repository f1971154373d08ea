/*
 * Starts the game once for the whole class and calls canvas methods directly. It checks that
 * slider moves are clamped to the stage and keep the fighters from passing each other, that text
 * wraps at spaces under a width, and how finishRound chooses between another round, the
 * after-fight lines and the taunt. The tests share static GameCanvas state, so each sets the
 * fields it relies on first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void slidersKeepTheFightersOnTheStageAndApart() {
        GameCanvas.sliderBounds[0] = 41;
        GameCanvas.sliderBounds[1] = 81;
        // 41 + 5 gives 46; next, 46 - 30 would give 16, but the move stops at 26, the left edge of
        // the stage.
        canvas.moveSliderStart(5);
        assertEquals(46, GameCanvas.sliderBounds[0]);
        canvas.moveSliderStart(-30);
        assertEquals(26, GameCanvas.sliderBounds[0]);
        // 26 + 100 stops at 81, the other fighter's bound, so the start never passes the end.
        canvas.moveSliderStart(100);
        assertEquals(81, GameCanvas.sliderBounds[0]);
        // On the right, the end bound stops 27 short of frameWidth.
        canvas.moveSliderEnd(100);
        assertEquals(GameCanvas.frameWidth - 27, GameCanvas.sliderBounds[1]);
        // With the start pulled back to 26, the end can come down only as far as the start, 26.
        canvas.moveSliderStart(-100);
        canvas.moveSliderEnd(-100);
        assertEquals(26, GameCanvas.sliderBounds[1]);
    }

    @Test
    public void wrapTextBreaksAtSpacesIntoLinesNarrowerThanTheWidth() {
        Vector lines = new Vector();
        // The width of 60 is in the font's units, measured below with stringWidth.
        canvas.wrapText(lines, GameCanvas.endingText, 60);
        Font font = GameCanvas.getTextFont(canvas);
        assertTrue(lines.size() > 5);
        String joined = "";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) < 60);
            // Each break falls before a space, which then begins the next line, so joining the
            // lines gives back the whole text.
            assertTrue(line, i == 0 || line.startsWith(" "));
            joined += line;
        }
        assertEquals(GameCanvas.endingText, joined);
    }

    @Test
    public void finishRoundGoesToTheNextRoundTheDefeatedLinesOrTheTaunt() {
        GameCanvas.fightIndex = 0;
        GameCanvas.roundsWon = 0;
        GameCanvas.roundsLost = 0;
        GameCanvas.roundsPlayed = 0;
        // Losing the first of up to three rounds goes to step 9 and counts the loss and the round
        // played.
        canvas.finishRound(1);
        assertEquals(9, GameCanvas.scriptStep);
        assertEquals(1, GameCanvas.roundsLost);
        assertEquals(1, GameCanvas.roundsPlayed);

        GameCanvas.roundsWon = 1;
        // With one win already, a second won round ends the match: step 5 shows the first
        // after-fight line and all three counters reset.
        canvas.finishRound(0);
        assertEquals(5, GameCanvas.scriptStep);
        assertEquals(GameCanvas.fightDialogueB[0][0], Phone.text());
        assertEquals(0, GameCanvas.roundsWon + GameCanvas.roundsLost + GameCanvas.roundsPlayed);

        // two rounds lost to the last opponent: the taunt, not the ending
        GameCanvas.fightIndex = 3;
        GameCanvas.roundsLost = 1;
        // This is the second loss at fightIndex 3, so the script goes to step 7 and shows that
        // opponent's first challenge line.
        canvas.finishRound(1);
        assertEquals(7, GameCanvas.scriptStep);
        assertEquals(GameCanvas.challengeLines[3][0], Phone.text());
    }
}
