package com.privolor.keyboard.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Requests runtime permissions; by default the permission to read contacts
public class RequestPermissionActivity extends Activity {

	/**
	 * Used when the intent has no "extra_permissions_list" extra.
	 */
	private static final String[] requiredPermissions = {android.Manifest.permission.READ_CONTACTS};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		final String[] permissions;
		Intent intent = getIntent();

		// Extract list of permissions we need to ask for access
		boolean hasExtraPermission = intent!= null && intent.hasExtra("extra_permissions_list");
		if(hasExtraPermission)
			permissions = intent.getStringArrayExtra("extra_permissions_list");
		else permissions = requiredPermissions;

		// The dialog is shown only if at least one permission is not granted; when all are granted
		// the activity closes at once.
		if(hasMissingPermission(permissions)) {
			// A dialog will appear; the result finishes this activity
			ActivityCompat.requestPermissions(this, permissions, 1);
		} else {
			// Nothing to do here. We already have the permissions
			finish();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The activity closes whatever the user answered; grant results are not inspected here.
		finish();
	}


	//*******************************************
	// Permissions
	//*******************************************
	private boolean hasMissingPermission(String[] permissions) {
		// True if any permission is not granted; an empty array gives false.
		boolean hasMissingPermission = false;

		for (String permission: permissions) {

			if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
				hasMissingPermission = true;
			}

		}

		return hasMissingPermission;
	}

}
