/*
 * Decodes the file at the "path" extra and fills the screen with it in a plain ImageView.
 */
package garratro.turboeditor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image file named by the "path" extra.
 */
public class ActivityPictureView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // decodeFile returns null for an undecodable file, leaving the view blank.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        setContentView(image);
    }
}
