/*
 * A callback for activity results: each registered listener gets the request code, result code and
 * returned Intent.
 */
package com.welronix.system;

import android.content.Intent;

/**
 * Told of every activity result; registered with ConcreteApplication.runOnActivityResult.
 */
public interface ActivityResultListener {
	void receivedActivityResult(int requestCode, int resultCode, Intent data);
}
