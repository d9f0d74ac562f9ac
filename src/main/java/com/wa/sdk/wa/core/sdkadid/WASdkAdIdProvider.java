/*
 * Content provider exposing one SQLite table that holds the shared ad id, under the authority
 * WASdkAdIdHelper finds among this app's providers. onCreate must succeed for the rest to work: it
 * resolves the authority, registers the directory and item URI patterns, and opens the writable
 * database that every other method uses. Item URIs act on one row by its id; any other URI acts on
 * the whole table with the caller's selection.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.AdDatabaseHelper;
import com.wa.sdk.wa.SdkConstants;

public class WASdkAdIdProvider extends ContentProvider {

    /**
     * Match codes: CODE_DIR for /sdkAdId, CODE_ITEM for /sdkAdId/<number>.
     */
    private static final int CODE_DIR = 0;
    private static final int CODE_ITEM = 1;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private String mAuthority = "";
    private SQLiteDatabase database;

    /**
     * Selection bound to the numeric last path segment of item URIs.
     */
    public static final String QUERY_ID_SELECTION = "id = ?";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete = 0;
        // Anything that is not an item URI, including unmatched ones, deletes by the caller's
        // selection. A null selection, as the helper sends, removes every row.
        if (uriMatcher.match(uri) != CODE_ITEM) {
            delete = database.delete(TABLE_NAME, selection, selectionArgs);
        } else {
            String id = uri.getPathSegments().get(1);
            delete = database.delete(TABLE_NAME, QUERY_ID_SELECTION, new String[]{id});
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        if (uriMatcher.match(uri) != CODE_ITEM) {
            return "vnd.android.cursor.dir/vnd." + mAuthority + "." + AD_QUERY_PATH;
        }
        return "vnd.android.cursor.item/vnd." + mAuthority + "." + AD_QUERY_PATH;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri result = null;
        // The uri is not inspected, so every row goes into the one table. SQLiteDatabase.insert
        // returns -1 on failure, and that value then appears as the last segment of the returned
        // URI.
        long id = database.insert(TABLE_NAME, null, contentValues);
        result = Uri.parse("content://" + mAuthority + "/" + AD_QUERY_PATH);
        result = ContentUris.withAppendedId(result, id);
        return result;
    }

    @Override
    public boolean onCreate() {
        // The authority is looked up from installed package data when the provider starts. If no
        // authority contains the marker, onCreate returns false and database stays null.
        mAuthority = WASdkAdIdHelper.getAppProviderAuthority(getContext());
        if (TextUtils.isEmpty(mAuthority)) {
            LogUtil.e(SdkConstants.logTag, TAG, "WASdkAdIdProvider create false , authority:" + mAuthority);
            return false;
        }
        uriMatcher.addURI(mAuthority, AD_QUERY_PATH, CODE_DIR);
        uriMatcher.addURI(mAuthority, AD_QUERY_PATH + "/#", CODE_ITEM);
        AdDatabaseHelper dbHelper = new AdDatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Uses the same split as delete: item URIs query by id, and everything else queries with
        // the caller's selection.
        if (uriMatcher.match(uri) != CODE_ITEM) {
            cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            String id = uri.getPathSegments().get(1);
            cursor = database.query(TABLE_NAME, projection, QUERY_ID_SELECTION, new String[]{id}, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int update = 0;
        if (uriMatcher.match(uri) != CODE_ITEM) {
            update = database.update(TABLE_NAME, contentValues, selection, selectionArgs);
        } else {
            String id = uri.getPathSegments().get(1);
            update = database.update(TABLE_NAME, contentValues, QUERY_ID_SELECTION, new String[]{id});
        }
        return update;
    }

    private static final String TAG = "SdkAdId";
    private static final String TABLE_NAME = "TableAd";
    private static final String AD_QUERY_PATH = "sdkAdId";
}
