/*
 * Base for the API models. It gives subclasses a raw insert that remembers the new row id in
 * saveId and a single-row lookup by column values. Its getID prefers the library's own id and
 * falls back to saveId. Subclasses implement insert(boolean, boolean) by writing their own row
 * first and then their children, so each child can read the parent's id through getID.
 */
package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class APIModel extends Model {
	/**
	 * Row id from the last raw insert or from setID; getID reads it when the library id is unset.
	 */
	protected Long saveId;
	
	public static <T extends Model> List<T> loadAll(Class<T> clazz) {
		return new Select()
			.from(clazz)
			.execute();
	}
	
	public Long insert(String tableName, ContentValues contentValues) {
		// SQLiteDatabase.insert returns -1 on failure, so saveId can end up holding -1.
		saveId = Cache.openDatabase().insert(tableName, null, contentValues);
		
		return saveId;
	}
	
	public static <T extends Model> T selectFirst(Class<T> clazz, ContentValues contentValues) {
		String whereValues = "";
		List<Object> whereArgs = new ArrayList<Object>();
		Set<Map.Entry<String, Object>> s = contentValues.valueSet();
        Iterator<Map.Entry<String,Object>> itr = s.iterator();
        
        int i = 0;
        while(itr.hasNext()) {
            Map.Entry<String, Object> me = itr.next();
            String key = me.getKey();
            Object value = me.getValue();
            
            // Builds the clause in valueSet order; e.g. {name=A, remote_id=5} gives "name = ? AND
            // remote_id = ?" with args [A, 5].
            if( i > 0 ) whereValues += " AND ";
            // values are bound as arguments instead of being concatenated into the SQL
            whereValues += key + " = ?";
            whereArgs.add(value);
            i++;
        }
        
        return new Select()
        	.from(clazz).where(whereValues, whereArgs.toArray())
        	.executeSingle();
	}
	
	public abstract Long insert(boolean insertChildren, boolean useOwnTransaction);
	
	public Long getID() {
		// Rows written through insert() above do not set the library id, so it stays null and
		// saveId is used instead.
		Long id = super.getId();
		
		if( id == null ) { id = saveId; }
		return id;
	}
	
	public void setID(Long id) {
		saveId = id;
	}
}
