/*
 * Builds one CarromCanvas on the first start and reuses it afterward, shows it and schedules its
 * frame; pausing ends the round through the canvas's game field, and exitApp ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CarromMIDlet extends MIDlet {
    CarromCanvas game;
    public Display display;

    protected final void startApp() {
        try {
            if (game == null)
                game = new CarromCanvas(this);
            display = Display.getDisplay(this);
            display.setCurrent(game);
            game.scheduleFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void pauseApp() {
        game.game.endRound();
    }

    protected final void destroyApp(boolean arg0) {
    }

    public final void exitApp() {
        notifyDestroyed();
    }

}
