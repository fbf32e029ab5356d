/*
 * Wraps a view's click listener so that quick repeated taps reach the consumer only once per pass
 * of the main looper; each listener keeps its own enabled flag.
 */
package ie.welvitec.welvitec_android.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.reactivex.functions.Consumer;

public final class RxUtils {

    private RxUtils() {
    }

    /** Calls the consumer on a click; further clicks are ignored until the main looper has run once. */
    public static void click(View view, Consumer<Object> onClick) {
        view.setOnClickListener(new View.OnClickListener() {
            private boolean enabled = true;

            @Override
            public void onClick(View v) {
                if (!enabled) {
                    return;
                }
                enabled = false;
                // The re-enable is queued before the consumer runs, so clicks are accepted again
                // after the looper drains even if the consumer throws.
                new Handler(Looper.getMainLooper()).post(() -> enabled = true);
                try {
                    // Consumer.accept declares Exception, so checked exceptions are wrapped in
                    // RuntimeException and runtime ones are rethrown unchanged.
                    onClick.accept(v);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
