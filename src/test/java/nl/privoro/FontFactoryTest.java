/*
 * Checks that FontFactory loads a named font asset, returns the same Typeface instance when that
 * name is asked for again, and returns null rather than throwing for a name with no asset.
 */
package nl.privoro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontFactoryTest {

    @Test
    public void namedFontLoadsOnceAndMissingOneIsNull() {
        FontFactory fonts = FontFactory.getInstance(RuntimeEnvironment.getApplication());
        Typeface lotus = fonts.getFont("golden_lotus.ttf");
        assertNotNull(lotus);
        assertSame(lotus, fonts.getFont("golden_lotus.ttf"));
        assertNull(fonts.getFont("no_such_font.ttf"));
    }
}
