/*
 * Keeps the app's settings and counters in static fields, persists them to SharedPreferences under
 * fixed keys, and derives the app's folder paths on external storage; it also offers file-copy,
 * delete and bitmap helpers. The constructor must run first: it stores the host, opens the
 * preferences file and fills the static path strings that the static helpers read. loadPreferences
 * reads each key back, then lets a config.ini in the Settings folder override some counters before
 * deleting that file and saving. Most setters end by rewriting the whole set through
 * savePreferences. Because the state is static, every instance shares the same values.
 */
package app.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import app.android.GameActivity;
import game.Assets;
import media.ConfigCrypto;

public class SettingsStore {
    private String prefFileName = "com.SpottedGhosts.EVPRecorder.PrefFile";
    public static String configFileName = "config.ini";
    private final File folderRoot;
    private final File recordingsFolder;
    private final File settingsFolder;
    private final File waveFormFolder;
    private final File themesFolder;
    private final File appThemesFolder;
    private final File screenRecordingsFolder;
    private final File soundBanksFolder;
    /**
     * 15 is also loadPreferences' fallback for credits, and the sessionLengthMillis fallback is
     * derived from it.
     */
    private static Integer credits = 15;
    private static Integer openedCount = 0;
    private static Integer sessionCount = 0;
    private static Integer mode = 0;
    private static Integer startLevel = 0;
    private static Integer targetLevel = 0;
    /**
     * These start at 1 here, but loadPreferences falls back to 0 for a missing key, so after
     * loading a fresh install both read 0.
     */
    private static Integer trialFlag = 1;
    private static Integer extraLevel = 1;
    private static Integer freeTrial = 0;
    private static Integer spareCount = 0;
    private static Integer pendingCount = 0;
    private static Integer ratingCount = 0;
    private static long sessionLengthMillis;
    private static GameActivity host;
    /**
     * Filled only from the third and fourth config.ini fields; savePreferences does not store
     * them.
     */
    public static String savedLabel;
    public static String savedNote;
    private static boolean showAds = false, redTheme = false;
    private static boolean soundOn = true, premium = false, welcomeShown = false, guideShown = false, tipShown = false;
    private static boolean noticeShown = false, promptShown = false, hintsEnabled = true, effectsEnabled = true, animationsEnabled = true, overlayEnabled = true, debugMode = false;
    private static String lastSavedText = null;
    private static Set<String> savedTags = new HashSet<String>();
    private static SharedPreferences prefs;
    /**
     * Null until the constructor runs; every helper that joins these paths depends on an instance
     * having been created.
     */
    public static String baseDir;
    public static String recordingsDir;
    public static String evpRecordingsDir;
    public static String waveFormImagesDir;
    public static String settingsDir;
    public static String themesDir;
    public static String appThemesDir;
    public static String screenRecordingsDir;
    public static String soundBanksDir;

    public SettingsStore(GameActivity host) {
        this.host = host;
        prefs = host.getSharedPreferences(prefFileName, 0);
        // Above API 28 the base lies in the app-specific documents directory on external storage;
        // older levels use the shared external storage root.
        if (Build.VERSION.SDK_INT > 28) {
            baseDir = host.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "SpottedGhosts" + File.separator + "SGK1";
        } else {
            baseDir = Environment.getExternalStorageDirectory() + File.separator + "SpottedGhosts" + File.separator + "SGK1";
        }
        recordingsDir = baseDir + File.separator + "Recordings";
        evpRecordingsDir = baseDir + File.separator + "EVPRecordings";
        waveFormImagesDir = baseDir + File.separator + "WaveFormImages";
        settingsDir = baseDir + File.separator + "Settings";
        themesDir = baseDir + File.separator + "Themes";
        appThemesDir = baseDir + File.separator + "AppThemes";
        screenRecordingsDir = baseDir + File.separator + "ScreenRecordings";
        soundBanksDir = baseDir + File.separator + "SoundBanks";
        // createFolders makes some of these File objects' directories on disk.
        folderRoot = new File(baseDir);
        themesFolder = new File(themesDir);
        appThemesFolder = new File(appThemesDir);
        recordingsFolder = new File(recordingsDir);
        settingsFolder = new File(settingsDir);
        waveFormFolder = new File(waveFormImagesDir);
        screenRecordingsFolder = new File(screenRecordingsDir);
        soundBanksFolder = new File(soundBanksDir);
    }

    /**
     * Returns 1 when the image fits within the request in both dimensions. Example: 3000x800
     * source, 760x200 request: 400 > 200 and 1500 > 760 doubles to 2; then 200 is not > 200, so 2
     * is returned and a 1500x400 image is decoded.
     */
    public static int sampleSizeFor(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                // calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((height / 2) / inSampleSize > reqHeight && (width / 2) / inSampleSize > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * dst is created with mkdir, not mkdirs, so its parent must already exist. Files are copied in
     * 1024-byte chunks, and an existing destination file is overwritten.
     */
    public static void copyRecursive(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) dst.mkdir();

            String files[] = src.list();
            int filesLength = src.listFiles().length;
            for (int i = 0; i < filesLength; i++) {
                File src1 = new File(src, files[i]);
                File dest1 = new File(dst, files[i]);
                copyRecursive(src1, dest1);
            }
        } else {
            try (FileInputStream inputStream = new FileInputStream(src);
                 FileOutputStream outputStream = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int length;
                while ((length = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, length);
                }
            }
        }
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
     * allocating pixels; the sample size derived from them makes the second pass decode a reduced
     * image. decodeFile returns null for an unreadable or non-image file.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSizeFor(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Any exception, such as
     * listFiles returning null for an unreadable directory, is swallowed and leaves the remaining
     * entries in place.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            fileOrDirectory.delete();
        } catch (Exception e) {

        }
    }

    /**
     * A malformed URL or connection failure returns null, and decodeStream also yields null when
     * the body is not an image. The call blocks on the network, so on Android it has to run off
     * the main thread.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection urlConnection;
            InputStream in;
            URL url1;
            Bitmap myBitmap;
            url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            myBitmap = BitmapFactory.decodeStream(in);
            in.close();
            urlConnection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * filePath is relative to the wave-form folder; the image is decoded at roughly 760x200 and
     * any failure gives null.
     */
    public static Bitmap loadWaveFormImage(String filePath) {
        try {
            return decodeScaledBitmap(waveFormImagesDir + File.separator + filePath, 760, 200);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lines are joined with no separator, so line breaks are lost; a missing or unreadable file
     * yields an empty string.
     */
    public static String readTextFile(String path, String fileName) {
        String content = "";
        String line;
        try {
            FileInputStream fIn = new FileInputStream(new File(path + File.separator + fileName));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader input = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            while ((line = input.readLine()) != null) {
                buffer.append(line);
            }
            fIn.close();
            return buffer.toString();
        } catch (IOException e) {

        }
        return content;
    }

    /**
     * Keys must match those in loadPreferences exactly or values are lost between runs. apply
     * queues an asynchronous write, and commit then writes synchronously on the calling thread.
     */
    public static void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VyMLUXqxwCDCX4Rf", openedCount);
        editor.putBoolean("gOM6wE3DV6EsKiCE", soundOn);
        editor.putBoolean("UyFwXoNSiIiYEq0z", showAds);
        editor.putInt("LnHfrcyWanzqxujT", sessionCount);
        editor.putInt("Lfgn0w6k2LqfPEkh", mode);
        editor.putInt("pWn14qMlxO4jZDJi", startLevel);
        editor.putInt("g6UsjlTrhmHcgyCK", targetLevel);
        editor.putInt("KHUAzzqLYx8zKjgj", trialFlag);
        editor.putInt("R5jqMGKuWSOPnb5t", extraLevel);
        editor.putInt("MxWgg4TPU6h95Yqr", freeTrial);
        editor.putInt("QUp8ELwfCRXkbMw0", spareCount);
        editor.putInt("QKIDxpTabT0XmYaI", pendingCount);
        editor.putInt("rp8X4b8EoCgXzgUA", ratingCount);
        editor.putInt("dEg4ph5DWh5gP1qJ", credits);
        editor.putLong("jJGIKlyu2OKFgCOn", sessionLengthMillis);
        editor.putString("D8SCdgN6TLp99TLd", lastSavedText);
        editor.putStringSet("4TfPcpvJc6SQFOay", savedTags);
        editor.putBoolean("7iRRdhlUKwz6FnWE", premium);
        editor.putBoolean("C8xW2qMzJzyUM5C1", welcomeShown);
        editor.putBoolean("MjGa2n4qxYDBap0X", guideShown);
        editor.putBoolean("FYETfEsRzXNdNT1c", tipShown);
        editor.putBoolean("Lb7YMM23kYOlZKDt", noticeShown);
        editor.putBoolean("sz57OancK7vohVUO", promptShown);
        editor.putBoolean("MKApzsg40lbrC6NK", hintsEnabled);
        editor.putBoolean("82uGUQUJ8XmdP4qp", effectsEnabled);
        editor.putBoolean("3L8KI2xEuXHK6fVd", animationsEnabled);
        editor.putBoolean("kgzmGqzJZj12Q3N7", overlayEnabled);
        editor.putBoolean("uyt345jhg345dfr4", debugMode);
        editor.putBoolean("redTheme", redTheme);
        editor.apply();
        editor.commit();
    }

    public static void saveWaveFormImage(String filePath, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(waveFormImagesDir + File.separator + filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: openedCount 3 with pendingCount 0 gives true; any nonzero pendingCount gives false.
     */
    public boolean isRatingDue() {
        return openedCount > 2 && pendingCount == 0;
    }

    public boolean isTrialFlagSet() {
        return trialFlag == 1;
    }

    /**
     * Each read uses the second argument as the value for a key that was never saved.
     */
    public void loadPreferences() {
        credits = prefs.getInt("dEg4ph5DWh5gP1qJ", 15);
        soundOn = prefs.getBoolean("gOM6wE3DV6EsKiCE", true);
        showAds = prefs.getBoolean("UyFwXoNSiIiYEq0z", false);
        openedCount = prefs.getInt("VyMLUXqxwCDCX4Rf", 0);
        sessionCount = prefs.getInt("LnHfrcyWanzqxujT", 0);
        mode = prefs.getInt("Lfgn0w6k2LqfPEkh", 0);
        startLevel = prefs.getInt("pWn14qMlxO4jZDJi", 0);
        targetLevel = prefs.getInt("g6UsjlTrhmHcgyCK", 0);
        trialFlag = prefs.getInt("KHUAzzqLYx8zKjgj", 0);
        extraLevel = prefs.getInt("R5jqMGKuWSOPnb5t", 0);
        freeTrial = prefs.getInt("MxWgg4TPU6h95Yqr", 0);
        spareCount = prefs.getInt("QUp8ELwfCRXkbMw0", 0);
        pendingCount = prefs.getInt("QKIDxpTabT0XmYaI", 0);
        ratingCount = prefs.getInt("rp8X4b8EoCgXzgUA", 0);
        lastSavedText = prefs.getString("D8SCdgN6TLp99TLd", "");
        savedTags = prefs.getStringSet("4TfPcpvJc6SQFOay", new HashSet<String>());
        // credits is read first, so the fallback follows it: 15 credits gives 15 * 1000 * 60 =
        // 900000 ms. The product is computed in int before widening to long.
        sessionLengthMillis = prefs.getLong("jJGIKlyu2OKFgCOn", credits * 1000 * 60);
        premium = prefs.getBoolean("7iRRdhlUKwz6FnWE", false);
        guideShown = prefs.getBoolean("MjGa2n4qxYDBap0X", false);
        tipShown = prefs.getBoolean("FYETfEsRzXNdNT1c", false);
        welcomeShown = prefs.getBoolean("C8xW2qMzJzyUM5C1", false);
        noticeShown = prefs.getBoolean("Lb7YMM23kYOlZKDt", false);
        promptShown = prefs.getBoolean("sz57OancK7vohVUO", false);
        hintsEnabled = prefs.getBoolean("MKApzsg40lbrC6NK", true);
        effectsEnabled = prefs.getBoolean("82uGUQUJ8XmdP4qp", true);
        animationsEnabled = prefs.getBoolean("3L8KI2xEuXHK6fVd", true);
        overlayEnabled = prefs.getBoolean("kgzmGqzJZj12Q3N7", true);
        debugMode = prefs.getBoolean("uyt345jhg345dfr4", false);
        redTheme = prefs.getBoolean("redTheme", false);

        // The config file overrides preference values; once read, it is removed so the import runs
        // only once.
        if (settingsFolder.exists()) {
            File settingsDirectory = new File(settingsDir);
            File file = new File(settingsDirectory.getAbsolutePath(), configFileName);
            if (file.exists()) {
                try {
                    String fileContents = readTextFile(settingsDirectory.getAbsolutePath(), configFileName);
                    // values are separated by "**"; content without separators is decrypted first
                    if (!fileContents.equalsIgnoreCase("")) {
                        if (!fileContents.contains("**")) {
                            fileContents = ConfigCrypto.decrypt(fileContents);
                        }
                    }

                    if (fileContents != null) {
                        // StringTokenizer treats each '*' as a delimiter and merges runs of them,
                        // so "3**7**a**b" yields 3, 7, a, b and empty fields vanish. Fields are
                        // read in fixed order; a shorter file sets only the leading ones, and a
                        // non-integer stops parsing with earlier fields kept.
                        StringTokenizer st = new StringTokenizer(fileContents, "**");
                        if (st.hasMoreElements())
                            openedCount = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            sessionCount = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            savedLabel = st.nextElement().toString();
                        if (st.hasMoreElements())
                            savedNote = st.nextElement().toString();
                        if (st.hasMoreElements())
                            mode = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            startLevel = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            targetLevel = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            trialFlag = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            extraLevel = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            freeTrial = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            spareCount = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            pendingCount = Integer.parseInt(st.nextElement().toString());
                        if (st.hasMoreElements())
                            ratingCount = Integer.parseInt(st.nextElement().toString());
                    }
                } catch (Exception e) {
                    Log.e("FileController", e.getMessage());
                }
                // Deleted whether or not parsing succeeded; the folder delete succeeds only if the
                // folder is then empty.
                file.delete();
                settingsDirectory.delete();
            }
        }
        // Saving persists any imported values and writes every key, including defaults for keys
        // that were missing.
        savePreferences();
    }

    /**
     * A value under the plain key OpenedAmount takes precedence and is removed, so it is read only
     * once.
     */
    public void incrementOpenedCount() {
        if (prefs.contains("OpenedAmount")) {
            openedCount = prefs.getInt("OpenedAmount", 0);
            prefs.edit().remove("OpenedAmount").apply();
        }

        // -1 leaves the counter untouched. Otherwise it counts up to 11; the next call sets the
        // open-limit flag and resets it to 0.
        if (openedCount != -1) {
            if (openedCount > 10) {
                Assets.openLimitReached = true;
                openedCount = 0;
            } else
                ++openedCount;
        }
        savePreferences();
    }

    /**
     * No charge while the free-trial flag is on. Example: 8 credits, amount 3 leaves 5 and a
     * warning toast, since 5 < 6. A short balance, such as 2 credits against 3, drops to 0 rather
     * than going negative, turns ads off and disables features. Every path ends with a save.
     */
    public void consumeCredits(int creditAmount) {
        if (!isFreeTrial()) {
            if (credits >= creditAmount) {
                credits -= creditAmount;
                if (credits < 6)
                    host.showToast("You have " + credits + " credits left, please get some more");
            } else {
                credits = 0;
                setShowAds(false);
                host.getFeatureManager().disableFeatures();
            }
        }
        savePreferences();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * A missing file returns false, just as a failed delete does.
     */
    public boolean deleteFile(String filePath) {
        boolean deleted = false;
        File file = new File(filePath);
        if (file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    public int getCredits() {
        return credits;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getSpareCount() {
        return spareCount;
    }

    public boolean isFreeTrial() {
        return freeTrial == 1;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Copies EVPRecordings into Recordings and then deletes the source; an exception during the
     * copy skips the delete, so the originals stay. Recordings' parent must exist, since
     * copyRecursive creates only one directory level.
     */
    public void moveRecordingsToBackup() {
        File evpFolder = new File(evpRecordingsDir);
        if (evpFolder.exists()) {
            try {
                copyRecursive(evpFolder, recordingsFolder);
                deleteRecursive(evpFolder);
            } catch (Exception e) {

            }
        }
    }

    public void setSoundOn(boolean soundOnFlag) {
        // Assigns the static field, so the value is shared by every instance.
        this.soundOn = soundOnFlag;
        savePreferences();
    }

    public void setRatingCount(int rating) {
        this.ratingCount = rating;
        savePreferences();
    }

    /**
     * Stored as an int, 1 for true and 0 for false, matching isTrialFlagSet.
     */
    public void setTrialFlag(boolean trial) {
        trialFlag = 0;
        if (trial)
            trialFlag = 1;
        savePreferences();
    }

    /**
     * Stored as 1 or 0; isFreeTrial tests for 1, and consumeCredits charges nothing while it is
     * set.
     */
    public void setFreeTrial(boolean freeTrialFlag) {
        freeTrial = 0;
        if (freeTrialFlag)
            freeTrial = 1;
        savePreferences();
    }

    public void setSpareCount(int sparecount) {
        this.spareCount = sparecount;
        savePreferences();
    }

    /**
     * With zero credits the flag is forced off whatever the argument.
     */
    public void setShowAds(boolean flag) {
        showAds = flag;
        if (credits == 0)
            showAds = false;
        savePreferences();
    }

    public boolean isRedTheme() {
        return redTheme;
    }

    public void setRedTheme(boolean flag) {
        redTheme = flag;
        savePreferences();
    }

    public void setDebugMode(boolean flag) {
        debugMode = flag;
        savePreferences();
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
        savePreferences();
    }

    /**
     * mkdirs also creates missing parents; the Settings, Themes and SoundBanks directories are not
     * created here.
     */
    public void createFolders() {
        if (!folderRoot.exists())
            folderRoot.mkdirs();
        if (!recordingsFolder.exists())
            recordingsFolder.mkdirs();
        if (!waveFormFolder.exists())
            waveFormFolder.mkdirs();
        if (!screenRecordingsFolder.exists())
            screenRecordingsFolder.mkdirs();
        if (!appThemesFolder.exists())
            appThemesFolder.mkdirs();
    }
}
