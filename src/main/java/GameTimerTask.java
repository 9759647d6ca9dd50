import java.util.TimerTask;

// таймер игры
final class GameTimerTask extends TimerTask {

    private Wushu_N60 game;

    GameTimerTask(Wushu_N60 game)
    {
        this.game = game;
    }

    public final void run() {
        switch (game.menuCanvas.screenMode) // смена экрана
        {
            case 0: // экран навигации (menuCanvas)
                game.menuCanvas.repaint(); // перерисовываем экран
                break;
            case 1: // глобальная таблица результатов (highScoreCanvas)
                game.highScoreCanvas.loadScores(); // загружаем результаты
                break;
            case 2: // экран игры (fightCanvas)
                game.fightCanvas.repaint(); // перерисовываем экран
                break;
            default:
                game.menuCanvas.repaint(); // главная
                break;
        }
    }
}
