package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name="DelayedTasks")
public class DelayedTask extends APIModel {

	@Expose @Column(name="name") private String name;
	@Expose @Column(name="value") private Double value;

	@Column(name="Construction") public Construction construction;

	public DelayedTask() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		// A delayed task has no children. The construction must already be inserted, its id is
		// the foreign key.
		ContentValues content = new ContentValues(3);
		content.put("name", name);
		content.put("value", value);

		if( construction != null ) { content.put("Construction", construction.getID()); }

		saveId = insert("DelayedTasks", content);

		return saveId;
	}

	public String getName() {
		return name;
	}

	public Double getValue() {
		return value;
	}
}
