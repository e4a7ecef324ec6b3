package com.soldebex.pdfnet.viewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host of the PDF file browser (recent files, all PDF files, folders). A file picked there, or
 * the file this activity is started with (ACTION_VIEW), opens in the PDF reader; back from the
 * reader shows the browser again.
 */
public class CompleteReaderMainActivity extends AppCompatActivity implements FilePickerCallbacks {

    /** Implemented by the browser fragments. */
    public interface MainActivityListener {
        /** A file is about to open in the reader. */
        void onPreLaunchViewer();

        /** The files may have changed: reload the list. */
        void onDataChanged();
    }

    private static final String PREFS_RECENT = "recent_files";
    private static final String KEY_RECENT = "files";
    private static final int MAX_RECENT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_reader_main);
        findViewById(R.id.browser_recent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(RecentListViewFragment.newInstance());
            }
        });
        findViewById(R.id.browser_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(LocalFileListViewFragment.newInstance());
            }
        });
        findViewById(R.id.browser_folders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(LocalFolderListViewFragment.newInstance());
            }
        });
        if (savedInstanceState == null) {
            showList(RecentListViewFragment.newInstance());
            Uri data = getIntent().getData();
            if (data != null && data.getPath() != null) {
                onFileSelected(new File(data.getPath()), "");
            }
        }
    }

    private void showList(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.browser_container, fragment).commit();
    }

    private MainActivityListener currentList() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.browser_container);
        return fragment instanceof MainActivityListener ? (MainActivityListener) fragment : null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MainActivityListener list = currentList();
        if (list != null) {
            list.onDataChanged();
        }
    }

    /**
     * Opens the file in the reader. The book extras this activity was started with go along
     * only when the file is that book's file.
     */
    @Override
    public void onFileSelected(File file, String password) {
        addRecentFile(this, file);
        MainActivityListener list = currentList();
        if (list != null) {
            list.onPreLaunchViewer();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), this, SoldeBexReaderActivity.class);
        Uri started = getIntent().getData();
        if (started != null && file.getPath().equals(started.getPath()) && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    /** The files last opened, newest first. */
    public static List<File> getRecentFiles(Context context) {
        List<File> files = new ArrayList<>();
        String paths = context.getSharedPreferences(PREFS_RECENT, Context.MODE_PRIVATE).getString(KEY_RECENT, "");
        for (String path : paths.split("\n")) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        return files;
    }

    private static void addRecentFile(Context context, File file) {
        List<File> files = getRecentFiles(context);
        files.remove(file);
        files.add(0, file);
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < files.size() && i < MAX_RECENT; i++) {
            paths.append(files.get(i).getPath()).append('\n');
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_RECENT, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_RECENT, paths.toString()).apply();
    }
}
