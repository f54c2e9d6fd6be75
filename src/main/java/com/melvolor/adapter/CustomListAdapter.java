package com.melvolor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.jatcabpassenger.R;

/**
 * The side menu's rows: an icon and a name each.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] itemname;
	private final Integer[] imgid;

	public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
		super(context, R.layout.menu_list_item, itemname);
		this.context = context;
		this.itemname = itemname;
		this.imgid = imgid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the recycled view passed in is not reused.
		View rowView = inflater.inflate(R.layout.menu_list_item, parent, false);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

		txtTitle.setText(itemname[position]);
		imageView.setImageResource(imgid[position]);
		return rowView;
	}
}
