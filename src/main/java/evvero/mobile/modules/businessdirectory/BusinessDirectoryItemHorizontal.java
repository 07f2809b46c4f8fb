/*
 * Shows one row of two directory entries and reports taps through the parent
 * BusinessDirectoryItem. When a row is bound, each present entry's image is read from an
 * app-private file named from its name and id. On a miss, the image is downloaded with
 * SDHttpImageService, saved to that file, and shown only if the icon still carries this item's
 * tag. A cached image is refreshed in the background once while reload is set. The right entry may
 * be null; its half is then hidden and its image is never looked up.
 */
package evvero.mobile.modules.businessdirectory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;
import evvero.mobile.service.SDHttpImageService;

public class BusinessDirectoryItemHorizontal extends SdRecyclerViewItem<BusinessDirectoryItemHorizontal.ViewHolder> {

    public BusinessFinderYellowBarServiceOutput DirectoryItemLeft;

    public BusinessFinderYellowBarServiceOutput DirectoryItemRight;

    public Drawable images;

    public Context mContext;

    /**
     * Cleared by the first cached image that gets refreshed, on either half, so at most one
     * refresh runs per item.
     */
    public boolean reload;

    /**
     * Holder from the most recent bind. The download callbacks read it when they finish.
     */
    public ViewHolder viewHolder;

    /**
     * Scratch field holding the result of the last lookup, reused for the left entry and then the
     * right one.
     */
    public Bitmap bitmap;

    /**
     * Parent item shared by all rows of one directory. The click listeners overwrite its
     * DirectoryItem.
     */
    public BusinessDirectoryItem businessDirectoryItem;

    public BusinessDirectoryItemHorizontal(BusinessFinderYellowBarServiceOutput DirectoryItemLeft, BusinessFinderYellowBarServiceOutput DirectoryItemRight, final BusinessDirectoryItem.BusinessDirectoryItemListener businessDirectoryItemListener, Context ctx, boolean reload, final BusinessDirectoryItem businessDirectoryItem, Drawable images) {
        this.DirectoryItemLeft = DirectoryItemLeft;
        this.DirectoryItemRight = DirectoryItemRight;
        this.images = images;
        this.mContext = ctx;
        this.reload = reload;
        this.businessDirectoryItem = businessDirectoryItem;

        // The two listeners are built once per item and reused on every bind. A tap sets the
        // parent's DirectoryItem to this row's left or right entry and passes the parent on. With
        // a null listener the tap does nothing and the parent is left unchanged.
        onMainLayoutClickListenerLeft = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (businessDirectoryItemListener != null) {
                    businessDirectoryItem.DirectoryItem = BusinessDirectoryItemHorizontal.this.DirectoryItemLeft;
                    businessDirectoryItemListener.onBusinessDirectoryItemSelected(businessDirectoryItem);
                }
            }
        };

        onMainLayoutClickListenerRight = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (businessDirectoryItemListener != null) {
                    businessDirectoryItem.DirectoryItem = BusinessDirectoryItemHorizontal.this.DirectoryItemRight;
                    businessDirectoryItemListener.onBusinessDirectoryItemSelected(businessDirectoryItem);
                }
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));

    }

    private final View.OnClickListener onMainLayoutClickListenerLeft;
    private final View.OnClickListener onMainLayoutClickListenerRight;

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // Both icons are tagged with this item before any download starts. A callback updates an
        // icon only while its tag still points here, so a recycled holder that now shows another
        // row is not overwritten.
        viewHolder.IconButtonLeft.setTag(this);
        viewHolder.IconButtonRight.setTag(this);

        // The icon and title of the same side share one listener, so tapping either reports the
        // same entry.
        viewHolder.IconButtonLeft.setOnClickListener(onMainLayoutClickListenerLeft);

        viewHolder.IconButtonRight.setOnClickListener(onMainLayoutClickListenerRight);

        viewHolder.TitleLabelLeft.setOnClickListener(onMainLayoutClickListenerLeft);

        viewHolder.TitleLabelRight.setOnClickListener(onMainLayoutClickListenerRight);

        // The left entry must be non-null. The right one is null in the row of an odd last child.
        viewHolder.TitleLabelLeft.setText(DirectoryItemLeft.name);
        viewHolder.TitleLabelRight.setText(DirectoryItemRight == null ? "" : DirectoryItemRight.name);

        // Only a non-null placeholder is set here. The code below still sets each visible icon to
        // the cached bitmap or to images, even when images is null.
        if (images != null) {
            viewHolder.IconButtonLeft.setImageDrawable(images);
            viewHolder.IconButtonRight.setImageDrawable(images);
        }

        bitmap = null;

        // The cache key is name_id, stripped to letters and digits; for example, name "Car Repair"
        // with id 12 gives the file CarRepair12.jpg.
        bitmap = loadImageBitmap(this.mContext, DirectoryItemLeft.name + "_" + DirectoryItemLeft.id, "jpg");

        // Null means there is no cached file or the file could not be decoded. Both cases take the
        // download path.
        if (bitmap == null) {
            viewHolder.IconButtonLeft.setImageDrawable(images);

            // On a cache miss, the image is downloaded at 184x140, saved, then shown. The callback
            // draws into the holder this item was bound to last, only while the tag shows that
            // the holder still shows this item. Abort and failure leave the placeholder in place.
            new SDHttpImageService(DirectoryItemLeft.biz_img, 184, 140, 2) {
                @Override
                public void onSuccess(Bitmap result) {
                    // The file is saved before the tag check, so a download that finishes after
                    // the holder moved on still fills the cache for a later bind.
                    BusinessDirectoryItemHorizontal.this.saveImage(BusinessDirectoryItemHorizontal.this.mContext, result, BusinessDirectoryItemHorizontal.this.DirectoryItemLeft.name + "_" + BusinessDirectoryItemHorizontal.this.DirectoryItemLeft.id, "jpg");
                    if (BusinessDirectoryItemHorizontal.this.viewHolder.IconButtonLeft.getTag() == BusinessDirectoryItemHorizontal.this) {
                        BusinessDirectoryItemHorizontal.this.viewHolder.IconButtonLeft.setImageBitmap(result);
                    }
                }

                @Override
                public void onAborted(Exception e) {
                }

                @Override
                public void onFailed(Exception e) {
                }
            }.executeAsync();
        } else {

            viewHolder.IconButtonLeft.setImageBitmap(bitmap);

            // Refresh the cached image once
            if (reload) {
                reload = false;

                // This refresh only rewrites the file and leaves the cached bitmap on screen. The
                // new image appears on a later bind.
                new SDHttpImageService(DirectoryItemLeft.biz_img, 184, 140, 2) {
                    @Override
                    public void onSuccess(Bitmap result) {
                        BusinessDirectoryItemHorizontal.this.saveImage(BusinessDirectoryItemHorizontal.this.mContext, result, BusinessDirectoryItemHorizontal.this.DirectoryItemLeft.name + "_" + BusinessDirectoryItemHorizontal.this.DirectoryItemLeft.id, "jpg");
                    }

                    @Override
                    public void onAborted(Exception e) {
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                }.executeAsync();
            }
        }

        // Without a right entry, the right half of the row stays empty.
        ((View) viewHolder.IconButtonRight.getParent()).setVisibility(DirectoryItemRight == null ? View.INVISIBLE : View.VISIBLE);
        // Returning here skips the right image lookup. The INVISIBLE half still takes its space in
        // the layout.
        if (DirectoryItemRight == null) return;

        // Setting VISIBLE above matters because a recycled holder may still have its right half
        // hidden from a row with an odd last child.
        bitmap = null;

        bitmap = loadImageBitmap(this.mContext, DirectoryItemRight.name + "_" + DirectoryItemRight.id, "jpg");

        if (bitmap == null) {
            viewHolder.IconButtonRight.setImageDrawable(images);

            new SDHttpImageService(DirectoryItemRight.biz_img, 184, 140, 2) {
                @Override
                public void onSuccess(Bitmap result) {
                    BusinessDirectoryItemHorizontal.this.saveImage(BusinessDirectoryItemHorizontal.this.mContext, result, BusinessDirectoryItemHorizontal.this.DirectoryItemRight.name + "_" + BusinessDirectoryItemHorizontal.this.DirectoryItemRight.id, "jpg");
                    if (BusinessDirectoryItemHorizontal.this.viewHolder.IconButtonRight.getTag() == BusinessDirectoryItemHorizontal.this) {
                        BusinessDirectoryItemHorizontal.this.viewHolder.IconButtonRight.setImageBitmap(result);
                    }
                }

                @Override
                public void onAborted(Exception e) {
                }

                @Override
                public void onFailed(Exception e) {
                }
            }.executeAsync();
        } else {

            viewHolder.IconButtonRight.setImageBitmap(bitmap);

            // reload is shared with the left half. This refresh runs only if the left entry has
            // not already been refreshed from cache, in this bind or an earlier one.
            if (reload) {
                reload = false;

                new SDHttpImageService(DirectoryItemRight.biz_img, 184, 140, 2) {
                    @Override
                    public void onSuccess(Bitmap result) {
                        BusinessDirectoryItemHorizontal.this.saveImage(BusinessDirectoryItemHorizontal.this.mContext, result, BusinessDirectoryItemHorizontal.this.DirectoryItemRight.name + "_" + BusinessDirectoryItemHorizontal.this.DirectoryItemRight.id, "jpg");
                    }

                    @Override
                    public void onAborted(Exception e) {
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                }.executeAsync();
            }
        }
    }

    /**
     * Returns null when the file is missing, in which case the exception is printed, or when
     * BitmapFactory cannot decode it.
     */
    public Bitmap loadImageBitmap(Context context, String imageName, String type) {
        Bitmap bitmapImage = null;

        // Every character outside A-Z, a-z and 0-9 is dropped. saveImage builds the name the same
        // way, so both methods reach the same file.
        String fileName = imageName.replaceAll("[^a-zA-Z0-9]", "") + "." + type;

        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            bitmapImage = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmapImage;
    }

    /**
     * Writes the bitmap as JPEG at quality 90, replacing any file of the same name. Any exception,
     * including one from a null image, is printed and ignored.
     */
    public void saveImage(Context context, Bitmap image, String imageName, String type) {

        String fileName = imageName.replaceAll("[^a-zA-Z0-9]", "") + "." + type;

        try {
            FileOutputStream fileOutputStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_directory_item_image;
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private ImageView IconButtonLeft;

        private ImageView IconButtonRight;

        private TextView TitleLabelLeft;

        private TextView TitleLabelRight;

        public ViewHolder(View itemView) {
            super(itemView);
            IconButtonLeft = (ImageView) itemView.findViewById(R.id.IconButtonLeft);
            IconButtonRight = (ImageView) itemView.findViewById(R.id.IconButtonRight);
            TitleLabelLeft = (TextView) itemView.findViewById(R.id.TitleLabelLeft);
            TitleLabelRight = (TextView) itemView.findViewById(R.id.TitleLabelRight);
        }
    }
}
