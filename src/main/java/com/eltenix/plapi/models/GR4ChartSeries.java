/*
 * Chart series stored in the GR4ChartSeries table and linked to its GR4ChartData, written with a
 * raw INSERT that uses bound arguments.
 */
package com.eltenix.plapi.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.SQLiteUtils;
import com.eltenix.plapi.utils.StringArraySerializer;

@Table(name="GR4ChartSeries")
public class GR4ChartSeries extends GRChartSeries {
	
	@Column(name="GR4ChartData") public GR4ChartData chartData;
	
	public GR4ChartSeries() {
		super();
	}
		
	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		Object stringValues = new StringArraySerializer().serialize(values);
		
		// Adds a missing "#": e.g. "ff0000" becomes "#ff0000", while a value that already has "#"
		// is left as it is.
		if( colorHex != null && !colorHex.contains("#") ) {
			colorHex = "#" + colorHex;
		}
		
		SQLiteUtils.execSql("INSERT INTO GR4ChartSeries (label, color_hex, should_draw_value_labels, values_json, GR4ChartData) values(?,?,?,?,?)", new Object[] {
			label,
			colorHex,
			shouldDrawValueLabels,
			stringValues,
			chartData.getID()
		});

		// The new row id is not read back; the result is always 0 and saveId keeps its old value.
		return 0L;
	}

}
