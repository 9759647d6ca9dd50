// test-only MIDlet: does what SplashCanvas.run() does once the key checks out
public class BehindSplash extends Wushu_N60 {

    static BehindSplash started;

    protected void startApp()
    {
        // Kept so that the tests can reach the instance the emulator started.
        started = this;
        xConst();
        xCont();
    }
}
