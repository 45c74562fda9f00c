/*
 * Turns exhibitors into rows showing name, booth label and image, and filters them by a
 * case-insensitive substring match on name or booth. It keeps two lists: allEx, the list handed
 * in, is what every search runs over, and listOfEx is the copy that getCount, getItem and getView
 * read. The filter builds its match list in performFiltering, which Android's Filter runs on a
 * worker thread. publishResults then replaces listOfEx's contents and notifies the view to redraw.
 * getFilter returns one shared filter instance.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorListAdapter extends ArrayAdapter<Exhibitor> implements Filterable {
    private LayoutInflater mInflater;
    private Context context;
    private List<Exhibitor> listOfEx;
    /**
     * The list passed in, held by reference; filtering always searches this full list, so clearing
     * the search restores every exhibitor.
     */
    private List<Exhibitor> allEx;
    private Filter exhibitorFilter;

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView name;
        TextView booth;
        TextView description;
        TextView url;
        ImageView imageView;
    }

    public ExhibitorListAdapter(Context context, List<Exhibitor> exhibitors, boolean modeListPicker) {
        super(context, R.layout.exhibitorcell, R.id.name, exhibitors);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The displayed list is a copy so filtering never alters the source list
        listOfEx = new ArrayList<>();
        listOfEx.addAll(exhibitors);
        allEx = exhibitors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Exhibitor exhibitor = listOfEx.get(position);

        final ViewHolder holder;
        // Colours and bold style are set only when a row is first inflated, because they are the
        // same on every row; only the per-exhibitor text and image are set again on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.exhibitorcell, parent, false);
            holder.name = convertView.findViewById(R.id.name);
            holder.booth = convertView.findViewById(R.id.booth);
            holder.imageView = convertView.findViewById(R.id.exhibitorimage);
            holder.name.setTextColor(Color.parseColor(Constants.BLUE_TEXT_COLOUR));
            holder.name.setTypeface(null, Typeface.BOLD);

            holder.booth.setTextColor(Color.WHITE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(exhibitor.name);

        holder.booth.setText(exhibitor.booth);
        // An empty booth string, or one containing N/A, shows No Booth; otherwise a booth of 12,
        // for example, is shown as Booth 12.
        if (exhibitor.booth.length() < 1 || exhibitor.booth.contains("N/A")) {
            holder.booth.setText("No Booth");
        } else {
            holder.booth.setText("Booth " + exhibitor.booth);
        }

        Utilities.setExhibitorImage(exhibitor, holder.imageView, context);

        return convertView;
    }

    @Override
    public int getCount() {
        return listOfEx.size();
    }

    @Override
    public Exhibitor getItem(int index) {
        return listOfEx.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Row IDs come from the exhibitor's hashCode rather than its position, so an ID stays with
        // its item when filtering shifts positions.
        return listOfEx.get(index).hashCode();
    }

    /**
     * A non-static inner class is used here so the filter can operate on the adapter's data
     *
     */
    private class ExhibitorFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint matches everything, and the full source list is returned
            // as it is.
            if (constraint == null || constraint.length() == 0) {
                results.values = allEx;
                results.count = allEx.size();
            } else {
                List<Exhibitor> exList = new ArrayList<>();

                for (Exhibitor ex : allEx) {
                    // Both sides are upper-cased, so typing hall matches a name containing HALL or
                    // a booth containing Hall.
                    if (ex.name.toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            ex.booth.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        exList.add(ex);
                    }
                }

                results.values = exList;
                results.count = exList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A count of zero leaves the visible list empty, for example when nothing matches;
            // otherwise the copy is refilled from the results. notifyDataSetChanged makes the
            // ListView read getCount and getView again.
            if (results.count == 0) {
                listOfEx.clear();
                notifyDataSetChanged();
            } else {
                listOfEx.clear();
                listOfEx.addAll((List<Exhibitor>) results.values);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and then reused, so every filter call from the search box
        // goes through the same Filter instance.
        if (exhibitorFilter == null)
            exhibitorFilter = new ExhibitorFilter();

        return exhibitorFilter;
    }

}
