/*
 * Loads images from a content Uri or a File as bitmaps that fit a maximum width and height,
 * corrects their EXIF rotation, and writes bitmaps out as JPEG bytes or to a content Uri. Loading
 * first reads only the image bounds, then decodes with a power-of-two sample size, then scales any
 * remaining excess to fit while keeping the aspect ratio, and finally round-trips the result
 * through JPEG at quality 80. Several methods recycle a bitmap passed to them, so callers must
 * keep using only the returned or written result.
 */
package cn.cyvevo.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapUtils {
	
	public static final int IMAGE_MAX_SIZE = 1024;
	public static final int  IMAGE_UPLOAD_MAX_SIZE = 600;
	public static final String CONTENT_TYPE_JPG = "image/jpeg";
	public static final String TAG = BitmapUtils.class.getSimpleName();
	
	
	
	
	
	/**
	 * Uses maxEdge as both bounds. Rotation reads EXIF from uri.getPath(), and if that throws
	 * IOException the sampled bitmap is returned unrotated instead of failing.
	 */
	public static Bitmap getBitmapInSample(Context context,Uri uri,int maxEdge) throws IOException{
		
		Bitmap b = getBitmapInSampleSize(context, uri,maxEdge,maxEdge);
		Bitmap result;
		try {
			result =  rotateBitmapIfNeeded(uri.getPath(),b);
		} catch (IOException e) {
			result = b;
		}
		
		return result;
		
	}
	
	/**
	 * The Uri is opened twice: the first stream is consumed by the bounds-only decode and the
	 * second by the pixel decode. A null pixel decode throws IOException.
	 */
	public static Bitmap getBitmapInSampleSize(Context context,Uri uri,int maxWidth,int maxHeight) throws IOException {
	    InputStream input = context.getContentResolver().openInputStream(uri);

	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(input, null, o);
	    if (input != null)
	        input.close();
	    
	    //power-of-two sample size closest to the needed reduction
	    int scale = 1;
	    if(o.outHeight > maxHeight || o.outWidth > maxWidth){
	        // Rounds log2(longest side / largest bound) to the nearest power of two, so the decode
	        // can come out smaller than the bounds. For example, a 3000px side with bound 1024
	        // gives ratio 0.341 and log2 1.55, which rounds to 2, so the scale is 4 and the side
	        // becomes 750.
	        scale = (int)Math.pow(2,(int)Math.round(Math.log(Math.max(maxHeight,maxWidth) / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));  
	    }
	    
	    //Decode bitmap with inSampleSize set
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    input = context.getContentResolver().openInputStream(uri);
	    Bitmap b = BitmapFactory.decodeStream(input,null,o2);
	    if(input!=null){
	        input.close();
	    }
	    if(b == null){
	        throw new IOException("Unable to decode image: " + uri);
	    }
	    
	    
	    //the actual size
	    int height = o2.outHeight;
	    int width = o2.outWidth;
	    
	    // o2 reports the sampled size, so this branch runs only when rounding left the image too
	    // large. For example, 1400x1000 with bound 1024 gets scale 1; width is larger, so it
	    // becomes 1024 wide and 1024*0.714 = 731 high.
	    if(width>maxWidth || height > maxHeight){
	        //keep Aspect Ratio
	        if(height>width){
	            if(height>maxHeight){
	                float ratio = (float)width/(float)height;
	                height = maxHeight;
	                width = (int)((float)height * ratio);
	            }
	        }else{
	            if(width > maxWidth){
	                float ratio = (float)height/(float)width;
	                width = maxWidth;
	                height = (int)((float)width*ratio);
	            }
	        }
	      b = scaleBitmap(b, width, height);
	    }
	    
	    // The bounded bitmap is compressed to JPEG at quality 80 and recycled. The returned bitmap
	    // is a fresh decode of those bytes, independent of b.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();    
	    b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	     
	    b.recycle();    
	    byte[] outByte = baos.toByteArray();
	    InputStream isBm = new ByteArrayInputStream(outByte); 
	    baos.close();
	    String msg = "o.outHeight"+o.outHeight+" o.outWidth:"+o.outWidth;
	    msg += " o2.outHeight:"+o2.outHeight+"o2.outWidth\uff1a"+o2.outWidth;
	    msg += "scale:"+scale+" maxHeight\uff1a"+maxHeight+" maxwidth:"+maxWidth;
	    msg += " height:"+height+" width\uff1a"+width;
	    MyLog.d(TAG, "getBitmapInSampleSize"+msg);
	   return 	BitmapFactory.decodeStream(isBm,null,null);

	}
	
	/**
	 * Unlike the Uri variant, an IOException while reading the file's EXIF data propagates to the
	 * caller.
	 */
	public static Bitmap getBitmapInSample(File path,int maxEdge) throws IOException{
		
		Bitmap b = getBitmapInSampleSize(path, maxEdge, maxEdge);
		Bitmap result =  rotateBitmapIfNeeded(path.getPath(),b);
		
		return result;
		
	}
	
	/**
	 * Same sampling, aspect-preserving scaling and JPEG round trip as the Uri variant, but it
	 * decodes directly from the file path without opening streams.
	 */
	public static Bitmap getBitmapInSampleSize(File file,int maxWidth,int maxHeight) throws IOException {
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file.getPath(),o);
	    
	    //power-of-two sample size closest to the needed reduction
	    int scale = 1;
	    if(o.outHeight > maxHeight || o.outWidth > maxWidth){
	        scale = (int)Math.pow(2,(int)Math.round(Math.log(Math.max(maxHeight,maxWidth) / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));  
	    }
	    
	    //Decode bitmap with inSampleSize set
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    Bitmap b = BitmapFactory.decodeFile(file.getPath(), o2);
	    
	    
	    //the actual size
	    int height = o2.outHeight;
	    int width = o2.outWidth;
	    
	    if(width>maxWidth || height > maxHeight){
	        //keep Aspect Ratio
	        if(height>width){
	            if(height>maxHeight){
	                float ratio = (float)width/(float)height;
	                height = maxHeight;
	                width = (int)((float)height * ratio);
	            }
	        }else{
	            if(width > maxWidth){
	                float ratio = (float)height/(float)width;
	                width = maxWidth;
	                height = (int)((float)width*ratio);
	            }
	        }
	      b = scaleBitmap(b, width, height);
	    }
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();    
	    b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	     
	    b.recycle();    
	    byte[] outByte = baos.toByteArray();
	    InputStream isBm = new ByteArrayInputStream(outByte); 
	    baos.close();
	    String msg = "o.outHeight"+o.outHeight+" o.outWidth:"+o.outWidth;
	    msg += " o2.outHeight:"+o2.outHeight+"o2.outWidth\uff1a"+o2.outWidth;
	    msg += "scale:"+scale+" maxHeight\uff1a"+maxHeight+" maxwidth:"+maxWidth;
	    msg += " height:"+height+" width\uff1a"+width;
	    MyLog.d(TAG, "getBitmapInSampleSize"+msg);
	   return 	BitmapFactory.decodeStream(isBm,null,null);

	}
	
	/**
	 * When a rotation applies, bmp is recycled and a new rotated bitmap is returned, so callers
	 * must drop their reference to bmp. With no rotation the same instance comes back.
	 */
	public static Bitmap rotateBitmapIfNeeded(String orFilePath,Bitmap bmp) throws IOException{
		
		
		ExifInterface exif = new ExifInterface(orFilePath);
		
		int b = getRotate(exif);
		Log.d(TAG, "rotateBitmapIfNeeded,degree:"+b);
		if(b != -1){
		Matrix matrix = new Matrix();
		matrix.postRotate(b);

		Bitmap bitmap = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);		
		bmp.recycle();
		return bitmap;
		}else{
			return bmp;
		}
		
	}
	
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. A missing tag defaults to 1, and that
	 * and every other value, including the mirrored orientations, yield -1, which
	 * rotateBitmapIfNeeded treats as no rotation.
	 */
	public static int getRotate(ExifInterface exif) throws IOException{
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		
		switch(orientation){
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return -1;
			
		}
	}
	
	/**
	 * Encodes at JPEG quality 100 and recycles bmp, so the bitmap must not be drawn after this
	 * call.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp) throws IOException{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);      
	     
	    bmp.recycle();
        byte[] result = baos.toByteArray();
        baos.close();
        return result;
        
	}
	
	/**
	 * Returns false and leaves bmp untouched when the resolver gives no stream. Otherwise it
	 * returns what compress reported, after closing the stream and recycling bmp.
	 */
	public static boolean bmpToDisk(Context context,Bitmap bmp,Uri contentUri) throws IOException{
		
		boolean result = false;
		OutputStream output = context.getContentResolver().openOutputStream(contentUri);
		if(output != null){
			result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();
			bmp.recycle();
		}
		return result;
		
		
	}
	
	/**
	 * Scales each axis independently to exactly w by h, so the aspect ratio is kept only when
	 * callers pass proportional sizes. The source bitmap is not recycled here.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,int w, int h){
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    Matrix matrix = new Matrix();
	    float scaleWidth = ((float) w) / width;
	    float scaleHeight = ((float) h) / height;
	    
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);

	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
	                      width, height, matrix, true);  
	    return resizedBitmap;
	}

}
