/*
 * Groups file helpers: a timestamp string, an external storage check, MediaStore scan and delete
 * requests, and the terms PDF kept in the app cache. getDocumentFile calls prepareDocuments, which
 * copies the raw resource into the "pdf_doc" cache folder through copyResources only when
 * agreement.pdf is absent. After a full copy, the file is passed to the media scanner.
 */
package com.zenlara.shop.wallet.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenlara.shop.wallet.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nullable;

public class FileUtil {

    /**
     * 日付をyyyy_MM_dd_HH_mm_ssの形でフォーマットした文字列を返す。
     *
     * @return 日付の文字列。
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat simpleDateFormat;
        String strCurrentTimeStamp;

        // Fields are zero-padded from year down to second, so the strings sort in time order. The
        // device's default time zone and locale apply.
        simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        strCurrentTimeStamp = simpleDateFormat.format(new Date());

        return strCurrentTimeStamp;
    }

    /**
     * @return
     *      SDカードのマウント状態をチェックします。
     */
    public static boolean checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable state returns true; read-only and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 読み込み・書き込み両方可能
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // 読み込み専用
            return false;
        } else {
            return false;
        }
    }

    /**
     * ファイルの追加をメディアマネージャに依頼します。
     *
     * @param context
     *      コンテキスト。
     * @param path
     *      パス。
     */
    public static void addFile(Context context, String path) {
        FileUtil.addFiles(context, new String[] {path});
    }

    /**
     * パスの配列からファイルの追加をメディアマネージャに依頼します。
     *
     * @param context
     *      コンテキスト。
     * @param paths
     *      パスの配列。
     */
    public static void addFiles(Context context, String[] paths) {
        // scanFile runs asynchronously and returns at once. A null MIME array lets the scanner
        // infer each type from the file extension, and the listener ignores the result.
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                // 必要であればログを出力する。
            }
        });
    }

    // ファイルの削除をメディアマネージャに依頼します。
    public static void deleteFile(Context context, String path) {
        // Deletes the MediaStore rows whose DATA column equals path exactly.
        context.getContentResolver()
               .delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?",
                       new String[] {path});
    }

    /**
     * ファイルの削除をメディアマネージャに依頼します。
     *
     * @param context
     *      コンテキスト。
     * @param path
     *      パス。
     */
    public static void deleteDirectory(Context context, String path) {
        // Nothing happens when path does not exist or names a file.
        if (!new File(path).isDirectory()) return;

        String selection = MediaStore.Files.FileColumns.DATA + " like ?";

        // The "%" appended to path makes LIKE match every row whose DATA begins with path, such as
        // the folder's own row and the files under it.
        context.getContentResolver()
               .delete(MediaStore.Files.getContentUri("external"), selection,
                       new String[] {path+"%"});
    }

    /**
     * getDocumentDir
     * @param context
     * @return  ドキュメントディレクトリ
     */
    public static File getDocumentDir(Context context) {
        // Only one level is created under the cache dir, and the result of mkdir is not checked.
        File documentDir = new File(context.getCacheDir(), "pdf_doc");

        if (!documentDir.exists()) {
            documentDir.mkdir();
        }

        return documentDir;
    }

    /**
     * prepareDocuments
     * @param context
     */
    public static void prepareDocuments(Context context) {
        Logger.v("prepareDocuments");
        File documentFile = new File(getDocumentDir(context), "agreement.pdf");

        // Only presence is checked, so an existing file is kept even if the resource changes.
        if (!documentFile.exists()) {
            copyResources(context, R.raw.agreement);
        }
    }

    /**
     * copyResources
     * @param context
     * @param rawResourceId
     */
    public static void copyResources(Context context, int rawResourceId) {
        // Always writes to agreement.pdf, whatever rawResourceId is given.
        // 出力先ファイルの作成
        File documentFile = new File(getDocumentDir(context), "agreement.pdf");

        // Both streams are closed however the copy ends.
        try (InputStream inputStream = context.getResources().openRawResource(rawResourceId);
             OutputStream outputStream = new FileOutputStream(documentFile)) {
            int DEFAULT_BUFFER_SIZE = 1024;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int size = 0;

            // 出力
            while(true) {
                // read returns up to 1024 bytes, or -1 at the end. Only size bytes are written
                // because the last chunk is usually short.
                size = inputStream.read(buffer, 0, buffer.length);
                if(size == -1) {
                    break;
                }
                outputStream.write(buffer, 0, size);
            }

            // 終了
            inputStream.close();
            outputStream.close();
            // The file is registered with the media scanner only after the whole resource has been
            // written.
            FileUtil.addFile(context, documentFile.getAbsolutePath());
        } catch(FileNotFoundException e) {
            // FileNotFoundException is caught before the IOException branch, so in this case the
            // file is not deleted.
            Logger.v("FileNotFoundException:" + e.getMessage());
        } catch(IOException e) {
            Logger.v("IOException:" + e.getMessage());
            // A partly written copy is removed, so the next call copies it again.
            documentFile.delete();
        } catch(Exception e) {
            Logger.v(e.getLocalizedMessage());
        }
    }

    /**
     * 規約のPDFファイルを用意して返す
     *
     * @param context
     * @return PDFファイル
     */
    @Nullable public static File getDocumentFile(Context context) {
        // The returned File object is never null, but the file itself may not exist if the copy
        // failed.
        prepareDocuments(context);
        File documentFile = new File(getDocumentDir(context), "agreement.pdf");
        return documentFile;
    }
}
