package com.fenberio.backgrounderaser.KprogressHUD;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberio.backgrounderaser.R;

/**
 * Progress overlay: a dialog holding a spinner and a label, over the screen dimmed behind it.
 * Built with create() and the chained setters, then shown with show().
 */
public class ProgressHud {
    public enum Style {
        SPIN_DETERMINATE
    }

    private Dialog dialog;
    private ProgressBar spinner;
    private TextView label;

    private ProgressHud(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);
        // The box has its own background; the window's is cleared so only the box shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinner = dialog.findViewById(R.id.hud_spinner);
        label = dialog.findViewById(R.id.hud_label);
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    /**
     * The spinner shows only once a spinning style is set.
     */
    public ProgressHud setStyle(Style style) {
        spinner.setVisibility(style == Style.SPIN_DETERMINATE ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProgressHud setLabel(String text) {
        label.setText(text);
        return this;
    }

    /**
     * Dims the screen behind the HUD: 0 leaves it as it is, 1 makes it black.
     */
    public ProgressHud setDimAmount(float dimAmount) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public ProgressHud show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
