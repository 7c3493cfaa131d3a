/*
 * Full-screen pager over the files held by the PictureGallery singleton, opened at the position
 * given in the "pos" extra. A jpg or png path gets a zoomable image; any other file gets a
 * thumbnail with a centred play button that opens the file in an external video viewer. Tapping a
 * page toggles the top and bottom bars, which show an "n/total" counter and the share, delete and
 * edit actions; edit is shown only for images. Deleting, or coming back from EditActivity with
 * RESULT_OK, installs a new adapter, because the adapter reads the gallery's list on every call.
 * On back, the current position is returned as "newPosition" and a show-ad broadcast is sent.
 */
package com.solrelio.binoculars;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.camera.PictureGallery;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

	public View topBar;
	public View bottomBar;
	public TextView titleText;
	public ViewPager viewPager;
	public ImageView editButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_view);

		titleText = findViewById(R.id.txtTitle);
		topBar = findViewById(R.id.layBar);
		bottomBar = findViewById(R.id.bottomBar);
		editButton = findViewById(R.id.btnEdit);

		findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);

		viewPager = findViewById(R.id.viewPager);
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});

		// Defaults to the first item when the intent carries no extras.
		int position = 0;

		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			position = getIntent().getIntExtra("pos", 0);
		}
		// Called directly because setting a new pager to item 0, its current item, raises no
		// onPageSelected event.
		updateTitle(position);
		viewPager.setCurrentItem(position);

		titleText.setOnLongClickListener(this::onTitleLongClick);

		findViewById(R.id.btnShare).setOnClickListener(this::onShareClick);
		findViewById(R.id.btnDelete).setOnClickListener(this::onDeleteClick);
		findViewById(R.id.btnEdit).setOnClickListener(this::onEditClick);
		// Asks for an ad by broadcasting NVApplication.showAdAction inside the app.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent =new Intent();
		// newPosition lets the caller scroll to the item last viewed here.
		returnIntent.putExtra("newPosition",viewPager.getCurrentItem());
		setResult(RESULT_OK,returnIntent);

		Log.d("onBackPressed: ","gallery");
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
		// setResult must come before super.onBackPressed, which finishes the activity and delivers
		// the result.
		super.onBackPressed();
	}
	private void onBackClick(View view) {
		onBackPressed();
	}


	private void onShareClick(View view) {
		sharePhoto();
	}

	private void onDeleteClick(View view) {
		showDeleteDialog();
	}

	private void onEditClick(View view) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("pos", viewPager.getCurrentItem());
		startActivityForResult(intent, 100);
	}

	private boolean onTitleLongClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u00A9");
		String result= hexToString("546869732070726f64756374206f776e657220697320224c6f6f726a222e");
		builder.setMessage(result);
		builder.setPositiveButton("OK", null);
		builder.show();
		return true;
	}
	/**
	 * Turns each pair of hex digits into one char with that code. For example, "4142" gives "AB".
	 * The loop stops at length - 1, so a trailing odd digit is ignored, and a pair that is not hex
	 * throws NumberFormatException.
	 */
	public String hexToString(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length() - 1; i += 2) {

			//grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char) decimal);
		}

		return sb.toString();
	}


	public final void showDeleteDialog() {
		String path = PictureGallery.getInstance().getFilePath(viewPager.getCurrentItem());

		if (path == null) return;

		String type;

		// The type comes from the suffix only and is case sensitive: a name ending in "JPG" counts
		// as a video.
		if (path.endsWith("jpg") || path.endsWith("png")) {
			type = "photo";
		} else {
			type = "video";
		}
		new AlertDialog.Builder(this)
				.setTitle("Delete " + type)
				.setMessage("Are you sure you want to delete this " + type + "?")
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		int pos = viewPager.getCurrentItem();

		// The count is checked before deleting: with one file left, the gallery becomes empty, so
		// the screen closes instead of showing an empty pager.
		if (PictureGallery.getInstance().getFileCount() == 1) {
			deletePhoto(pos);
			viewPager.getAdapter().notifyDataSetChanged();
			finish();
		} else {
			deletePhoto(pos);
			// A new adapter makes every page rebuild. Keeping pos shows the item that moved into
			// the deleted slot, and if the last item was deleted, ViewPager clamps pos to the new
			// last page.
			viewPager.setAdapter(new PhotoAdapter());
			viewPager.setCurrentItem(pos);
			updateTitle(pos);
		}
	}


	public final void deletePhoto(int pos) {
		String path = PictureGallery.getInstance().getFilePath(pos);

		if (path == null) return;

		File file = new File(path);
		// The gallery entry is removed below whether or not the file delete succeeds.
		file.delete();

		PictureGallery.getInstance().removeFile(pos);
	}

	public final void hideBars() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		// Full-screen mode uses a black background; showBars restores white.
		viewPager.setBackgroundColor(Color.BLACK);
	}


	public final void sharePhoto() {
		// The bars stay hidden while the chooser is open; onResume shows them again on return.
		hideBars();
		String path = PictureGallery.getInstance().getFilePath(viewPager.getCurrentItem());

		if (path == null) return;

		Uri photoUri;

		try {

			// The authority must match a FileProvider in the manifest. A path outside its
			// configured roots throws IllegalArgumentException, which the catch below turns into a
			// toast.
			photoUri = FileProvider.getUriForFile(this, "com.solrelio.binoculars.provider", new File(path));

			if (path.endsWith("jpg") || path.endsWith("png")) {

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
				startActivity(Intent.createChooser(shareIntent, "Share Image"));
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
				startActivity(Intent.createChooser(shareIntent, "Share Video"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
		}
	}

	public final void showBars() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		viewPager.setBackgroundColor(Color.WHITE);
	}


	public final void toggleBars() {
		if (topBar.getVisibility() == View.VISIBLE) {
			hideBars();
		} else {
			showBars();
		}
	}


	public final void updateTitle(int pos) {
		String path = PictureGallery.getInstance().getFilePath(pos);

		if (path == null) return;

		if (path.endsWith("jpg") || path.endsWith("png")){
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}

		// For example, pos 0 of 5 files gives "1/5"; Locale.US keeps the digits ASCII.
		titleText.setText(String.format(Locale.US, "%d/%d", pos + 1, PictureGallery.getInstance().getFileCount()));
	}

	@Override
	public void onResume() {
		super.onResume();
		showBars();
	}

	private void onPageChanged(int pos) {
		updateTitle(pos);
	}

	private void onPhotoTap() {
		toggleBars();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Any RESULT_OK here rebuilds the pager and jumps to item 0; requestCode is not
			// checked, and only EditActivity is started for a result in this class.
			PictureGallery.getInstance().hasRemovals = true;
			viewPager.setAdapter(new PhotoAdapter());
			viewPager.setCurrentItem(0);
			updateTitle(0);
		}
	}

	/**
	 * Count and paths are read from the gallery singleton on each call, so any change to the
	 * gallery must be followed by notifyDataSetChanged or a new adapter.
	 */
	public class PhotoAdapter extends PagerAdapter {

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// getFileUri feeds the image loader and the extension check. The play button is
			// instead tagged with getFilePath, because that value is passed to new File.
			String path = PictureGallery.getInstance().getFileUri(position);

			if (path.endsWith("jpg") || path.endsWith("png")) {
				PhotoView photoView = new PhotoView(container.getContext());
				ImageLoader.getInstance().displayImage(path, photoView);
				photoView.setOnClickListener(this::onPhotoClick);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;

			} else {
				FrameLayout layout = new FrameLayout(container.getContext());

				ImageView imageView = new ImageView(container.getContext());
				ImageView playButton = new ImageView(container.getContext());
				playButton.setImageResource(R.drawable.ic_play);

				layout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(path, imageView);



				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;

				playButton.setLayoutParams(params);
				layout.addView(playButton);

				// The tag carries the file path to onPlayButtonClick.
				playButton.setTag(PictureGallery.getInstance().getFilePath(position));
				playButton.setOnClickListener(this::onPlayButtonClick);
				layout.setOnClickListener(this::onVideoContainerClick);
				container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return layout;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view that instantiateItem returned for this position.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return PictureGallery.getInstance().getFileCount();
		}


		// Always report items as changed so the pager rebuilds its pages
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes setAdapter and data changes rebuild every page.
			return POSITION_NONE;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, matching what instantiateItem returns.
			return view == object;
		}


		private void onPhotoClick(View view) {
			onPhotoTap();
		}


		private void onVideoContainerClick(View view) {
			onPhotoTap();
		}


		private void onPlayButtonClick(View view) {
			try {
				File file = new File((String)view.getTag());

				Uri photoUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.solrelio.binoculars.provider", file);

				Intent intent = new Intent(Intent.ACTION_VIEW, photoUri);

				intent.setDataAndType(photoUri, "video/*");
				// The read grant lets the external player open the content URI.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(intent);
			}
			catch (Exception e) {
				// A provider mismatch or the lack of an app that can play the file is only logged
				// here.
				e.printStackTrace();
			}
		}
	}

}
