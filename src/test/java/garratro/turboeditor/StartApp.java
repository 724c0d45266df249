/*
 * Runs as a Robolectric test. It starts ClientActivity from a launcher intent and lets the main
 * looper run so posted work settles. It then walks the decor view's tree printing each shown text,
 * and renders the tree into a PNG.
 */
package garratro.turboeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import garratro.turboeditor.activity.ClientActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches ClientActivity as Android does, prints the texts on screen
 * and saves a picture of it to target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class, launch).setup().get();
        // Fifty rounds of idle and a 20 ms sleep, about one second, give background threads time
        // to post results for the next idle to run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // In native graphics mode, draw produces real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * A hidden view skips its whole subtree, and empty texts aren't printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
