/*
 * Spinner adapter over a list of strings. The closed spinner shows each item in the tv_spinner
 * view of available_timings_row_view. Drop-down rows keep ArrayAdapter's default rendering, built
 * from the resource and text view ids passed to the constructor.
 */
package com.brisarix.hpcourierboy.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brisarix.hpcourierboy.R;

import java.util.List;

public class AvailableTimingsSpinnerAdapter extends ArrayAdapter<String> {


    LayoutInflater inflater;

    public AvailableTimingsSpinnerAdapter(Activity context, int resourceId, int textviewId, List<String> list) {

        super(context, resourceId, textviewId, list);
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call without reusing convertView, and the null root means
        // no parent layout parameters are applied.
        View rowview = inflater.inflate(R.layout.available_timings_row_view, null, true);
        TextView txtTitle = rowview.findViewById(R.id.tv_spinner);
        txtTitle.setText(getItem(position));
        return rowview;
    }
}
