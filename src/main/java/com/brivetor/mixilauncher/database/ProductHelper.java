/*
 * Stores product categories in one SQLite table, in a database file placed in the app's private
 * files directory. Each public method opens the database, does one insert, query or delete, and
 * closes it again. An upgrade drops the table and recreates it, so stored rows are lost on a
 * version change.
 */
package com.brivetor.mixilauncher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivetor.mixilauncher.model.ProductCategory;

import java.util.ArrayList;

public class ProductHelper extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "loyalty";
	private static final int DATABASE_VERSION = 1;
	
	private String TAG = ProductHelper.class.getSimpleName();
	
	public ProductHelper(Context context) {
		super(context, context.getFilesDir() + "/" + DATABASE_NAME + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createdSql;
		
		//Product category table
		createdSql = "CREATE TABLE IF NOT EXISTS product_category(no INTEGER PRIMARY KEY , id TEXT, name TEXT, product_count TEXT, api_url TEXT, parent_id TEXT)";
		// The auto-assigned no column is the key, so adding the same category id twice stores two
		// rows.
		db.execSQL(createdSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS product_category");
		onCreate(db);
	}
	
	public void addProductCategory(ProductCategory productCategory){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", productCategory.getId());
		values.put("name", productCategory.getTitle());
		values.put("product_count", productCategory.getCount());
		values.put("api_url", productCategory.getApiUrl());
		values.put("parent_id", productCategory.getParentId());
		
		db.insert("product_category", null, values);
		db.close();
	}
	
	public ArrayList<ProductCategory> getProductCategories(String condition){
		ArrayList<ProductCategory> catList = new ArrayList<ProductCategory>();
		
		String sql = "SELECT id , name, product_count, api_url, parent_id FROM product_category WHERE 1 = 1 ";
		
		if(condition != null){
			// The caller's fragment is appended after an always-true clause, so it must begin with
			// AND, ORDER BY or similar. A null condition returns every row.
			sql += condition;
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		if(cursor.moveToFirst()){
			do {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				// product_count is stored as TEXT and getInt converts it, e.g. "12" reads as 12.
				int count = cursor.getInt(2);
				String apiUrl = cursor.getString(3);
				String parentId = cursor.getString(4);
				
				ProductCategory productCategory = new ProductCategory(id, name);
				productCategory.setCount(count);
				productCategory.setApiUrl(apiUrl);
				productCategory.setParentId(parentId);
				
				catList.add(productCategory);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		
		return catList;
	}
	
	public void deleteAllProductCategory(){
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("product_category", null, null);
			db.close();
		} catch (Exception ex) {
			// Failures are only printed, so callers get no signal that the rows were kept.
			ex.printStackTrace();
		}
	}
}
