import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// test helper: the emulator is started once with BehindSplash, whose timer is then stopped,
// so that each test drives a game of its own with paints and keys
final class Games {

    static final Graphics screen = newScreen();

    private static Graphics newScreen()
    {
        Headless.main(new String[] {"--usesystemclassloader", "BehindSplash"});
        BehindSplash.started.destroyApp(true);
        // the emulator paints only the started MIDlet: let it paint a screen that changes nothing
        BehindSplash.started.display.setCurrent(BehindSplash.started.helpCanvas);
        settle(BehindSplash.started);
        return Image.createImage(360, 640).getGraphics();
    }

    // a game as SplashCanvas.run() makes it, at the loading screen
    static Wushu_N60 newGame()
    {
        Wushu_N60 game = new Wushu_N60();
        game.xConst();
        Wushu_N60.screenState = 0;
        return game;
    }

    static void paint(Wushu_N60 game, int times)
    {
        for (int i = 0; i < times; i++) {
            game.menuCanvas.paint(screen);
        }
    }

    // waits until the display has handled what it was given (shown and hidden screens)
    static void settle(Wushu_N60 game)
    {
        try {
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
