/*
 * Adapts a list of store category keys for a ListView. Each row shows the key's name part and the
 * number of items the DataModel store collection holds for that key. Rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoryAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> categoryList;
    private LayoutInflater mInflater;

    public StoreCategoryAdapter(Context context, List<String> categories, boolean b) {
        super(context, R.layout.storecategorycell, R.id.category, categories);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getView, getCount and getItem read this separate list, filled from the categories at
        // construction.
        categoryList = new ArrayList<String>();
        categoryList.addAll(categories);

    }
    static class ViewHolder {
        TextView category;
        TextView numItems;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView;
        final ViewHolder holder;
        final String categoryName = categoryList.get(position);

        // A row is inflated only when no reused view is offered, and the white text colors are set
        // once here.
        if (convertView == null) {
            holder = new ViewHolder();
            returnView = mInflater.inflate(R.layout.storecategorycell, parent, false);
            holder.category = returnView.findViewById(R.id.category);
            holder.numItems = returnView.findViewById(R.id.numitems);
            holder.category.setTextColor(Color.WHITE);
            holder.numItems.setTextColor(Color.WHITE);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (ViewHolder) returnView.getTag();
        }
        // the displayed category name is the part before '$'
        String nameParts[] = categoryName.split("\\$");
        holder.category.setText(nameParts[0]);
        // The full key, including anything after "$", looks up the collection.
        int itemCount = DataModel.getInstance().storeCollection.get(categoryName).size();
        // The count is right-aligned in three characters, so 7 shows as "  7".
        holder.numItems.setText(String.format("%3d",itemCount));

        return returnView;
    }
    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public String getItem(int index) {
        return categoryList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the key's hash, so equal keys get the same ID.
        return categoryList.get(position).hashCode();
    }
}
