package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivetor.mixilauncher.HomeActivity;
import com.brivetor.mixilauncher.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts MixiLauncher as a TV box does, against the stub server, and reports its home screen:
 * mvn -q test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartHome {

	@Test
	public void start() throws Exception {
		StubServer server = Host.startServer();
		System.out.println("stub server: listening at " + server.getBase());
		HomeActivity home = Host.<HomeActivity>launch().get();
		ViewPager slider = (ViewPager) home.findViewById(R.id.imageSlider);
		Host.runUntil(() -> slider.getAdapter().getCount() > 0);

		System.out.println("time:    " + text(home, R.id.timeLabel));
		System.out.println("day:     " + text(home, R.id.dayLabel));
		System.out.println("month:   " + text(home, R.id.monthLabel));
		System.out.println("message: " + text(home, R.id.emerTextLabel));
		int[] menus = { R.id.liveMenu, R.id.seriesMenu, R.id.settingMenu };
		String[] lists = { "live", "series", "other" };
		for (int i = 0; i < menus.length; i++) {
			home.findViewById(menus[i]).requestFocus();
			System.out.println("slider pages (" + lists[i] + "): " + slider.getAdapter().getCount());
		}
		home.findViewById(R.id.liveMenu).requestFocus();
		// The banner images arrive from the server in the background
		long shown = System.currentTimeMillis() + 2000;
		Host.runUntil(() -> System.currentTimeMillis() > shown);

		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screen:  target/home.png");
		server.stop();
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
