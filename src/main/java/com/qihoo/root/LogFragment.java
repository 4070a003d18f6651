package com.qihoo.root;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.qihoo.root.provider.ProviderContract;
import com.qihoo.root.util.RootUtils;

/** The second home page: the su log, newest first, each entry with its app, answer and time. */
public class LogFragment extends AppListFragment {

	@Override
	Cursor query() {
		return getActivity().getContentResolver().query(ProviderContract.logsUri, null, null, null, "date DESC");
	}

	@Override
	void bind(View view, Context context, Cursor cursor) {
		super.bind(view, context, cursor);
		((TextView) view.findViewById(R.id.text)).append(" "
				+ RootUtils.getRelativeTime(context, cursor.getLong(cursor.getColumnIndex("date"))));
	}
}
