/*
 * Walks a new game from the loading screen: fifteen paints keep state 0 and the sixteenth shows
 * the sound prompt (101); Yes opens the intro (1), and 5 plus one paint reach the main menu (2).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingGivesWayToSoundPromptIntroAndMainMenu()
    {
        Wushu_N60 game = Games.newGame();
        Games.paint(game, 15);
        assertEquals(0, Wushu_N60.screenState);
        Games.paint(game, 1);
        assertEquals(101, Wushu_N60.screenState);

        game.menuCanvas.keyPressed(42); // Yes(*)
        assertEquals(1, Wushu_N60.screenState);
        Games.paint(game, 1);

        game.menuCanvas.keyPressed(53);
        Games.paint(game, 1);
        assertEquals(2, Wushu_N60.screenState);
    }
}
