/*
 * Submits one finished game's name, email and score to the score server as query parameters of an
 * HTTP GET, reads only the response code, and then returns the display to the menu. ScoreForm
 * calls submit after buildScoreRecord has filled game.scoreForm.email, which is read here.
 * screenState becomes 2 on success and 13 on any exception, and the connection is closed in both
 * cases.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// запрос результатов
final class ScoreRequest {

    HttpConnection connection; // соединение
    int score; // результат
    String name; // ник игрока

    Wushu_N60 game;

    ScoreRequest(Wushu_N60 game)
    {
        this.game = game;
    }

    // отправка результатов пользователя
    public void submit(int score, String playerName)
    {
        this.score = score;

        // Spaces in the name become underscores before percent-encoding.
        this.name = new String(playerName);

        try {
            // соединение для передачи игровых результатов
            connection = (HttpConnection) Connector.open(""
                    + "http://www.scores.example/backend/scoresubmission.asp?game=Rogue_Fighter&name="
                    + encode(name.replace(' ', '_')) + "&email=" + encode(game.scoreForm.email) + "&score=" + this.score);

            // Asking for the response code is what sends the request; the code itself is not
            // checked.
            connection.getResponseCode(); // получение кода ответа от сервера

            // переход к главному меню
            Wushu_N60.screenState = 2;
            game.display.setCurrent(game.menuCanvas);
        }
        catch(Exception e) {

            e.printStackTrace();

            // оишибка соединения с сервером
            Wushu_N60.screenState = 13;
            game.display.setCurrent(game.menuCanvas);
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    // кодирование значения параметра запроса (служебные символы ASCII заменяются на %XX)
    private static String encode(String value)
    {
        // A null argument becomes the text "null".
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Letters, digits, '-', '_', '.' and every char from 0x80 up are copied as they are.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.' || ch >= 0x80) {
                out.append(ch);
            } else {
                // ORing with 0x100 pads the hex form to three digits, so dropping the first leaves
                // exactly two. A space (0x20) gives "120" and then "%20"; '@' gives "%40".
                out.append('%').append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
            }
        }

        return out.toString();
    }
}
