/*
 * Shows the sjjc drawable as a full-screen image and closes when the image is tapped. The decoded
 * Bitmap is kept in a field so onDestroy can recycle it.
 */
package com.telrono.rom.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrono.rom.activities.R;

import java.io.IOException;
import java.io.InputStream;

public class SjjcActivity extends ROMActivity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjjc);
		ImageView imageView = (ImageView) findViewById(R.id.sjjc);
		InputStream is = getResources().openRawResource(R.drawable.sjjc);
		// The image is decoded from its raw resource stream rather than set by resource id, which
		// gives a Bitmap this activity can recycle itself.
		bitmap = BitmapFactory.decodeStream(is);
		try {
			// The stream is closed right after decoding; a close failure is ignored because the
			// bitmap is already decoded.
			is.close();
		} catch (IOException e) {
		}
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks prevent recycling twice, and clearing the field stops any
		// later use of the freed bitmap.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}

}
