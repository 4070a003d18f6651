/*
 * A themed dialog with a title, a message, up to three buttons, an optional check box, a progress
 * bar and a container for extra views. The base constructor inflates the layout and caches the
 * views. The other two constructors call it first and then fill in the title and message. Button
 * methods take a button's layout id to choose which button to change. A touch outside the dialog
 * does not close it.
 */
package com.qihoo.root.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class MessageDialog extends Dialog {

  private LayoutInflater inflater;
  private TextView titleView;

  public TextView messageView;
  private LinearLayout contentLayout;
  public Button firstButton;
  public Button secondButton;
  private Button thirdButton;
  private CheckBox checkBox;
  private ProgressBar progressBar;

  public MessageDialog(Context context) {
    super(context, R.style.DialogTheme);
    setContentView(R.layout.message_dialog);
    inflater = getLayoutInflater();
    titleView = (TextView) findViewById(R.id.title);
    messageView = (TextView) findViewById(R.id.message);
    contentLayout = (LinearLayout) findViewById(R.id.dialog_content);
    firstButton = (Button) findViewById(R.id.first_button);
    secondButton = (Button) findViewById(R.id.second_button);
    thirdButton = (Button) findViewById(R.id.third_button);
    inflater.inflate(R.layout.message_dialog_check, null);
    inflater.inflate(R.layout.message_dialog_progress, null);
    findViewById(R.id.left_button_container);
    checkBox = (CheckBox) findViewById(R.id.check_box);
    progressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
    setCanceledOnTouchOutside(false);
  }

  /**
   * A messageId of zero or below leaves the layout's message text unchanged, so callers can pass 0
   * to set only the title.
   */
  public MessageDialog(Context context, int titleId, int messageId) {
    this(context);
    setTitle(titleId);
    if (messageId > 0) {
      setMessageRes(messageId);
    }
  }

  public MessageDialog(Context context, CharSequence title, CharSequence message) {
    this(context);
    setTitle(title);
    setMessage(message);
  }

  public final void setCheckBoxVisibility(int visibility) {
    checkBox.setVisibility(visibility);
  }

  /**
   * An id other than the first, second or third button id is silently ignored; setButtonText and
   * setButtonVisible behave the same way.
   */
  public final void setButtonOnClickListener(int buttonId, View.OnClickListener clickListener) {
    if (buttonId == R.id.first_button) {
      firstButton.setOnClickListener(clickListener);
    } else if (buttonId == R.id.second_button) {
      secondButton.setOnClickListener(clickListener);
    } else if (buttonId == R.id.third_button) {
      thirdButton.setOnClickListener(clickListener);
    }
  }

  public final void setButtonText(int buttonId, CharSequence text) {
    if (buttonId == R.id.first_button) {
      firstButton.setText(text);
    } else if (buttonId == R.id.second_button) {
      secondButton.setText(text);
    } else if (buttonId == R.id.third_button) {
      thirdButton.setText(text);
    }
  }

  public final void setButtonVisible(int buttonId, boolean visible) {
    // Hidden buttons use GONE, so they take up no layout space.
    int visibility = visible ? View.VISIBLE : View.GONE;
    if (buttonId == R.id.first_button) {
      firstButton.setVisibility(visibility);
    } else if (buttonId == R.id.second_button) {
      secondButton.setVisibility(visibility);
    } else if (buttonId == R.id.third_button) {
      thirdButton.setVisibility(visibility);
    }
  }

  /**
   * Views are appended to the content layout after whatever it already holds, in call order.
   */
  public final void addView(View view) {
    contentLayout.addView(view);
  }

  public final void setMessage(CharSequence message) {
    messageView.setText(message);
  }

  public final void setCheckBoxText(String text) {
    checkBox.setText(text);
  }

  public final void setCheckBoxChecked(boolean checked) {
    checkBox.setChecked(checked);
  }

  /**
   * Reports false whenever the check box is not visible, even if it was checked. For example,
   * setCheckBoxChecked(true) followed by setCheckBoxVisibility(View.GONE) gives false.
   */
  public final boolean isCheckBoxChecked() {
    return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
  }

  /**
   * The bar is made visible on the first call, so callers need not show it beforehand; the value
   * goes straight to setProgress without a range check.
   */
  public final void setProgress(int percentage) {
    if (progressBar.getVisibility() != View.VISIBLE) {
      progressBar.setVisibility(View.VISIBLE);
    }
    progressBar.setProgress(percentage);
  }

  public final void setMessageRes(int resId) {
    messageView.setText(resId);
  }

  public final void hideMessage(int flag) {
    messageView.setVisibility(View.GONE);
  }

  @Override
  public final void setTitle(int resId) {
    titleView.setText(resId);
  }

  @Override
  public final void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  @Override
  public final void show() {
    // Any exception thrown while showing is logged and swallowed, so the caller carries on and the
    // dialog simply does not appear.
    try {
      super.show();
    } catch (Exception ex) {
      Log.e("DialogFactory", "", ex);
    }
  }
}
