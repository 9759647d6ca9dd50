/*
 * Sets up and holds the game's shared parts: the display, two text renderers, the menu, fight and
 * high-score canvases, the score form and request, and three MIDI players, plus the names, scores
 * and player data read back from storage. startApp makes and starts a SplashCanvas only once.
 * xConst must run before xCont, because xCont uses the display and menuCanvas that xConst sets,
 * then starts a GameTimerTask and shows the menu. destroyApp stops the timer and closes whichever
 * players were created.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// мидлет игры
public class Wushu_N60 extends MIDlet {

    /**
     * Static, so it is one value across all instances and a new Wushu_N60 does not reset it;
     * whatever starts a game must set it, as xCont does.
     */
    static int screenState; // состояние меню (WushuCanvas)

    Display display;

    // игровая область над экранной клавиатурой
    int screenWidth = 360;
    int screenHeight = 360;

    WushuCanvas menuCanvas;
    FightCanvas fightCanvas;
    HighScoreCanvas highScoreCanvas; // глобальная таблица результатов
    ScoreForm scoreForm;
    ScoreRequest scoreRequest;

    TextRenderer textRenderer;
    TextRenderer titleRenderer;

    Player player; // фоновая музыка
    Player enemyHitSound;
    Player playerHitSound;
    VolumeControl volumeControl;

    int soundState = 0; // 0 - звук включён, 1 - выключен
    int volumeLevel = 5; // 0..5

    String playerData = ""; // имя, мейл и индекс уровня игрока

    byte[] xBbt = {}; // зашифрованная заставка издателя

    private SplashCanvas splash;
    Timer timer;

    protected void startApp()
    {
        // A later startApp call, as after a pause, finds the splash already made and does not
        // start it again.
        if (splash == null) {
            splash = new SplashCanvas(this);
            splash.start2();
        }
    }

    // создание экранов, шрифтов и звуков
    void xConst()
    {
        display = Display.getDisplay(this);

        textRenderer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
        titleRenderer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xffffff);

        menuCanvas = new WushuCanvas(this);
        menuCanvas.setFullScreenMode(true);
        fightCanvas = new FightCanvas(this);
        fightCanvas.setFullScreenMode(true);
        highScoreCanvas = new HighScoreCanvas(this);

        // результаты и данные игрока из хранилища, в порядке записи ScoreForm.buildScoreRecord
        String record = RecordStorage.load();
        // A missing or empty record leaves the names, scores, playerData and level index as the
        // canvas and field defaults set them.
        if (record != null && record.length() > 0) {
            // Each separator ends one field: even positions end a name and odd ones a score, so
            // six pairs fill playerNames[0..5] and scores[0..5]; e.g. i = 3 reads the text up to
            // '~' into scores[1]. Each separator must follow the previous one in the record, or
            // indexOf gives -1 and substring throws.
            String separators = "@/*~^()!#%&$";
            int from = 0;
            for (int i = 0; i < separators.length(); i++) {
                int to = record.indexOf(separators.charAt(i), from);
                if (i % 2 == 0) {
                    menuCanvas.playerNames[i / 2] = record.substring(from, to);
                } else {
                    menuCanvas.scores[i / 2] = Integer.parseInt(record.substring(from, to));
                }
                from = to + 1;
            }
            // Everything after the twelfth separator is the player's data, whose text after the
            // last "::" must be an integer, the highest unlocked level index.
            playerData = record.substring(from);
            menuCanvas.maxLevelIndex = Integer.parseInt(playerData.substring(playerData.lastIndexOf("::") + 2));
        }

        scoreForm = new ScoreForm(this);
        scoreRequest = new ScoreRequest(this);

        try {
            player = createPlayer("/music.mid");
            // A loop count of -1 repeats the music without end; the volume control comes from this
            // player only, so volume settings reach the music and not the hit sounds.
            player.setLoopCount(-1);
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            enemyHitSound = createPlayer("/enemyhit.mid");
            playerHitSound = createPlayer("/playerhit.mid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Player createPlayer(String name) throws IOException, MediaException
    {
        // The path is absolute within the application's jar, and the stream is decoded as MIDI.
        return Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
    }

    // запуск таймера игры и экрана загрузки
    void xCont()
    {
        // 0 is the loading screen the menu canvas shows first.
        screenState = 0;
        timer = new Timer();
        // Runs at once, then every 100 ms, until destroyApp cancels the timer.
        timer.schedule(new GameTimerTask(this), 0, 100);
        display.setCurrent(menuCanvas);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // Null when xCont never ran; a cancelled Timer cannot be scheduled again, so each xCont
        // makes a new one.
        if (timer != null) {
            timer.cancel();
        }

        if (player != null) {
            player.close();
        }
        if (enemyHitSound != null) {
            enemyHitSound.close();
        }
        if (playerHitSound != null) {
            playerHitSound.close();
        }
    }
}
