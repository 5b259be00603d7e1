// Stand-in for MaterialStyledDialogs' MaterialStyledDialog (the library is not served here): an
// android AlertDialog with a coloured header (icon, and the title in HEADER_WITH_TITLE style), the
// description as its message and a positive button that calls the onPositive callback with
// (null, DialogAction.POSITIVE), there being no material-dialogs MaterialDialog behind it.

package com.github.javiersantos.materialstyleddialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * The header is built as the custom title of a plain AlertDialog, so none of the material-dialogs
 * look or behaviour comes with it. The onPositive callback receives null where the library hands
 * over its MaterialDialog, so a callback that uses its dialog argument fails here.
 */
public class MaterialStyledDialog extends AlertDialog {

    private ImageView iconView;
    private boolean animateIcon;

    protected MaterialStyledDialog(Builder builder) {
        super(builder.context);
        final Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        int headerColor = a.getColor(0, Color.rgb(0x3F, 0x51, 0xB5));
        a.recycle();
        if (builder.darkerOverlay) {
            headerColor = Color.rgb(Color.red(headerColor) * 3 / 4, Color.green(headerColor) * 3 / 4,
                    Color.blue(headerColor) * 3 / 4);
        }

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(headerColor);
        header.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        header.setPadding(pad, pad, pad, pad);
        top.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);

        if (builder.iconRes != null) {
            iconView = new ImageView(context);
            iconView.setImageResource(builder.iconRes);
            int size = (int) ((builder.style == Style.HEADER_WITH_ICON ? 72 : 40) * density);
            header.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }
        if (builder.style == Style.HEADER_WITH_TITLE) {
            header.setOrientation(LinearLayout.HORIZONTAL);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(iconView != null ? pad / 2 : 0, 0, 0, 0);
            header.addView(titleView);
        } else if (builder.title != null) {
            titleView.setPadding(pad + pad / 2, pad, pad, 0);
            top.addView(titleView);
        }
        setCustomTitle(top);

        setMessage(builder.description);
        setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            final MaterialDialog.SingleButtonCallback onPositive = builder.onPositive;
            setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onPositive != null) {
                        onPositive.onClick(null, DialogAction.POSITIVE);
                    }
                }
            });
        }
        animateIcon = builder.dialogAnimation;
    }

    @Override
    public void show() {
        super.show();
        if (animateIcon && iconView != null) {
            ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(400);
            iconView.startAnimation(grow);
        }
    }

    public static class Builder {

        private final Context context;
        private Style style = Style.HEADER_WITH_ICON;
        private Integer iconRes;
        private CharSequence title;
        private CharSequence description;
        private CharSequence positiveText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private boolean dialogAnimation;
        private boolean darkerOverlay;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setIcon(Integer iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /** Grows the icon in when the dialog shows. */
        public Builder withDialogAnimation(Boolean withAnimation) {
            this.dialogAnimation = withAnimation;
            return this;
        }

        /** Darkens the header colour. */
        public Builder withDarkerOverlay(Boolean withDarkerOverlay) {
            this.darkerOverlay = withDarkerOverlay;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
