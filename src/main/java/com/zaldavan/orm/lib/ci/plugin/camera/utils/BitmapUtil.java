package com.zaldavan.orm.lib.ci.plugin.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {
	
	/** Calculate an inSampleSize for decoding a bitmap.
	 *        
	 * @param options An options object with out*        
	 * params already filled in.
	 *        
	 *  @param reqWidth The requested width of the resulting bitmap.
	 *        
	 *  @param reqHeight The requested height of the resulting bitmap.        
	 *        @return The value to be used for inSampleSize.        */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 1 means decode at full size. It is kept when the image already fits inside reqWidth x
		// reqHeight.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// These are rounded ratios, not halves. For example, 4000x3000 against 1000x1000 gives
			// 4 and 3, so 3 is returned.
			final int halfHeight = Math.round((float) height
					/ (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, 
			// this will guarantee 
			// a final image with both dimensions larger than or equal 
			// to the requested height and
			// width.
			inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
		}
		return inSampleSize;
	}

	/**      
	 * Rotate an image if required.     
	 * @param img       
	 *   The image bitmap     
	 * @param degreeToRotate
	 *   The degree to rotate.
	 * @return Bitmap with orientation fixed.     
	 */     
	public static Bitmap rotate(Bitmap img, int degreeToRotate) {
	    return rotateAndMirror(img, degreeToRotate, false);
	}

	/**
	 * Rotate an image if required.
	 *
	 * @param img
	 *            The image bitmap
	 *
	 * @param degreeToRotate
	 *            The degree to rotate.
	 * @param mirror
	 *             Whether to mirror the image horizontally
	 *
	 * @return A bitmap
	 */
	public static Bitmap rotateAndMirror(Bitmap img, int degreeToRotate, boolean mirror) {
	    // A null img, or no rotation and no mirroring, returns img itself untouched.
	    if ((degreeToRotate != 0 || mirror) && img != null) {
	        Matrix matrix = new Matrix();
	        matrix.setRotate(degreeToRotate, (float) img.getWidth() / 2, (float) img.getHeight() / 2);

	        if (mirror) {
	            matrix.postScale(-1, 1);

	            // Maps -90 to 270. With mirroring, only multiples of 90 from -360 upward are
	            // accepted; any other angle throws.
	            degreeToRotate = (degreeToRotate + 360) % 360;
	            switch (degreeToRotate) {
	                case 0:
	                    // postScale moves the image into negative x, so it is shifted back by the
	                    // rotated width. That width is the height at 90 and 270.
	                    matrix.postTranslate(img.getWidth(), 0);
	                    break;
	                case 90:
	                    matrix.postTranslate(img.getHeight(), 0);
	                    break;
	                case 180:
	                    matrix.postTranslate(img.getWidth(), 0);
	                    break;
	                case 270:
	                    matrix.postTranslate(img.getHeight(), 0);
	                    break;
	                default:
	                    throw new IllegalArgumentException("Invalid degrees=" + degreeToRotate);
	            }
	        }

	        Bitmap b2 = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
	                img.getHeight(), matrix, true);
	        // The source is recycled only when a new bitmap was made, so callers must use the
	        // returned bitmap, not the one passed in.
	        if (img != b2) {
	            img.recycle();
	            img = b2;
	            System.gc();
	        }
	    }

	    return img;
	}
}
