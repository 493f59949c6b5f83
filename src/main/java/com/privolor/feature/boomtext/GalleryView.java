/*
 * Shows a full overlay with two states: a 3-column grid of images from the device's external image
 * store, and a crop screen for one chosen image. The cropping flag records which state is showing.
 * The close button steps back from crop to the grid, or hides the overlay when the grid is
 * showing. The crop button posts a BoomEvent "update" carrying the cropped bitmap on
 * GlobalEventBus, where BoomMainView.handleEvent picks it up, and then hides the overlay. The
 * image list is queried once, when the view is constructed.
 */
package com.privolor.feature.boomtext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;
import com.privolor.keyboard.R;

import java.io.File;
import java.util.ArrayList;

import app.util.GlobalEventBus;

public class GalleryView extends RelativeLayout {
    RecyclerView galleryRecycler;
    GalleryAdapter adapter;
    ImageView closeButton;
    TextView cropButton;
    CropImageView cropView;
    RelativeLayout cropHolder;
    boolean cropping = false;
    TextView chooseLabel;
    private Context context;

    public GalleryView(Context context, int padding, int itemSize) {
        super(context);
        this.context = context;
        initViews(padding, itemSize);
    }


    /**
     * Reads the DATA column, the file path, of every external image, with no filter and no sort
     * order, so rows come in the provider's default order. The cursor is closed before returning.
     */
    private ArrayList<String> queryImagePaths(Context context) {
        ArrayList<String> imagePaths = new ArrayList<String>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String projection[] = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String path = cursor.getString(column_index_data);
            imagePaths.add(path);
        }
        cursor.close();
        return imagePaths;
    }

    private void initViews(int padding, int itemSize) {
        View.inflate(getContext(), R.layout.gridgallery, this);
        galleryRecycler = (RecyclerView) findViewById(R.id.gallery_rv);
        closeButton = (ImageView) findViewById(R.id.close_gallery);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In crop mode, close returns to the grid and hides the crop controls; otherwise
                // it hides the whole overlay. Both branches restore the label.
                if (cropping) {
                    chooseLabel.setText("Choose a background");
                    cropHolder.setVisibility(View.GONE);
                    galleryRecycler.setVisibility(View.VISIBLE);
                    cropping = false;
                    cropButton.setVisibility(View.GONE);
                } else {
                    GalleryView.this.setVisibility(View.GONE);
                    chooseLabel.setText("Choose a background");
                }

            }
        });

        // Runs the image query synchronously on the constructing thread, and the resulting list is
        // fixed for the life of this view.
        adapter = new GalleryAdapter(getContext(), queryImagePaths(getContext()), itemSize, padding, GalleryView.this);
        // Three columns, matching the cell size BoomMainView computes from a third of its width.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        galleryRecycler.setLayoutManager(gridLayoutManager);

        galleryRecycler.setAdapter(adapter);

        cropView = (CropImageView) findViewById(R.id.cropImageView);
        cropHolder = (RelativeLayout) findViewById(R.id.cropHolder);
        cropButton = (TextView) findViewById(R.id.crop);
        cropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "update" is the only action BoomMainView.handleEvent acts on.
                BoomMainView.BoomEvent event = new BoomMainView.BoomEvent("update");
                event.bitmap = cropView.getCroppedImage();
                GlobalEventBus.getBus().post(event);

                GalleryView.this.setVisibility(View.GONE);
            }
        });
        chooseLabel = (TextView) findViewById(R.id.choose);

    }

    /**
     * Switches the UI into crop mode before loading. If building the Uri or loading fails, the
     * exception is printed and the overlay stays in crop mode with no image.
     */
    public void startCrop(String path) {
        chooseLabel.setText("Crop your image");
        cropping = true;
        cropButton.setVisibility(View.VISIBLE);
        cropHolder.setVisibility(View.VISIBLE);
        galleryRecycler.setVisibility(View.GONE);
        try {
            // FileProvider turns the file path into a content Uri under the given authority. It
            // throws IllegalArgumentException if the path is outside the provider's configured
            // roots.
            Uri uri = FileProvider.getUriForFile(context, "com.privolor.keyboard.fileprovider", new File(path));

            cropView.setImageUriAsync(uri);
            // The 2:1 ratio matches the preview box in BoomMainView, which is half as tall as it
            // is wide.
            cropView.setAspectRatio(2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
