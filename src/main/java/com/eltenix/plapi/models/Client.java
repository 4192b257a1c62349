/*
 * Client model: a client row with its name, its remote id and an optional monthly report link,
 * plus the constructions it owns. insert writes the Clients row and then, if asked, writes each
 * construction with its client link set to this object. getConstructions reloads that list from
 * the database using this client's id.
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

import java.util.ArrayList;
import java.util.List;

@Table(name="Clients")
public class Client extends APIModel {

	@Expose @Column(name="MonthlyReport") public MonthlyReport monthlyReport;
	
	@Expose @Column(name="name") private String name;
	@Expose @SerializedName("id") @Column(name="remote_id") private Long remoteId;
	@Expose private List<Construction> constructions;
	
	public Client() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		ContentValues content = new ContentValues(2);
		content.put("remote_id", remoteId);
		content.put("name", name);
		
		if( monthlyReport != null ) {
			content.put("MonthlyReport", monthlyReport.getID());
		}
		
		// The Clients row is written before any transaction begins, so the children get an id to
		// link to, and the row is not undone if a child insert fails.
		saveId = insert("Clients", content);
		if( insertChildren ) {
			if( useOwnTransaction ) ActiveAndroid.beginTransaction();
			try {
				if( constructions != null ) {
					for( Construction c : constructions ) {
						// Back link, so the construction stores this client's id in its Client
						// column.
						c.client = this;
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
	
	public List<Construction> getConstructions() {
		// Replaces the in-memory list with the stored rows whose Client column matches getID(),
		// sorted by executed in ascending order.
		constructions = new Select()
			.from(Construction.class)
			.where(Cache.getTableName(Construction.class) + "." + Client.class.getSimpleName() + "=?", this.getID())
			.orderBy("executed")
			.execute();
		
		return constructions;
	}
	
	public List<Construction> getConstructions(boolean nonStored) {
		// Passing true returns the list as last set or parsed, without running a query.
		if( nonStored ) return constructions;
		
		return getConstructions();
	}
	
	public void setConstructions(List<Construction> constructions,
			boolean insert) {
		this.constructions = constructions;
		
		if( insert ) {
			// Writes a new Clients row and all of its constructions on every call; nothing checks
			// for a row that already exists.
			insert(true, true);
		} 
	}
	
	public List<Construction> getConstructionsWithPhotos() {
		// Uses the in-memory list without reloading it, but getPhotos queries the stored photos of
		// each construction. Returns null when the list is null.
		ArrayList<Construction> list = null;
		
		if( constructions != null ) {
			list = new ArrayList<Construction>(constructions.size());
			for( Construction c : constructions ) {
				List<Photo> photos = c.getPhotos();
				
				if( photos != null && photos.size() > 0 ) {
					list.add(c);
				}
			}
		}
		
		return list;
	}
}
