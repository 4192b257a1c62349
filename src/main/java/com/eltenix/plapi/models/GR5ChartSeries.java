/*
 * Stores one economic chart series as a row linked to its GR5ChartData, writing label, color,
 * label flag and serialized values with a plain SQL insert.
 */
package com.eltenix.plapi.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.SQLiteUtils;
import com.eltenix.plapi.utils.StringArraySerializer;

@Table(name= "GR5ChartSeries")
public class GR5ChartSeries extends GRChartSeries{
    @Column(name = "GR5ChartData")
    public GR5ChartData chartData;

    @Override
    public Long insert(boolean insertChildren, boolean useOwnTransaction) {
        // values is flattened into one string for the values_json column.
        Object serializedValues = new StringArraySerializer().serialize(values);

        if (colorHex != null) {
            // Adds "#" so the stored color matches what getColorHex returns.
            if (!colorHex.contains("#"))
                colorHex = "#"+colorHex;
        }

        SQLiteUtils.execSql("INSERT INTO GR5ChartSeries (label, color_hex, should_draw_value_labels, values_json, GR5ChartData) "
                        +"values(?,?,?,?,?)",
                new Object[]{label, colorHex, shouldDrawValueLabels, serializedValues, chartData.getID()});

        // Always returns 0 rather than a row ID and ignores both flags.
        return 0L;
    }
}
