/*
 * Reads color strings of the form #RRGGBB, or #AARRGGBB with the alpha pair dropped, and uses them
 * to style a ThemeActivity. The brightness tests add the three channel values, which range from 0
 * to 765, and compare the sum with a fixed threshold. darkenColor lowers each channel by 20.
 * applyThemeForColor and applyStatusBarColor first pass the input through normalizeColor. The
 * first then picks a light or dark color theme from isLightColor, and the second colors the status
 * bar and sets the navigation bar to the darkened shade.
 */
package app.ads;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import base.ThemeActivity;

public class ColorUtils {

    /**
     * Subtracts 20 from each two-digit hex channel, with a floor of zero, and reassembles the
     * string in lower case. For example, #1A80FF gives 26-20=6, 128-20=108 and 255-20=235, which
     * is #066ceb. A pair that is not hex makes Integer.valueOf throw NumberFormatException.
     */
    public static String darkenColor(String hex){
        // Only the length is checked, so a 9-character #AARRGGBB value returns black, and the
        // first character is skipped without testing for '#'.
        if (hex.length() != 7) return "#000000";
        String rRaw = hex.substring(1, 3);
        String gRaw = hex.substring(3, 5);
        String bRaw = hex.substring(5,7);
        int red = Integer.valueOf(rRaw, 16);
        int green = Integer.valueOf(gRaw, 16);
        int blue = Integer.valueOf(bRaw, 16);


        if (red > 20){
            red = red - 20;
        }else{
            red = 0;
        }

        if (green > 20){
            green = green - 20;
        }else{
            green = 0;
        }

        if (blue > 20){
            blue = blue - 20;
        }else{
            blue = 0;
        }

        String rHex = Integer.toHexString(red);
        String gHex = Integer.toHexString(green);
        String bHex = Integer.toHexString(blue);

        // toHexString drops leading zeros, so 6 becomes "6". Padding each channel keeps the result
        // seven characters long.
        if(rHex.length() == 1){
            rHex = "0" + rHex;
        }
        if(gHex.length() == 1){
            gHex = "0" + gHex;
        }
        if(bHex.length() == 1){
            bHex = "0" + bHex;
        }

        return "#"+rHex+gHex+bHex;
    }

    /**
     * Returns true when the channel sum exceeds 382, about half of 765. #808080 sums to 384 and
     * counts as light, while #7F7F7F sums to 381 and does not. Null, a string with no '#', or a
     * length other than 7 or 9 returns false instead of throwing.
     */
    public static boolean isLightColor(String hex){
        if (hex == null){
            return false;
        }
        if (!hex.contains("#")){
            return false;
        }
        if (hex.length() != 7 && hex.length() != 9){
            return false;
        }

        // substring(3) drops both the '#' and the alpha pair, so #80112233 becomes #112233.
        if (hex.length() == 9){
            hex = "#" + hex.substring(3);
        }

        String rRaw = hex.substring(1, 3);
        String gRaw = hex.substring(3, 5);
        String bRaw = hex.substring(5,7);
        int red = Integer.valueOf(rRaw, 16);
        int green = Integer.valueOf(gRaw, 16);
        int blue = Integer.valueOf(bRaw, 16);

        int totalColor = (red + green + blue);

        if (totalColor > 382) return true;
        return false;

    }

    /**
     * Parses the same way as isLightColor but uses a threshold of 440. #999999 (sum 459) counts as
     * very light, while #808080 (sum 384) is only light.
     */
    public static boolean isVeryLightColor(String hex){
        if (hex == null){
            return false;
        }
        if (!hex.contains("#")){
            return false;
        }
        if (hex.length() != 7 && hex.length() != 9){
            return false;
        }

        if (hex.length() == 9){
            hex = "#" + hex.substring(3);
        }

        String rRaw = hex.substring(1, 3);
        String gRaw = hex.substring(3, 5);
        String bRaw = hex.substring(5,7);
        int red = Integer.valueOf(rRaw, 16);
        int green = Integer.valueOf(gRaw, 16);
        int blue = Integer.valueOf(bRaw, 16);

        int totalColor = (red + green + blue);

        Log.d("Theme Setter", "Color Value: " + totalColor);

        if (totalColor > 440) return true;
        return false;
    }

    public static boolean isLightColorValue(String hex) {
        return isLightColor(hex);
    }

    public static final String normalizeColor(String color) {
        if (color.length() == 9) {
            color = "#" + color.substring(3);
        }
        return color;
    }

    public static final void applyStatusBarColor(ThemeActivity appCompatActivity, String colorStr) {
        colorStr = normalizeColor(colorStr);
        // Bar colors can be set only from API 21. A translucent bar does not show the color set on
        // it, so those flags are cleared first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appCompatActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            appCompatActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            appCompatActivity.getWindow().setStatusBarColor(Color.parseColor(colorStr));
            appCompatActivity.getWindow().setNavigationBarColor(Color.parseColor(ColorUtils.darkenColor(colorStr)));
        }
    }

    public static final void applyLightTheme(ThemeActivity appCompatActivity, String colorStr) {
        appCompatActivity.setTheme(ThemeStyles.lightTheme);
    }

    public static final void applyDarkTheme(ThemeActivity appCompatActivity, String colorStr) {
        appCompatActivity.setTheme(ThemeStyles.darkTheme);
    }

    /**
     * setTheme affects only views inflated after the call.
     */
    public static final void applyThemeForColor(ThemeActivity appCompatActivity, String colorStr) {
        colorStr = normalizeColor(colorStr);

        if (isLightColor(colorStr)) {
            appCompatActivity.setTheme(ThemeStyles.lightColorTheme);
        } else {
            appCompatActivity.setTheme(ThemeStyles.darkColorTheme);
        }

        if (appCompatActivity.getWindow().getDecorView() != null) {
            if (isLightColor(colorStr)) {
                // nothing to adjust
            } else {
                // nothing to adjust
            }
        }
    }

    public static final void applyThemeDarkVariant(ThemeActivity appCompatActivity, String colorStr) {
        appCompatActivity.setTheme(ThemeStyles.darkColorTheme);
    }

    public static final void applyThemeAltVariant(ThemeActivity appCompatActivity, String colorStr) {
        appCompatActivity.setTheme(ThemeStyles.altTheme);
    }
}
