/*
 * Android Filter for a RecyclerAdapter's event list. performFiltering runs off the main thread and
 * builds the matches from the full list given at construction. publishResults runs on the main
 * thread and swaps the adapter's arrayList for that result before redrawing. Because filterList is
 * never changed, each new query searches every event, not only the last matches.
 */
package com.event.onistech.eventplanner;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Narrows a RecyclerAdapter's events to those whose name or city contains the typed text,
 * ignoring case. An empty text gives back the whole list.
 */
public class CustomFilter extends Filter {
    RecyclerAdapter adapter;
    /**
     * The unfiltered list. Every query starts from it.
     */
    ArrayList<Model> filterList;

    public CustomFilter(ArrayList<Model> filterList, RecyclerAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            // Both sides are lower-cased, so "pun" matches a city of "Pune" or "PUNE".
            String text = constraint.toString().toLowerCase();
            ArrayList<Model> filteredModels = new ArrayList<>();
            for (Model model : filterList) {
                if (model.getEname().toLowerCase().contains(text) || model.getCity().toLowerCase().contains(text)) {
                    filteredModels.add(model);
                }
            }
            results.count = filteredModels.size();
            results.values = filteredModels;
        } else {
            results.count = filterList.size();
            // The same list object is handed back, not a copy, so the adapter then holds the full
            // list itself.
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // values is always an ArrayList of Model from performFiltering, which makes the unchecked
        // cast hold.
        adapter.arrayList = (ArrayList<Model>) results.values;
        adapter.notifyDataSetChanged();
    }
}
