/*
 * Checks the colour helpers, the theme and bar colours, and extension-based MIME lookup against
 * fixed inputs and expected outputs.
 */
package app.ads;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMimeTypeMap;

import android.webkit.MimeTypeMap;

import base.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void colorsDarkenAndClassify() {
        // Each channel drops by 20: 0x1e to 0x0a, 0x32 to 0x1e and 0x14 to 0x00.
        assertEquals("#0a1e00", ColorUtils.darkenColor("#1e3214"));
        assertEquals("#000000", ColorUtils.darkenColor("#fff"));
        assertTrue(ColorUtils.isLightColor("#ffeedd"));
        // An eight-digit value with a leading alpha byte is still classified by its colour.
        assertTrue(ColorUtils.isLightColor("#ffcccccc"));
        assertFalse(ColorUtils.isLightColor("#333333"));
        // Without a leading # the value is not treated as light.
        assertFalse(ColorUtils.isLightColor("cccccc"));
        assertTrue(ColorUtils.isVeryLightColor("#f0f0f0"));
        assertFalse(ColorUtils.isVeryLightColor("#909090"));
        // Normalising drops the alpha byte of an eight-digit colour.
        assertEquals("#112233", ColorUtils.normalizeColor("#ff112233"));
    }

    @Test
    public void themesFollowTheColour() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ColorUtils.applyThemeForColor(activity, "#eeeeee");
        assertEquals(ThemeStyles.lightColorTheme, org.robolectric.Shadows.shadowOf(activity).callGetThemeResId().intValue());
        ColorUtils.applyThemeForColor(activity, "#112233");
        assertEquals(ThemeStyles.darkColorTheme, org.robolectric.Shadows.shadowOf(activity).callGetThemeResId().intValue());
        ColorUtils.applyStatusBarColor(activity, "#ff336699");
        assertEquals(0xff336699, activity.getWindow().getStatusBarColor());
        // The navigation bar gets the status colour darkened by 20 per channel: 0x33 to 0x1f, 0x66
        // to 0x52 and 0x99 to 0x85.
        assertEquals(0xff1f5285, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void mimeTypesByExtension() {
        // Registering pdf with the shadow map lets the test expect pdf to be found through
        // MimeTypeMap.
        org.robolectric.Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The query string is ignored, and the extension is matched regardless of case.
        assertEquals("video/mp4", MimeTypes.getMimeType("http://h/v.MP4?x=1"));
        assertEquals("audio/mp3", MimeTypes.getMimeType("song.mp3"));
        assertEquals("image/jpeg", MimeTypes.getMimeType("a.jpg"));
        assertEquals("application/pdf", MimeTypes.getMimeType("a.b/file.pdf"));
        assertEquals("application/noteastic-note", MimeTypes.getMimeType("note.nnp"));
        assertEquals("application/*", MimeTypes.getMimeType("file.zzz"));
        assertEquals("*/*", MimeTypes.getMimeType("nodot"));
    }
}
