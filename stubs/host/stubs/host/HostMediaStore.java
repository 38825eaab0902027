/*
 * Part of the host stand-in: the phone's media store files table, for the rows an app adds for its
 * own files by path (the _data column) and for opening those files again through the row's uri.
 * Robolectric's fake media provider refuses a _data value, so the app's downloaded reports could
 * not be handed to its PDF viewer.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class HostMediaStore extends ContentProvider {

    /** File paths by row: row id n is at index n - 1. */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The row the uri names, or the rows whose _data equals the one selection argument, or all rows. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        String one = path(uri);
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            boolean byPath = selection != null && selection.contains(MediaStore.MediaColumns.DATA);
            if (path == null || (byPath && !path.equals(selectionArgs[0])) || (one != null && !path.equals(one))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? (Object) (long) (i + 1)
                        : columns[c].equals(MediaStore.MediaColumns.DATA) ? path : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            // A row added without a file (an image the app then writes through the row's uri, as
            // MediaStore.Images.Media.insertImage does) gets a file of the store's own.
            path = new File(getContext().getCacheDir(), "media-" + (paths.size() + 1)).getPath();
        }
        paths.add(path);
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = path(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String path = path(uri);
        return path == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = path(uri);
        if (path == null) {
            return 0;
        }
        paths.set((int) ContentUris.parseId(uri) - 1, null);
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private synchronized String path(Uri uri) {
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
        return id < 1 || id > paths.size() ? null : paths.get((int) id - 1);
    }
}
