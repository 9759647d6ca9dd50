/*
 * Fetches the global top-ten score list over HTTP, splits it into lines and paints them over the
 * menu background, with an on-screen keypad for touch input. GameTimerTask calls loadScores on
 * every tick while menuCanvas.screenMode is 1, and workStatus decides whether that tick actually
 * fetches or only repaints. The keypad layout, pressed-key state, background image and screen
 * metrics all live in game.menuCanvas, so touches here update the same fields the menu uses. A
 * failed fetch or a back key sets screenMode to 0 and shows the menu, which stops the timer from
 * calling loadScores.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// вывод результатов
final class HighScoreCanvas extends Canvas {

    /**
     * Kept as a field so keyPressed can close it when leaving; each fetch also closes it in its
     * finally block.
     */
    private HttpConnection connection; // новое соединение

    /**
     * Raw body of the last reply; parseScores consumes it piece by piece while splitting.
     */
    private String response; // ответ
    /**
     * Eleven slots, refilled on each fetch; paint reads only the first entryCount of them.
     */
    private String[] scoreText; // строка результатов

    /**
     * Vertical pixel step between score rows in paint.
     */
    private int lineHeight = 18;

    /**
     * Fetch trigger read by loadScores: only the value 1 starts a fetch. A successful fetch ends
     * with parseScores resetting it to 0. A failed fetch leaves it at 1, and loadScores then bumps
     * it to 2. Every later call keeps counting it up without fetching again.
     */
    int workStatus = 0;

    /**
     * Number of score lines paint draws, set by parseScores.
     */
    private int entryCount = 0;

    private Wushu_N60 game;

    // конструктор
    public HighScoreCanvas(Wushu_N60 game)
    {
        // в полноэкранном режиме
        setFullScreenMode(true);

        this.game = game;
    }

    // загрузка результатов
    public void loadScores()
    {
        if (workStatus == 1)
        {
            InputStream inputStream = null;
            try {
                scoreText = null;
                scoreText = new String[11];
                response = "";

                // открытие соединения для загрузки результатов
                connection = (HttpConnection) Connector.open(""
                        + "http://www.scores.example/backend/globalhighscore1.asp?game=Rogue_Fighter&top=10");

                // получение ввода потока соединения
                inputStream = connection.openInputStream();
                // getLength returns -1 when the server sends no length, which selects the
                // byte-by-byte branch below.
                int length = (int) connection.getLength();
                connection.getResponseCode();

                if (length > 0) {
                    byte data[] = new byte[length];
                    // readFully blocks until exactly length bytes arrive and throws EOFException
                    // if the stream ends early, which lands in the catch below.
                    new DataInputStream(inputStream).readFully(data);

                    int i = 0;

                    while (i < data.length) {
                        // Each byte becomes one char on its own, so the text is not decoded as a
                        // multi-byte encoding.
                        response = response + (char) data[i];
                        i++;
                    }
                } else {
                    int ch;

                    // Reads until the stream signals its end with -1.
                    while ((ch = inputStream.read()) != -1) {
                        response = response + (char) ch;
                    }
                }

                // парсинг полученного ответа
                parseScores();

            } catch (Exception e) {

                // Any exception while connecting, reading or parsing returns to the main menu.
                // Setting screenMode to 0 makes GameTimerTask repaint the menu instead of calling
                // loadScores again.
                Wushu_N60.screenState = 2;
                game.menuCanvas.screenMode = 0;
                game.display.setCurrent(game.menuCanvas);

                // Clears a press that may still be marked held, so the menu accepts the next
                // touch.
                game.menuCanvas.keyHeld = false;

                e.printStackTrace();
            } finally {
                // Both closes run whether the fetch succeeded or not, and their own exceptions are
                // swallowed so one failed close does not skip the other.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        // After a success parseScores has already set workStatus to 0, so this step only advances
        // it after a failure.
        if (workStatus > 0)
        {
            workStatus++;
        }

        // Repaint runs on every call, also when nothing was fetched.
        repaint();
    }


    // парсинг результата
    private void parseScores()
    {
        // парсим
        try {
            // Splits on the two-character delimiter "~~". Each piece before a delimiter goes into
            // the next slot, and response keeps the rest. For "A 50~~B 40~~" this gives
            // scoreText[0]="A 50", scoreText[1]="B 40" and entryCount 2. Text after the last
            // delimiter is dropped.
            entryCount = 0;
            scoreText[entryCount] = "";
            while (response.indexOf("~~") != -1) {
                scoreText[entryCount] = response.substring(0, response.indexOf("~~"));
                response = response.substring(response.indexOf("~~") + 2);
                System.out.println(response);
                // entryCount stops at 10, so with more than ten pieces each extra one overwrites
                // slot 10. Paint never draws that slot because it stops before entryCount.
                if (entryCount < scoreText.length - 1) {
                    entryCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset even when parsing threw, so each reply is parsed once.
        workStatus = 0;
    }

    public final void paint(Graphics g)
    {
        // Keypad images are drawn first, using the pressed image for the key held at focusedKey;
        // anchor 0x14 is TOP|LEFT.
        for (int i = 0; i < game.menuCanvas.keypadPressedImages.length; i++) {
            if (game.menuCanvas.keyHeld && game.menuCanvas.focusedKey == i) {
                g.drawImage(game.menuCanvas.keypadPressedImages[i], game.menuCanvas.keyX[i], game.menuCanvas.keyY[i], 0x14);
            } else {
                g.drawImage(game.menuCanvas.keypadImages[i], game.menuCanvas.keyX[i], game.menuCanvas.keyY[i], 0x14);
            }
        }

        // Clip and black fill cover screenWidth by screenHeight from the top. The keypad touch
        // band checked in pointerPressed starts at screenHeight, below this area.
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0x0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);

        // The background is loaded lazily into menuCanvas and shared with it; a load failure is
        // printed and leaves it null.
        if (game.menuCanvas.background == null) {
            try {
                game.menuCanvas.background = Image.createImage("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        g.drawImage(game.menuCanvas.background, 0, 0, 20);

        if (scoreText != null) {
            g.setColor(0xffffff);

            int i = 0;

            // Row i has its text top at menuTop + i * 18, drawn with anchor 17 (TOP|HCENTER), and
            // a separator at menuTop + (i + 1) * 18, so each row is underlined. For example, row 2
            // starts at menuTop + 36 with its separator at menuTop + 54. Separators are inset 14
            // px from each side.
            while (i < entryCount) {
                g.drawLine(14, game.menuCanvas.menuTop + (i + 1) * lineHeight, game.screenWidth - 14, game.menuCanvas.menuTop + (i + 1) * lineHeight);
                game.textRenderer.drawString(g, scoreText[i], game.screenWidth / 2, game.menuCanvas.menuTop + i * lineHeight, 17);
                i++;
            }
        }

        // The back hint sits at the menu's bottom bar, using menuCanvas metrics rather than this
        // canvas's.
        game.textRenderer.drawString(g, "Back(*)", game.menuCanvas.sideMargin, game.menuCanvas.screenHeight - game.menuCanvas.bottomBarHeight, 20);
    }

    /**
     * A touch counts only inside the band from screenHeight down to twice screenHeight, with all
     * bounds exclusive, and only while no key is held. It is then matched against key rectangles
     * of width keyWidth[i] and fixed height 70, and the first match in the else-if order wins.
     * Slots 7 to 16 give digits 0 to 9, slot 0 gives star and slot 2 gives pound. Slots 3, 4, 5, 6
     * and 1 give 4, 2, 8, 6 and 5.
     */
    public final void pointerPressed(int x, int y) {

        // если касание в области клавиатуры и клавиша сейчас не удерживается
        if (RectUtil.contains(x, y, 0, game.screenHeight, game.screenWidth, game.screenHeight) && !game.menuCanvas.keyHeld) {

            // 0
            if (RectUtil.contains(x, y, game.menuCanvas.keyX[7], game.menuCanvas.keyY[7], game.menuCanvas.keyWidth[7], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM0;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 7;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[8], game.menuCanvas.keyY[8], game.menuCanvas.keyWidth[8], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM1;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 8;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[9], game.menuCanvas.keyY[9], game.menuCanvas.keyWidth[9], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM2;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 9;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[10], game.menuCanvas.keyY[10], game.menuCanvas.keyWidth[10], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM3;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 10;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[11], game.menuCanvas.keyY[11], game.menuCanvas.keyWidth[11], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM4;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 11;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[12], game.menuCanvas.keyY[12], game.menuCanvas.keyWidth[12], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM5;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 12;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[13], game.menuCanvas.keyY[13], game.menuCanvas.keyWidth[13], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM6;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 13;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[14], game.menuCanvas.keyY[14], game.menuCanvas.keyWidth[14], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM7;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 14;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[15], game.menuCanvas.keyY[15], game.menuCanvas.keyWidth[15], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM8;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 15;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[16], game.menuCanvas.keyY[16], game.menuCanvas.keyWidth[16], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM9;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 16;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[0], game.menuCanvas.keyY[0], game.menuCanvas.keyWidth[0], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_STAR;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 0;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[2], game.menuCanvas.keyY[2], game.menuCanvas.keyWidth[2], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_POUND;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 2;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[3], game.menuCanvas.keyY[3], game.menuCanvas.keyWidth[3], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM4;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 3;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[4], game.menuCanvas.keyY[4], game.menuCanvas.keyWidth[4], 70)) // 2
            {
                game.menuCanvas.pressedKeyCode = KEY_NUM2;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 4;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[5], game.menuCanvas.keyY[5], game.menuCanvas.keyWidth[5], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM8;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 5;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[6], game.menuCanvas.keyY[6], game.menuCanvas.keyWidth[6], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM6;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 6;
            } else if (RectUtil.contains(x, y, game.menuCanvas.keyX[1], game.menuCanvas.keyY[1], game.menuCanvas.keyWidth[1], 70)) {
                game.menuCanvas.pressedKeyCode = KEY_NUM5;
                game.menuCanvas.keyHeld = true;
                game.menuCanvas.focusedKey = 1;
            }

            // Called whenever the touch falls in the keypad band. If no key rectangle matched,
            // pressedKeyCode keeps its value from the previous press and that code is passed on.
            keyPressed(game.menuCanvas.pressedKeyCode);
        }
    }

    public final void pointerReleased(int x, int y) {
        // Release clears the held flag wherever the finger lifts; keyReleased is not overridden
        // here, so Canvas's empty default runs.
        game.menuCanvas.keyHeld = false;
        keyReleased(game.menuCanvas.pressedKeyCode);
    }

    public final void keyPressed(int keyCode) {
        // All six codes take the same route back to the main menu; any other key does nothing.
        switch (keyCode) {

            case -21:
            case -6:
            case -5:
            case 21:
            case KEY_STAR:
            case KEY_NUM5:
                // смена статуса на главное меню

                try {
                    // The close, garbage collection and screen change share one try, so they run
                    // in that order and stop at the first exception.
                    connection.close();
                    // сборка мусора
                    System.gc();

                    // screenMode 0 makes GameTimerTask repaint the menu and stop calling
                    // loadScores.
                    Wushu_N60.screenState = 2;
                    game.menuCanvas.screenMode = 0;
                    game.display.setCurrent(game.menuCanvas); // переход на главную
                }
                catch (Exception e) {}
                break;
        }
    }

}
