/*
 * Shows local picture files as cropped thumbnails in a grid; the list behind it is the same one
 * getData() hands out, so whatever the owner adds or removes there is what the grid draws after
 * the next notifyDataSetChanged().
 */
package com.dc.tuer.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the local pictures picked for a comment. The owner changes getData() and then
 * calls notifyDataSetChanged().
 */
public class AddImageAdapter extends BaseAdapter {
    private List<String> data = new ArrayList<>();

    public List<String> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their image is reloaded; each entry is a file path,
        // not a URL.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false);
        }
        ImageView img = convertView.findViewById(R.id.img_add);
        Glide.with(parent.getContext()).load(new File(data.get(position))).centerCrop().into(img);
        return convertView;
    }
}
