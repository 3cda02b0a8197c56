package com.zaldavan.orm.lib.ci.plugin.filemgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.lib.ci.R;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The file explorer that cipFileMgr.explorer / multiExplorer open: lists the folder in "path"
 * (folders first, then the files whose suffix is one of "ends", comma-separated, or all when
 * empty). A folder opens on tap; back climbs to its parent until the starting folder. With "flag"
 * false a tapped file is the answer; with "flag" true files are checked and the title bar's right
 * button answers them all. The answer goes back as RESULT_OK with "returnExplorerPath" (a JSON
 * array of paths for several).
 */
public class FilexplorerFragment extends BaseFragment {

    private String rootPath;
    private File current;
    private boolean multi;
    private List<String> ends = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<String> checked = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_filemgr_explorer;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        rootPath = args.getString("path");
        multi = args.getBoolean("flag", false);
        for (String end : StringUtils.nullToString(args.getString("ends")).split(",")) {
            if (end.trim().length() > 0) {
                ends.add(end.trim().replace(".", "").toLowerCase(Locale.ROOT));
            }
        }
        listView = (ListView) mainView.findViewById(R.id.plugin_id_listview);
        adapter = new ArrayAdapter<>(getRLActivity(), multi
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else if (!multi) {
                    answer(file.getAbsolutePath());
                } else if (!checked.remove(file.getAbsolutePath())) {
                    checked.add(file.getAbsolutePath());
                }
            }
        });
        if (multi) {
            getRightText().setText(ResUtils.getRes(getRLActivity()).getString("aa_orm_confirm"));
            getRightLayout().setVisibility(View.VISIBLE);
            getRightLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(new JSONArray(checked).toString());
                }
            });
        }
        show(new File(rootPath));
    }

    private void show(File folder) {
        current = folder;
        setRLTitle(folder.getName());
        files.clear();
        names.clear();
        File[] all = folder.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                if (file.isDirectory()) {
                    files.add(file);
                    names.add(file.getName() + "/");
                }
            }
            for (File file : all) {
                if (file.isFile() && (ends.isEmpty() || ends.contains(suffix(file)))) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        listView.clearChoices();
        for (int i = 0; i < files.size(); i++) {
            listView.setItemChecked(i, checked.contains(files.get(i).getAbsolutePath()));
        }
        adapter.notifyDataSetChanged();
    }

    private static String suffix(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private void answer(String value) {
        Intent data = new Intent();
        data.putExtra("returnExplorerPath", value);
        getRLActivity().setResult(Activity.RESULT_OK, data);
        getRLActivity().finish();
    }

    /** Shows the parent folder; false at the root. */
    private boolean up() {
        if (current == null || current.equals(new File(rootPath)) || current.getParentFile() == null) {
            return false;
        }
        show(current.getParentFile());
        return true;
    }

    /** NtFragActivity hands keys to its fragment first: Back in a subfolder goes up one. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && up();
    }

    @Override
    public void onBackPressed() {
        if (!up()) {
            super.onBackPressed();
        }
    }
}
