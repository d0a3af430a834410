/*
 * Image-loading callback bound to one ImageView. It shows bg1 when loading starts, fails or is
 * cancelled, and the loaded bitmap on success. Each callback calls super first, and it writes to
 * the bound view rather than the callback's view argument.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evnefen.portal.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class NoticeIndexImageListener extends SimpleImageLoadingListener {
	ImageView imageView;
	
	public NoticeIndexImageListener(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		// Showing bg1 as loading starts clears any bitmap left in a reused view.
		imageView.setImageResource(R.drawable.bg1);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		imageView.setImageResource(R.drawable.bg1);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		imageView.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		super.onLoadingCancelled(imageUri, view);
		imageView.setImageResource(R.drawable.bg1);
	}
	
}
