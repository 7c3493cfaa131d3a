/*
 * Shows every PictureGallery entry as a grid of square thumbnails, three columns in portrait and
 * five when the display is rotated 90 or 270 degrees. Entries whose URI does not end in "jpg" or
 * "png" get a video icon and a duration read through one shared MediaMetadataRetriever, which is
 * released in onDestroy. Tapping a cell opens PhotoViewActivity with a "photo" shared-element
 * transition. On return, onActivityReenter scrolls to the position reported back, and the exit
 * callback maps the transition to that cell. The first visible position survives recreation, and
 * onResume reloads the grid when PictureGallery flags removals.
 */
package com.solrelio.binoculars;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import camera.GridSpacingItemDecoration;
import app.camera.PictureGallery;

import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryActivity extends AppCompatActivity {

    /**
     * First visible grid position restored from saved state; -1 when there is none.
     */
    public int savedPosition = -1;
    /**
     * Position reported back by the viewer, used once by the exit shared-element callback and then
     * reset to -1.
     */
    public int currentPosition = -1;

    public int screenWidth;
    public int spanCount = 3;

    public GridLayoutManager layoutManager;
    public GalleryAdapter adapter;

    /**
     * Reused for every video bind on the main thread; each bind replaces its data source.
     */
    public final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery);

        readScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(v -> onCloseClicked(v));

        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("lastPos", -1);
        }

        spanCount = 3;
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // A sideways display gets more, and therefore smaller, columns.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(layoutManager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        // Scrolls to the first item that was visible before recreation.
        layoutManager.scrollToPosition(savedPosition);

        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Points the "photo" shared element at the cell the viewer last showed, so the
                // return animation lands on that cell. Resetting to -1 lets later transitions keep
                // their default mapping.
                if (currentPosition > -1) {
                    sharedElements.put("photo", layoutManager.findViewByPosition(currentPosition));
                    currentPosition = -1;
                }
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the reload, so one batch of removals causes a single full
        // refresh.
        if (PictureGallery.getInstance().hasRemovals) {
            PictureGallery.getInstance().hasRemovals = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first visible item is stored, not the tapped one, so a restore scrolls the grid to
        // the same region.
        savedPosition = layoutManager.findFirstVisibleItemPosition();
        outState.putInt("lastPos", savedPosition);
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
        super.onBackPressed();
    }

    public void readScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Uses the "newPosition" extra from the viewer, falling back to savedPosition when it is
        // absent.
        currentPosition = data.getIntExtra("newPosition", savedPosition);
        layoutManager.scrollToPosition(currentPosition);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int itemType) {
            LayoutInflater inflater = LayoutInflater.from(group.getContext());
            View view = inflater.inflate(R.layout.item_gallery, group, false);
            return new ThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Entries are addressed purely by adapter position, so the adapter and PictureGallery
            // must keep the same order and count.
            String fileUri = PictureGallery.getInstance().getFileUri(position);
            ImageLoader.getInstance().displayImage(fileUri, thumbnailHolder.thumbnail);

            // Only a URI string ending exactly in lowercase "jpg" or "png" counts as a picture;
            // every other entry takes the video branch.
            if (fileUri.endsWith("jpg") || fileUri.endsWith("png")) {
                thumbnailHolder.videoIcon.setVisibility(View.GONE);
                thumbnailHolder.lengthText.setVisibility(View.GONE);
            } else {
                thumbnailHolder.videoIcon.setVisibility(View.VISIBLE);
                thumbnailHolder.lengthText.setVisibility(View.VISIBLE);
                // Shown when the duration is missing, does not parse or the file cannot be opened,
                // since the exception skips the rest.
                thumbnailHolder.lengthText.setText("00:00");
                try {
                    metadataRetriever.setDataSource(NVApplication.getAppContext(), Uri.parse(fileUri));
                    String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //time here in milliseconds
                    // The duration arrives as milliseconds and is truncated to whole seconds. For
                    // example, 3725000 ms gives 3725 s: hours 1, minutes (3725 - 3600) / 60 = 2,
                    // seconds 5, shown as "01:02:05". Under an hour, 125000 ms gives "02:05".
                    long videoDurationSec = Long.parseLong(time) / 1000;
                    long hours = videoDurationSec / (60 * 60);
                    if (hours != 0) {
                        long minutes = (videoDurationSec - hours * 60 * 60) / 60;
                        long seconds = videoDurationSec - (hours * 60 * 60 + minutes * 60);
                        String minutesStr, secondsStr;
                        if (minutes < 10) {
                            minutesStr = String.format(Locale.US, "0%d", minutes);
                        } else {
                            minutesStr = String.valueOf(minutes);
                        }
                        if (seconds < 10) {
                            secondsStr = String.format(Locale.US, "0%d", seconds);
                        } else {
                            secondsStr = String.valueOf(seconds);
                        }
                        // The hour is prefixed with a single literal zero, not padded to a width.
                        thumbnailHolder.lengthText.setText("0" + hours + ":" + minutesStr + ":" + secondsStr);
                    } else {
                        long minutes = videoDurationSec / 60;
                        long seconds = videoDurationSec - minutes * 60;
                        String minutesStr, secondsStr;
                        if (minutes < 10) {
                            minutesStr = String.format(Locale.US, "0%d", minutes);
                        } else {
                            minutesStr = String.valueOf(minutes);
                        }
                        if (seconds < 10) {
                            secondsStr = String.format(Locale.US, "0%d", seconds);
                        } else {
                            secondsStr = String.valueOf(seconds);
                        }
                        thumbnailHolder.lengthText.setText(minutesStr + ":" + secondsStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The position is stored on the view so openPhoto can read it; each bind overwrites
            // it, which keeps recycled holders correct.
            thumbnailHolder.thumbnail.setTag(position);
            thumbnailHolder.thumbnail.setOnClickListener(v -> openPhoto(v));
        }

        @Override
        public int getItemCount() {
            return PictureGallery.getInstance().getFileCount();
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ImageView videoIcon;
            public TextView lengthText;

            public ThumbnailHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.img);
                videoIcon = view.findViewById(R.id.iconVideo);
                lengthText = view.findViewById(R.id.txtLength);

                // Makes each cell a square whose side is the screen width divided by the column
                // count, for example 1080 / 3 = 360 pixels.
                thumbnail.getLayoutParams().width = screenWidth / spanCount;
                thumbnail.getLayoutParams().height = thumbnail.getLayoutParams().width;
            }
        }

        private void openPhoto(View view) {
            Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);

            // Reads the position that onBindViewHolder stored as the tag.
            int position = (int) view.getTag();
            intent.putExtra("pos", position);

            // The transition name "photo" matches the key that the exit callback in onCreate
            // remaps when coming back.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo");
            startActivityForResult(intent, 100, options.toBundle());
        }
    }
}
