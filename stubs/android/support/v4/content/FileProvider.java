// Stand-in for the Android support library's FileProvider: a ContentProvider that shares the
// app's files as content:// URIs. Its roots come from the XML named by the provider's meta-data
// "android.support.FILE_PROVIDER_PATHS" (files-path, cache-path, external-path,
// external-files-path, external-cache-path, root-path); a URI is
// content://<authority>/<root name>/<path below the root>, and openFile/query serve that file.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    private String authority;
    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }
        // The support library's FileProvider reads the path XML here, so a misconfigured provider
        // fails while it is attached; this stub only keeps the first authority and reads the roots
        // when it first resolves a URI in getFileForUri.
        authority = info.authority.split(";")[0];
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        // The support library caches each authority's roots in a static map; this stub parses the
        // path XML again on every call.
        Map<String, File> roots = readRoots(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (isWithin(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.substring(Math.min(path.length(), rootPath.endsWith("/")
                ? rootPath.length() : rootPath.length() + 1));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file = getFileForUri(uri);
        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        java.util.ArrayList<Object> values = new java.util.ArrayList<>();
        for (String column : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                names.add(column);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(column)) {
                names.add(column);
                values.add(file.length());
            }
        }
        MatrixCursor cursor = new MatrixCursor(names.toArray(new String[0]), 1);
        cursor.addRow(values.toArray());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }

    private File getFileForUri(Uri uri) {
        if (roots == null) {
            roots = readRoots(getContext(), authority != null ? authority : uri.getAuthority());
        }
        String encoded = uri.getEncodedPath();
        if (encoded == null) {
            throw new IllegalArgumentException("No path in " + uri);
        }
        if (encoded.startsWith("/")) {
            encoded = encoded.substring(1);
        }
        // A path with no second slash, such as /name, resolves in this stub to the root directory
        // itself, while the support library's FileProvider fails on it with a string index
        // exception.
        int slash = encoded.indexOf('/');
        String name = Uri.decode(slash < 0 ? encoded : encoded.substring(0, slash));
        String rest = slash < 0 ? "" : Uri.decode(encoded.substring(slash + 1));
        File root = roots.get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file;
        try {
            file = new File(root, rest).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
        if (!isWithin(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private static boolean isWithin(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    /** Reads the provider's path XML into root name -> canonical directory. */
    private static Map<String, File> readRoots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Bundle metaData = info.metaData;
        int xmlId = metaData != null ? metaData.getInt(META_DATA_FILE_PROVIDER_PATHS) : 0;
        if (xmlId == 0) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser in = context.getResources().getXml(xmlId)) {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, in.getName());
                if (base == null) {
                    continue;
                }
                String name = in.getAttributeValue(null, "name");
                String path = in.getAttributeValue(null, "path");
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("Name must not be empty");
                }
                File dir = path != null ? new File(base, path) : base;
                roots.put(name, dir.getCanonicalFile());
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}
