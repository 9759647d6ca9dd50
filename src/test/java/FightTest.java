/*
 * Checks the fight screen by driving FightCanvas directly: Games builds a fresh game, brings it to
 * the fight and paints frames into a shared image, and the tests read pixels back to find the
 * player's sprite and the two energy bars. Setting beatInterval to Integer.MAX_VALUE keeps the
 * opponent from attacking, so only the player's keys change the fight. The screen states checked
 * are 210 between levels, 910 for the summary, 100 for the pause menu, 13 for the submit prompt
 * and 2 for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class FightTest {

    private static final int PLAYER = 0x005ac8;
    private static final int BAR = 0xdc1e1e;
    private static final int GAME_OVER = 0xb4003c;

    // the left edge of the player as drawn
    private static int playerX()
    {
        // Scans row 250 from the left with no bound, so the player must be drawn on that row.
        int x = 0;
        while (Games.pixel(x, 250) != PLAYER) {
            x++;
        }
        return x;
    }

    @Test
    public void playerMovesSwitchesAttacksAndHitsTheOpponent()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        int x = playerX();
        // Each paint draws the player and then moves it 8 px, so the drawn position lags one step:
        // two paints with 6 draw it at x and then at x + 8.
        game.fightCanvas.keyPressed(54); // drawn where it stood, then moved
        Games.paintFight(game, 2);
        game.fightCanvas.keyReleased(54);
        assertEquals(x + 8, playerX());
        // Three paints with 4 draw x + 16, x + 8 and x, and leave the player at x - 8 for the next
        // paint.
        game.fightCanvas.keyPressed(52);
        Games.paintFight(game, 3);
        game.fightCanvas.keyReleased(52);
        assertEquals(x, playerX());

        game.fightCanvas.keyPressed(53); // the second attack set: 4 no longer walks
        game.fightCanvas.keyPressed(52);
        // With 4 no longer walking, both paints draw the player where the last walk left it, at x
        // - 8.
        Games.paintFight(game, 2);
        assertEquals(x - 8, playerX());
        // 5 again goes back to the first attack set.
        game.fightCanvas.keyPressed(53);

        int bar = Games.count(204, 334, 24, BAR);
        // The opponent stays still, so the right bar shrinks only from the player's hits.
        game.fightCanvas.beatInterval = Integer.MAX_VALUE;
        for (int i = 0; i < 100 && game.fightCanvas.skillPoints < 2; i++) {
            game.fightCanvas.keyPressed(i % 2 == 0 ? 51 : 57); // 3 and 9
            Games.paintFight(game, 1);
        }
        assertEquals(2, game.fightCanvas.skillPoints);
        // In integer arithmetic 2 * 130 * 4 / 50 = 1040 / 50 = 20 px off the 130 px bar, allowing
        // 1 px for rounding in the drawing.
        assertEquals(bar - 2 * 130 * 4 / 50, Games.count(204, 334, 24, BAR), 1);
        assertEquals(Player.STARTED, game.enemyHitSound.getState());
    }

    @Test
    public void opponentsHitsDrainThePlayersEnergy()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        int bar = Games.count(26, 156, 24, BAR);
        // Paints with no key pressed until the left bar first shrinks, at most 500 frames.
        for (int i = 0; i < 500 && Games.count(26, 156, 24, BAR) == bar; i++) {
            Games.paintFight(game, 1);
        }
        // The expected drop is 130 * 2 / 50 = 260 / 50 = 5 px, again within 1 px.
        assertEquals(bar - 130 * 2 / 50, Games.count(26, 156, 24, BAR), 1);
        assertEquals(Player.STARTED, game.playerHitSound.getState());
    }

    @Test
    public void wonRoundsAddUpAndTheLastShowsGameOverAndTheSummary()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        int total = 0;
        for (int level = 1; level <= 4; level++) {
            assertEquals(level, game.fightCanvas.levelIndex);
            // Over the four levels beatInterval goes 3, 2, 2, 1 and rightEnergy goes 50, 60, 75,
            // 100.
            assertEquals(new int[] {3, 2, 2, 1}[level - 1], game.fightCanvas.beatInterval);
            assertEquals(new int[] {50, 60, 75, 100}[level - 1], game.fightCanvas.rightEnergy);
            game.fightCanvas.beatInterval = Integer.MAX_VALUE; // the opponent does not attack
            Games.fightToTheEnd(game, 51); // 3: kicks
            if (level == 4) {
                assertEquals(GAME_OVER, Games.pixel(180, 160));
            }
            // One menu paint moves the finished round on to its next screen.
            Games.paint(game, 1);
            FightCanvas fight = game.fightCanvas;
            // A won round scores its skill points plus the timer left plus 50.
            assertEquals(fight.skillPoints + fight.timer + 50, fight.levelScore);
            total += fight.levelScore;
            assertEquals(total, fight.totalScore);
            if (level < 4) {
                assertEquals(210, Wushu_N60.screenState);
                Games.nextFight(game);
                // Each new fight starts the timer again at 99.
                assertEquals(99, fight.timer);
            }
        }
        assertEquals(910, Wushu_N60.screenState);
    }

    @Test
    public void lostRoundShowsTheSummary()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        // Key code 0 is no game key, so the player stands still until the timer runs out.
        Games.fightToTheEnd(game, 0);
        Games.paint(game, 1);
        assertEquals(910, Wushu_N60.screenState);
        assertEquals(0, game.fightCanvas.timer);
        // With the timer at 0 and the round lost, only the skill points count.
        assertEquals(game.fightCanvas.skillPoints, game.fightCanvas.levelScore);
        assertEquals(game.fightCanvas.levelScore, game.fightCanvas.totalScore);
    }

    @Test
    public void pauseTogglesAndThePauseMenuLeadsOn()
    {
        Wushu_N60 game = Games.toFight(Games.toMainMenu(Games.newGame()));
        game.fightCanvas.keyPressed(35);
        assertTrue(game.fightCanvas.paused);
        game.fightCanvas.keyPressed(35);
        assertFalse(game.fightCanvas.paused);

        // The pause menu's items in order: Continue, then the items that open 20, 2 and 26.
        int[] opened = {100, 20, 2, 26}; // Continue leaves the menu as it was
        for (int item = 0; item < opened.length; item++) {
            game = Games.toFight(Games.toMainMenu(Games.newGame()));
            game.fightCanvas.keyPressed(42);
            // The display switch is awaited first, and state 100 is checked after one menu paint.
            Games.settle(game);
            Games.paint(game, 1);
            assertEquals(100, Wushu_N60.screenState);
            for (int i = 0; i < item; i++) {
                game.menuCanvas.keyPressed(56);
            }
            game.menuCanvas.keyPressed(53);
            Games.settle(game);
            assertEquals(opened[item], Wushu_N60.screenState);
            assertSame(item == 0 ? game.fightCanvas : game.menuCanvas, game.display.getCurrent());
            // Any item but Continue leaves the fight paused behind the menu.
            assertEquals(item != 0, game.fightCanvas.paused);
        }
    }

    @Test
    public void summaryMenuListsTheScore()
    {
        Wushu_N60 game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        int total = game.fightCanvas.totalScore;
        assertTrue(total > 0);
        game.menuCanvas.keyPressed(42); // Menu(*)
        Games.paint(game, 1);
        assertEquals(2, Wushu_N60.screenState);
        // Back on the main menu, the round's total is the best saved score.
        assertEquals(total, game.menuCanvas.scores[0]);
    }

    @Test
    public void submitPromptNoListsTheScoreYesShowsTheForm()
    {
        Wushu_N60 game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        game.menuCanvas.keyPressed(35); // Next(#)
        // 13 is the prompt that asks whether to submit the score.
        assertEquals(13, Wushu_N60.screenState);
        game.menuCanvas.keyPressed(35); // No(#)
        Games.paint(game, 1);
        assertEquals(2, Wushu_N60.screenState);
        assertEquals(game.fightCanvas.totalScore, game.menuCanvas.scores[0]);

        game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        game.menuCanvas.keyPressed(35);
        game.menuCanvas.keyPressed(42); // Yes(*)
        Games.settle(game);
        assertSame(game.scoreForm, game.display.getCurrent());
    }
}
