package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. Only the remote id and the name are columns; the credentials are held in
 * memory and stored by UserStore in the obscured preferences.
 */
@Table(name="Users")
public class User extends APIModel {

	@Expose @SerializedName("id") @Column(name="remote_id") private Long remoteId;
	@Expose @Column(name="name") private String name;

	private String userName;
	private String password;

	public User() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		// A user has no children, so both flags are ignored.
		ContentValues content = new ContentValues(2);
		content.put("remote_id", remoteId);
		content.put("name", name);

		saveId = insert("Users", content);

		return saveId;
	}

	public Long getRemoteId() {
		return remoteId;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
