import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// test helper: the emulator is started once with BehindSplash, whose timer is then stopped,
// so that each test drives a game of its own with paints and keys
final class Games {

    /**
     * The emulator starts once, on the first use of this class, and every test shares it.
     */
    static final Image screenImage = start();
    static final Graphics screen = screenImage.getGraphics();

    private static Image start()
    {
        Headless.main(new String[] {"--usesystemclassloader", "BehindSplash"});
        // This stops the started instance's timer, so its ticks no longer change the static
        // screenState while a test drives its own game.
        BehindSplash.started.destroyApp(true);
        // the emulator paints only the started MIDlet: let it paint a screen that changes nothing
        BehindSplash.started.display.setCurrent(BehindSplash.started.highScoreCanvas);
        settle(BehindSplash.started);
        // The image is 360x640, so the keypad drawn below the 360-pixel game area can be read too.
        return Image.createImage(360, 640);
    }

    // a game as SplashCanvas.run() makes it on the first run, at the loading screen
    static Wushu_N60 newGame()
    {
        // An empty record makes xConst skip the parsing, so the game starts with no saved scores
        // or level.
        RecordStorage.save("");
        return restart();
    }

    // a game that reads what the earlier ones saved
    static Wushu_N60 restart()
    {
        Wushu_N60 game = new Wushu_N60();
        game.xConst();
        // Reset because screenState is static and an earlier test leaves its own value.
        Wushu_N60.screenState = 0;
        return game;
    }

    // loading, sound prompt Yes(*), intro 5: the main menu with sound on
    static Wushu_N60 toMainMenu(Wushu_N60 game)
    {
        // The 16th paint leaves the loading screen, as StartTest shows.
        paint(game, 16);
        game.menuCanvas.keyPressed(42);
        paint(game, 1);
        game.menuCanvas.keyPressed(53);
        paint(game, 1);
        return game;
    }

    // from the main menu: Start Game, the first fighter, the stage intro, past the "VS" phase
    static Wushu_N60 toFight(Wushu_N60 game)
    {
        game.menuCanvas.keyPressed(53);
        paint(game, 1);
        nextFight(game);
        return game;
    }

    // paints the fight until it hands back to the menu, with the key pressed before each paint
    static void fightToTheEnd(Wushu_N60 game, int key)
    {
        // 7778 is the fight's state. The cap of 5000 paints ends a fight that never finishes.
        for (int i = 0; i < 5000 && Wushu_N60.screenState == 7778; i++) {
            game.fightCanvas.keyPressed(key);
            paintFight(game, 1);
        }
        settle(game);
    }

    // from a level select (20, 210): the stage intro and the fight
    static void nextFight(Wushu_N60 game)
    {
        game.menuCanvas.keyPressed(53);
        paint(game, 1);
        game.menuCanvas.keyPressed(53);
        paint(game, 1);
        settle(game);
        paintFight(game, 9);
    }

    // from the main menu: levels won, the next one lost: the score summary (910)
    static Wushu_N60 toSummary(Wushu_N60 game, int wins)
    {
        toFight(game);
        for (int i = 0; i < wins; i++) {
            game.fightCanvas.beatInterval = Integer.MAX_VALUE; // the opponent does not attack
            fightToTheEnd(game, 51); // 3: kicks
            paint(game, 1);
            nextFight(game);
        }
        fightToTheEnd(game, 0);
        paint(game, 1);
        return game;
    }

    static void paint(Wushu_N60 game, int times)
    {
        for (int i = 0; i < times; i++) {
            // Each paint starts from the full-screen clip, whatever the previous paint left.
            screen.setClip(0, 0, 360, 640);
            game.menuCanvas.paint(screen);
        }
    }

    static void paintFight(Wushu_N60 game, int times)
    {
        for (int i = 0; i < times; i++) {
            screen.setClip(0, 0, 360, 640);
            game.fightCanvas.paint(screen);
        }
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    // how many pixels of row y from x0 to x1 have the colour
    static int count(int x0, int x1, int y, int rgb)
    {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            if (pixel(x, y) == rgb) {
                n++;
            }
        }
        return n;
    }

    // the form's command with the label, as the emulator's soft key gives it to the listener
    static void command(Wushu_N60 game, String label)
    {
        settle(game);
        DisplayAccess access = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                // The command goes to the listener with the current screen, as a soft key press
                // would send it.
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    // waits until the display has handled what it was given (shown and hidden screens)
    static void settle(Wushu_N60 game)
    {
        try {
            // Two rounds are run, so that anything the display queued while handling the first
            // round is done too. Each wait is capped at 5 seconds.
            for (int i = 0; i < 2; i++) {
                final CountDownLatch done = new CountDownLatch(1);
                game.display.callSerially(new Runnable() {
                    public void run()
                    {
                        done.countDown();
                    }
                });
                done.await(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
