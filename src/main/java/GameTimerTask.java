import java.util.TimerTask;

// таймер игры
final class GameTimerTask extends TimerTask {

    private Wushu_N60 game;

    GameTimerTask(Wushu_N60 game)
    {
        this.game = game;
    }

    public final void run() {
        switch (game.mainScreen.screenMode) // смена экрана
        {
            case 0: // экран навигации (mainScreen)
                game.mainScreen.repaint(); // перерисовываем экран
                break;
            case 1: // экран начальной загрузки (splashScreen) заставка
                game.splash.start2(); // стартуем заставку
                break;
            case 2: // экран игры (gameScreen)
                game.gameScreen.repaint(); // перерисовываем экран
                break;
            default:
                game.mainScreen.repaint(); // главная
                break;
        }
    }
}
