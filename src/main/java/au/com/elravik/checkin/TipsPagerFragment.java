/*
 * Shows one tip's media: its image, loaded asynchronously and redrawn as a circle, and a play
 * button that opens the tip's video as a YouTube watch link. The image URL and video id travel in
 * the argument bundle, so a fragment the system recreates reads the same values in onCreateView.
 * Either value may be null, which hides that part.
 */
package au.com.elravik.checkin;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TipsPagerFragment extends Fragment {

	private View mView = null;
	private Bitmap mImageBitmap = null;
	private String mImageURL = null;
	private String mVideoId = null;

	/**
	 * The system recreates the fragment through this constructor, with the arguments it had.
	 */
	public TipsPagerFragment() {
	}

	/**
	 * index is not stored; only the image URL and video id are kept, in the arguments.
	 */
	public TipsPagerFragment(int index, String imageURL, String videoId) {
		Bundle args = new Bundle();
		args.putString("image", imageURL);
		args.putString("video", videoId);
		setArguments(args);
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Read from the arguments rather than from constructor fields, so the values survive
		// recreation through the empty constructor.
		mImageURL = getArguments().getString("image");
		mVideoId = getArguments().getString("video");

		mView = inflater.inflate(R.layout.tips_pager_fragment, null);
		
		final ImageView imageView = (ImageView) mView.findViewById(R.id.imageView); 
		final ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
		ImageButton imageButton = (ImageButton) mView.findViewById(R.id.imageButton);

		// The spinner is shown only while an image is loading.
		if (mImageURL != null) {
			progressBar.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mImageURL, imageView, 
					new SimpleImageLoadingListener() {
	           		@Override
			   		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	           			Log.i("IMAGE_LOADING", mImageURL+"loaded!");
	           			// Replaces the square image the loader set with a circular copy.
	           			Bitmap b = getRoundedShape(loadedImage);
	           			imageView.setImageBitmap(b);
	           			progressBar.setVisibility(View.INVISIBLE);
	           		}
	           		@Override
	           		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	           			progressBar.setVisibility(View.INVISIBLE);
	           		}
	        	});
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
		// The button appears only when a video id was given.
		if (mVideoId != null) {
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
				    Intent intent = new Intent(Intent.ACTION_VIEW, 
				    		Uri.parse("http://www.youtube.com/watch?v=" + mVideoId));	
				    startActivity(intent);
				}
			});
		} else {
			imageButton.setVisibility(View.INVISIBLE);
		}
		
		return mView;
	}
	
	/**
	 * Returns a new bitmap of the same size in which only a circle centred in the image keeps the
	 * source pixels; everything outside it stays transparent. The radius is half the shorter side,
	 * so a 200 by 100 image gets centre (99.5, 49.5) and radius 50.
	 */
	private Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = scaleBitmapImage.getWidth();
	    int targetHeight = scaleBitmapImage.getHeight();
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
	                        targetHeight,Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(targetBitmap);
	    Path path = new Path();
	    path.addCircle(((float) targetWidth - 1) / 2,
	        ((float) targetHeight - 1) / 2,
	        (Math.min(((float) targetWidth),
	        ((float) targetHeight)) / 2),
	        Path.Direction.CCW);
	    canvas.clipPath(path);
	    Bitmap sourceBitmap = scaleBitmapImage;
	    // Source and target rectangles are equal, so the image is copied unscaled inside the
	    // circular clip.
	    canvas.drawBitmap(sourceBitmap, 
	        new Rect(0, 0, sourceBitmap.getWidth(),
	        sourceBitmap.getHeight()), 
	        new Rect(0, 0, targetWidth,
	        targetHeight), null);
	    return targetBitmap;
	}	
}
