package ie.welvitec.welvitec_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app under Robolectric against the server stand-in, with the basket of
 * the file named by -Dbasket, signed in through the sign-in call; prints the basket screen's texts and
 * writes a PNG of the window to -Dpng (default app/target/basket.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Override
    protected boolean signedIn() {
        // Starts with no session; seed() signs in through the server instead.
        return false;
    }

    @Before
    public void seed() throws Exception {
        File basket = new File(System.getProperty("basket", new File(ROOT, "stubs/basket.json").getPath()));
        AppSettings settings = AppSettings.getInstance();
        // Superclass @Before methods run first, so this replaces the basket stored there and
        // restores it again from the chosen file.
        settings.getPreferences().edit().putString("basket", new String(Files.readAllBytes(basket.toPath()), "UTF-8")).commit();
        Basket.getInstance().restoreBasket();
        // blockingFirst waits for the sign-in response; its data becomes the session cookie.
        settings.setCookie(KoinJavaComponent.<AccountRestServiceRx>get(AccountRestServiceRx.class).signIn("0851234567").blockingFirst().getData());
    }

    @Test
    public void run() throws Exception {
        startApp();
        // A further 1.5 s after the basket screen appears, idling the looper, so late responses
        // are shown before the capture.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        System.out.println("== Basket screen ==\n" + allText(window));
        // The window must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", new File(ROOT, "app/target/basket.png").getPath()));
        // The PNG's folder must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Window written to " + png);
    }
}
