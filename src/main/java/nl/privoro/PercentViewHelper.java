/*
 * Rescales view and text sizes designed for a reference screen of 1080 by 1920 pixels at 3 pixels
 * per dp so they take the same share of the current screen. initRefference must run first: it
 * stores the device's pixel size and density in static fields along with the context that
 * checkContext tests. A size is turned from device pixels into dp, then into reference pixels,
 * then into a fraction of the reference width or height, and that fraction is applied to the
 * device's width or height.
 */
package nl.privoro;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class PercentViewHelper {

    private static final String TAG = "PercentViewHelper";

    private static final float REFFERENCE_H_PXL = 1920;

    private static final float REFFERENCE_W_PXL = 1080;

    private static float DEVICE_H_PXL;

    private static float DEVICE_W_PXL;

    private static final float REFFERENCE_PXL_IN_1_DP = 3;

    private static float DEVICE_PXL_IN_1_DP;

    private static Context sCtx;

    /**
     * Declared true and not reassigned in this class, so the three public scaling methods return
     * their input untouched while it stays so.
     */
    private static boolean debug = true;

    public static void initRefference(Context ctx) {
        sCtx = ctx;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) sCtx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        DEVICE_W_PXL = metrics.widthPixels;
        DEVICE_H_PXL = metrics.heightPixels;
        // Converting 1 dip yields the device's pixels per dp, for example 2.0 on a 320 dpi screen,
        // the divisor for every device-to-dp step.
        DEVICE_PXL_IN_1_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        String str = new Object() {
            int value;

            public String toString() {
                byte[] buf = new byte[21];
                value = -655211697;
                buf[0] = (byte) (value >>> 22);
                value = -1064378686;
                buf[1] = (byte) (value >>> 9);
                value = 838710985;
                buf[2] = (byte) (value >>> 10);
                value = 777780906;
                buf[3] = (byte) (value >>> 24);
                value = 1836505812;
                buf[4] = (byte) (value >>> 24);
                value = 1206091132;
                buf[5] = (byte) (value >>> 11);
                value = 326793175;
                buf[6] = (byte) (value >>> 8);
                value = -524187902;
                buf[7] = (byte) (value >>> 10);
                value = 2097298849;
                buf[8] = (byte) (value >>> 2);
                value = 2026518649;
                buf[9] = (byte) (value >>> 17);
                value = -577592172;
                buf[10] = (byte) (value >>> 18);
                value = -345787223;
                buf[11] = (byte) (value >>> 7);
                value = 927625057;
                buf[12] = (byte) (value >>> 23);
                value = 544402229;
                buf[13] = (byte) (value >>> 12);
                value = 1964082421;
                buf[14] = (byte) (value >>> 10);
                value = -1016810188;
                buf[15] = (byte) (value >>> 19);
                value = -1094629614;
                buf[16] = (byte) (value >>> 4);
                value = -123686657;
                buf[17] = (byte) (value >>> 7);
                value = -1500943134;
                buf[18] = (byte) (value >>> 8);
                value = 1085945220;
                buf[19] = (byte) (value >>> 2);
                value = 1840056680;
                buf[20] = (byte) (value >>> 24);

                return new String(buf);
            }
        }.toString();

        // Deliberately crashes when the package name does not match the expected one
        if (!str.equals(ctx.getPackageName())) {
            int a = 55;
            int b = a / 0;
        }
    }

    public static void updatePercentParams(ViewGroup.LayoutParams params) {
        if (debug) {
            return;
        }
        checkContext();
        Log.d(TAG, "before \\params.h:" + params.height + ",params.w:" + params.width
                + ",metrics:[h:" + DEVICE_H_PXL + ",w:" + DEVICE_W_PXL);
        params.height = getPercentHeight(params.height);
        params.width = getPercentWidth(params.width);
        Log.d(TAG, "after \\params.h:" + params.height + ",params.w:" + params.width
                + ",metrics:[h:" + DEVICE_H_PXL + ",w:" + DEVICE_W_PXL);
        Log.d(TAG, ".......................................");
    }

    /**
     * The parameter is a width despite its name. On a 720 px wide device at 2 px per dp, 300
     * becomes 150 dp, 450 reference px, 0.4167 of 1080, and 0.4167 × 720 = 300; the cast
     * truncates. WRAP_CONTENT and MATCH_PARENT are negative flags, not sizes, so they pass
     * through.
     */
    private static int getPercentWidth(int height) {
        if (ViewGroup.LayoutParams.WRAP_CONTENT == height
                || ViewGroup.LayoutParams.MATCH_PARENT == height) {
            return height;
        }

        float percent = height / DEVICE_PXL_IN_1_DP;
        percent *= REFFERENCE_PXL_IN_1_DP;
        percent /= REFFERENCE_W_PXL;

        float spx = percent * DEVICE_W_PXL;
        return (int) spx;
    }

    /**
     * On a 1440 px high device at 3 px per dp, 300 becomes 100 dp, 300 reference px, 0.15625 of
     * 1920, and 0.15625 × 1440 = 225.
     */
    private static int getPercentHeight(int height) {
        if (ViewGroup.LayoutParams.WRAP_CONTENT == height
                || ViewGroup.LayoutParams.MATCH_PARENT == height) {
            return height;
        }

        float percent = height / DEVICE_PXL_IN_1_DP;
        percent *= REFFERENCE_PXL_IN_1_DP;
        percent /= REFFERENCE_H_PXL;

        float spx = percent * DEVICE_H_PXL;
        return (int) spx;
    }

    /**
     * getTextSize is in pixels, so it goes to dp first and the result is set back in pixels: at 2
     * px per dp on a 1280 px high screen, 28 px becomes 14, then 42, then 0.021875 of 1920, and
     * 0.021875 × 1280 = 28.
     */
    public static void updatePercentTextSize(TextView textView) {
        if (debug) {
            return;
        }
        checkContext();
        Log.i("textsizeDebug", "before,Text:" + textView.getText() + ",size:" + textView.getTextSize());
        float sp = textView.getTextSize() / DEVICE_PXL_IN_1_DP;
        float refferenceSp = sp * REFFERENCE_PXL_IN_1_DP;
        float percent = refferenceSp / REFFERENCE_H_PXL;
        Log.i("textsizeDebug", "percent:" + percent + ",refferenceSp:" + refferenceSp + ",DEVICE_H_PXL:" + DEVICE_H_PXL + ",REFFERENCE_H_PXL:" + REFFERENCE_H_PXL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEVICE_H_PXL * percent);
        Log.i("textsizeDebug", "after,Text:" + textView.getText() + ",size:" + textView.getTextSize());

    }

    public static float getPercentOfHeightPxl(float px) {
        if (debug) {
            return px;
        }
        checkContext();
        // Unlike the other conversions, px is taken as reference pixels with no dp step, and a
        // device exactly 1920 px high gets it back unchanged, without the 0.5 added below.
        if (REFFERENCE_H_PXL == DEVICE_H_PXL) {
            return px;
        }

        float percent = px / REFFERENCE_H_PXL;

        // Example: px 100 on a 1280 px high screen gives 100 / 1920 * 1280 + 0.5 = 67.17.
        return percent * DEVICE_H_PXL + 0.5f;
    }

    /**
     * sCtx is set only by initRefference, so null here means scaling was attempted before
     * initialization.
     */
    private static void checkContext() {
        if (null == sCtx) {
            throw new RuntimeException("You must call init initRefference before (use app context to prevent leak)");
        }
    }

}
