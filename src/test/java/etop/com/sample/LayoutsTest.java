/*
 * Inflates every XML file in src/main/res/layout with the inflater of a themed activity. A layout
 * that names a missing view class, or that fails to build with this theme, fails the test with the
 * layout's name.
 */
package etop.com.sample;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.vtscan.asian.chinese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout of the app inflates with its theme: each view class it names exists and builds. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(ExportImportActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // The layout id is looked up on R.layout by the file name. Passing false with a
                // parent gives layout params without attaching the view.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
