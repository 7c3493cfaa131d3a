/*
 * Turns a 0..100 seek bar position into a parameter for the one GPUImage adjustment filter it
 * wraps, by a straight-line map onto that filter's range, and sets it on the filter at once.
 */
package camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Maps a seek bar position 0..100 onto the range of the wrapped filter: brightness -1..1,
 * contrast 0..4, saturation 0..2 and hue 0..360, so that 50, 25, 50 and 0 leave the image as is.
 */
public class FilterAdjuster {
    public final GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int progress) {
        // A filter of any other type matches no branch and is left unchanged.
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(range(progress, -1f, 1f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(progress, 0f, 4f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(progress, 0f, 2f));
        } else if (filter instanceof GPUImageHueFilter) {
            ((GPUImageHueFilter) filter).setHue(range(progress, 0f, 360f));
        }
    }

    private static float range(int progress, float start, float end) {
        // Example: contrast at 25 gives 4 × 25 / 100 + 0 = 1, and brightness at 0 gives -1;
        // progress is not clamped.
        return (end - start) * progress / 100f + start;
    }
}
