// Stand-in for the app's variant of cn.pedant SweetAlertDialog (no published version has its extra views): a plain
// Dialog built in code with a title, a text, a spinner for PROGRESS_TYPE, cancel/confirm buttons and, on request, a
// text field, an icon grid with a colour palette beside it, and extra buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.thebluealliance.spectrum.SpectrumPalette;

public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    /**
     * ERROR_TYPE, SUCCESS_TYPE and WARNING_TYPE only set the stored type in this stub, which draws
     * nothing for them, unlike the library, which shows an animated error, success or warning
     * mark.
     */
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private int alertType;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private final TextView contentView;
    private final LinearLayout extras;
    private final LinearLayout pickers;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;
    private EditText editText;
    private GridView mGridView;
    private SpectrumPalette mSpectrumPalette;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(16), dp(16), dp(16), dp(16));
        progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        layout.addView(contentView);
        extras = new LinearLayout(context);
        extras.setOrientation(LinearLayout.VERTICAL);
        layout.addView(extras, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pickers = new LinearLayout(context);
        extras.addView(pickers);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("Cancelar");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(cancelListener);
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(confirmListener);
            }
        });
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        showCancelButton(false);
        changeAlertType(alertType);
    }

    /** A button without a listener dismisses the dialog. */
    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /** PROGRESS_TYPE shows the spinner and no confirm button. */
    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
    }

    public int getAlertType() {
        return alertType;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public String getContentText() {
        return contentView.getText().toString();
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public void dismissWithAnimation() {
        // This closes at once with no animation, unlike the library, which plays the dialog's
        // closing animation before it dismisses.
        dismiss();
    }

    /** Shows (creating it the first time) a text field under the content text. */
    public SweetAlertDialog showEditText(boolean show) {
        if (show && editText == null) {
            editText = new EditText(getContext());
            extras.addView(editText, 0);
        }
        if (editText != null) editText.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Shows (creating it the first time) a grid, 200dp high, in the row under the text field. */
    public SweetAlertDialog showGridView(boolean show) {
        if (show && mGridView == null) {
            mGridView = new GridView(getContext());
            mGridView.setNumColumns(GridView.AUTO_FIT);
            mGridView.setColumnWidth(dp(56));
            pickers.addView(mGridView, 0, new LinearLayout.LayoutParams(0, dp(200), 1));
        }
        if (mGridView != null) mGridView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Shows (creating it the first time) a colour palette at the right of the grid's row. */
    public SweetAlertDialog showSpectrumPalette(boolean show) {
        if (show && mSpectrumPalette == null) {
            mSpectrumPalette = new SpectrumPalette(getContext());
            pickers.addView(mSpectrumPalette);
        }
        if (mSpectrumPalette != null) mSpectrumPalette.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Adds a button under the extra views, above cancel/confirm. */
    public Button addButton(String text, final OnSweetClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(listener);
            }
        });
        extras.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The text field of showEditText(true), else null. */
    public EditText getEditText() {
        return editText;
    }

    /** The grid of showGridView(true), else null. */
    public GridView getmGridView() {
        return mGridView;
    }

    /** The palette of showSpectrumPalette(true), else null. */
    public SpectrumPalette getmSpectrumPalette() {
        return mSpectrumPalette;
    }
}
