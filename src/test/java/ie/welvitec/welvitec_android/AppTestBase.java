package ie.welvitec.welvitec_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.welvitec.stubs.StubServer;
import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Runs the app under Robolectric against the server stand-in, with the basket of stubs/basket.json. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Found once by walking up from the working directory, so tests run from the module or from
     * the project root.
     */
    protected static final File ROOT = findRoot();
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Whether the app starts with a session cookie; override to start signed out. */
    protected boolean signedIn() {
        return true;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 here, and the base URL below uses the port the server reports.
        server = StubServer.start(0, new File(ROOT, "stubs/server/data.json").toPath());
        AppSettings settings = AppSettings.getInstance();
        settings.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        // An empty cookie leaves the app signed out; otherwise it starts with a new session.
        settings.setCookie(signedIn() ? server.newSession() : "");
        String basket = new String(Files.readAllBytes(new File(ROOT, "stubs/basket.json").toPath()), "UTF-8");
        // commit() writes synchronously, so the basket is stored before restoreBasket reads it.
        settings.getPreferences().edit().putString("basket", basket).commit();
        // Base URL, cookie and basket are all set before any test launches the activity.
        Basket.getInstance().restoreBasket();
    }

    @After
    public void stopServer() {
        if (controller != null) {
            // Finished before tearing down, so the activity goes through its finishing lifecycle.
            activity.finish();
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts MainActivity without waiting for any screen. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /** Starts MainActivity and waits until the basket screen is shown. */
    protected MainActivity startApp() {
        launch();
        // Waits for the basket screen, since the first screen isn't shown until posted work runs.
        waitFor(() -> current(BasketFragment.class) != null);
        return activity;
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // In PAUSED looper mode nothing posted to the main looper runs until it is idled, so
            // every wait must go through here.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for a condition");
            try {
                // Gives background threads, such as network calls to the server, time to deliver
                // between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown screen if it is a cls (with its view), else null. */
    protected <T extends Fragment> T current(Class<T> cls) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Must also be resumed with a view, so a screen that is still being replaced doesn't
        // count.
        return cls.isInstance(f) && f.isResumed() && f.getView() != null ? cls.cast(f) : null;
    }

    /** Clicks and idles the main looper (clicks are debounced until it runs). */
    protected void click(View view) {
        view.performClick();
        // Idling runs the re-enable posted by RxUtils.click, so a following click isn't dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the visible TextViews of a view tree, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static String allText(View root) {
        return String.join("\n", texts(root));
    }

    private static void collect(View v, List<String> out) {
        // A hidden view's whole subtree is skipped; texts come depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static File findRoot() {
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs").isDirectory()) return d;
        }
        throw new IllegalStateException("stubs/ not found above " + System.getProperty("user.dir"));
    }
}
