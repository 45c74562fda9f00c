/*
 * Wraps a twitter4j client configured with the app's consumer credentials and extended tweet mode,
 * shared through a lazily created static instance. getRequestToken fetches and caches the first
 * OAuth request token for the callback URL. setAccessToken swaps in a user-authorized client, and
 * reset replaces the shared instance with a fresh one.
 */
package com.velvetor.rtxevent.utils;

import com.velvetor.rtxevent.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtil {

        /**
         * Starts as an application-only client; setAccessToken replaces it with one bound to the
         * user's token.
         */
        private Twitter twitter;
        private RequestToken requestToken = null;
        private TwitterFactory twitterFactory = null;

        static TwitterUtil instance = null;


    public TwitterUtil() {

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
        builder.setTweetModeExtended(true);
        builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);

        Configuration configuration = builder.build();
        twitterFactory = new TwitterFactory(configuration);
        twitter = twitterFactory.getInstance();
    }

    public TwitterFactory getTwitterFactory() {
        return twitterFactory;
    }

    public void setAccessToken(AccessToken accessToken) {
        twitter = twitterFactory.getInstance(accessToken);
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public RequestToken getRequestToken() {


            try {
                // Fetched once through a new unauthenticated client. On TwitterException the field
                // stays null, so this returns null and a later call tries again.
                if(requestToken == null)requestToken = twitterFactory.getInstance().getOAuthRequestToken(Constants.TWITTER_CALLBACK_URL);

            } catch (TwitterException e) {
                e.printStackTrace();
            }
        return requestToken;
    }

    public static TwitterUtil getInstance() {
        if(instance == null) {
            System.out.println("creating instance of twitterutil");
            instance = new TwitterUtil();
        }
        return instance;
    }

    public void reset(){
        // Only the static field changes; a caller still holding this object keeps its old token
        // and client.
        instance = new TwitterUtil();
    }
}
