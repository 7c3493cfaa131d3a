/*
 * Gate screen that makes sure the camera permission is granted before the main screen opens.
 * onResume checks the permission and either navigates or asks for it, at most once per activity
 * instance. The result callback navigates on a grant or shows an info panel, whose button opens
 * the app's system settings page. Coming back from settings runs onResume again, which navigates
 * if the permission has been granted there.
 */
package com.solrelio.binoculars;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.PictureGallery;

public class PermissionsActivity extends AppCompatActivity {

	public View infoLayout;
	/**
	 * Guards openMainActivity so that onResume and the permission result cannot both start
	 * MainActivity.
	 */
	public boolean navigated;
	/**
	 * Stops onResume from prompting again after a denial, for example when the user returns from
	 * settings without granting.
	 */
	public boolean permissionRequested;
	public void btnTurnOn_Click(View view) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		infoLayout = findViewById(R.id.layInfo);
	}

	public final void openMainActivity() {
		if (!navigated) {
			navigated = true;
			PictureGallery.getInstance().loadFiles();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults array, as when the request is cancelled, counts as denied.
		boolean permissionGranted = grantResults.length > 0;

		// 100 matches the request code passed in onResume.
		if (requestCode == 100) {
			for (int r : grantResults) {
				// With results {GRANTED} this stays true; a single denied entry makes it false for
				// good.
				permissionGranted &= r == PackageManager.PERMISSION_GRANTED;
			}

			if (permissionGranted) {
				openMainActivity();
			} else {
				infoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openMainActivity();
		} else if (!permissionRequested) {
			permissionRequested = true;
			ActivityCompat.requestPermissions(this,
					new String[]{ Manifest.permission.CAMERA },
					100);
		}
	}
}
