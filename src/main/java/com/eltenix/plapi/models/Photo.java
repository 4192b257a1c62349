package com.eltenix.plapi.models;

import android.content.ContentValues;
import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name="Photos")
public class Photo extends APIModel {

	@Expose @Column(name="name") private String name;
	@Expose @Column(name="url") private String url;

	@Column(name="Construction") public Construction construction;

	public Photo() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.eltenix.plapi.models.APIModel#insert(boolean, boolean)
	 */
	@Override
	public Long insert(boolean insertChildren, boolean useOwnTransaction) {
		// A photo has no children. The construction must already be inserted, its id is the
		// foreign key.
		ContentValues content = new ContentValues(3);
		content.put("name", name);
		content.put("url", url);

		if( construction != null ) { content.put("Construction", construction.getID()); }

		saveId = insert("Photos", content);

		return saveId;
	}

	public String getName() {
		return name;
	}

	/**
	 * The url with every character that may not stand in a URL percent-encoded (UTF-8), e.g. a
	 * space becomes %20. The URL's own delimiters and existing escapes are kept.
	 */
	public String getEncodedURL() {
		return Uri.encode(url, ":/?#[]@$&+,;=%");
	}
}
