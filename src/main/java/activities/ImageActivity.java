/*
 * Shows one timeline post full screen: a large image loaded over the network, a top panel and a
 * bottom panel with the post's title, author, tag, like, reserve, share and "more" controls, and a
 * separate reserve-only layout. The post arrives from the launching intent, mainly as a serialized
 * Post under "postObject", which sets every label and button state. The first tap on the image
 * attaches a zoom helper, and from then on photo taps move the screen between the panels and the
 * reserve-only layout. Like, save, follow author, follow brand and report each send a GET request
 * to a per-post endpoint, carrying MainActivity's cookies, through AppController's shared queue.
 * Reserve and share pass their work to MainActivity's web view or to a share chooser.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bralania.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timeline.app.AppController;
import timeline.model.Post;
import timeline.util.BigImageLoader;
import timeline.util.LruBitmapCache;

import uk.co.senab.photoview.PhotoViewAttacher;

import views.ImageButtonTransition;

@SuppressLint("NewApi") public class ImageActivity extends Activity {
	private final Handler handler = new Handler();
	private static NetworkImageView image;
	/**
	 * Public and static, so other classes can reach the loader overlay as ImageActivity.loader
	 * without holding this activity.
	 */
	public static RelativeLayout loader;
	private ImageView loaderImage;
	/**
	 * The post taken from the "postObject" extra. The like listeners change its like flag and
	 * count in place, so the label and the next toggle stay in step.
	 */
	Post p;
	private RelativeLayout topPanel;
	private LinearLayout bottomPanel;
	private RelativeLayout reserveButtonLayout;
	private ImageButton postReserveChecked, postReserveChecked2;
	static PhotoViewAttacher mAttacher;
	/**
	 * isAttacherSet makes the zoom helper get created only once. panelShown starts true, so the
	 * first tooglePanel call at the end of onCreate hides the panels.
	 */
	private boolean isAttacherSet = false, panelShown = true;
	/**
	 * Filled only from the "title" and "bigImageUrl" extras. Only its URL is read, as the source
	 * of the big image.
	 */
	private Post singlePost;
	private TextView postTitle, postAuthor, postBrand;
	private TextView postReserveText, postReserveCount;
	private ImageButton postMoreButton;
	private ImageButton postLikeButtonPressed;
	private ImageButtonTransition postLikeButtonUnpressed;
	private TextView postLikeCount;
	private ImageButton postShareButton;
	/**
	 * Set up once in onCreate, with item labels fixed from the post's state at that moment. Each
	 * tap on the "more" button shows a dialog built from it.
	 */
	private AlertDialog.Builder builder;
	private int sdk;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose action:");
		sdk = android.os.Build.VERSION.SDK_INT;
		loaderImage = (ImageView) findViewById(R.id.imageView);
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
		reserveButtonLayout = (RelativeLayout) findViewById(R.id.bottom_panel_reserve_only);
		postReserveChecked = (ImageButton) findViewById(R.id.post_reserve);
		postReserveChecked2 = (ImageButton) findViewById(R.id.post_reserve2);
		postMoreButton = (ImageButton) findViewById(R.id.post_more_button);
		postLikeButtonPressed = (ImageButton) findViewById(R.id.post_like_button_pressed);
		postLikeButtonUnpressed = (ImageButtonTransition) findViewById(R.id.post_like_button);
		postLikeCount = (TextView) findViewById(R.id.like_count);
		postShareButton = (ImageButton) findViewById(R.id.post_share_button);
		postReserveCount = (TextView) findViewById(R.id.post_reserve_count);
		postReserveText = (TextView) findViewById(R.id.post_reserve_text);
		loader = (RelativeLayout) findViewById(R.id.loader);
		// The loader image's background must be an AnimationDrawable for this cast. Starting it
		// here keeps the spinner running while the big image loads.
		AnimationDrawable anim = (AnimationDrawable) loaderImage.getBackground();
		anim.start();
		singlePost = new Post();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			singlePost.setTitle(extras.getString("title"));
			singlePost.setBigImageUrl(extras.getString("bigImageUrl"));
			p = (Post) extras.getSerializable("postObject");
		}
		// A tag id of 0 hides both reserve buttons, the reserve count and the reserve text. Any
		// other id shows all four.
		if (p.getTagId() == 0) {
			postReserveChecked.setVisibility(View.GONE);
			postReserveChecked2.setVisibility(View.GONE);
			postReserveCount.setVisibility(View.GONE);
			postReserveText.setVisibility(View.GONE);
		} else {
			postReserveChecked.setVisibility(View.VISIBLE);
			postReserveChecked2.setVisibility(View.VISIBLE);
			postReserveCount.setVisibility(View.VISIBLE);
			postReserveText.setVisibility(View.VISIBLE);
		}
		// Adding the number to an empty string turns it into text for setText.
		postLikeCount.setText("" + p.getLikeCount());
		postReserveCount.setText("" + p.getReserveCount());
		postLikeCount.setText("" + p.getLikeCount());
		// A flag of 1 shows the pressed like button and 0 shows the unpressed one. Any other value
		// leaves both as the layout inflated them.
		if (p.getLikeByUser() == 1) {
			postLikeButtonPressed.setVisibility(View.VISIBLE);
			postLikeButtonUnpressed.setVisibility(View.INVISIBLE);
		}
		if (p.getLikeByUser() == 0) {
			postLikeButtonPressed.setVisibility(View.INVISIBLE);
			postLikeButtonUnpressed.setVisibility(View.VISIBLE);
		}

		// Unlike is applied to the screen before the request is sent. A count of 5 shows 4 at
		// once. The request's listeners only log, so a failed call leaves the local change in
		// place.
		postLikeButtonPressed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postLikeButtonPressed.setVisibility(View.INVISIBLE);
				postLikeButtonUnpressed.setVisibility(View.VISIBLE);
				p.setLikeByUser(0);
				p.setLikeCount(p.getLikeCount() - 1);
				postLikeCount.setText("" + p.getLikeCount());
				like(false, p.getPostId());
			}
		});
		// Mirror of the unlike listener: a count of 5 becomes 6 on screen, and then the like
		// request goes out.
		postLikeButtonUnpressed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postLikeButtonPressed.setVisibility(View.VISIBLE);
				postLikeButtonUnpressed.setVisibility(View.INVISIBLE);
				p.setLikeByUser(1);
				p.setLikeCount(p.getLikeCount() + 1);
				postLikeCount.setText("" + p.getLikeCount());
				like(true, p.getPostId());
			}
		});
		// Each instance gets its own LruBitmapCache and a new Volley request queue for the big
		// image. These are kept apart from the AppController queue that the action requests use.
		ImageLoader.ImageCache imageCache = new LruBitmapCache();
		BigImageLoader imageLoader = new BigImageLoader(Volley.newRequestQueue(this), imageCache);
		image = (NetworkImageView) findViewById(R.id.image);
		postTitle = (TextView) findViewById(R.id.post_title);
		postAuthor = (TextView) findViewById(R.id.post_author);
		postBrand = (TextView) findViewById(R.id.post_brand);
		postTitle.setText(p.getTitle());
		postAuthor.setText("by " + p.getAuthorName());
		// An empty tag name leaves the brand label blank instead of showing a lone "#". A tag
		// "summer" shows as "#summer".
		if (!p.getTagName().equals("")) {
			postBrand.setText("#" + p.getTagName());
		} else {
			postBrand.setText("");
		}
		image.setImageUrl(singlePost.getBigImageUrl(), imageLoader);
		// isAttacherSet lets this block run only once. It creates the zoom helper and shows the
		// panels. Later toggles come from the helper's photo-tap listener.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAttacherSet) {
					mAttacher = new PhotoViewAttacher(image);
					mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View view, float x, float y) {
							tooglePanel();
						}
					});
					isAttacherSet = true;
					tooglePanel();
				}
			}
		});

		// panelShown is still true here, so this call hides the panels when the screen opens. The
		// first image tap shows them again.
		tooglePanel();
		// The three flags are read only once. The dialog labels and the action chosen for each
		// item both use these values, so they do not change after an action while this activity
		// lives. For example, saved == 1 gives "Unsave post", and item 0 then calls save(false,
		// ...).
		final long saved = p.getSaved();
		String save_unsave_text = "Save post";
		if (saved == 1) {
			save_unsave_text = "Unsave post";
		}
		final long followed = p.getFollowAuthor();
		String follow_unfollow_author_text = "Follow author";
		if (followed == 1) {
			follow_unfollow_author_text = "Unfollow author";
		}
		final long follow_brand = p.getFollowBrand();
		String follow_unfollow_brand_text = "Follow brand";
		if (follow_brand == 1) {
			follow_unfollow_brand_text = "Unfollow brand";
		}
		// The order of the items must match the switch cases 0 to 3 below: save, brand, author,
		// report.
		CharSequence[] post_more_items = { save_unsave_text, follow_unfollow_brand_text, follow_unfollow_author_text, "Report post" };
		builder.setItems(post_more_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("DEV", "selected option:" + which);
				switch (which) {
					case 0:
						if (saved == 1) {
							save(false, p.getPostId());
						} else {
							save(true, p.getPostId());
						}
						break;
					case 1:
						if (follow_brand == 1) {
							followBrand(false, p.getPostId(), p.getTagName());
						} else {
							followBrand(true, p.getPostId(), p.getTagName());
						}
						break;
					case 2:

						if (followed == 1) {
							follow(false, p.getPostId(), p.getAuthorName());
						} else {
							follow(true, p.getPostId(), p.getAuthorName());
						}

						break;
					case 3:
						report(p.getPostId());
						break;

				}
			}
		});
		postMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.show();
			}
		});
		// Both reserve buttons do the same thing. They load this link, passed through
		// MainActivity.injectDeviceAndRegId, in MainActivity's static web view, hide timeline_2,
		// and close this activity.
		final String reserveUrl = p.getReserveLink();
		postReserveChecked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(reserveUrl));
				MainActivity.timeline_2.setVisibility(View.GONE);
				Log.d("DEV", "load " + reserveUrl);
				finish();
			}
		});
		postReserveChecked2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(reserveUrl));
				MainActivity.timeline_2.setVisibility(View.GONE);
				Log.d("DEV", "load " + reserveUrl);
				finish();
			}
		});
		// The shared text is the post's share text followed straight away by its share link, with
		// nothing in between. The chooser is started from MainActivity.mainActivity, not from this
		// activity.
		postShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						p.android_share_text + p.android_share_link);
				MainActivity.mainActivity.startActivity(Intent.createChooser(
						sharingIntent, "Share using"));
			}
		});

	}

	/**
	 * Passing null to removeCallbacksAndMessages drops every runnable and message queued on this
	 * handler when the screen pauses.
	 */
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	public static void refreshAttacher() {
	}

	/**
	 * View.animate() needs API 12 (HONEYCOMB_MR1). Older devices switch visibility at once, and
	 * newer ones fade alpha instead. The reserve-only layout always does the opposite of the two
	 * panels.
	 */
	@SuppressLint("NewApi") private void showPanel() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			topPanel.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.VISIBLE);
			reserveButtonLayout.setVisibility(View.GONE);
		} else {
			topPanel.animate().alpha(1f);
			bottomPanel.animate().alpha(1f);
			reserveButtonLayout.animate().alpha(0f);
		}
	}

	/**
	 * Inverse of showPanel: the panels go away and the reserve-only layout comes forward, by
	 * visibility below API 12 and by alpha fade from API 12 up.
	 */
	@SuppressLint("NewApi") private void hidePanel() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			topPanel.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			reserveButtonLayout.setVisibility(View.VISIBLE);
		} else {
			topPanel.animate().alpha(0f);
			bottomPanel.animate().alpha(0f);
			reserveButtonLayout.animate().alpha(1f);
		}
	}

	/**
	 * Flips panelShown first, then calls the method that matches the new state. The flag therefore
	 * always describes what is on screen after the call.
	 */
	private void tooglePanel() {
		if (panelShown) {
			panelShown = false;
			hidePanel();
		} else {
			panelShown = true;
			showPanel();
		}
	}

	/**
	 * Sends a GET to the post's like or unlike endpoint. The response is only logged, and an error
	 * is dropped without notice. The change the listeners made on screen stays either way.
	 */
	private void like(boolean like, Long post_id) {
		String url;
		if (like) {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/like";
		} else {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/unlike";
		}
		Log.d("DEV", "action: " + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("DEV", "response: " + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			// Volley asks for the headers when it sends the request. At that point the current
			// MainActivity.ALL_COOKIES value goes out as the Cookie header.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", MainActivity.ALL_COOKIES);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Counts as success only when the response has "msg" equal to "ok". A missing "msg" throws
	 * JSONException, and a network or HTTP failure reaches the error listener. Both of those, and
	 * any other "msg", show the same error toast.
	 */
	private void save(final boolean save, Long post_id) {
		String url;
		if (save) {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/save";
		} else {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/unsave";
		}
		Log.d("DEV", "action: " + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("DEV", "response: " + response);
				try {
					if (response.getString("msg").equals("ok")) {
						if (save) {
							Toast.makeText(ImageActivity.this, "Post has been saved!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImageActivity.this, "Post has been unsaved!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ImageActivity.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ImageActivity.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ImageActivity.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", MainActivity.ALL_COOKIES);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Same request and response pattern as save, against the follow-author or unfollow-author
	 * endpoint of this post. The author name is used only in the confirmation toast.
	 */
	private void follow(final boolean follow, Long post_id, final String authorname) {
		String url;
		if (follow) {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/follow-author";
		} else {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/unfollow-author";
		}
		Log.d("DEV", "action: " + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("DEV", "response: " + response);
				try {
					if (response.getString("msg").equals("ok")) {
						if (follow) {
							Toast.makeText(ImageActivity.this, "You started following " + authorname + "!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImageActivity.this, "You unfollowed " + authorname + "!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", MainActivity.ALL_COOKIES);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * The endpoint is chosen by post id, follow-brand or unfollow-brand. The tag name passed in as
	 * brandname appears only in the toast text.
	 */
	private void followBrand(final boolean follow, Long post_id, final String brandname) {
		String url;
		if (follow) {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/follow-brand";
		} else {
			url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/unfollow-brand";
		}
		Log.d("DEV", "action: " + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("DEV", "response: " + response);
				try {
					if (response.getString("msg").equals("ok")) {
						if (follow) {
							Toast.makeText(ImageActivity.this, "You started following " + brandname + "!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImageActivity.this, "You unfollowed " + brandname + "!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ImageActivity.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", MainActivity.ALL_COOKIES);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Report has no undo, so there is a single endpoint. Success again means "msg" equals "ok",
	 * and every other outcome shows the report error toast.
	 */
	private void report(Long post_id) {
		String url = "https://www.shop.example/wrapper/api/timeline/" + post_id + "/report";
		Log.d("DEV", "action: " + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("DEV", "response: " + response);
				try {
					if (response.getString("msg").equals("ok")) {
						Toast.makeText(ImageActivity.this, "Post has been reported!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ImageActivity.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ImageActivity.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ImageActivity.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", MainActivity.ALL_COOKIES);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}
}
