package jp.solvadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.solvadex.Login.LoginActivity;

/**
 * The app's start on this machine (Robolectric is its host): starts the backend stand-in, points
 * the app at it, launches the launcher activity and, given -Dcompany, -Duser and -Dpassword, logs
 * in. It prints the screen it ends on and saves it as target/start.png.
 * Run: mvn -q test -Dtest=Start [-Dcompany=samplecorp -Duser=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** OkHttp's request log goes to java.util.logging here; the start shows the screen only. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    @Test
    public void start() throws Exception {
        HTTP_LOG.setLevel(Level.WARNING);
        AppDriver.startServer();
        AppDriver.routeImages();
        String user = System.getProperty("user");
        Activity screen = user == null
                ? AppDriver.launch(LoginActivity.class, null)
                : AppDriver.login(System.getProperty("company", ""), user, System.getProperty("password", ""));
        AppDriver.idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(root)) System.out.println("  " + text);
        for (String text : AppDriver.dialogTexts()) System.out.println("  [dialog] " + text);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
