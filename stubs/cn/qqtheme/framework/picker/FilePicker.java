package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AndroidPicker's FilePicker (cn.qqtheme.framework), which the Maven registry does not
 * serve: a folder chooser (the only mode the app uses, 0). A dialog lists the sub-folders of the
 * current folder, with a ".." row to go up (never above the root); tapping a row goes into it, and
 * "确定" hands the current folder's path to the listener.
 */
public class FilePicker {

    public interface OnFilePickListener {
        void onFilePicked(String currentPath);
    }

    private final Activity activity;
    private File root;
    private File current;
    private int itemHeight;
    private OnFilePickListener listener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;

    /** mode 0：选择文件夹 */
    public FilePicker(Activity activity, int mode) {
        // mode is ignored, so this picker lists only folders whatever mode is passed, whereas
        // AndroidPicker's FilePicker also lists files in its file mode.
        this.activity = activity;
    }

    public void setRootPath(String path) {
        root = new File(path);
    }

    /** 列表项高度，单位dp */
    public void setItemHeight(int dp) {
        itemHeight = (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnFilePickListener(OnFilePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        adapter = new ArrayAdapter<String>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(activity);
                view.setText(getItem(position));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding(itemHeight / 2, 0, itemHeight / 2, 0);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                return view;
            }
        };
        ListView listView = new ListView(activity);
        listView.setId(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                enter("..".equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(root.getAbsolutePath())
                .setView(listView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFilePicked(current.getAbsolutePath());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        enter(root);
        dialog.show();
    }

    /** 进入文件夹，列出其中的子文件夹 */
    private void enter(File folder) {
        current = folder;
        List<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        if (!folder.equals(root)) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(folder.getAbsolutePath());
    }
}
