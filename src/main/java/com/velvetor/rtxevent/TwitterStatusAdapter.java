/*
 * Turns a list of twitter4j Status objects into list rows and asks for older tweets when the end
 * of the list is reached. Position 0 is a "load more" row inflated from loadmoretweets and never
 * shows a tweet; other rows reuse a ViewHolder kept in the view's tag. Retweets show the original
 * tweet with an "RT: " prefix. When the last row is drawn at a position beyond any seen before, a
 * local broadcast carries the current list size so its receiver can load earlier tweets, and
 * maxSize limits this to once per growth of the list.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class TwitterStatusAdapter extends ArrayAdapter<twitter4j.Status> {

    private Context context;
	private List<twitter4j.Status> statusList;
    private ImageKeeper imageKeep;
 
    int screenWidth;
    LayoutInflater mInflater;
    /**
     * A per-row scratch flag, reset at the start of each getView.
     */
    boolean isRetweet;

    private int lastPosition = -1;

    public TwitterStatusAdapter(Context context, List<twitter4j.Status> statusList, boolean isSearch) {
        super(context, R.layout.tweet, R.id.twittertext, statusList);
        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageKeep = ImageKeeper.getInstance();

        this.statusList = statusList;
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        twitter4j.Status status = statusList.get(position);
        isRetweet = false;
        if (status.isRetweet()) {
            status = status.getRetweetedStatus();
            isRetweet = true;
        }
        status.getURLEntities();

        MediaEntity[] images = status.getMediaEntities();
        for (MediaEntity entity : status.getMediaEntities()) {
            String url = entity.getMediaURL().toString();
            System.out.println("Media URL = " + url);
        }
        System.out.println("IMAGES = " + images.length);
        String imageURL = null;
        if (images.length > 0)
            imageURL = images[0].getMediaURL().toString();
        // The load-more row is returned before any holder work, so it never gets a tag. The
        // null-tag check below then inflates a fresh tweet row if such a view is offered for
        // reuse.
        if (position == 0) {
            convertView = mInflater.inflate(R.layout.loadmoretweets, parent, false);
            return convertView;
        }

        ViewHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tweet, parent, false);
            holder.tweetText = convertView.findViewById(R.id.twittertext);
            holder.profileImage = convertView.findViewById(R.id.profileimage);
            holder.picture = convertView.findViewById(R.id.picture);
            holder.userName = convertView.findViewById(R.id.username);
            holder.timeSinceTweet = convertView.findViewById(R.id.timesincetweet);
            holder.picture.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // Hiding the picture first stops a recycled row from keeping the previous tweet's
            // image.
            holder.picture.setVisibility(View.GONE);
        }

        if (imageURL != null) {
            // Row pictures come from getTwitterPartialFromURL, while the detail screen uses
            // getImageFromURL.
            Bitmap bitmap = imageKeep.getTwitterPartialFromURL(imageURL);
            if (bitmap == null) {
                holder.picture.setVisibility(View.INVISIBLE);
            } else {
                holder.picture.setImageBitmap(bitmap);
                holder.picture.setVisibility(View.VISIBLE);
            }
        } else
            holder.picture.setVisibility(View.GONE);

        String profileImageURL = status.getUser().getProfileImageURL();
        Bitmap profileBitmap = imageKeep.getImageFromURL(profileImageURL);

        // A picture not cached yet (null) clears what a recycled row showed for another author.
        holder.profileImage.setImageBitmap(profileBitmap);
        status.getText();
        status.isRetweet();
        holder.tweetText.setText((isRetweet ? "RT: " : "") + status.getText());
        // When the last row is shown for the first time, ask for older tweets
        if (position == statusList.size()-1 && position > maxSize) {
            System.out.println("Twitter: " + position + "max = " + maxSize);
            sendMessage();
            // Recording the triggering position means redraws of the same last row send nothing
            // until the list grows. With 20 items, position 19 fires once, and the next request
            // comes only at position 39 after 20 more arrive.
            maxSize = position;
        }

        String name = status.getUser().getName();
        String screenName = "@" + status.getUser().getScreenName();
        String combo = name + " " + screenName;
        Date date = status.getCreatedAt();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        long millisAgo = Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis();

        SpannableString styledName = new SpannableString(combo);
        styledName.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        styledName.setSpan(new StyleSpan(Typeface.ITALIC), name.length()+2, combo.length(), 0);

        holder.userName.setText(styledName);
        holder.timeSinceTweet.setText(status.getCreatedAt().toString());
        // Relative age in whole seconds, as on the detail screen; this replaces the text set on
        // the line above.
        holder.timeSinceTweet.setText(Utilities.prettyTimeFromSeconds((int)(millisAgo / 1000)));

        return convertView;
    }

    /**
     * Starts at -1 so the first draw of the last row passes the position > maxSize test.
     */
    private int maxSize = -1;

    private void sendMessage() {
        Intent intent = new Intent(Constants.BROADCAST_NEED_EARLIER_TWEETS);
        // "listsize" gives the receiver the count of statuses the adapter holds at request time,
        // including the one at position 0 behind the load-more row.
        intent.putExtra("listsize", statusList.size());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Holds a tweet row's child views in the row's tag, so findViewById is skipped when the row is
     * reused.
     */
    static class ViewHolder {
        TextView tweetText;
        ImageView profileImage;
        ImageView picture;
        TextView userName;
        TextView timeSinceTweet;
    }
}
