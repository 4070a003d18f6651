/*
 * Fills the list from the provider's apps table sorted by name, building each row through a
 * CursorAdapter that hands binding to bind. query and bind are package-private hooks, so a
 * subclass can show another table with the same row layout by overriding them. onResume creates
 * the adapter once and, on later resumes, swaps in a fresh cursor so changes made elsewhere show
 * up.
 */
package com.qihoo.root;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.util.RootUtils;

/** The first home page: the remembered decisions, each app with its icon, name and answer. */
public class AppListFragment extends ListFragment {

	Cursor query() {
		return getActivity().getContentResolver().query(AppsContract.appsUri, null, null, null, "name");
	}

	void bind(View view, Context context, Cursor cursor) {
		// A uid for which RootUtils returns no icon falls back to the bundled default drawable.
		Drawable icon = RootUtils.getUidIcon(context, cursor.getInt(cursor.getColumnIndex("uid")));
		if (icon == null) {
			icon = context.getResources().getDrawable(R.drawable.app_default);
		}
		((ImageView) view.findViewById(R.id.mark)).setImageDrawable(icon);
		((TextView) view.findViewById(R.id.group_left_text)).setText(cursor.getString(cursor.getColumnIndex("name")));
		((TextView) view.findViewById(R.id.text)).setText(cursor.getInt(cursor.getColumnIndex("allow")) == 1
				? R.string.ui_allowed : R.string.ui_denied);
	}

	@Override
	public void onResume() {
		super.onResume();
		// changeCursor closes the previous cursor, so repeated resumes do not leave old cursors
		// open.
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		if (adapter != null) {
			adapter.changeCursor(query());
			return;
		}
		// Flags 0 turn off auto-requery; the list is refreshed only by the changeCursor call
		// above.
		setListAdapter(new CursorAdapter(getActivity(), query(), 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				bind(view, context, cursor);
			}
		});
	}
}
