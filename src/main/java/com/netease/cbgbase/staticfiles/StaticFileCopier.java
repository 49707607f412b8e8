/*
 * Places the bundled static files in the app's files directory and keeps a JSON md5 record there
 * that describes them. copy unpacks the content.tar asset when the stored copy flag differs from
 * this build's flag or a file is reported missing; before that, it resets the md5 record from the
 * bundled one. Downloaded files are staged first: saveDownloadDta stores their expected hashes in
 * the record, and copyDownloadFiles later moves the temp files into place, checks each hash, and
 * falls back to a full copy on a mismatch. md5Data is cached lazily and shared by every getter and
 * setter, and setLoadConfig must be called before any method that uses loadConfig.
 */
package com.netease.cbgbase.staticfiles;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticFileCopier {

    private Context context;
    /**
     * Cached parsed md5 record. It is null until getMd5Data reads the file or initMd5File replaces
     * it, and it stays null if reading or parsing fails.
     */
    private JSONObject md5Data;

    public static final String key_md5_file_download_values = "sfc_download_values";
    public static final String key_md5_file_last_modified = "sfc_content_last_modified";
    public static final String key_md5_last_update_stamp = "sfc_last_update_stamp";

    private StaticFileLoadConfig loadConfig;

    public StaticFileCopier(Context context) {
        this.context = context;
        this.md5Data = null;
    }

    public synchronized boolean copy() {
        try {
            // The md5 record is reset before extraction, and the copy flag is written only after
            // the tar is unpacked and deleted. An interrupted run is therefore redone on the next
            // call.
            if (!loadConfig.checkHasCopiedFiles() || loadConfig.checkFileMissing()) {
                initMd5File();
                copyAssetFile(context, "content.tar");
                File cacheDir = context.getFilesDir();
                File contentTar =  new File(cacheDir, "content.tar");
                extractTarArchive(contentTar, cacheDir);
                contentTar.delete();
                loadConfig.setCopyFlag();
            }
            // Also reached when nothing needed copying; only IO, archive or JSON failures return
            // false.
            return true;
        } catch (IOException ex) {

        } catch (ArchiveException ex1) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void copyAssetFile(Context context, String filename) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(filename);
        // Replaces any earlier copy of the asset in the files directory.
        File outFile = new File(context.getFilesDir() + "/" + filename);
        outFile.createNewFile();
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Entries are written under outputDir by their archive names, and directories are created as
     * needed. The File for every entry is collected in archive order.
     */
    private List<File> extractTarArchive(File inputFile, File outputDir) throws IOException, ArchiveException {
        List<File> untaredFiles = new LinkedList<>();
        InputStream inputStream = new FileInputStream(inputFile);
        TarArchiveInputStream ais = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream("tar", inputStream);
        TarArchiveEntry entry = null ;
        while ((entry=ais.getNextEntry()) != null){
            File outputFile = new File(outputDir, entry.getName());
            if (entry.isDirectory()){
                if (!outputFile.exists()){
                    if (!outputFile.mkdirs()){
                        throw new IllegalStateException(String.format("Couldn't create directory %s.", outputFile.getAbsolutePath()));
                    }
                }
            }else{
                // Needs the parent directory to exist already, which holds when the archive lists
                // a directory before the files inside it.
                final OutputStream outputFileStream = new FileOutputStream(outputFile);
                try {
                    IOUtils.copy(ais, outputFileStream);
                } finally {
                    outputFileStream.close();
                }
            }
            untaredFiles.add(outputFile);
        }
        ais.close();
        return untaredFiles;
    }

    public boolean isCopied() {
        return loadConfig.checkHasCopiedFiles();
    }

    public void setLoadConfig(StaticFileLoadConfig loadConfig) {
        this.loadConfig = loadConfig;
    }

    public JSONObject getMd5Data() {
        if (md5Data == null) {
            File md5File = getMd5File();
            try {
                md5Data = new JSONObject(FileUtil.readFileString(md5File));
            }catch (JSONException ex) {

            }catch (IOException ex1) {

            }
        }
        return this.md5Data;
    }

    private File getMd5File() {
        return new File(context.getFilesDir() + "/" + loadConfig.getMd5FileName());
    }

    public void saveMd5Data() {
        File md5File = getMd5File();
        // md5Data must have been loaded or created first; the whole record is rewritten each time.
        FileUtil.write(md5File, this.md5Data.toString());
    }

    public void saveDownloadDta(List<DownloadStaticInfo> infoList) throws JSONException {
        // With a null or empty list the stored pending hashes stay as they were, but the record is
        // still written out.
        if (infoList != null && infoList.size() >0) {
            JSONObject json = new JSONObject();
            Iterator<DownloadStaticInfo> itr = infoList.iterator();
            while (itr.hasNext()) {
                DownloadStaticInfo item = itr.next();
                json.put(item.fileName, item.fileHash);
            }

            // Replaces any earlier pending set. For example, [(a.json, h1), (b.json, h2)] is
            // stored as {"a.json":"h1","b.json":"h2"} under sfc_download_values.
            getMd5Data().put(key_md5_file_download_values, json);
        }

        saveMd5Data();
    }

    public boolean copyDownloadFiles() {
        boolean copyResult = verifyDownloadFiles();
        // On any verification failure, the copy flag is cleared and the failure is noted in the
        // record, so copy treats the bundled files as not yet copied and extracts them again.
        if (!copyResult) {  //try to copy , maybe there is something wrong
            try {
                getMd5Data().put("sfc_md5_file_copy_flag", "there must be someThing wrong");
                loadConfig.clearCopyFlag();
                saveMd5Data();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return copy();
        }
        return copyResult;
    }

    private boolean verifyDownloadFiles() {
        // Having no record, or no pending download set, counts as success, so nothing is rolled
        // back.
        if (getMd5Data() == null) {
            return true;
        }
        JSONObject downloadValues = null;
        try {
            downloadValues = getMd5Data().getJSONObject(key_md5_file_download_values);
        }catch (Exception e) {
            e.printStackTrace();
            getMd5Data().remove(key_md5_file_download_values);
            return true;
        }

        Iterator<String> keysItr = downloadValues.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            try {
                String valueDownload = downloadValues.getString(key);
                File localFile = loadConfig.getLocalFileByPath(key);
                File tmpFile = loadConfig.getLocalTempFileByPath(key);
                // For each pending path, the staged temp file is renamed over the live file, and
                // the live file's MD5 is compared with the expected hash. The first mismatch or
                // error stops the loop with false, and files already moved stay in place.
                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }
                tmpFile.renameTo(localFile);    //覆盖
                String currentLocalMd5 = MD5Util.getMd5(FileUtil.readFileByte(localFile));
                if (!TextUtils.equals(currentLocalMd5, valueDownload)) {
                    LogHelper.d("StaticFileCopier", "static file md5 not match :" + key);
                    return false;
                }
            }catch (Exception ex) {
                return false;
            }
        }

        try {
            //files check sucessfully , we should mark there files in md5Data
            loadConfig.mergeNewMd5File(getMd5Data(), downloadValues);
            getMd5Data().remove(key_md5_file_download_values);
            saveMd5Data();
            return true;
        }catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    public long getLastUpdateTimestamp() {
        // optLong gives 0 when the key is absent; -1 is returned only when the record cannot be
        // obtained.
        long lastUpdateTime = -1;
        try {
            lastUpdateTime = getMd5Data().optLong(key_md5_last_update_stamp);
        }catch (Exception e) {

        }
        return lastUpdateTime;
    }

    public String getLastModified() {
        // Stays null only when getMd5Data fails and the lookup throws.
        String lastModifiedKey = null;
        try {
            lastModifiedKey = getMd5Data().optString(key_md5_file_last_modified);
        }catch (Exception e) {

        }
        return lastModifiedKey;
    }

    public void setLastUpdateTimestamp(long updateTimestamp) throws JSONException {
        // Changes only the cached record; saveMd5Data must run for the change to persist.
        getMd5Data().put(key_md5_last_update_stamp, updateTimestamp);
    }

    public void setLastModified(String lastModified) throws JSONException{
        getMd5Data().put(key_md5_file_last_modified, lastModified);
    }

    private void initMd5File() throws IOException, JSONException {
        File md5File = getMd5File();
        // The old record is discarded and replaced by the bundled one, which is tagged with this
        // build's copy flag and written at once.
        if (md5File.exists()) {
            md5File.delete();
        }
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(loadConfig.getMd5FileName());
        JSONObject md5Data = new JSONObject(FileUtil.readStreamString(inputStream));
        md5Data.put("sfc_md5_file_copy_flag", loadConfig.getCopyFlag());
        this.md5Data = md5Data;
        saveMd5Data();
    }

    public boolean checkHasDownloadFile() {
        return  getMd5Data() != null && getMd5Data().has(key_md5_file_download_values);
    }
}
