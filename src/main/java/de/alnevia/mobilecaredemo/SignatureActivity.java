/*
 * The signature drawn on a SignatureView is saved only when hasSignature is true; otherwise a
 * toast shows and the screen stays. Back returns RESULT_CANCELED without writing, and the search
 * key is disabled.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad for a form's signature field. Save writes the drawing as a PNG to the cache dir
 * under the name passed as "SigFilename" and returns that name with RESULT_OK.
 */
public class SignatureActivity extends Activity {
	private SignatureView fSigView;
	private String fSigFilename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_activity);

		Bundle extras = getIntent().getExtras();
		fSigFilename = extras.getString("SigFilename");
		((TextView)findViewById(R.id.dash_title_list_name)).setText(extras.getString("TitleName"));
		fSigView = (SignatureView)findViewById(R.id.sigView1);
	}

	public void onSaveClick(View view) {
		if (!fSigView.hasSignature()) {
			Toast.makeText(this, R.string.signature_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// A write error is only logged: the screen stays open and no result is set.
			FileOutputStream out = new FileOutputStream(new File(getCacheDir(), fSigFilename));
			// PNG is lossless, so the quality 100 is ignored.
			fSigView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Debug.e("Could not write signature!", SignatureActivity.class);
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("SigFilename", fSigFilename);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClearClick(View view) {
		fSigView.clear();
	}

	public void onBackClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
