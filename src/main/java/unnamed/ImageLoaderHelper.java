/*
 * Shows images from URIs through the shared ImageLoader with fixed option sets. One set fades in
 * with bg1 on failure, the other shows images directly with bg2 on failure. Both methods first
 * turn JSON-escaped "\/" into "/". All three option fields are filled during class initialisation,
 * before either method can run.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evnefen.portal.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderHelper {
	/**
	 * Resets the view, caches in memory and on disk, scales EXACTLY, decodes as RGB_565 and fades
	 * in over 300 ms. displayImage uses fadeDisplayOptions instead.
	 */
	public static DisplayImageOptions defaultFadeOptions;

	static {
		defaultFadeOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}
	
	public static final void displayImage(ImageView imageView, String uri) {
		uri = uri.replaceAll("\\\\/", "/");
		// The listener only delegates to super, except on completion, where it also sets the
		// bitmap on the captured imageView.
		ImageLoader.getInstance().displayImage(uri, imageView,
				fadeDisplayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				});
	}
	
	/**
	 * Same flow as displayImage but with simpleDisplayOptions: no fade, and bg2 when loading or
	 * decoding fails.
	 */
	public static final void displayImageSimple(ImageView imageView, String uri) {
		uri = uri.replaceAll("\\\\/", "/");
		ImageLoader.getInstance().displayImage(uri, imageView,
				simpleDisplayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				});
	}
	
	 /**
	  * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_POWER_OF_2
	  * downsamples by powers of two. With memory caching off, images come back from disk or
	  * network.
	  */
	 public static DisplayImageOptions simpleDisplayOptions =      
					new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.white) 		// 设置图片在下载期间显示的图片  
	        .showImageForEmptyUri(R.color.light_gray) 	// 设置图片Uri为空或是错误的时候显示的图片  
	        .showImageOnFail(R.drawable.bg2)  				// 设置图片加载/解码过程中错误时候显示的图片  
	        .resetViewBeforeLoading(true)  					// 设置图片在加载前是否重置、复位  
	        .delayBeforeLoading(0)  
	        .cacheInMemory(false)  							// 设置下载的图片是否缓存在内存中  
	        .cacheOnDisk(true)  							// 设置下载的图片是否缓存在SD卡中  
	        .considerExifParams(false)  
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new SimpleBitmapDisplayer())
	        .build();  
	 
	/**
	 * Identical to simpleDisplayOptions except that it uses bg1 on failure and a 300 ms fade-in.
	 */
	public static DisplayImageOptions fadeDisplayOptions = 
				new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white)		// 设置图片在下载期间显示的图片  
				.showImageForEmptyUri(R.color.light_gray)  		// 设置图片Uri为空或是错误的时候显示的图片  
				.showImageOnFail(R.drawable.bg1)  					// 设置图片加载/解码过程中错误时候显示的图片  
				.resetViewBeforeLoading(true)  					// 设置图片在加载前是否重置、复位  
				.delayBeforeLoading(0)  
				.cacheInMemory(false)  							// 设置下载的图片是否缓存在内存中  
				.cacheOnDisk(true)  							// 设置下载的图片是否缓存在SD卡中  
				.considerExifParams(false)  
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
	 			.build();
}
