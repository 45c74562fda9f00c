/*
 * Shows one tweet full-screen from a twitter4j Status passed in the launching Intent under
 * "status", and lets the user retweet it or reply to it. loadScreen runs on every onResume, so the
 * layout is rebuilt and the status is re-read from the Intent each time the activity comes back to
 * the foreground. For a retweet, the original tweet is shown with an "RT: " prefix, and the
 * retweet and reply actions act on that original. Tapping text that holds a link swaps the whole
 * content view for a WebView of the first link. Retweet and reply each confirm in a dialog, then
 * post off the main thread through TwitterReplyTask, which reads the stored OAuth token from the
 * default shared preferences.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.TouchImageView;
import com.velvetor.rtxevent.utils.TwitterUtil;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.Calendar;
import java.util.Date;

import twitter4j.MediaEntity;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.URLEntity;
import twitter4j.auth.AccessToken;

public class TwitterDetailActivity extends BaseActivity {
    /**
     * The tweet on screen. After loadScreen it is the original tweet when the Intent carried a
     * retweet, and it is the status handed to TwitterReplyTask.
     */
    twitter4j.Status status;
    private WebView webView;
    /**
     * Set in loadScreen when the Intent's status was a retweet and never reset to false; it only
     * adds the "RT: " prefix.
     */
    boolean isRetweet;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this);
        this.context=this;
    }

    /**
     * Each call reinflates tweetfull, replacing whatever content view was set before, including
     * the WebView set by webview.
     */
    private void loadScreen() {
        setContentView(R.layout.tweetfull);

        Intent intent = getIntent();
        // Precondition: the Intent carries a serializable Status under "status"; the cast and
        // every later call depend on it.
        status = (twitter4j.Status)intent.getSerializableExtra("status");
        if (status.isRetweet()) {
            status = status.getRetweetedStatus();
            isRetweet = true;
        }
        ImageView profileImage = findViewById(R.id.profileimage);
        TextView userName = findViewById(R.id.username);
        TextView timeSinceTweet = findViewById(R.id.timesincetweet);
        TextView tweetText = findViewById(R.id.twittertext);
        TouchImageView picture = findViewById(R.id.picture);

        String profileImageURL = status.getUser().getProfileImageURL();
        // When ImageKeeper returns null, the profile image view is left as inflated.
        Bitmap profileBitmap = ImageKeeper.getInstance().getImageFromURL(profileImageURL);
        if (profileBitmap != null)
            profileImage.setImageBitmap(profileBitmap);

        tweetText.setText((isRetweet ? "RT: "  : "") + status.getText());
        Date date = status.getCreatedAt();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // This holds milliseconds. It is divided by 1000 when displayed, e.g.
        // 90,000 ms becomes 90 seconds.
        long millisAgo = Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis();

        String name = status.getUser().getName();
        String screenName = "@" + status.getUser().getScreenName();
        String combo = name + " " + screenName;

        SpannableString styledName = new SpannableString(combo);
        // Bold covers the display name. Italic starts at name.length()+2, past the space and the
        // '@'. For "Ann @ann" (name length 3), bold spans 0–3 and italic spans 5–8, so the '@'
        // stays plain.
        styledName.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        styledName.setSpan(new StyleSpan(Typeface.ITALIC), name.length()+2, combo.length(), 0);

        userName.setText(styledName);
        // Integer division truncates to whole seconds, and the result is cast to int for the
        // pretty-printer.
        timeSinceTweet.setText(Utilities.prettyTimeFromSeconds((int)(millisAgo / 1000)));

        MediaEntity[] images = status.getMediaEntities();

        // Logs every media URL; the picture below uses only the first one.
        for (MediaEntity entity : status.getMediaEntities()) {
            String url = entity.getMediaURL().toString();
            System.out.println("Media URL = " + url);
        }
        URLEntity[] urls = status.getURLEntities();
        // Only the first URL entity is highlighted and clickable. Its start and end are offsets
        // into status.getText(), so the span goes on a new SpannableString of the bare text, and
        // that text replaces the "RT: "-prefixed text set earlier.
        if (urls.length > 0) {
            final URLEntity url = urls[0];
            int start = url.getStart();
            int end = url.getEnd();
            SpannableString sText = new SpannableString(status.getText());
            sText.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
            tweetText.setText(sText);
            tweetText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the link's expanded form rather than the shortened one shown
                            // in the text.
                            webview(url.getExpandedURL());
                        }
                    }
            );
        }
        String imageURL = null;
        // Only the first media entity is displayed.
        if (images.length > 0)
            imageURL = images[0].getMediaURL().toString();
        if (imageURL != null) {
            Bitmap bitmap = ImageKeeper.getInstance().getImageFromURL(imageURL);
            // INVISIBLE keeps the picture's space in the layout while no bitmap is available. GONE
            // in the else branch collapses it when the tweet has no media.
            if (bitmap == null) {
                picture.setVisibility(View.INVISIBLE);
            } else {
                picture.setImageBitmap(bitmap);
                picture.setVisibility(View.VISIBLE);
                // The picture height is fixed at 500 pixels by changing the layout params object
                // directly; the change takes effect on the next layout pass.
                picture.getLayoutParams().height = 500;
            }
        } else
            picture.setVisibility(View.GONE);
    }

    protected void onResume() {
        super.onResume();
        // The screen is rebuilt on every resume rather than once in onCreate.
        loadScreen();
        System.out.println("ON resume");
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up button closes the activity. overridePendingTransition comes after
        // finish() so the slide-out-to-the-right transition applies to this exit.
        if (id == android.R.id.home) {
            finish();
            animationOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void webview(String url) {
        // The tweet layout is replaced entirely by a WebView, and the tweet views stay off screen
        // until loadScreen runs again.
        setContentView(R.layout.webview);

        webView = findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    public void retweet(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Retweet")
                .setMessage("Do you want to reweet this tweet?")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The empty-string argument is not used in retweet mode;
                                // doInBackground reads params only when replying.
                                new TwitterReplyTask(true, status).execute("");
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing happens
                            }
                        }).show();
    }

    public void reply(View v) {
        final EditText tweetText = new EditText(this);
        // The box is pre-filled with a fixed handle and a trailing space, so the reply starts
        // addressed; the user can edit or remove it.
        tweetText.setText("@ExampleFest ");

        new AlertDialog.Builder(this)
                .setTitle("Reply to @ExampleFest")
                .setMessage("Enter the text of your reply")
                .setView(tweetText)
                .setPositiveButton("Send",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = tweetText.getText().toString();
                        new TwitterReplyTask(false, status).execute(text);
                    }
                })
        .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing happens
                    }
                }).show();
    }

    /**
     * Posts either a retweet of status or a reply to it on a background thread. It returns false
     * only when twitter4j throws TwitterException. onPreExecute and onPostExecute show toasts on
     * the UI thread.
     */
    class TwitterReplyTask extends AsyncTask<String, String, Boolean> {
        boolean retweet;
        twitter4j.Status status;

        TwitterReplyTask(boolean retweet, twitter4j.Status status) {
            this.retweet = retweet;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), "... sending tweet", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Success adds nothing after the "sending" toast; only failure is reported.
            if (!result)
                Toast.makeText(getApplicationContext(), "tweet was not successful", Toast.LENGTH_SHORT).show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            try {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // If no token has been stored, empty strings are used for both token and secret.
                String oauthToken = prefs.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
                String oauthTokenSecret = prefs.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
                AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);

                Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);

                if (retweet) {
                    long id = status.getId();
                    twitter.retweetStatus(id);
                } else {
                    String tweet = params[0];
                    long id = status.getId();

                    // This local StatusUpdate shadows the status field, so the id is read
                    // beforehand. inReplyToStatusId links the new tweet to the one shown.
                    StatusUpdate status = new StatusUpdate(tweet);
                    status.inReplyToStatusId(id);
                    twitter.updateStatus(status);
                }
            } catch (TwitterException tx) {
                tx.printStackTrace();
                return false;
            }
            return true;
        }
    }

    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
