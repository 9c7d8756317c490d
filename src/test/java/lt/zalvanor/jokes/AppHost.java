package lt.zalvanor.jokes;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import lt.zalvanor.jokes.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: builds MainActivity, runs the main looper and
 * the AsyncTasks until the categories show, and prints the title and each category on the screen.
 * Run it with: mvn -B -ntp test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.categoriesGridView);
        idleUntil(() -> grid.getChildCount() > 0);

        System.out.println(activity.getSupportActionBar().getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.catNameTextView);
            System.out.println("  " + name.getText());
        }
    }

    /**
     * Runs the main looper's queue, then again until the condition holds, for at most ten
     * seconds, while the AsyncTasks work on their own threads.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
