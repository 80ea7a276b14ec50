/*
 * Holds one writable handle to the DBHelper database and gives key/value access to its lookup
 * tables. It offers bulk inserts from a Map, lookup of a value by key (query) and lookup of a key
 * by value (findid). The handle is opened once in the constructor and held until close(), so every
 * other call must come between the two. Opening and lookup errors are printed rather than thrown,
 * and lookups then return an empty string.
 */
package com.belrevik.oao8.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DBManager {
	
	private DBHelper helper;
    
    /**
     * Stays null if opening failed in the constructor.
     */
    private SQLiteDatabase db;
    
    private Context context;
    
    /**
     * getWritableDatabase is called here, so the first construction runs DBHelper's onCreate or
     * onUpgrade on the caller's thread.
     */
    public DBManager(Context context) {
    	this.context = context;
    	
        try {
        	helper = new DBHelper(context);
            //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
            //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
            db = helper.getWritableDatabase();
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Trims the name and counts matching entries in sqlite_master. count(*) always yields exactly
	 * one row, so the result is true for a count of 1 or more. A null name or any query error
	 * gives false.
	 */
	public boolean tabbleIsExist(Context context,String tabName){
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql="select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count != 0) {
					result = true;
				} else {
					result = false;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return result;
	}
    
    /**
     * Replaces a table's contents with the map's entries inside one transaction. If the table
     * exists, all its rows are deleted first, then one row is inserted per entry. The table name
     * is joined into the SQL text, so it must be one of the helper's table names. A failure skips
     * setTransactionSuccessful, which rolls back the delete as well, and the exception reaches the
     * caller.
     */
    public void addData(Map<String, String> map,String tabName){
    	try {
    		db.beginTransaction();	//开始事务
    		System.out.println("ggggggggggggggg"+tabbleIsExist(context,tabName));
    		//如果已存在 表的话 先删除 在导入  同步更新
    		if (tabbleIsExist(context,tabName)) {
    			db.delete(tabName, null, null);
    			for (Map.Entry<String, String> entry : map.entrySet()) {
    				db.execSQL("INSERT INTO "+tabName+" VALUES(?,  ?)", new Object[]{entry.getKey(), entry.getValue()});
    			}
    		}else {
    			for (Map.Entry<String, String> entry : map.entrySet()) {
    				db.execSQL("INSERT INTO "+tabName+" VALUES(?, ?)", new Object[]{entry.getKey(), entry.getValue()});
    			}
    		}
    		// Without this mark, the endTransaction in finally rolls back every delete and insert
    		// above.
    		db.setTransactionSuccessful();	//设置事务成功完成
		} finally {
			db.endTransaction();	//结束事务
		}
    }
	/**
	 * Appends rows to industry without clearing it first. Calling it twice with the same map
	 * stores each key twice, and query then returns the value from the last matching row.
	 */
	public void addIndustry(Map<String, String> map){
		try {
    		db.beginTransaction();	//开始事务
    		
    		for (Map.Entry<String, String> entry : map.entrySet()) {
    			db.execSQL("INSERT INTO industry VALUES(?,  ?)", new Object[]{entry.getKey(), entry.getValue()});
    		}
    		
    		db.setTransactionSuccessful();	//设置事务成功完成
		} finally {
			db.endTransaction();	//结束事务
		}
	}
	/**
	 * Works like addIndustry, but on the function table.
	 */
	public void addFunction(Map<String, String> map){
		try {
    		db.beginTransaction();	//开始事务
    		
    		for (Map.Entry<String, String> entry : map.entrySet()) {
    			db.execSQL("INSERT INTO function VALUES(?,  ?)", new Object[]{entry.getKey(), entry.getValue()});
    		}
    		
    		db.setTransactionSuccessful();	//设置事务成功完成
		} finally {
			db.endTransaction();	//结束事务
		}
	}
	
    /**
     * Returns the value column of the last row whose key equals id, because the loop overwrites
     * result for each row. An unmatched key or a query error gives "". A null id becomes the text
     * "null" through String.valueOf.
     */
    public String query(String id,String tabName){
    	String sql = "SELECT * FROM " +tabName+" WHERE key = ?" ;
        Cursor c = null;
        String result = "";
    	try {
    		c = db.rawQuery(sql, new String[]{String.valueOf(id)});
            while (c.moveToNext()) {
            	result = c.getString(c.getColumnIndex("value"));
            }
            c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	System.out.println("result11111111"+result);
    	return result;
    }

    /**
     * Reverse of query: the key of the last row whose value is the name, or "". Table codes:
     * 1 city, 3 function, 8 industry; the others (salary, report, education ...) are user options.
     */
    public String findid(String name, int table) {
    	// For example, table 8 maps to industry, while 2 or any other unlisted code maps to user.
    	String tabName = table == 1 ? "city" : table == 3 ? "function" : table == 8 ? "industry" : "user";
        String result = "";
    	try {
    		// Only key is selected, so column index 0 is the key.
    		Cursor c = db.rawQuery("SELECT key FROM " + tabName + " WHERE value = ?", new String[]{name});
            while (c.moveToNext()) {
            	result = c.getString(0);
            }
            c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }

    public Cursor queryTheCursor() {
        Cursor c = db.rawQuery("SELECT * FROM person WHERE 'key=25'", null);
        // The caller owns the returned cursor and must close it.
        return c;
    }
    //关闭sqli
    public void close() {
    	try {
    		// db is null when the constructor failed to open it. After this call, the instance
    		// should not be used again.
    		if (db != null) {
    			db.close();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
