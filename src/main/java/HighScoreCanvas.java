import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// вывод результатов
final class HighScoreCanvas extends Canvas {

    private HttpConnection connection; // новое соединение

    private String response; // ответ
    private String[] scoreText; // строка результатов

    private int lineHeight = 18;

    int workStatus = 0;

    private int top = 0;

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
            try {
                scoreText = null;
                scoreText = new String[11];
                response = "";

                // открытие соединения для загрузки результатов
                connection = (HttpConnection) Connector.open(""
                        + "http://www.scores.example/backend/globalhighscore1.asp?game=Rogue_Fighter&top=10");

                // получение ввода потока соединения
                InputStream inputStream = ((InputConnection) connection).openInputStream();
                int length = (int) ((ContentConnection) connection).getLength();
                connection.getResponseCode();

                if (length > 0) {
                    byte data[] = new byte[length];
                    inputStream.read(data);

                    int i = 0;

                    while (i < data.length) {
                        response = response + (char) data[i];
                        i++;
                    }
                } else {
                    int ch;

                    while ((ch = inputStream.read()) != -1) {
                        response = response + (char) ch;
                    }
                }

                // парсинг полученного ответа
                parseScores();

            } catch (Exception e) {

                Wushu_N60.state = 2;
                game.display.setCurrent(game.mainScreen);

                game.mainScreen.keyHeld = false;

                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        if (workStatus > 0)
        {
            workStatus++;
        }

        repaint();
    }


    // парсинг результата
    private void parseScores()
    {
        // парсим
        try {
            top = 0;
            scoreText[top] = "";
            while (response.indexOf(new String("~~")) != -1) {
                scoreText[top] = response.substring(0, response.indexOf(new String("~~")));
                response = response.substring(response.indexOf(new String("~~")) + 2);
                System.out.println(response);
                if (top < scoreText.length - 1) {
                    top++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        workStatus = 0;
    }

    public final void paint(Graphics g)
    {
        for (int i = 0; i < game.mainScreen.keypadPressedImages.length; i++) {
            if (game.mainScreen.keyHeld && game.mainScreen.focusedKey == i) {
                g.drawImage(game.mainScreen.keypadPressedImages[i], game.mainScreen.keyX[i], game.mainScreen.keyY[i], 0x14);
            } else {
                g.drawImage(game.mainScreen.keypadImages[i], game.mainScreen.keyX[i], game.mainScreen.keyY[i], 0x14);
            }
        }

        g.setClip(0, 0, game.width, game.height);
        g.setColor(0x0);
        g.fillRect(0, 0, game.width, game.height);

        if (game.mainScreen.background == null) {
            try {
                game.mainScreen.background = Image.createImage("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        g.drawImage(game.mainScreen.background, 0, 0, 20);

        if (scoreText != null) {
            g.setColor(0xffffff);

            int i = 0;

            while (i < top) {
                g.drawLine(14, game.mainScreen.menuTop + (i + 1) * lineHeight, game.width - 14, game.mainScreen.menuTop + (i + 1) * lineHeight);
                game.font.drawString(g, scoreText[i], game.width / 2, game.mainScreen.menuTop + i * lineHeight, 17);
                i++;
            }
        }

        game.font.drawString(g, "Back(*)", game.mainScreen.sideMargin, game.mainScreen.screenHeight - game.mainScreen.bottomBarHeight, 20);
    }

    public final void pointerPressed(int x, int y) {

        // если касание в области клавиатуры и клавиша сейчас не удерживается
        if (RectUtil.contains(x, y, 0, game.height, game.width, game.height) && !game.mainScreen.keyHeld) {

            // 0
            if (RectUtil.contains(x, y, game.mainScreen.keyX[7], game.mainScreen.keyY[7], game.mainScreen.keyWidth[7], 70)) {
                game.mainScreen.pressedKeyCode = 48;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 7;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[8], game.mainScreen.keyY[8], game.mainScreen.keyWidth[8], 70)) {
                game.mainScreen.pressedKeyCode = 49;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 8;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[9], game.mainScreen.keyY[9], game.mainScreen.keyWidth[9], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM2;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 9;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[10], game.mainScreen.keyY[10], game.mainScreen.keyWidth[10], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM3;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 10;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[11], game.mainScreen.keyY[11], game.mainScreen.keyWidth[11], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM4;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 11;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[12], game.mainScreen.keyY[12], game.mainScreen.keyWidth[12], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM5;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 12;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[13], game.mainScreen.keyY[13], game.mainScreen.keyWidth[13], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM6;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 13;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[14], game.mainScreen.keyY[14], game.mainScreen.keyWidth[14], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM7;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 14;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[15], game.mainScreen.keyY[15], game.mainScreen.keyWidth[15], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM8;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 15;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[16], game.mainScreen.keyY[16], game.mainScreen.keyWidth[16], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM9;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 16;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[0], game.mainScreen.keyY[0], game.mainScreen.keyWidth[0], 70)) {
                game.mainScreen.pressedKeyCode = 42;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 0;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[2], game.mainScreen.keyY[2], game.mainScreen.keyWidth[2], 70)) {
                game.mainScreen.pressedKeyCode = 35;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 2;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[3], game.mainScreen.keyY[3], game.mainScreen.keyWidth[3], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM4;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 3;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[4], game.mainScreen.keyY[4], game.mainScreen.keyWidth[4], 70)) // 2
            {
                game.mainScreen.pressedKeyCode = KEY_NUM2;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 4;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[5], game.mainScreen.keyY[5], game.mainScreen.keyWidth[5], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM8;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 5;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[6], game.mainScreen.keyY[6], game.mainScreen.keyWidth[6], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM6;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 6;
            } else if (RectUtil.contains(x, y, game.mainScreen.keyX[1], game.mainScreen.keyY[1], game.mainScreen.keyWidth[1], 70)) {
                game.mainScreen.pressedKeyCode = KEY_NUM5;
                game.mainScreen.keyHeld = true;
                game.mainScreen.focusedKey = 1;
            }

            keyPressed(game.mainScreen.pressedKeyCode);
        }
    }

    public final void pointerReleased(int x, int y) {
        game.mainScreen.keyHeld = false;
        keyReleased(game.mainScreen.pressedKeyCode);
    }

    public final void keyPressed(int keyPressed) {
        int keyCode = 0;

        keyCode = keyPressed;

        switch (keyCode) {

            case -21:
            case -6:
            case -5:
            case 21:
            case 42:
            case KEY_NUM5:
                // смена статуса на главное меню

                try {
                    connection.close();
                    // сборка мусора
                    System.gc();

                    Wushu_N60.state = 2;
                    game.mainScreen.screenMode = 0;
                    game.display.setCurrent(game.mainScreen); // переход на главную
                }
                catch (Exception e) {}
                break;
        }
    }

}
