/*
 * Stand-in for the carrier billing SDK's GameInterface, which no package registry serves. It holds
 * only the members the game calls. It sells nothing: every purchase answers unpaid (result 2) and no
 * item is activated, unless a test itself switches it with setPaidForTest.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

    public static final int PAID = 1;
    public static final int UNPAID = 2;

    private static boolean paid;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public interface ILaunchCallback {
        void onAnimationCompleted(boolean musicEnabled);
    }

    /** For tests only: makes the purchases that follow answer paid (or unpaid again). */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void initializeApp(Activity activity) {
    }

    public static void initializeApp(Activity activity, String gameName, String cpName, String serviceTel) {
    }

    public static void doBilling(Context ctx, boolean useSms, boolean isRepeated, String billingIndex,
            String cpParam, IPayCallback cb) {
        cb.onResult(paid ? PAID : UNPAID, billingIndex, null);
    }

    public static boolean getActivateFlag(String billingIndex) {
        return paid;
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void viewMoreGames(Context ctx) {
    }

    public static void exit(Context ctx, final GameExitCallback cb) {
        new AlertDialog.Builder(ctx)
                .setMessage("Exit?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onCancelExit();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
