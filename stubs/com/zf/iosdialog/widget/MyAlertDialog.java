// Stand-in for the iOS-style dialog library (com.zf.iosdialog, not served): a plain Dialog with a
// title, the caller's view and two buttons, its views built in code.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * builder() must run before the setters and show(), as it creates the dialog, title and button
 * row; setView inserts above the buttons. The negative button runs its listener, then dismisses;
 * the positive one hands the dialog over undismissed.
 */
public class MyAlertDialog {
    public interface OnPositiveClickListener {
        /** The dialog is handed over: the listener closes it when it is done. */
        void onClick(Dialog dialog);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout layout;
    private TextView title;
    private LinearLayout buttons;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        dialog = new Dialog(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        buttons = new LinearLayout(context);
        layout.addView(title);
        layout.addView(buttons);
        dialog.setContentView(layout);
        return this;
    }

    public MyAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MyAlertDialog setView(View view) {
        layout.addView(view, layout.indexOfChild(buttons));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        addButton(text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final OnPositiveClickListener listener) {
        addButton(text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog);
            }
        });
        return this;
    }

    private Button addButton(String text) {
        Button button = new Button(context);
        button.setText(text);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void show() {
        dialog.show();
    }
}
