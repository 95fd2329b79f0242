package com.ki.tiltaball;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A ball drawn from a bitmap. x and y are the ball's centre, so the bitmap is drawn centred on
 * them.
 */
public class Ball {
	private Bitmap bitmap;
	private int x, y;

	public Ball(Bitmap bitmap, int x, int y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, null);
	}
}
