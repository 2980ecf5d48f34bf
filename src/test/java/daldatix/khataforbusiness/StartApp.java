package daldatix.khataforbusiness;

import android.app.Activity;
import android.content.Intent;

import daldatix.khataforbusiness.acticvity.SplashLogoActivity;
import daldatix.khataforbusiness.server.LedgerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp). It starts the
 * ledger server stand-in on 127.0.0.1, points the app at it with khata.server, starts the app from its launcher
 * and follows the activities that the app itself starts, printing each screen and saving it under
 * target/screens, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LedgerServer server = LedgerServer.start(Integer.getInteger("port", 0));
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        System.out.println("ledger server on http://127.0.0.1:" + server.port());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashLogoActivity.class);
            Activity screen = AppScreens.launch(launcher);
            for (int n = 1; screen != null; n++) {
                String name = n + "-" + screen.getClass().getSimpleName();
                System.out.println("screen " + screen.getClass().getName() + " -> " + AppScreens.shoot(screen, name));
                for (String text : AppScreens.texts(screen)) {
                    System.out.println("  | " + text);
                }
                screen = AppScreens.followNext();
            }
            System.out.println("the last screen waits for the user");
        } finally {
            server.stop();
        }
    }
}
