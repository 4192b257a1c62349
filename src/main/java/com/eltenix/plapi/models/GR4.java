/*
 * GR4 model: a stored record keyed by client, construction and sub-construction remote ids. It
 * owns up to three charts: a monthly and a total GR4ChartData, and an economic GR5ChartData.
 * insert writes the GR4 row only when it has no id yet, and writes each chart only while that
 * chart has no id, tagging it with this GR4 and its type constant. The chart getters look up the
 * stored chart of their type for this GR4 and fall back to the in-memory field. The setters set
 * the type and call insert so the new chart gets stored.
 */
package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name="GR4")
public class GR4 extends APIModel {
	
	/**
	 * Construction.getGR4 matches on these three key columns, using 0 for sub_construction_id on a
	 * top-level construction.
	 */
	@Expose @Column(name="client_id") @SerializedName("client_id") private Long clientId;
	@Expose @Column(name="construction_id") @SerializedName("construction_id") private Long constructionId;
	@Expose @Column(name="sub_construction_id") @SerializedName("sub_construction_id") private Long subConstructionId;
	
	@Expose @SerializedName("monthly_chart") private GR4ChartData monthlyChart;
	@Expose @SerializedName("total_chart") private GR4ChartData totalChart;
	@Expose @SerializedName("economic_summary_chart") private GR5ChartData economicChart;

	public GR4() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		ContentValues content = new ContentValues(3);
		content.put("client_id", clientId);
		content.put("construction_id", constructionId);
		content.put("sub_construction_id", subConstructionId);
		
		// A row already stored, this one or a chart, is not written again.
		if( getID() == null ) saveId = insert("GR4", content);
		if( insertChildren ) {
			if( useOwnTransaction ) ActiveAndroid.beginTransaction();
			try {
				if( monthlyChart != null && monthlyChart.getID() == null ) { 
					// The back link supplies the chart's gr4 column. GR4ChartData.insert reads
					// gr4.getID(), so the link must be set before insert is called.
					monthlyChart.gr4 = this; 
					// The type keeps the monthly and total charts apart, since they share one
					// table and one GR4 link.
					monthlyChart.setType(GR4ChartData.TYPE_MONTHLY);
					monthlyChart.insert(true, true);
				}
				
				if( totalChart != null && totalChart.getID() == null ) { 
					totalChart.gr4 = this;
					totalChart.setType(GR4ChartData.TYPE_TOTAL);
					totalChart.insert(true, true);
				}
				
				if( economicChart != null && economicChart.getID() == null ) {
					economicChart.gr4 = this;
					economicChart.setType(GR5ChartData.TYPE_ECONOMIC);
					economicChart.insert(true, true);
				}
				
				if( useOwnTransaction ) ActiveAndroid.setTransactionSuccessful();
			} finally {
				if( useOwnTransaction ) ActiveAndroid.endTransaction();
			}
		}
		
		return saveId;
	}

	/**
	 * @return the clientId
	 */
	public Long getClientId() {
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the constructionId
	 */
	public Long getConstructionId() {
		return constructionId;
	}

	/**
	 * @param constructionId the constructionId to set
	 */
	public void setConstructionId(Long constructionId) {
		this.constructionId = constructionId;
	}

	/**
	 * @return the subConstructionId
	 */
	public Long getSubConstructionId() {
		return subConstructionId;
	}

	/**
	 * @param subConstructionId the subConstructionId to set
	 */
	public void setSubConstructionId(Long subConstructionId) {
		this.subConstructionId = subConstructionId;
	}

	/**
	 * @return the monthlyChart
	 */
	public GR4ChartData getMonthlyChart() { 
		// Matches charts on the GR4 column and TYPE_MONTHLY. If none is stored, the field is
		// returned unchanged, and it may hold a chart that was parsed but never saved.
		List<GR4ChartData> results = new Select()
			.from(GR4ChartData.class)
			.where(Cache.getTableName(GR4ChartData.class) + "." + GR4.class.getSimpleName() + "=? AND type=?", this.getID(), GR4ChartData.TYPE_MONTHLY)
			.limit(1)
			.execute();
		
		if( results.size() > 0 )
			monthlyChart = results.get(0);
		
		return monthlyChart; 
	}

	/**
	 * @param monthlyChart the monthlyChart to set
	 */
	public void setMonthlyChart(GR4ChartData monthlyChart) { 
		this.monthlyChart = monthlyChart;
		
		if( this.monthlyChart != null )
			this.monthlyChart.setType(GR4ChartData.TYPE_MONTHLY);
		
		// Each call inserts the GR4 row and the charts not stored yet, without opening a
		// transaction here.
		insert(true, false);
	}

	/**
	 * @return the totalChart
	 */
	public GR4ChartData getTotalChart() { 
		List<GR4ChartData> results = new Select()
			.from(GR4ChartData.class)
			.where(Cache.getTableName(GR4ChartData.class) + "." + GR4.class.getSimpleName() + "=? AND type=?", this.getID(), GR4ChartData.TYPE_TOTAL)
			.limit(1)
			.execute();
		
		if( results.size() > 0 )
			totalChart = results.get(0);
		
		return totalChart; 
	}

	/**
	 * @param totalChart the totalChart to set
	 */
	public void setTotalChart(GR4ChartData totalChart) { 
		this.totalChart = totalChart;
		
		if( this.totalChart != null )
			this.totalChart.setType(GR4ChartData.TYPE_TOTAL);
		
		// Unlike setMonthlyChart, this runs in its own transaction. A GR4 row already stored is
		// not written again, and the total chart is written only if it has no id.
		insert(true, true);
	}

	/**
	 * @return the economicChart
	 */
	public GR5ChartData getEconomicChart() { 
		// The economic chart lives in the GR5ChartData table but links back through a column named
		// GR4, like the other charts.
		List<GR5ChartData> results = new Select()
			.from(GR5ChartData.class)
			.where(Cache.getTableName(GR5ChartData.class) + "." + GR4.class.getSimpleName() + "=? AND type=?", this.getID(), GR5ChartData.TYPE_ECONOMIC)
			.limit(1)
			.execute();
		
		if( results.size() > 0 )
			economicChart = results.get(0);
		
		return economicChart; 
	}

	/**
	 * @param economicChart the economicChart to set
	 */
	public void setEconomicChart(GR5ChartData economicChart) { 
		this.economicChart = economicChart;
		
		if( this.economicChart != null )
			this.economicChart.setType(GR5ChartData.TYPE_ECONOMIC);
		
		insert(true, true);
	}
	
}
