/*
 * A dialog fragment that previews an image chosen by URI and, on OK, sends it back to its target
 * fragment. The URI travels in a serializable ContainerBitmap, stored in the fragment arguments
 * and returned in the result intent. The bitmap is decoded lazily from the content resolver at
 * half size and held weakly. Only the URI is serialized, so the image is rebuilt from the URI
 * wherever the container is reopened.
 */
package ru.dormelor.bestru.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import anews.com.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public class ChangeAvatarDialog extends DialogFragment {
    /**
     * Restored from the arguments on every onCreateDialog call, and the same object is handed back
     * in the result intent on OK.
     */
    private ContainerBitmap image;

    public ChangeAvatarDialog(){
    }
    /**
     * The caller must set a target fragment before showing this, because accepting delivers the
     * result through getTargetFragment(). Keeping the container in the arguments bundle lets it
     * survive fragment recreation.
     */
    public static ChangeAvatarDialog newInstance(ContainerBitmap cBitmap){
        ChangeAvatarDialog fragment = new ChangeAvatarDialog();
        Bundle b = new Bundle();
        b.putSerializable("image", cBitmap);
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        image = (ContainerBitmap)getArguments().getSerializable("image");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.image_dialog, null);
        builder.setView(view);
        builder.setTitle("");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processAccept();
            }
        }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            // Cancel sends no result; AlertDialog closes itself after any button click.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ((ImageView)view.findViewById(R.id.image_viewer)).setImageBitmap(image.getBitmap(getActivity()));
        return builder.create();
    }

    private void processAccept(){
        Intent data = new Intent();
        data.putExtra("image", image);
        endFragment(data);
    }

    private void endFragment(Intent data){
        // The result is passed directly to the target's onActivityResult with RESULT_OK and the
        // original request code. Dismissing with state loss allowed lets this run even after the
        // host has saved its state.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        dismissAllowingStateLoss();
    }

    /**
     * Holds the image URI plus a weakly referenced decoded bitmap, so the garbage collector may
     * reclaim the pixels while the URI stays usable.
     */
    public class ContainerBitmap implements Serializable{
        private static final long serialVersionUID = 7836345777957502637L;
        private Uri uri;
        WeakReference<Bitmap> bitmap;

        public ContainerBitmap(Uri uri){
            this.uri = uri;
        }

        /**
         * Decodes only while no reference has been stored, reading the stream from the content
         * resolver. It returns whatever bitmap the weak reference currently holds.
         */
        public Bitmap getBitmap(Context c){
            if(bitmap == null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension, so a 4000x3000 image decodes as
                // 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2;
                try {
                    InputStream in = c.getContentResolver().openInputStream(uri);
                    try {
                        bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(
                                in, null,
                                options));
                    } finally {
                        // The stream is closed in finally, so it is released even when decoding
                        // throws, including OutOfMemoryError.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The lookup runs after decoding, so an IllegalArgumentException from a
                    // missing data column is caught below with the bitmap already stored.
                    getRealPathFromURI(c, uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
            }

            // If decoding threw, the reference is still null here and null is returned.
            return bitmap != null ? bitmap.get() : null;
        }
        /**
         * Takes the MediaStore data column of the query's first row and returns its path. When
         * there is no cursor or no row, it falls back to the URI's own path. The cursor is closed
         * in finally on every path.
         */
        private String getRealPathFromURI(Context c, Uri contentUri) {
            String path;
            Cursor cursor = c.getContentResolver().query(contentUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    Uri filePathUri = Uri.parse(cursor.getString(column_index));
                    path = filePathUri.getPath();
                } else {
                    path = contentUri.getPath();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return path;
        }

        // Only the URI is serialized; the bitmap is decoded again on demand.
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeUTF(uri.toString());
        }
        private void readObject(ObjectInputStream in) throws IOException {
            uri = Uri.parse(in.readUTF());
        }

        /**
         * Reads the EXIF orientation tag from the file at the URI's path, defaulting to normal
         * when the tag is absent, and converts it to degrees. It throws IOException if the file
         * cannot be read.
         */
        private int getImageRotation() throws IOException {
            ExifInterface exif = new ExifInterface(uri.getPath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = exifToDegrees(rotation);
            return rotationInDegrees;
        }

        /**
         * Only the three plain rotation codes are mapped; normal, undefined and flipped
         * orientations all give 0.
         */
        private int exifToDegrees(int exifOrientation) {
            if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the fragment stops. The null check covers a stop before
        // any dialog was created.
        if (getDialog() != null)
            getDialog().dismiss();
    }
}
