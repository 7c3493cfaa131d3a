package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Utility class for manipulating colors.
 *
 */
public class ColorUtils {
    /**
     * Returns a version of the color with the specified alpha value applied.
     *
     * @param color the color to be modified.
     * @param alpha the alpha value, from 0 to 255.
     */
    public static int withAlpha(int color, int alpha) {
        // Scales rather than replaces the existing alpha: with color alpha 128 and alpha 255 the
        // result stays 128; with alpha 128 it becomes 64 (integer division truncates).
        int scaledAlpha = (alpha * Color.alpha(color)) / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    /**
     * Returns the <code>attributeId</code> value from the specified context's theme.
     *
     * @param context      the context to retrieve the theme from.
     * @param attributeId  the attribute id to look up.
     * @param defaultColor the color to return if the specified attribute could not be found.
     */
    public static int getThemeColorOr(Context context, int attributeId, int defaultColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attributeId);
        // A null resolve result means the attribute was not found; typedValue.data is used as-is,
        // without checking that it holds a color.
        return typedValue != null ? typedValue.data : defaultColor;
    }

    /**
     * Returns a blended color from the startColor faded by the fade amount. This allows fading to
     * non-opaque colors. The alpha component of the fadeColor is scaled by fadeAmount.
     *
     * @param startColor the starting color.
     * @param fadeColor  the color to fade in to.
     * @param fadeAmount the amount to fade the fade color in.
     * @return color of the startColor faded by the fade amount, shifting towards the fade color
     */
    public static int blendWithAlpha(int startColor, int fadeColor, float fadeAmount) {
        // Only the fade color's alpha is scaled: alpha 200 with fadeAmount 0.25 gives 50. Amounts
        // above 1 can push past 255.
        int fadeAlpha = Math.round(Color.alpha(fadeColor) * fadeAmount);
        return compositeOver(startColor, androidx.core.graphics.ColorUtils.setAlphaComponent(fadeColor, fadeAlpha));
    }

    /**
     * Composites two colors. The second color is painted over the first color, taking into account
     * alpha of both colors.
     *
     * @param background the bottom color
     * @param foreground the top color
     * @return composited color
     */
    public static int compositeOver(int background, int foreground) {
        // The argument order is swapped here: compositeColors takes the foreground first, then
        // the background.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Returns a color that blends the base theme color with the overlay theme color, whose alpha
     * is scaled by the given amount.
     *
     * @param view       the view whose context is used to fetch the theme colors.
     * @param baseId     the attribute id of the base color.
     * @param overlayId  the attribute id of the overlay color.
     * @param opacity    the amount by which the overlay color's alpha is scaled.
     * @return int the blended color
     */
    public static int blendViewColors(View view, int baseId, int overlayId, float opacity) {
        // Both ids are theme attribute ids resolved from the view; the opacity is a plain float
        // factor, not an id.
        int backgroundColor = getViewThemeColor(view, baseId);
        int overlayColor = getViewThemeColor(view, overlayId);
        return blendWithAlpha(backgroundColor, overlayColor, opacity);
    }

    /**
     * Returns the <code>attributeId</code> value from the specified context's theme.
     *
     * @param context     the context to retrieve the theme from.
     * @param attributeId the attribute id to look up.
     * @param errorMessageComponent named in the error thrown when the attribute is missing.
     */
    public static int getNamedThemeColor(Context context, int attributeId, String errorMessageComponent) {
        return MaterialAttributes.resolveOrThrow(context, attributeId, errorMessageComponent);
    }

    /**
     * Returns the <code>attributeId</code> value from the specified view.
     *
     * @param view        the view whose context is used to fetch the theme color.
     * @param attributeId the attribute id to look up.
     */
    public static int getViewThemeColor(View view, int attributeId) {
        return MaterialAttributes.resolveOrThrow(view, attributeId);
    }

    /**
     * Returns the <code>attributeId</code> value from the specified view.
     * @param view      the view whose context is used to fetch the theme color.
     * @param attributeId         the attribute id to look up.
     * @param defaultColor         the color to return if the specified attribute could not be found.
     */
    public static int getViewThemeColorOr(View view, int attributeId, int defaultColor) {
        return getThemeColorOr(view.getContext(), attributeId, defaultColor);
    }

    /**
     * Returns whether the specified color is light in value.
     *
     * @param color the color to check.
     */
    public static boolean isLightColor(int color) {
        // Fully transparent (0) is never treated as light, whatever luminance reports; the
        // threshold is strictly above 0.5.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }
}
