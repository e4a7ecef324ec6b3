/*
 * Copies the app's SQLite file aha.sqlite from its private databases folder to the root of
 * external storage, under a name built from the user name and the installed app version. Failures
 * inside the copy are logged and swallowed, so the caller gets no sign of whether it succeeded.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExportDBFile {
    private static final String TAG = ExportDBFile.class.getSimpleName();
    private Context mContext;

    public ExportDBFile(Context context) {
        this.mContext=context;
    }

    public void exportDBFile(String userName,boolean enableAppend) {

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        // Fallbacks used when the package lookup fails, giving a name such as username_def_v-1.db.
        String appVersion="def";
        int appVersionCode=-1;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String databasePath=File.separator+"data"+File.separator+mContext.getPackageName()+File.separator+"databases"+File.separator+"aha.sqlite";

        Calendar.getInstance();
        new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss.SSS", Locale.getDefault());
        String db="";

        // userName must be non-null; it is lowercased outside the try block, so a null throws to
        // the caller. The name has the form user_versionName_vversionCode.db.
        db=userName.toLowerCase(Locale.getDefault())+"_"+ appVersion+"_v"+appVersionCode+".db";

        File currentDB;
        File backupDB;

        currentDB = new File(data, databasePath);
        backupDB = new File(sd, db);
        // The existing file is deleted first, so the copy always starts from an empty target, even
        // when enableAppend is set.
        if(backupDB.exists()){
            backupDB.delete();
        }

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB,enableAppend).getChannel();
            // Copies src.size() bytes, starting at position 0, from the database into the backup.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();

        } catch (IOException ie){
            ie.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :IOException "+ie.getMessage());

        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : "+e.getMessage());

        } finally {
            // Each channel is closed in its own try, so a failure while closing one still lets the
            // other close.
            try {
                if (src != null) src.close();
            } catch (IOException ignored) {
            }
            try {
                if (dst != null) dst.close();
            } catch (IOException ignored) {
            }
        }
    }

}
