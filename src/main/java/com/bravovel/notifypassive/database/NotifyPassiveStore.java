/*
 * Persists clusters in one SQLite table keyed by server id, behind a helper that creates the table
 * on first open. Callers must call open before any read or write, because every method uses the
 * database that open obtained, and close when done. storeClusters and truncateClusterTable
 * together let a caller replace the stored set, and getLatestClusterTimestamp reports the newest
 * stored timestamp.
 */
package com.bravovel.notifypassive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravovel.notifypassive.utils.Cluster;

/**
 * The SDK's SQLite store: the clusters of the last cluster sync.
 */
public class NotifyPassiveStore {

	private static final String DATABASE_NAME = "notifypassive.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CLUSTER = "cluster";

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public NotifyPassiveStore(Context context) {
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// server_id as INTEGER PRIMARY KEY becomes the rowid, so a second row with the
				// same id conflicts, and storeClusters then replaces the older row.
				db.execSQL("CREATE TABLE " + TABLE_CLUSTER + " (server_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, radius INTEGER, ts TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		mDatabase = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * The newest cluster timestamp, or "" when no cluster is stored.
	 */
	public String getLatestClusterTimestamp() {
		Cursor cursor = mDatabase.rawQuery("SELECT MAX(ts) FROM " + TABLE_CLUSTER, null);
		try {
			// MAX over an empty table yields one row holding NULL, hence the isNull check. ts is
			// TEXT, so MAX compares strings, not numbers: "9" ranks above "10".
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public Cluster[] getAllCluster() {
		Cursor cursor = mDatabase.query(TABLE_CLUSTER, new String[] {"latitude", "longitude", "radius", "server_id", "ts"}, null, null, null, null, null);
		try {
			// getCount sizes the array up front. The cursor starts before the first row, so
			// moveToNext visits each row exactly once; with no rows the result is an empty array.
			Cluster[] clusters = new Cluster[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				// Indexes follow the projection above (latitude, longitude, radius, server_id,
				// ts), which matches the Cluster constructor's argument order.
				clusters[i] = new Cluster(cursor.getDouble(0), cursor.getDouble(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
			}
			return clusters;
		} finally {
			cursor.close();
		}
	}

	public void truncateClusterTable() {
		mDatabase.delete(TABLE_CLUSTER, null, null);
	}

	public void storeClusters(Cluster[] clusters) {
		// One transaction, so either every cluster is written or, if an insert throws, none is. It
		// also avoids a commit per row.
		mDatabase.beginTransaction();
		try {
			for (Cluster cluster : clusters) {
				ContentValues values = new ContentValues();
				values.put("server_id", cluster.getServerID());
				values.put("latitude", cluster.getLatitude());
				values.put("longitude", cluster.getLongitude());
				values.put("radius", cluster.getRadius());
				values.put("ts", cluster.getTimestamp());
				// CONFLICT_REPLACE makes a duplicate server id overwrite the earlier row, so
				// duplicates within the array leave only the last one.
				mDatabase.insertWithOnConflict(TABLE_CLUSTER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}
}
