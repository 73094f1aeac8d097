/*
 * Stand-in for Facebook's Graph API as reached through AsyncFacebookRunner of Facebook's old
 * Android SDK, with no network. Each request is answered on a new worker thread, as the real runner
 * does: "me" with the signed-in account's profile as JSON; a POST is kept under its path and
 * answered with the new post's id.
 */
package com.sylenia.signatureselfies;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncFacebookRunner {

	/** The posts made, by Graph path. */
	static final Map<String, List<Bundle>> sPosts = new HashMap<String, List<Bundle>>();

	Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/** A GET of "me": the profile of the account signed in. */
	public void request(String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// graphPath is ignored: any path answers with the signed-in profile, where the
				// real runner fetches that path.
				if (mFacebook.getAccessToken() == null)
					listener.onFacebookError(new FacebookError("An active access token must be used"), null);
				else
					listener.onComplete(Facebook.sSignedIn.toString(), null);
			}
		}).start();
	}

	/** A POST: the parameters are kept as a new post under graphPath. */
	public void request(final String graphPath, final Bundle parameters, String httpMethod, final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// httpMethod is ignored: every call is stored as a post and answered with an id,
				// whatever the method.
				int count;
				synchronized (sPosts) {
					List<Bundle> posts = sPosts.get(graphPath);
					if (posts == null) {
						posts = new ArrayList<Bundle>();
						sPosts.put(graphPath, posts);
					}
					posts.add(parameters);
					count = posts.size();
				}
				listener.onComplete("{\"id\":\"" + graphPath.replace('/', '_') + "_" + count + "\"}", state);
			}
		}).start();
	}
}
