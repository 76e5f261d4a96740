package com.selrorio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Starts the Twitter OAuth flow in a browser with the given consumer credentials.
 */
public class TwitterManager {

	private Activity m_Activity = null;
	private String m_ConsumerKey = "";
	private String m_ConsumerSecret = "";
	private Twitter twitter;
	private RequestToken requestToken;
	private boolean m_IsLoggedIn = false;

	static final String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLoggedIn";

	/**
	 * An empty callback URL is passed to getOAuthRequestToken as it is.
	 */
	static final String TWITTER_CALLBACK_URL = "";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	public TwitterManager(Activity activity, String consumerKey, String consumerSecret){
	    m_Activity = activity;
	    m_ConsumerKey = consumerKey;
	    m_ConsumerSecret = consumerSecret;
	}

	public void Login(){
		// m_IsLoggedIn is never set, so every call builds a new client and
		// requests a new token, replacing the previous one.
		if (!m_IsLoggedIn) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(m_ConsumerKey);
			builder.setOAuthConsumerSecret(m_ConsumerSecret);

			builder.setDebugEnabled(true);
			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			// The token request needs network access, so it runs off the UI thread, and the toast
			// and the browser are shown back on it. On TwitterException, the stack trace is
			// printed, no toast is shown and no browser is opened.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						requestToken = twitter
								.getOAuthRequestToken(TwitterManager.TWITTER_CALLBACK_URL);
						m_Activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(m_Activity, "Please authorize this app!",
										Toast.LENGTH_LONG).show();
								// Opens the authentication URL in an external viewer. Nothing in this class reads
								// the verifier that comes back.
								m_Activity
										.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse(requestToken.getAuthenticationURL())));
							}
						});
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
