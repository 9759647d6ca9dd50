/*
 * Checks what the game keeps in record storage across a restart: Games.restart builds a new
 * Wushu_N60 and runs xConst without clearing storage, unlike newGame, so whatever earlier games
 * saved is read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RecordTest {

    @Test
    public void savedScoresAreListedBestFirstAfterARestart()
    {
        // One win, then a lost second level; the total is saved on going back to the menu with *.
        Wushu_N60 game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        int first = game.fightCanvas.totalScore;
        game.menuCanvas.keyPressed(42); // Menu(*)
        Games.paint(game, 1);
        // Two wins this time, so the second total is larger.
        Games.toSummary(game, 2);
        int second = game.fightCanvas.totalScore;
        assertTrue(second > first);
        game.menuCanvas.keyPressed(42);
        Games.paint(game, 1);

        game = Games.toMainMenu(Games.restart());
        // Scores come back best first, and unused slots read 0.
        assertEquals(second, game.menuCanvas.scores[0]);
        assertEquals(first, game.menuCanvas.scores[1]);
        assertEquals(0, game.menuCanvas.scores[2]);
        for (int i = 0; i < 3; i++) {
            game.menuCanvas.keyPressed(56);
        }
        game.menuCanvas.keyPressed(53);
        // Item 3 still opens its screen (23) with the restored scores.
        assertEquals(23, Wushu_N60.screenState);
    }

    @Test
    public void levelUnlockedInAFightStaysUnlockedAfterARestart()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        game.fightCanvas.beatInterval = Integer.MAX_VALUE;
        Games.fightToTheEnd(game, 51);
        Games.paint(game, 1);
        Games.nextFight(game);
        game.fightCanvas.keyPressed(53); // the second level's fight: unlocked

        game = Games.toMainMenu(Games.restart());
        // Reaching level 2 was saved as maxLevelIndex 1.
        assertEquals(1, game.menuCanvas.maxLevelIndex);
        game.menuCanvas.keyPressed(53); // Start Game
        game.menuCanvas.keyPressed(53);
        // The level select starts on the highest unlocked fighter, so 5 starts level 2.
        assertEquals(2, game.fightCanvas.levelIndex);
    }

    @Test
    public void scoreFormShowsTheSavedNameAndEmailAfterARestart()
    {
        Wushu_N60 game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        game.menuCanvas.keyPressed(35); // Next(#)
        game.menuCanvas.keyPressed(42); // Yes(*)
        Games.settle(game);
        ((TextField) game.scoreForm.get(0)).setString("Li Mu Bai");
        ((TextField) game.scoreForm.get(1)).setString("limubai@example.com");
        // Cancel without submitting still saves the name and email.
        Games.command(game, "Cancel");
        Games.paint(game, 1);

        game = Games.restart();
        assertEquals("Li Mu Bai", ((TextField) game.scoreForm.get(0)).getString());
        assertEquals("limubai@example.com", ((TextField) game.scoreForm.get(1)).getString());
    }
}
