/*
 * Checks the menu canvas from the main menu: the sound prompt, moving through and opening the
 * items, the volume and sound toggle, paging the instructions, exit, the level select and touches
 * on the on-screen keypad. Keys are sent as the digit key codes 50, 52, 53, 54 and 56 for 2, 4, 5,
 * 6 and 8, with 42 and 35 for * and #. Results are read from screenState, the players' states and
 * pixels of the shared image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimerTask;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class MenuTest {

    private static final int YELLOW = 0xdcdc00; // the arrows
    /**
     * Keypad key colours, when up and when held.
     */
    private static final int KEY_UP = 0x464646;
    private static final int KEY_DOWN = 0x969696;
    /**
     * Level-select box colours for the selected fighter and for the locked ones.
     */
    private static final int SELECTED = 0xc8a000;
    private static final int LOCK = 0x646464;

    private static void press(Wushu_N60 game, int key, int times)
    {
        for (int i = 0; i < times; i++) {
            game.menuCanvas.keyPressed(key);
        }
    }

    @Test
    public void soundPromptYesKeepsMusicOnNoTurnsItOff()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        assertEquals(0, game.soundState);
        assertEquals(Player.STARTED, game.player.getState());

        game = Games.newGame();
        Games.paint(game, 16);
        // # on the sound prompt answers No: the intro (1) opens with sound off.
        game.menuCanvas.keyPressed(35); // No(#)
        assertEquals(1, Wushu_N60.screenState);
        assertEquals(1, game.soundState);
        Games.paint(game, 1);
        // The music's state is checked after one paint of the intro.
        assertTrue(game.player.getState() != Player.STARTED);
    }

    @Test
    public void menuWrapsAndOpensEachItem()
    {
        // The state each main-menu item opens, top to bottom; 2 means the menu stays shown.
        int[] opened = {20, 21, 2, 23, 24, 25, 26}; // the Sound item stays in the menu
        for (int item = 0; item < opened.length; item++) {
            Wushu_N60 game = Games.toMainMenu(Games.newGame());
            // Starting on the first item, item presses of 8 select that entry.
            press(game, 56, item);
            press(game, 53, 1);
            assertEquals(opened[item], Wushu_N60.screenState);
        }

        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        press(game, 50, 1); // up from the first item: Exit
        press(game, 53, 1);
        assertEquals(26, Wushu_N60.screenState);
        // Exit left the state at 26; this returns to the main menu with Exit still selected.
        Wushu_N60.screenState = 2;
        press(game, 56, 1); // down from Exit: the first item
        press(game, 53, 1);
        assertEquals(20, Wushu_N60.screenState);
    }

    @Test
    public void soundItemTogglesMusicAndSetsVolume()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        final int[] level = {-1};
        // Records the level the game sets, so the volume scaling can be read back.
        game.volumeControl = new VolumeControl() {
            public int setLevel(int l) { return level[0] = l; }
            public int getLevel() { return level[0]; }
            public void setMute(boolean mute) { }
            public boolean isMuted() { return false; }
        };
        // Two steps down select the Sound item.
        press(game, 56, 2);

        // From 5, seven presses of 4 stop at 0.
        press(game, 52, 7); // 4: down to 0 and no further
        assertEquals(0, game.volumeLevel);
        assertEquals(0, level[0]);
        press(game, 54, 2);
        assertEquals(2, game.volumeLevel);
        // Volume steps are 20 apart: level 2 gives 40, and level 5 gives 100.
        assertEquals(40, level[0]);
        // Four more presses of 6 go 3, 4, 5 and then stay at 5.
        press(game, 54, 4);
        assertEquals(5, game.volumeLevel);
        assertEquals(100, level[0]);

        press(game, 53, 1);
        assertEquals(1, game.soundState);
        assertTrue(game.player.getState() != Player.STARTED);
        // With sound off, 4 leaves the volume at 5.
        press(game, 52, 1); // no volume with sound off
        assertEquals(5, game.volumeLevel);

        press(game, 53, 1);
        assertEquals(0, game.soundState);
        assertEquals(Player.STARTED, game.player.getState());
        assertEquals(2, Wushu_N60.screenState);
    }

    @Test
    public void instructionsPageWithinBoundsAndBackReturns()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        press(game, 56, 1);
        press(game, 53, 1);
        // The instructions have two pages: 4 on the first and 6 on the second change nothing.
        int[] keys = {52, 54, 54, 52, 52}; // 4 6 6 4 4
        boolean[] second = {false, true, true, false, false};
        for (int i = 0; i < keys.length; i++) {
            press(game, keys[i], 1);
            Games.paint(game, 1);
            // Where no arrow is drawn the pixel is black: the left arrow shows only on page 2, the
            // right one only on page 1.
            assertEquals(second[i] ? YELLOW : 0, Games.pixel(10, 180)); // left arrow on page 2
            assertEquals(second[i] ? 0 : YELLOW, Games.pixel(350, 180));
        }
        press(game, 42, 1);
        assertEquals(2, Wushu_N60.screenState);

        // The menu keeps Instructions selected, so four steps down reach item 5, which opens 25.
        press(game, 56, 4);
        press(game, 53, 1);
        assertEquals(25, Wushu_N60.screenState);
        press(game, 42, 1);
        assertEquals(2, Wushu_N60.screenState);
    }

    @Test
    public void exitDestroysTheMidletAndStopsItsTimer()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        // xCont also sets the state to 0, so the main menu state is set again below.
        game.xCont(); // the timer
        Wushu_N60.screenState = 2;
        press(game, 50, 1);
        press(game, 53, 1);
        // After Exit and one paint, a cancelled java.util.Timer throws IllegalStateException on
        // schedule, which shows the timer was stopped.
        Games.paint(game, 1);
        try {
            game.timer.schedule(new TimerTask() {
                public void run() { }
            }, 1000);
            fail("the timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void levelSelectMovesAmongUnlockedAndLockedFightersAndStartsTheFight()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        press(game, 53, 1);
        assertEquals(20, Wushu_N60.screenState);
        // Selection starts on the first fighter; 4 cannot go left of it, and 6 stops at the
        // fourth.
        int[] keys = {52, 54, 54, 54, 54}; // 4, then 6 up to the last fighter and no further
        int[] selected = {0, 1, 2, 3, 3};
        for (int i = 0; i < keys.length; i++) {
            press(game, keys[i], 1);
            Games.paint(game, 1);
            for (int box = 0; box < 4; box++) {
                // Box centres are at x = 60, 130, 200 and 270 on row 215; on a new game only the
                // first fighter is unlocked and shows its own colour.
                int colour = box == selected[i] ? SELECTED : box > 0 ? LOCK : 0xc82828; // the first opponent
                assertEquals(colour, Games.pixel(40 + box * 70 + 20, 215));
            }
        }
        // 5 on a locked box plays level 1 instead, by way of state 2100.
        press(game, 53, 1); // a locked fighter: the first level is played
        assertEquals(2100, Wushu_N60.screenState);
        assertEquals(1, game.fightCanvas.levelIndex);
        Games.paint(game, 1);
        press(game, 53, 1);
        Games.paint(game, 1);
        Games.settle(game);
        assertSame(game.fightCanvas, game.display.getCurrent());
        // These are level 1's settings, with the timer full at 99.
        assertEquals(3, game.fightCanvas.beatInterval);
        assertEquals(50, game.fightCanvas.rightEnergy);
        assertEquals(99, game.fightCanvas.timer);
    }

    @Test
    public void tapOnTheKeypadActsAsItsKeyAndShowsItPressed()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        // The keypad key under (250, 600) is 8, drawn down only while touched.
        game.menuCanvas.pointerPressed(250, 600); // 8
        Games.paint(game, 1);
        assertEquals(KEY_DOWN, Games.pixel(250, 600));
        game.menuCanvas.pointerReleased(250, 600);
        Games.paint(game, 1);
        assertEquals(KEY_UP, Games.pixel(250, 600));
        game.menuCanvas.pointerPressed(180, 400); // 5: the second item
        game.menuCanvas.pointerReleased(180, 400);
        assertEquals(21, Wushu_N60.screenState);

        // The high-score canvas draws its own pressed * key.
        game.highScoreCanvas.pointerPressed(40, 400); // *
        Games.screen.setClip(0, 0, 360, 640);
        game.highScoreCanvas.paint(Games.screen);
        assertEquals(KEY_DOWN, Games.pixel(40, 400));
        game.highScoreCanvas.pointerReleased(40, 400);

        game = Games.toFight(Games.toMainMenu(Games.newGame()));
        // Only the last of these paints is read, so the held key's walk shows as the sprite
        // reaching x = 135.
        game.fightCanvas.pointerPressed(320, 460); // 6: walks while held
        Games.paintFight(game, 3);
        assertEquals(KEY_DOWN, Games.pixel(320, 460));
        game.fightCanvas.pointerReleased(320, 460);
        Games.paintFight(game, 1);
        assertEquals(KEY_UP, Games.pixel(320, 460));
        assertEquals(0x005ac8, Games.pixel(135, 250)); // the player, moved from 60..119 to 76..135
    }
}
