package com.solmetor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.solmetor.common.MyShare;
import com.solmetor.common.WebDataFragment;
import com.solmetor.model.FragmentModel;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import feedservice.FeedServer;

/**
 * Sets up what a device gives the app: the stand-in feed service and store, reached through the
 * app's settings, and the installed package's signature.
 */
public class Host {
	public static FeedServer server;

	public static void setUp() throws Exception {
		if (server == null) {
			server = FeedServer.start();
			System.setProperty("feed.service", server.url());
			System.setProperty("store.service", server.url());
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.materialnews").signatures = new Signature[] {
						new Signature("3082") };
	}

	/** Stores feeds as a past start would have: "name|feed id", ticked unless the name starts with "-". */
	public static void store(String... feeds) {
		List<FragmentModel> models = new ArrayList<FragmentModel>();
		for (String feed : feeds) {
			String[] parts = feed.split("\\|");
			models.add(new FragmentModel(parts[0].replaceFirst("^-", ""),
					WebDataFragment.class.getName(), parts[1], !parts[0].startsWith("-")));
		}
		MyShare share = new MyShare(RuntimeEnvironment.getApplication());
		share.putData(models);
		share.setFirstTime();
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the main looper until the condition holds, as answers from the server arrive. */
	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
