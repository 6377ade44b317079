// Stand-in for StorageChooser (com.codekidlabs.storagechooser, not served here): a small folder
// chooser dialog that starts at the predefined path.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the folders of the current folder (first the predefined one, created when missing);
 * tapping one opens it, and the select button passes the current folder to the listener.
 */
public class StorageChooser {

    private final Builder config;
    private OnSelectListener onSelectListener;
    private File currentFolder;

    private StorageChooser(Builder config) {
        this.config = config;
    }

    public void show() {
        Activity activity = config.activity;
        currentFolder = new File(config.predefinedPath);
        if (!currentFolder.exists()) {
            currentFolder.mkdirs();
        }
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        final TextView pathView = new TextView(activity);
        pathView.setPadding(padding, padding, padding, 0);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentFolder = new File(currentFolder, adapter.getItem(position));
                listFolders(pathView, adapter);
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pathView);
        layout.addView(listView);
        listFolders(pathView, adapter);

        new AlertDialog.Builder(activity)
                .setTitle(config.dialogTitle)
                .setView(layout)
                .setPositiveButton(config.content.selectLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(currentFolder.getAbsolutePath());
                        }
                    }
                })
                .show();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    private void listFolders(TextView pathView, ArrayAdapter<String> adapter) {
        pathView.setText(currentFolder.getAbsolutePath());
        List<String> names = new ArrayList<>();
        File[] files = currentFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && (config.showHidden || !file.getName().startsWith("."))) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.addAll(names);
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    /**
     * Only the activity, title, predefined path, content and showHidden change what is shown; the
     * other options have no effect in the stand-in.
     */
    public static class Builder {

        private Activity activity;
        private boolean showHidden;
        private String dialogTitle;
        private String predefinedPath;
        private Content content;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Ignored: this stub shows a plain AlertDialog on the activity, while the library shows
         * its chooser dialog through this fragment manager.
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder allowCustomPath(boolean customPath) {
            return this;
        }

        /**
         * Ignored: only folders are listed and returned whatever type is given, whereas the
         * library's file-picker type lets a file be chosen.
         */
        public Builder setType(String type) {
            return this;
        }

        public Builder allowAddFolder(boolean addFolder) {
            return this;
        }

        public Builder skipOverview(boolean skipOverview) {
            return this;
        }

        public Builder showHidden(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        public Builder setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public Builder withPredefinedPath(String predefinedPath) {
            this.predefinedPath = predefinedPath;
            return this;
        }

        public Builder withContent(Content content) {
            this.content = content;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
