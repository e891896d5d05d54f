/*
 * Shows AudioItems in a RecyclerView and opens MediaPlayerActivity for the tapped one.
 * onCreateViewHolder inflates layout_list_item into an AudioViewHolder that caches the container,
 * thumbnail and title views. onBindViewHolder fills those views for one position and sets a click
 * handler that packs every AudioItem field into Intent extras. filter rebuilds the shown list from
 * a snapshot taken in the constructor and then calls notifyDataSetChanged, so the RecyclerView
 * rebinds.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioItem;

import colection.wallpaper.hd.MediaPlayerActivity;
import colection.wallpaper.hd.RingtoneUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import top.free.rightone.R;

public class AudioRecyclerAdapter extends RecyclerView.Adapter<AudioRecyclerAdapter.AudioViewHolder>
        implements Serializable {

    /**
     * The caller's own list, held by reference: filter clears and refills it, so the caller sees
     * the filtered contents too.
     */
    private List<AudioItem> audioList;
    /**
     * Copy of the starting items taken in the constructor; filter always searches this copy, so
     * one query never narrows the result of an earlier one.
     */
    private ArrayList<AudioItem> fullAudioList;
    private Context context;
    private String imageBaseUrl = RingtoneUrls.thumbnailBaseUrl;

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView thumbnail;
        public TextView title;

        public AudioViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.rlContainer);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);

        }
    }

    public AudioRecyclerAdapter(Context context, ArrayList<AudioItem> audioList) {
        this.context = context;
        this.audioList = audioList;
        this.fullAudioList = new ArrayList<>();
        this.fullAudioList.addAll(this.audioList);
    }

    // Keeps only the items whose title contains the given text, ignoring case
    public void filter(String charText) {
        // Matching is a substring test on lowercase text in the default locale. For example, with
        // titles Rain Drops and Morning, the query RAIN becomes rain and keeps only Rain Drops,
        // while an empty query restores every item.
        charText = charText.toLowerCase(Locale.getDefault());
        audioList.clear();

        if (charText.length() == 0) {
            audioList.addAll(fullAudioList);
        } else {
            for (AudioItem audio : fullAudioList) {
                if (audio.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    audioList.add(audio);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        final AudioItem item = audioList.get(position);
        // String concatenation turns a null thumbnail into the text null instead of throwing.
        final String thumbnailUrl = imageBaseUrl + item.getThumbnail();
        // A new listener replaces the old one on each bind, so a recycled view always launches the
        // item now bound to it.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, MediaPlayerActivity.class);
                // Each field of the item goes in as a String extra under these keys, and fields
                // that were never set arrive as null.
                i.putExtra("id", item.getId());
                i.putExtra("thumbnail", item.getThumbnail());
                i.putExtra("title", item.getTitle());
                i.putExtra("author", item.getAuthor());
                i.putExtra("linkAudio", item.getLinkAudio());
                i.putExtra("type", item.getType());
                i.putExtra("like", item.getLiked());
                i.putExtra("content", item.getContent());
                i.putExtra("readstatus", item.getReadStatus());
                context.startActivity(i);
            }
        });

        holder.title.setText(item.getTitle());
        holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf"));
        RequestBuilder<Drawable> imageRequest = Glide.with(context).load(thumbnailUrl);
        imageRequest.placeholder(R.drawable.icon_normal);
        imageRequest.into(holder.thumbnail);

    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the root's layout params resolve.
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item,
                parent, false));
    }

    @Override
    public int getItemCount() {
        return this.audioList.size();
    }

}
