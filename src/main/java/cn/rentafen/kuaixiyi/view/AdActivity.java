/*
 * Activity whose onCreate only calls the superclass and sets no content view.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
