/*
 * Checks the online score features against a local HTTP server from ScoreServer, reached as the
 * game's HTTP proxy so the game's own URLs are kept. Each test gets its own server, started before
 * it and stopped after, so submitted scores do not carry over between tests. The tests fill the
 * score form and trigger its commands, fetch the global scorecard by running one GameTimerTask
 * step by hand, and count the listed entries from pixels; some stop the server or split its answer
 * to check how the game copes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class OnlineTest {

    private static final int WHITE = 0xffffff; // the lines under the scorecard's entries

    private HttpServer server;

    @Before
    public void startTheStandIn() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the proxy setting.
        server = ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopTheStandIn()
    {
        server.stop(0);
    }

    // the score form from the summary's submit prompt
    private static Wushu_N60 toScoreForm()
    {
        Wushu_N60 game = Games.toSummary(Games.toMainMenu(Games.newGame()), 1);
        game.menuCanvas.keyPressed(35); // Next(#)
        game.menuCanvas.keyPressed(42); // Yes(*)
        Games.settle(game);
        return game;
    }

    private static void fill(Wushu_N60 game, String name, String email)
    {
        ((TextField) game.scoreForm.get(0)).setString(name);
        ((TextField) game.scoreForm.get(1)).setString(email);
    }

    // the Global Scorecard from the main menu, fetched: how many entries it lists
    private static int scorecard(Wushu_N60 game)
    {
        // Main-menu item 4 is the Global Scorecard.
        for (int i = 0; i < 4; i++) {
            game.menuCanvas.keyPressed(56);
        }
        game.menuCanvas.keyPressed(53);
        assertEquals(24, Wushu_N60.screenState);
        game.menuCanvas.keyPressed(42); // Continue(*)
        assertEquals(12, Wushu_N60.screenState);
        // No timer runs for these games, so one timer step is run directly to do the fetch.
        new GameTimerTask(game).run();
        Games.screen.setClip(0, 0, 360, 640);
        game.highScoreCanvas.paint(Games.screen);
        int entries = 0;
        // Entries sit 18 px apart from y = 118, each underlined in white at x = 20; counting stops
        // at the first row without a line.
        while (Games.pixel(20, 100 + (entries + 1) * 18) == WHITE) {
            entries++;
        }
        return entries;
    }

    @Test
    public void scoreFormChecksTheFieldsAndSubmitsTheScore()
    {
        Wushu_N60 game = toScoreForm();
        // An empty email fails the check.
        fill(game, "Li Mu Bai", "");
        Games.command(game, "Submit");
        Games.settle(game);
        assertTrue(game.display.getCurrent() instanceof Alert);
        assertEquals("Please fill the fields marked with '*'", ((Alert) game.display.getCurrent()).getString());
        assertEquals(13, Wushu_N60.screenState);

        // Showing the form again does what dismissing the alert would.
        game.display.setCurrent(game.scoreForm); // the alert dismissed
        fill(game, "Li Mu Bai", "limubai@example.com");
        Games.command(game, "Submit");
        Games.settle(game);
        assertEquals(2, Wushu_N60.screenState);
        assertSame(game.menuCanvas, game.display.getCurrent());
        assertEquals(game.fightCanvas.totalScore, game.menuCanvas.scores[0]);
        // The submitted score is now the server's only entry.
        assertEquals(1, scorecard(game));
    }

    @Test
    public void scoreFormWithTheServerDownReturnsToTheSubmitPrompt()
    {
        Wushu_N60 game = toScoreForm();
        // The server is stopped before submitting, so the request fails and the game goes back to
        // the prompt (13).
        server.stop(0);
        fill(game, "Li Mu Bai", "limubai@example.com");
        Games.command(game, "Submit");
        assertEquals(13, Wushu_N60.screenState);

        game.menuCanvas.keyPressed(42); // Yes(*) again, then Cancel
        Games.command(game, "Cancel");
        // Cancel from the form after a failed submit leads to state 16.
        assertEquals(16, Wushu_N60.screenState);
    }

    @Test
    public void scorecardListsTheServersScoresAndBackReturns() throws Exception
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        // The scores are put on the server directly, without the form.
        game.scoreRequest.submit(120, "Yu Shu Lien");
        game.scoreRequest.submit(340, "Jen");
        Wushu_N60.screenState = 2;
        assertEquals(2, scorecard(game));

        game.highScoreCanvas.pointerPressed(40, 400); // Back(*)
        game.highScoreCanvas.pointerReleased(40, 400);
        assertEquals(2, Wushu_N60.screenState);
        assertEquals(0, game.menuCanvas.screenMode);
    }

    @Test
    public void scorecardReadsAnAnswerThatArrivesInParts()
    {
        // The handler is swapped for one that sends 12 bytes, waits 300 ms, then sends the rest
        // under the same length header, so the reader must keep reading until the whole body is
        // in.
        server.removeContext("/backend/globalhighscore1.asp");
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            byte[] body = "1. Jen 340~~2. Yu Shu Lien 120~~".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body, 0, 12);
            out.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            out.write(body, 12, body.length - 12);
            out.close();
        });
        assertEquals(2, scorecard(Games.toMainMenu(Games.newGame())));
    }

    @Test
    public void scorecardWithTheServerDownReturnsToAMenuThatRepaints()
    {
        Wushu_N60 game = Games.toMainMenu(Games.newGame());
        server.stop(0);
        // With the server stopped the scorecard lists nothing, and the game falls back to the main
        // menu.
        assertEquals(0, scorecard(game));
        assertEquals(2, Wushu_N60.screenState);
        assertEquals(0, game.menuCanvas.screenMode);
        Games.settle(game);
        assertSame(game.menuCanvas, game.display.getCurrent());
    }
}
