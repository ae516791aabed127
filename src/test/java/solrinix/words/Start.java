package solrinix.words;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: opens the real MainActivity, writes what the main
 * screen shows to target/words.txt and a picture of it to target/words.png. Not a test: the
 * README's start command runs it and prints target/words.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs whatever the main looper has queued for the next two seconds of fake time, so
		// delayed posts finish before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View screen = main.getWindow().getDecorView();
		// The qualifiers give a 360x640 dp screen at xhdpi (two pixels per dp), so this bitmap is
		// 720x1280 pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist
		// or this throws.
		try (FileOutputStream out = new FileOutputStream("target/words.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileWriter out = new FileWriter("target/words.txt", StandardCharsets.UTF_8)) {
			out.write(main.words.getText() + "\n" + main.by.getText() + "\n" + main.vol.getText() + "  "
					+ ((TextView) main.findViewById(R.id.main_marks_text)).getText() + "\nscreen: target/words.png\n");
		}
	}
}
