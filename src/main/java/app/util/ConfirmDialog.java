/*
 * Builds a titled alert or yes/no dialog in code and runs a Callback for the button pressed. The
 * setters only store values and return this, so calls chain. Nothing is shown until alert or
 * confirm runs. Each of these first assembles the custom view from the stored title, message and
 * optional small message, then adds buttons to the builder created in the constructor and shows a
 * dialog that cannot be cancelled. Texts must be set before showing, while callbacks are read at
 * click time.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raldarix.ahadic2.R;

public class ConfirmDialog {
    private Context context;
    /**
     * One builder serves the object's whole life; each alert or confirm call sets its view and
     * buttons on it again.
     */
    private AlertDialog.Builder builder;

    private String message;
    private String positiveText, negativeText;
    private Callback positiveCallback;
    private Callback negativeCallback;
    /**
     * This default title is used unless setTitle replaces it; the message has no default.
     */
    private String title = "안내";
    private String tinyMessage;

    private boolean html = false;

    public ConfirmDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    private void buildView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding values here and below are raw pixels, not dp, so the spacing looks different
        // across screen densities.
        layout.setPadding(0, 0, 0, 60);

        // Left and right inset for the main message only.
        int pad = 20;


        // The title row places the info icon and the title text side by side, vertically centred.
        LinearLayout layoutTitle = new LinearLayout(context);
        layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
        layoutTitle.setGravity(Gravity.CENTER_VERTICAL);
        layoutTitle.setPadding(60, 60, 60, 10);
        {
            ImageView img = new ImageView(context);
            LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(60, 60);
            img.setImageResource(R.drawable.ic_info);
            img.setLayoutParams(imageParam);
            layoutTitle.addView(img);

            TextView tv = new TextView(context);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(ResourceUtil.getColor(context, R.color.colorBlack));
            tv.setPadding(20, 0, 0, 0);
            layoutTitle.addView(tv);
        }

        layout.addView(layoutTitle);


        TextView tvMessage = new TextView(context);
        // With isHtml(true) the message goes through TextUtil.fromHtml so its markup renders;
        // otherwise any tags show as literal text.
        tvMessage.setText(html ? TextUtil.fromHtml(message) : message);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setLineSpacing(1.5f, 1.5f);
        tvMessage.setTextColor(ResourceUtil.getColor(context, R.color.colorDarkGray));
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(pad, 30, pad, 0);
        layout.addView(tvMessage);


        // The small gray line is added only when setTinyMessage received a non-null value; an
        // empty string still adds an empty view.
        if (tinyMessage != null) {
            TextView tvTinyMessage = new TextView(context);
            tvTinyMessage.setText(tinyMessage);
            tvTinyMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvTinyMessage.setLineSpacing(1.5f, 1.5f);
            tvTinyMessage.setTextColor(ResourceUtil.getColor(context, R.color.colorGray));
            tvTinyMessage.setGravity(Gravity.CENTER);
            tvTinyMessage.setPadding(0, 25, 0, 0);
            layout.addView(tvTinyMessage);
        }

        // The assembled layout replaces any view set on the builder by an earlier alert or confirm
        // call.
        builder.setView(layout);
    }

    /**
     * Single-button form: only the positive callback can fire. setCancelable(false) means back
     * presses and outside taps cannot close the dialog, so only the button can.
     */
    public void alert() {
        buildView();

        // The default label is stored in the field only when none was set. A later confirm on the
        // same object therefore keeps 확인 instead of using 네.
        if (positiveText == null) positiveText = "확인";

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback receives no arguments.
                if (positiveCallback != null) positiveCallback.done();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Two-button form: each button closes the dialog and runs only its own callback.
     */
    public void confirm() {
        buildView();

        // As in alert, these defaults persist in the fields once they have been applied.
        if (positiveText == null) positiveText = "네";
        if (negativeText == null) negativeText = "아니오";

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveCallback != null) positiveCallback.done();
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeCallback != null) negativeCallback.done();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Affects only the main message; the title and the small message are always shown as plain
     * text.
     */
    public ConfirmDialog isHtml(boolean html) {
        this.html = html;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNo(String text, Callback callback) {
        negativeText = text;
        negativeCallback = callback;
        return this;
    }

    /**
     * Keeps the current label, so the default 아니오 applies unless setNo(text, callback) set one.
     */
    public ConfirmDialog setNo(Callback callback) {
        negativeCallback = callback;
        return this;
    }

    public ConfirmDialog setTinyMessage(String tinyMessage) {
        this.tinyMessage = tinyMessage;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setYes(String text, Callback callback) {
        positiveText = text;
        positiveCallback = callback;
        return this;
    }

    public ConfirmDialog setYes(Callback callback) {
        positiveCallback = callback;
        return this;
    }
}
