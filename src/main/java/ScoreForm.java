import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// класс результатов игры
final class ScoreForm extends Form implements CommandListener {

    private Wushu_N60 game;

    private TextField nameField;
    private TextField emailField;

    private Command submitCommand;
    private Command cancelCommand;

    String playerName;
    String email;

    String scoreRecord;

    private int tempScore;
    private String tempName;
    private int swapCount;

    private String[] entries = new String[4];
    private String remainingData;


    // конструктор результатов
    ScoreForm(Wushu_N60 game)
    {
        // название формы
        super("Submit Your Score");

        this.game = game;

        // команды
        submitCommand = new Command("Submit", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        // информационные поля
        nameField = new TextField("*Your name:", "", 15, TextField.ANY);
        emailField = new TextField("*Email:", "", 30, TextField.ANY);

        if (game.playerData != null && game.playerData != "") // если в базе данные игрока есть (отличные от "")
        {
            remainingData = game.playerData; // записываем в remainingData имя и мейл игрока

            int i = 0;

            while (remainingData.indexOf("::") != -1)
            {
                entries[i] = remainingData.substring(0, remainingData.indexOf("::")); // копируем очередную часть до разделителя
                remainingData = remainingData.substring(remainingData.indexOf("::") + 2); // в remainingData остаётся остаток строки
                i++;
            }

            nameField.setString(entries[0]); // имя
            emailField.setString(entries[1]); // email
        }

        this.addCommand(submitCommand);
        this.addCommand(cancelCommand);

        this.append(nameField);
        this.append(emailField);

        this.setCommandListener(this);
    }

    // действие кнопки
    public void commandAction(Command command, Displayable s)
    {
        if (command == submitCommand) // кнопка отправки
        {
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) // проверка заполнения полей имени и емейла
            {
                Alert errorAlert = new Alert("");
                errorAlert.setString("Please fill the fields marked with '*'"); // алерт "заполните поля"
                errorAlert.setType(AlertType.INFO);
                errorAlert.setTimeout(Alert.FOREVER);
                game.display.setCurrent(errorAlert); // если имя или емейл отсутствуют, то даем алерт
            }
            else
            { // если все нормально, то

                playerName = nameField.getString(); // записываем имя игрока

                // добавление результата игрока на последнее место списка
                game.menuCanvas.scores[5] = game.fightCanvas.totalScore;
                game.menuCanvas.playerNames[5] = playerName;
                buildScoreRecord();

                // отправка результатов на сервер
                Wushu_N60.screenState = 11; // статус отправки результатов на сервер

                game.scoreRequest.submit(game.fightCanvas.totalScore, game.scoreForm.playerName); // отправка результатов и имени (Ник Игрока)

                game.display.setCurrent(game.menuCanvas);
            }

        }
        else if (command == cancelCommand) // кнопка отмены
        {
            Wushu_N60.screenState = 16;
            game.display.setCurrent(game.menuCanvas);
        }
    }


    // построение записи результата
    public void buildScoreRecord()
    {
        playerName = nameField.getString(); // записываем имя игрока в playerName
        email = emailField.getString(); // записываем мейл игрока в email

        // пузырьковая сортировка результатов (по убыванию)

        for (int i = 0; i < game.menuCanvas.scores.length; i++)
        {
            swapCount = 0;
            for (int ii = 0; ii < game.menuCanvas.scores.length - i - 1; ii++)
            {
                if (game.menuCanvas.scores[ii] < game.menuCanvas.scores[ii + 1]) {
                    tempScore = game.menuCanvas.scores[ii];

                    tempName = game.menuCanvas.playerNames[ii];

                    game.menuCanvas.scores[ii] = game.menuCanvas.scores[ii + 1];
                    game.menuCanvas.playerNames[ii] = game.menuCanvas.playerNames[ii + 1];

                    game.menuCanvas.scores[ii + 1] = tempScore;
                    game.menuCanvas.playerNames[ii + 1] = tempName;
                    swapCount++;
                }
            }

            if (swapCount == 0)
            {
                break;
            }
        }

        // обновление списка результатов
        scoreRecord = game.menuCanvas.playerNames[0] + "@" + game.menuCanvas.scores[0] + "/" + game.menuCanvas.playerNames[1] + "*" + game.menuCanvas.scores[1] + "~" + game.menuCanvas.playerNames[2] + "^" + game.menuCanvas.scores[2] + "(" + game.menuCanvas.playerNames[3] + ")" + game.menuCanvas.scores[3] + "!" + game.menuCanvas.playerNames[4] + "#" + game.menuCanvas.scores[4] + "%" + game.menuCanvas.playerNames[5] + "&" + game.menuCanvas.scores[5];
        game.playerData = playerName + "::" + email + "::" + game.menuCanvas.maxLevelIndex; // данные игрока: имя, мейл и индекс уровня

        scoreRecord += "$" + game.playerData; // добавляем почту и имя в запись

        RecordStorage.save(scoreRecord); // сохранение записи
    }
}
