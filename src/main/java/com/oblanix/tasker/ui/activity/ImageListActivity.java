/*
 * Shows the image entries passed in the "imgList" extra as a grid and opens an ImagePreviewDialog
 * for the tapped one.
 */
package com.oblanix.tasker.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.ImageAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.ImagePreviewDialog;

import java.util.ArrayList;

public class ImageListActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

    private GridView listImg;
    private ImageAdapter adapter;

    private ArrayList<String> data;

    private ImagePreviewDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelist_activity);
        // Requires extras on the launching Intent; this same list backs both the adapter and the
        // click lookup, so grid positions match its indexes.
        data = getIntent().getExtras().getStringArrayList("imgList");
        initUI();
    }

    private void initUI() {
        adapter = new ImageAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        listImg = (GridView) findViewById(R.id.list_image);
        listImg.setAdapter(adapter);
        listImg.setOnItemClickListener(this);
        adapter.update(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // A new preview dialog is created for each tap, showing the entry at the tapped position.
        dialog = new ImagePreviewDialog(this, data.get(position));
        dialog.show();
    }
}
