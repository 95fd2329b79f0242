/*
 * An ImageView that adds only the one-argument context constructor.
 */
package com.ki.tiltaball;

import android.content.Context;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}
}
