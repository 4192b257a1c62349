/*
 * Construction model, one node in a tree. A top-level construction links to a client and a nested
 * one links to its parent construction; each owns delayed tasks, photos, report details and
 * sub-constructions. insert writes the row and then recurses into each child list with the back
 * link set, so one call stores a whole tree parsed from JSON. The child-list getters reload from
 * the database, and the setters store the new list by inserting again. getGR4 works out the
 * client, construction and sub-construction key of the matching GR4 row from this node's place in
 * the tree.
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
import com.eltenix.plapi.utils.DateUtils;
import com.eltenix.plapi.utils.StringUtils;

import java.util.List;

@Table(name="Constructions")
public class Construction extends APIModel {

	/**
	 * getGR4 reads this for top-level constructions; sub-constructions use the client of their
	 * root instead.
	 */
	@Expose @Column(name="Client") public Client client;
	/**
	 * A non-null value marks this as a sub-construction; the parent's id is stored in the
	 * Construction column.
	 */
	@Expose @Column(name="Construction") public Construction parentConstruction;
	
	@Expose @Column(name="estimated") private double estimated;
	@Expose @Column(name="executed") private double executed;
	@Expose @SerializedName("monthly_estimated") @Column(name="monthly_estimated") private double monthlyEstimated;
	@Expose @SerializedName("monthly_executed") @Column(name="monthly_executed") private double monthlyExecuted;
		
	@Expose @Column(name="name") private String name;
	@Expose @Column(name="month") private int month;
	@Expose @Column(name="year") private int year;
	@Expose @Column(name="pace") @SerializedName("construction_pace") private int pace;
	
	@Expose @Column(name="remote_id") @SerializedName("id") private Long remoteId;
	
	@Expose @SerializedName("delayed_tasks") private List<DelayedTask> delayedTasks;
	@Expose @SerializedName("sub_constructions") private List<Construction> subConstructions;
	@Expose private List<Photo> photos;
	@Expose private List<ReportDetail> details;
	
	public Construction() {
		super();
	}

	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		ContentValues content = new ContentValues(8);
		content.put("remote_id", remoteId);
		content.put("name", name);
		content.put("estimated", estimated);
		content.put("executed", executed);
		content.put("monthly_estimated", monthlyEstimated);
		content.put("monthly_executed", monthlyExecuted);
		content.put("month", month);
		content.put("year", year);
		content.put("pace", pace);
		
		// Foreign keys come from getID, so the client or parent must already be inserted or hold a
		// library id. A null link leaves that column out.
		if( client != null ) { content.put("Client", client.getID()); }
		if( parentConstruction != null ) { content.put("Construction", parentConstruction.getID()); }
		
		saveId = insert("Constructions", content);
		// Children are written after this row so they can read its saveId through getID;
		// sub-constructions recurse and store deeper levels the same way.
		if( insertChildren ) {
			if( useOwnTransaction ) ActiveAndroid.beginTransaction();
			try {
				if( delayedTasks != null ) {
					for( DelayedTask d : delayedTasks ) {
						d.construction = this;
						d.insert(true, true);
					}
				}
				
				if( photos != null ) {
					for( Photo p : photos ) {
						p.construction = this;
						p.insert(true, true);
					}
				}
				
				if( details != null ) {
					for( ReportDetail d : details ) {
						d.construction = this;
						d.insert(true, true);
					}
				}
				
				if( subConstructions != null ) {
					for( Construction c : subConstructions ) {
						c.parentConstruction = this;
						c.insert(true, true);
					}
				}
				
				if( useOwnTransaction ) ActiveAndroid.setTransactionSuccessful();
			} finally {
				if( useOwnTransaction ) ActiveAndroid.endTransaction();
			}
		}
		
		return saveId;
	}
	
	public String getPeriodString() {
		// The month number is turned into text by DateUtils and capitalised, then " / " and the
		// year are appended.
		String month = StringUtils.toCapitalCase(DateUtils.getMonthString(getMonth()));
		return month + " / " + getYear();
	}
	
	public String getShortPeriodString() {
		String month = StringUtils.toCapitalCase(DateUtils.getShortMonthString(getMonth()));
		return month + " / " + getYear();
	}
	
	/**
	 * @return the estimated
	 */
	public double getEstimated() {
		return estimated;
	}
	/**
	 * @param estimated the estimated to set
	 */
	public void setEstimated(double estimated) {
		this.estimated = estimated;
	}
	/**
	 * @return the executed
	 */
	public double getExecuted() {
		return executed;
	}
	/**
	 * @param executed the executed to set
	 */
	public void setExecuted(double executed) {
		this.executed = executed;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}
	/**
	 * @param month the month to set
	 */
	public void setMonth(int month) {
		this.month = month;
	}
	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}
	/**
	 * @param year the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * @return the delayedTasks
	 */
	public List<DelayedTask> getDelayedTasks() {
		
		// getMany loads the DelayedTask rows whose column named after this class refers to this
		// row, and the result replaces the in-memory list.
		delayedTasks = getMany(DelayedTask.class, this.getClass().getSimpleName());
		
		return delayedTasks;
	}

	/**
	 * @param delayedTasks the delayedTasks to set
	 */
	public void setDelayedTasks(List<DelayedTask> delayedTasks) {
		this.delayedTasks = delayedTasks;
		
		// Stores this row and every child list again. No transaction is opened here, so the work
		// runs in the caller's transaction if there is one. Each call adds a new Constructions
		// row.
		insert(true, false);
	}

	/**
	 * @return the details
	 */
	public List<ReportDetail> getDetails() {
		details = getMany(ReportDetail.class, Construction.class.getSimpleName());
		
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(List<ReportDetail> details) {
		this.details = details;
		
		insert(true, false);
	}

	/**
	 * @return the monthlyEstimated
	 */
	public double getMonthlyEstimated() {
		return monthlyEstimated;
	}

	/**
	 * @param monthlyEstimated the monthlyEstimated to set
	 */
	public void setMonthlyEstimated(double monthlyEstimated) {
		this.monthlyEstimated = monthlyEstimated;
	}

	/**
	 * @return the monthlyExecuted
	 */
	public double getMonthlyExecuted() {
		return monthlyExecuted;
	}

	/**
	 * @param monthlyExecuted the monthlyExecuted to set
	 */
	public void setMonthlyExecuted(double monthlyExecuted) {
		this.monthlyExecuted = monthlyExecuted;
	}

	/**
	 * @return the subConstructions
	 */
	public List<Construction> getSubConstructions() {
		// Sub-constructions point to their parent through the Construction column, the same column
		// that parentConstruction is written to. Results are sorted by executed in ascending
		// order.
		subConstructions = new Select()
			.from(Construction.class)
			.where(Cache.getTableName(Construction.class) + "." + Construction.class.getSimpleName() + "=?", this.getID())
			.orderBy("executed")
			.execute();
		
		return subConstructions;
	}

	/**
	 * @param subConstructions the subConstructions to set
	 */
	public void setSubConstructions(List<Construction> subConstructions) {
		this.subConstructions = subConstructions;
		insert(true, false);
	}

	/**
	 * @return the remoteId
	 */
	public Long getRemoteId() {
		return remoteId;
	}

	/**
	 * @param remoteId the remoteId to set
	 */
	public void setRemoteId(Long remoteId) {
		this.remoteId = remoteId;
	}

	/**
	 * @return the pace
	 */
	public int getPace() {
		return pace;
	}

	/**
	 * @param pace the pace to set
	 */
	public void setPace(int pace) {
		this.pace = pace;
	}
	
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
		insert(true, false);
	}
	
	public List<Photo> getPhotos() {
		// Queries photos by the Construction column directly, so this row needs an id from getID
		// first.
		photos = new Select()
			.from(Photo.class)
			.where(Cache.getTableName(Photo.class) + ".Construction=?", this.getID())
			.execute();
		
		return photos;
	}
	
	public boolean isSubConstruction() {
		return parentConstruction != null;
	}
	
	/**
	 * Returns the root construction of the current construction.
	 * 
	 * @return the topmost parent construction
	 */
	public Construction getRootConstruction() {
		// Expects parentConstruction to be non-null, which isSubConstruction checks. Walks up the
		// chain until it reaches a construction with no parent.
		Construction c = parentConstruction;
		
		while( c.parentConstruction != null ) {
			c = c.parentConstruction;
		}
		
		return c;
	}
	
	/**
	 * Returns the client of the root construction.
	 * 
	 * @return the root client
	 */
	public Client getRootClient() {
		return getRootConstruction().client;
	}
	
	public GR4 getGR4() {
		Long clientId, constructionId, subConstructionId;
		
		// For example, a sub-construction with remote id 42, whose root has remote id 7 and whose
		// client has remote id 3, gives (3, 7, 42). The top-level construction 7 itself gives (3,
		// 7, 0).
		if( isSubConstruction() ) {
			clientId = getRootClient().getRemoteId();
		} else {
			clientId = client.getRemoteId();
		}
		
		constructionId = isSubConstruction() ? getRootConstruction().getRemoteId() : remoteId;
		subConstructionId = isSubConstruction() ? remoteId.longValue() : 0L;
		
		List<GR4> results = new Select()
			.from(GR4.class)
			.where("client_id=? AND construction_id=? AND sub_construction_id=?", clientId, constructionId, subConstructionId)
			.limit(1)
			.execute();
		
		// Returns null when no GR4 row has that key.
		return results.size() > 0 ? results.get(0) : null;
	}
	
}
