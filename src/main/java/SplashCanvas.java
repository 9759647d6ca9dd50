/*
 * Shows a splash image for a fixed delay, then hands control to the game. start2 starts a thread
 * whose run sleeps for the millisecond count in strings[0] and then calls game.xConst and
 * game.xCont. paint rebuilds the image from game.xBbt using digits of key, and places it with a
 * position and anchor also derived from those digits. If loading fails or any derived check does
 * not hold, the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// загрузочный экран
public class SplashCanvas extends Canvas
        implements Runnable {

    private Wushu_N60 game;

    /**
     * Every character of key is read through digitValue, so each position used must be a decimal
     * digit.
     */
    private String key = strings[1];

    public SplashCanvas(Wushu_N60 game) {
        setFullScreenMode(true);
        this.game = game;
    }

    // запуск
    public void start2() {
        new Thread(this).start();
        Display.getDisplay(game).setCurrent(this);
    }

    // отрисовка
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        Image logoImage;
        int x;
        int y;
        int anchor;
        // при неверном ключе или изображении приложение закрывается
        if ((logoImage = loadImage()) != null
                && (x = shiftRight(getWidth())) > digitValue(key.charAt(digitValue(key.charAt(0))))
                && (y = shiftRight(getHeight())) > digitValue(key.charAt(digitValue(key.charAt(0))))
                && (anchor = shiftRight(digitValue(key.charAt(0)) * digitValue(key.charAt(1)))) == digitValue(key.charAt(digitValue(key.charAt(3))))) {
            // The four tests run left to right, so x, y and anchor are only assigned when the
            // earlier tests pass.
            g.drawImage(logoImage, x, y, anchor);
        } else {
            exitGame();
        }
    }

    // сдвиг битов вправо на величину, заданную ключом
    private int shiftRight(int i) {
        return i >> digitValue(key.charAt(digitValue(key.charAt(digitValue(key.charAt(3))))));
    }

    // загрузка заставки
    private Image loadImage() {
        Image img = null;

        try {

            byte[] bString = game.xBbt;
            byte[] b = new byte[bString.length];

            int i = 0;
            while (i < b.length) {
                // Each output byte is the bitwise complement of the input byte minus key digit 1,
                // plus one where the index modulo digit 0 equals digit 2. For example, with input
                // 10 and digit 1 equal to 3, ~10 is -11 and the result is -14.
                byte m = (byte) (~bString[i] - digitValue(key.charAt(1)));
                if (i % digitValue(key.charAt(0)) == digitValue(key.charAt(2)))
                {
                    m++;
                }
                b[i] = m;
                i++;
            }

            // createImage throws if the rebuilt bytes are not a decodable image. The catch then
            // exits and null is returned, which paint also treats as failure.
            img = Image.createImage(b, 0, b.length);

        } catch (Exception e) {
            exitGame();
        }

        return img;
    }

    public int digitValue(char symb) {
        // Integer.parseInt throws NumberFormatException for any non-digit character.
        return Integer.parseInt(String.valueOf(symb));
    }

    private void exitGame() {
        game.notifyDestroyed();
    }

    // поток заставки
    public void run() {
        try {
            // Any exception from the sleep, the parse or the two game calls destroys the MIDlet.
            Thread.sleep(Long.parseLong(strings[0]));
            game.xConst();
            game.xCont();
        } catch (Exception e) {

            exitGame();
        }
    }

    // static field declarations
    private static final String[] strings = {xorString(toChars("")), xorString(toChars(""))};

    // convert string to char array (a single char is additionally xored)
    private static char[] toChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'G';
        }
        return chars;
    }

    // xorString
    private static String xorString(char[] chars) {
        // Each char is XORed with one of five masks chosen by its index modulo 5, so applying the
        // method twice restores the input.
        for (int i = 0, n = chars.length; n > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x78;
                    break;
                case 1:
                    mask = 0x39;
                    break;
                case 2:
                    mask = 0x1a;
                    break;
                case 3:
                    mask = 0x4f;
                    break;
                default:
                    mask = 0x47;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars);
    }
}
