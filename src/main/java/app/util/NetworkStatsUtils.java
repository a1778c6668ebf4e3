/*
 * Arithmetic and formatting helpers for transfer-rate readings. They turn a byte count over a
 * millisecond interval into a rate, format the rate with a matching Kbps or Mbps suffix, average
 * and search sample lists, and delete files or directory trees.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class NetworkStatsUtils {
    public Context context;

    public NetworkStatsUtils(Context context) {
        this.context = context;
    }

    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public boolean isValidValue(double value) {
        try {
            // Splits on comma or point, whichever the default locale uses as decimal separator.
            return rateFormat(value).split("[,.]")[0].length() <= 5;
        } catch (Throwable ignored) {
        }

        return true;
    }

    public String rateFormat(double rate) {
        String result = String.valueOf(0);

        // rate / 1024 > 0 holds whenever rate > 0, so zero, negative and NaN rates all give "0".
        if (rate > 0 && rate / 1024 > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("####.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            String weight;

            // Above 1000 the value is divided by 1024 to match the Mbps suffix: 2048 becomes
            // "2.00", while 512 stays "512.00".
            if (rate > 1000) {
                weight = decimalFormat.format(rate / 1024);
            } else {
                weight = decimalFormat.format(rate);
            }

            result = weight;
        }

        return result;
    }

    public String rateSuffix(double rate) {
        return rate > 1000 ? " Mbps" : " Kbps";
    }

    public double calculateMean(ArrayList<Double> list) {
        double total = 0;

        for (Double value: list) {
            total += value;
        }

        // An empty list divides 0 by 0 and returns NaN.
        return total / list.size();
    }

    public final boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            if (children != null) {
                for (String aChildren : children) {
                    // Stops at the first child that cannot be deleted, leaving the remaining
                    // children and this directory in place.
                    if (!deleteRecursively(new File(f, aChildren))) {
                        return false;
                    }
                }
            }

            return f.delete();
        } else if(f != null && f.isFile()) {
            return f.delete();
        } else {
            return false;
        }
    }

    public boolean existArrayValue(Double value, ArrayList<Double> list) {
        boolean found = false;

        for (int i = 0; i < list.size() && !found; i++) {
            // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
            if (value.equals(list.get(i))) {
                found = true;
            }
        }

        return found;
    }

    public double calculateRate(long rxBytesEnd, long startTime, long endTime) {
        // Converts bytes to kilobits per second, rounded to two decimals. For example, 1048576
        // bytes over 2000 ms gives 1024 KB / 2 s * 8 = 4096.0; equal start and end times divide by
        // zero.
        return Math.round(rxBytesEnd / 1024d / ((endTime - startTime) / 1000d) * 8 * 100) / 100d;
    }
}
