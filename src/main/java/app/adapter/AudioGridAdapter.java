/*
 * Builds one grid cell per AudioItem for an AdapterView. getView inflates layout_list_item, sets
 * the title in a Roboto typeface and starts a Glide load of the thumbnail from
 * RingtoneUrls.thumbnailBaseUrl plus the item's thumbnail path. It also wires two click handlers,
 * and both cast the adapter's Context to RighToneListPlayerActivity and pass the item's id, title,
 * type, author and audio link. Tapping the cell calls playRingtone, and tapping the like view
 * calls openMediaPlayer. The list given to the constructor is kept by reference and drives both
 * getCount and getView.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AudioItem;

import colection.wallpaper.hd.RighToneListPlayerActivity;
import colection.wallpaper.hd.RingtoneUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import top.free.rightone.R;

public class AudioGridAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<AudioItem> audioList;
    private ArrayList<AudioItem> fullAudioList;
    /**
     * Prefix for every thumbnail URL, read once when the adapter is built, so the base URL in
     * force at construction is used for its whole life.
     */
    private String imageBaseUrl = RingtoneUrls.thumbnailBaseUrl;

    public class GridViewHolder {
        RelativeLayout container;
        ImageView likeButton;
        TextView title;
    }

    public AudioGridAdapter(Context context, ArrayList<AudioItem> audioItems) {
        this.context = context;
        this.audioList = audioItems;
        this.inflater = LayoutInflater.from(context);
        this.fullAudioList = new ArrayList<>();
        this.fullAudioList.addAll(this.audioList);
    }

    public int getCount() {
        return this.audioList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than the AudioItem at that
     * position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        GridViewHolder gridViewHolder = new GridViewHolder();
        View inflated = this.inflater.inflate(R.layout.layout_list_item, null);
        ImageView thumbnail =  inflated.findViewById(R.id.thumbnail);
        gridViewHolder.title =  inflated.findViewById(R.id.title);
        gridViewHolder.likeButton =  inflated.findViewById(R.id.like);
        gridViewHolder.container =  inflated.findViewById(R.id.rlContainer);
        final AudioItem item = audioList.get(position);
        // Calling toString on the thumbnail throws NullPointerException when the item has none, so
        // each item shown here needs a thumbnail value.
        final String thumbnailUrl = imageBaseUrl + item.getThumbnail().toString();

        gridViewHolder.title.setText(item.getTitle());
        gridViewHolder.title.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/roboto_regular.ttf"));
        // The adapter's context must be a RighToneListPlayerActivity, or this cast throws
        // ClassCastException when the cell is tapped.
        gridViewHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((RighToneListPlayerActivity) context).playRingtone(item.getId(),
                        item.getTitle(), item.getType(), item.getAuthor(),
                        item.getLinkAudio());
            }
        });

        gridViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((RighToneListPlayerActivity) context).openMediaPlayer(item.getId(),
                        item.getTitle(), item.getType(), item.getAuthor(),
                        item.getLinkAudio());
            }
        });


        // Glide.with ties the image request to the context's lifecycle, and icon_normal is shown
        // in the ImageView until the download finishes or if it fails.
        RequestBuilder<Drawable> imageRequest = Glide.with(context).load(thumbnailUrl);


        imageRequest.placeholder(R.drawable.icon_normal);
        imageRequest.into(thumbnail);
        return inflated;
    }

}
