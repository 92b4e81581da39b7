package com.fenberio.backgrounderaser.ImageCroper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberio.backgrounderaser.BackgroundEraserActivity;
import com.fenberio.backgrounderaser.FrontActivity;
import com.fenberio.backgrounderaser.MainActivity;
import com.fenberio.backgrounderaser.R;

/**
 * Crops the picture its caller left in a static field. Extra "datafrom" is "startgallery" from
 * FrontActivity (FrontActivity.selectedBitmap) or "gallery" from MainActivity's background pick
 * (MainActivity.pickedBitmap). The crop is left in croppedBitmap: for "startgallery" the eraser
 * opens next, for "gallery" the result goes back to MainActivity as RESULT_OK.
 */
public class ImageActivity extends AppCompatActivity {

    /** The picture being cropped, read by MainActivity. */
    public static Bitmap sourceBitmap;
    /** The part inside the frame at the picture's own resolution. */
    public static Bitmap croppedBitmap;

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean fromEditor = "gallery".equals(getIntent().getStringExtra("datafrom"));
        sourceBitmap = fromEditor ? MainActivity.pickedBitmap : FrontActivity.selectedBitmap;
        if (sourceBitmap == null) {
            // Decoding gave null: the picked file is no image.
            Toast.makeText(getApplicationContext(), R.string.crop_no_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_image_crop);
        cropView = findViewById(R.id.crop_view);
        cropView.setImageBitmap(sourceBitmap);
        findViewById(R.id.crop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedBitmap = cropView.getCroppedBitmap();
                if (fromEditor) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), BackgroundEraserActivity.class));
                }
            }
        });
    }
}
