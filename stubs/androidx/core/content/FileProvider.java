// Stand-in for androidx.core's FileProvider (no registry here serves the AAR's classes): it builds
// content:// uris for files under the roots that the provider's paths file (its manifest
// meta-data android.support.FILE_PROVIDER_PATHS) names, and serves those files to the apps it
// shares with. It reads the two root kinds that res/xml/file_paths.xml uses.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /** The roots that the paths file names: name -> folder. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser paths = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            for (int type = paths.next(); type != XmlPullParser.END_DOCUMENT; type = paths.next()) {
                File base = null;
                // Only these two root kinds are read, unlike androidx, which also reads
                // files-path, cache-path and other root tags.
                if (type == XmlPullParser.START_TAG && "external-path".equals(paths.getName())) {
                    base = Environment.getExternalStorageDirectory();
                } else if (type == XmlPullParser.START_TAG && "external-files-path".equals(paths.getName())) {
                    base = context.getExternalFilesDir(null);
                }
                if (base != null) {
                    File folder = new File(base, paths.getAttributeValue(null, "path"));
                    roots.put(paths.getAttributeValue(null, "name"), folder.getCanonicalFile());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS", e);
        }
        return roots;
    }

    /** content://authority/root-name/path-below-that-root, by the closest root that holds the file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> closest = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (path.startsWith(rootPath + File.separator)
                    && (closest == null || rootPath.length() > closest.getValue().getPath().length())) {
                closest = root;
            }
        }
        if (closest == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String below = path.substring(closest.getValue().getPath().length() + 1);
        String encoded = Uri.encode(closest.getKey()) + "/" + Uri.encode(below, "/");
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(encoded).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        // androidx refuses a path that resolves outside its root; this stub has no such check.
        File file = new File(root, Uri.decode(path.substring(split + 1)));
        // The mode argument is ignored and files always open read-only, whereas androidx opens
        // them in the requested mode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gives null, where androidx answers with a cursor of the file's display name and size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports audio/mp4, whereas androidx derives the type from the file extension.
        return "audio/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
