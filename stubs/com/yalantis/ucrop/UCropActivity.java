// Stand-in for uCrop's crop screen (uCrop is not served here): it shows the source under a bar in
// the given colours; Crop writes the centre of the image, a tenth cut from each side, to the
// destination as JPEG and returns RESULT_OK with it; Back returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public Button cropButton;
    public Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, Color.BLACK));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setTextColor(intent.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE));
        cropButton.setBackgroundColor(intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY));
        cropButton.setOnClickListener(v -> crop());
        root.addView(cropButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            image = null;
        }
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(image);
        root.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    public void crop() {
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            int insetX = image.getWidth() / 10;
            int insetY = image.getHeight() / 10;
            Bitmap cropped = Bitmap.createBitmap(image, insetX, insetY,
                    image.getWidth() - 2 * insetX, image.getHeight() - 2 * insetY);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the output Uri goes back here, while uCrop's own screen also returns the crop's
            // aspect ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            // A failure returns RESULT_CANCELED with no data here, while uCrop reports
            // UCrop.RESULT_ERROR along with the error.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
