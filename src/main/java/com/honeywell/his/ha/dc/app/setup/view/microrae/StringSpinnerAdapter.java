/*
 * ArrayAdapter for a spinner of strings that inflates its own layouts for both the closed view and
 * the dropdown rows, and reuses convertView when one is passed in.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;

import java.util.ArrayList;
import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

  public StringSpinnerAdapter(Context context, List<String> objects) {
    // Resource id 0 goes unused because both view methods inflate their own layouts. The list is
    // copied, so adapter edits leave the caller's list untouched, and a null list throws.
    super(context, 0, new ArrayList<>(objects));
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_selected, parent, false);
    }
    TextView textView = (TextView) convertView.findViewById(R.id.text1);
    textView.setText(getItem(position));
    return convertView;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_dropdown, parent, false);
    }
    return convertView;
  }

}
