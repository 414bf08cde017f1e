/*
 * Inflates three app layouts and checks that the classes from package nl.v found in their view
 * trees are exactly the seven expected. Each of those views must therefore inflate and appear in
 * at least one layout, and none beyond them may appear.
 */
package nl.v;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ViewsInflateTest {

    /**
     * Walks the tree depth first, adding a view's class when its package is nl.v and recursing
     * into the children of any ViewGroup. The set keeps each class once, however often it appears.
     */
    private static void collect(View view, Set<Class<?>> classes) {
        if (view.getClass().getPackage().getName().equals("nl.v")) {
            classes.add(view.getClass());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), classes);
            }
        }
    }

    @Test
    public void appLayoutsWithEachViewInflate() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        Set<Class<?>> classes = new HashSet<>();
        for (int layout : new int[]{R.layout.selection_tool, R.layout.screen_shelf_book, R.layout.screen_menu_authors}) {
            collect(inflater.inflate(layout, null), classes);
        }
        // These unqualified names are not imported from android.widget, so they resolve to the
        // nl.v classes of this package.
        assertEquals(new HashSet<>(Arrays.asList(ImageView.class, RelativeLayout.class, LinearLayout.class,
                FrameLayout.class, Button.class, EditText.class, TextView.class)), classes);
    }
}
