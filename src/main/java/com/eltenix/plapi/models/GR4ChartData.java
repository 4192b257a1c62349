/*
 * Chart for a GR4 record, stored in the GR4ChartData table with its title, serialized periods,
 * owning GR4 and type. It owns a list of series, which are written after the chart row.
 */
package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.eltenix.plapi.utils.StringArraySerializer;

import java.util.List;

@Table(name="GR4ChartData")
public class GR4ChartData extends GRChartData {
	/**
	 * Values for the type column; GR4 uses them to tell its monthly chart from its total chart.
	 */
	public static final int TYPE_MONTHLY = 1;
	public static final int TYPE_TOTAL = 2;
	
	@Expose protected List<GR4ChartSeries> series;

	public GR4ChartData() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		// The periods array is stored as a single string produced by StringArraySerializer.
		String periodValues = (String) new StringArraySerializer().serialize(periods);
		
		ContentValues content = new ContentValues(4);
		content.put("title", title);
		content.put("periods", periodValues);
		// gr4 must be set before this call, as GR4.insert does; its id becomes the link column.
		content.put("gr4", gr4.getID());
		content.put("type", type);
		
		saveId = insert("GR4ChartData", content);
		if( insertChildren ) {
			if( useOwnTransaction ) ActiveAndroid.beginTransaction();
			try {
				if( series != null ) {
					for( GR4ChartSeries s : series ) {
						s.chartData = this;
						s.insert(true, true);
					}
				}
				
				if( useOwnTransaction ) ActiveAndroid.setTransactionSuccessful();
			} finally {
				if( useOwnTransaction ) ActiveAndroid.endTransaction();
			}
		}
		
		return saveId;
	}
	
	/**
	 * @return the series
	 */
	public List<GR4ChartSeries> getSeries() {
		series = getMany(GR4ChartSeries.class, GR4ChartData.class.getSimpleName());
		
		return series; 
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(List<GR4ChartSeries> series) {
		this.series = series;
		
		if( series != null ) {
			for( GR4ChartSeries s : series ) {
				s.chartData = this;
			}
		}
		
		// Writes a new chart row and all series on every call, since this insert does not check
		// for an existing id.
		insert(true, false);
	}

}
