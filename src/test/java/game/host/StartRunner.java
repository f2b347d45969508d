package game.host;

import android.app.AlertDialog;
import android.view.MotionEvent;

import org.junit.Test;

/**
 * Starts the game as a phone would and plays the steps of the system property "steps", separated
 * by ';': tap:X,Y  press:X,Y  drag:X,Y  release:X,Y (game coordinates, 533x320)  key:CODE  wait:MS
 * ok  cancel (buttons of the dialog shown)  save:FILE.png. Not part of the test suite; see README.
 */
public class StartRunner extends OnPhone {

    @Test
    public void start() throws Exception {
        Phone phone = Phone.start();
        // Without the property the run only lets the game go for ten seconds. A trailing ';' is
        // harmless, because split drops trailing empty strings. An empty step in between, as in
        // ';;', reaches the default case and throws.
        for (String step : System.getProperty("steps", "wait:10000").split(";")) {
            // The limit of 2 keeps every later ':' inside the argument, so a save file name may
            // contain one.
            String[] parts = step.trim().split(":", 2);
            // Steps with no argument get an empty array, so tap, press, drag or release without
            // coordinates throw on xy[0].
            String[] xy = parts.length > 1 ? parts[1].split(",") : new String[0];
            System.out.println("step " + step.trim());
            switch (parts[0]) {
                case "tap":
                    phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "press":
                    // Unlike tap, press, drag and release each send one event, so a drag is press,
                    // then any number of drags, then release.
                    phone.touch(MotionEvent.ACTION_DOWN, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "drag":
                    phone.touch(MotionEvent.ACTION_MOVE, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "release":
                    phone.touch(MotionEvent.ACTION_UP, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "key":
                    phone.key(Integer.parseInt(parts[1]));
                    break;
                case "wait":
                    phone.run(Long.parseLong(parts[1]));
                    break;
                case "ok":
                    phone.pressDialog(AlertDialog.BUTTON_POSITIVE);
                    break;
                case "cancel":
                    phone.pressDialog(AlertDialog.BUTTON_NEGATIVE);
                    break;
                case "save":
                    phone.save(parts[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }
}
