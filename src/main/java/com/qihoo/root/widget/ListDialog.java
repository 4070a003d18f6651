/*
 * A themed dialog that shows a title, a single-choice list of the given strings and two buttons,
 * one of which closes it. The constructor inflates the layout and caches the views, and every
 * other method works on those views. Callers set the title, mark an item with checkItem and react
 * to taps through setItemClickListener.
 */
package com.qihoo.root.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public final class ListDialog extends Dialog {
    private ArrayAdapter adapter;
    private Button dismissButton;
    private Button extraButton;
    private ListView listView;
    private TextView titleView;


    public ListDialog(Context context, String[] items) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.list_dialog);
        this.titleView = (TextView) findViewById(R.id.title);
        this.extraButton = (Button) findViewById(R.id.extra_button);
        this.dismissButton = (Button) findViewById(R.id.cancel_button);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.adapter = new ArrayAdapter(context, R.layout.list_dialog_item, items);
        this.listView.setAdapter(this.adapter);
        // In single-choice mode, calling checkItem with a second index unchecks the item checked
        // before it.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.dismissButton.setOnClickListener(new DismissClickListener(this));
    }

    @Override
    public final void setTitle(int resId) {
        // Writes into the layout's own title view rather than the window title, because the dialog
        // draws its own layout.
        this.titleView.setText(resId);
    }

    public final void hideExtraButton() {
        this.extraButton.setVisibility(View.GONE);
    }

    public final void checkItem(int index) {
        this.listView.setItemChecked(index, true);
    }

    public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }
}
