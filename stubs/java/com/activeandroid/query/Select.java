// Replacement for ActiveAndroid's Select (the ORM is not served by any registry): starts a SELECT of whole rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public Select() {
	}

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}
}
