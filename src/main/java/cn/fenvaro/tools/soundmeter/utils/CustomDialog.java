/*
 * Builds a two-button dialog from the texts, icon resource and theme given to the constructor, and
 * fills the layout only when the dialog is first created. Both buttons share one click handler, so
 * the listener has to compare the view's id to tell which button was pressed. The dialog closes
 * only after the listener returns.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaro.tools.soundmeter.R;

/**
 * A dialog with an icon, a title, a message and two buttons. Either button reports itself to the
 * listener, which tells them apart by id (positiveButton, negativeButton), then closes the dialog.
 */
public class CustomDialog extends Dialog {
    private String positiveText;
    private String title;
    private String message;
    private String negativeText;
    private int iconRes;
    /**
     * Must not be null, because the click handler calls it without a check.
     */
    private CustomDialogListener listener;

    public CustomDialog(Context context, int theme, String positiveText, String title, String message,
                        String negativeText, int iconRes, CustomDialogListener listener) {
        super(context, theme);
        this.positiveText = positiveText;
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below exist only after setContentView, so this call must come before
        // any findViewById.
        setContentView(R.layout.layout_custom_dialog);
        ((ImageView) findViewById(R.id.custom_dialog_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.custom_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.custom_dialog_message)).setText(message);
        Button positiveButton = findViewById(R.id.positiveButton);
        Button negativeButton = findViewById(R.id.negativeButton);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClick(v);
                // Runs after the listener, so the listener still sees the dialog open; if the
                // listener throws, this line is not reached and the dialog stays open.
                dismiss();
            }
        };
        positiveButton.setOnClickListener(onClickListener);
        negativeButton.setOnClickListener(onClickListener);
    }
}
