/*
 * Builds a photo review dialog in code at each showPhoto call: a title, the photo from the given
 * file, and Retake and Cancel buttons. The dialog is then shown and sized to most of the screen. A
 * click closes the dialog and then calls the listener. Retake passes back the request code stored
 * by showPhoto, so the caller knows which photo to take again. qualified, fixed in the
 * constructor, only changes the title text.
 */
package unnamed;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.util.ImageUtil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 照片查看对话框：显示已拍摄的照片，提供重新拍摄和取消。
 * The photo itself is taken by the caller in PickerListener.onTakePhoto, with the system camera
 * writing into the same file, so a retake replaces the file shown here.
 */
public class PhotoPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Used as the Context for every view built here and for screen metrics.
     */
    private Activity activity;
    /**
     * true: the photo has passed the review, the dialog says so above the picture.
     */
    private boolean qualified;
    /**
     * May be null; clicks then just close the dialog.
     */
    private PickerListener listener;

    /**
     * Set by showPhoto and returned unchanged in onTakePhoto.
     */
    private int reqCode;

    /**
     * Kept so that onClick can tell which button was pressed.
     */
    private Button retakeButton, cancelButton;

    public PhotoPickerDialog(Activity context, boolean qualified) {
        // The ModelDialog style supplies the dialog theme.
        super(context, R.style.ModelDialog);
        this.activity = context;
        this.qualified = qualified;
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * 显示照片
     * @param reqCode  照片类型，重新拍摄时原样交给 onTakePhoto
     * @param filePath 照片文件路径
     */
    public void showPhoto(Integer reqCode, String filePath) {
        // Stored for onClick. A null reqCode throws NullPointerException when it is unboxed here.
        this.reqCode = reqCode;
        Bitmap bitmap = ImageUtil.getBitmap(filePath);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(20, 20, 20, 20);

        TextView titleView = new TextView(activity);
        titleView.setText(qualified ? "该照片已审核合格" : "查看照片");
        titleView.setTextSize(18);
        titleView.setTextColor(activity.getResources().getColor(R.color.blue_title));
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView photoView = new ImageView(activity);
        photoView.setAdjustViewBounds(true);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // When the bitmap is null, the photo area stays empty but the buttons still work.
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        // Height 0 with weight 1 gives the photo all the vertical space the title and buttons
        // leave over.
        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        photoParams.setMargins(0, 20, 0, 20);
        content.addView(photoView, photoParams);

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        retakeButton = new Button(activity);
        retakeButton.setText("重新拍摄");
        retakeButton.setOnClickListener(this);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        // Weight 1 each on zero width splits the row equally between the two buttons.
        buttonLayout.addView(retakeButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each call builds a new view tree and replaces the previous content.
        setContentView(content);
        show();
        // The floating dialog theme wraps its content; the photo gets most of the screen.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
        // On a 1080 by 1920 screen the window becomes 972 by 1344 pixels; integer division rounds
        // down.
        int height = activity.getResources().getDisplayMetrics().heightPixels * 7 / 10;
        // Applied after show(), to the window that show() displayed.
        getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so the listener may show it again.
        dismiss();
        if (listener == null) {
            return;
        }
        // Any view other than the Retake button counts as cancel.
        if (v == retakeButton) {
            listener.onTakePhoto(this, reqCode);
        } else {
            listener.onCancel(this);
        }
    }

    /**
     * Gets the result of a button press together with the dialog that was pressed.
     */
    public static interface PickerListener {
        /**
         * 重新拍摄
         */
        public void onTakePhoto(Dialog dialog, int reqCode);

        public void onCancel(Dialog dialog);
    }
}
