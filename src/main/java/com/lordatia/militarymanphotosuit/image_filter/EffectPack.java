/*
 * Returns a fresh list of seven filters on each call. Index 0 has no steps and returns its input
 * unchanged. The rest chain brightness, contrast, saturation and colour-overlay steps, which run
 * in the order they were added.
 */
package com.lordatia.militarymanphotosuit.image_filter;

import android.content.Context;

import com.lordatia.militarymanphotosuit.image_filter.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class EffectPack {
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter());
        filters.add(new Filter().addBrightness(30).addContrast(1.2f));
        filters.add(new Filter().addSaturation(0f).addContrast(1.3f));
        filters.add(new Filter().addSaturation(0f).addColorOverlay(0x704214, 0.4f));
        filters.add(new Filter().addSaturation(1.6f).addContrast(1.1f));
        filters.add(new Filter().addColorOverlay(0x2060C0, 0.25f).addBrightness(-10));
        filters.add(new Filter().addColorOverlay(0xFF9933, 0.25f).addSaturation(1.2f));
        return filters;
    }
}
