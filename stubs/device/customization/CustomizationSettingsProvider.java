package device.customization;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's customization settings provider (authority customization_settings),
 * which is not part of this project. It keeps the rows inserted under each URI in memory and
 * answers a query on that URI with them; a byte[] value is answered as a blob.
 */
public class CustomizationSettingsProvider extends ContentProvider {

    private final List<Uri> uris = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uris.add(uri);
        rows.add(new ContentValues(values));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        for (int i = 0; i < rows.size(); i++) {
            if (!uris.get(i).equals(uri)) {
                continue;
            }
            String[] columns = rows.get(i).keySet().toArray(new String[0]);
            if (cursor == null) {
                cursor = new MatrixCursor(columns);
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = rows.get(i).get(columns[c]);
            }
            cursor.addRow(row);
        }
        return cursor != null ? cursor : new MatrixCursor(new String[] {"value"});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
