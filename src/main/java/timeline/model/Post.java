/*
 * Turns one timeline post's JSON into a Serializable model. It has flat fields for images, author,
 * tag, likes, follows, saving, reporting, reservation, promotion, sharing and location, plus two
 * inner objects: NewPost, built from the "post" object, and BralaNiaUser, built from
 * "bralania_user". The JSON constructor reads keys strictly in order and stops at the first
 * missing or mistyped one, logging under "POST_FAIL", so every later field keeps its default.
 * NewPost also looks up a string resource through the application context from AppController. Free
 * tags are kept as two parallel arrays of ids and names.
 */
package timeline.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.bralania.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.app.AppController;

public class Post implements Serializable {

	private long postId; // <long>
	private String title; // <string>
	private String smallImageUrl;
	private String smallImageHeight;
	private String smallImageWidth;
	private String bigImageUrl; // <string>
	private String bigImageHeight;
	private String bigImageWidth;
	private String time;
	private String authorName;
	private String authorId;
	private long tagId; // <long>
	private String tagName; // <string>
	private int likeByUser; // 1 if user has made like, 0 if not
	/**
	 * Held as a double because the JSON constructor reads "like_count" with getDouble; the
	 * field-by-field constructor widens its long argument into it.
	 */
	private double likeCount;
	private int followAuthor; // 1 if user follows author, 0 if not
	private int followBrand; // 1 if user follows tag, 0 if not
	private int saved; // 1 if user has saved post, 0 if not
	private int reportedByUser; // 1 if user has reported post, 0 if not
	private long reserveCount; // <long>
	private String reserveLink; // <string>
	private String comment;
	/**
	 * Latitude and longitude are read with optDouble, so a missing or non-numeric value leaves NaN
	 * here rather than 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Filled from "barcode_post" and also reachable through getIsBarcode and setIsBarcode.
	 */
	public int isBarcode;
	public String promotionName;
	public String promotionLink;
	public String promotion_current_position;
	public String promotion_competitors_sum;
	public String promotion_expire;
	public String author_link;
	public String tag_link;
	/**
	 * Stays 0 unless "promotion_id" is present and differs from -1; see the JSON constructor.
	 */
	public int promotion_id;
	/**
	 * Both stay null if the JSON constructor stops before its last two reads; the field-by-field
	 * constructor never sets them.
	 */
	public NewPost newPost;
	public BralaNiaUser user;
	public String author_profile;
	/**
	 * These initial values survive a failed parse only for keys the constructor never reached; the
	 * field-by-field constructor keeps all of them.
	 */
	public String trophy_icon = "";
	public String delete_post_url="";
	public String android_share_link="";
	public String android_share_text="";
	public String look_count="";
	/**
	 * Read from the "private" key with getInt, so that key is required.
	 */
	public int isPrivate;
	public String send_private_post_url="";
	/**
	 * Transparent until reserve_button_color is parsed.
	 */
	public int reserve_button_color=Color.TRANSPARENT;
	public String send_message_url="";
	/**
	 * Parallel arrays: free_post_tagIDs[j] is the id of the tag named free_post_tags[j]. Both are
	 * null until the JSON constructor reaches "free_post_tags"; after that they always have equal
	 * length, possibly 0.
	 */
	public String[] free_post_tags;
	public String[] free_post_tagIDs;

	/**
	 * Leaves every field at its default, with the nested objects and the tag arrays null.
	 */
	public Post() {
	}

	/**
	 * Sets only the first group of fields. Promotion, location, comment, barcode, the nested
	 * objects and the tag arrays keep their defaults, and the long likeCount is widened to the
	 * double field.
	 */
	public Post(long postId, String title, String smallImageUrl,
			String smallImageHeight, String smallImageWidth, String bigImageUrl,
			String bigImageHeight, String bigImageWidth, String time,
			String authorName, String authorId, long tagId, String tagname,
			int likeByUser, long likeCount, int followAuthor, int followBrand,
			int saved, int reportedByUser, long reserveCount, String reserveLink) {
		this.postId = postId;
		this.title = title;
		this.smallImageUrl = smallImageUrl;
		this.smallImageHeight = smallImageHeight;
		this.smallImageWidth = smallImageWidth;
		this.bigImageUrl = bigImageUrl;
		this.bigImageHeight = bigImageHeight;
		this.bigImageWidth = bigImageWidth;
		this.time = time;
		this.authorName = authorName;
		this.authorId = authorId;
		this.tagId = tagId;
		this.tagName = tagname;
		this.likeByUser = likeByUser;
		this.likeCount = likeCount;
		this.followAuthor = followAuthor;
		this.followBrand = followBrand;
		this.saved = saved;
		this.reportedByUser = reportedByUser;
		this.reserveCount = reserveCount;
		this.reserveLink = reserveLink;
	}

	/**
	 * Each get call throws JSONException when its key is absent or has the wrong type, and that
	 * ends the whole try block. The order of these calls therefore decides which fields are filled
	 * on partial input: a key missing near the top leaves almost everything unset.
	 */
	public Post(JSONObject json) {
		try {
			setPostId(json.getLong("post_id"));
			setTitle(json.getString("title"));
			setSmallImageUrl(json.getString("image_small"));
			setSmallImageHeight(json.getString("image_small_height"));
			setSmallImageWidth(json.getString("image_small_width"));
			setBigImageUrl(json.getString("image_big"));
			setBigImageHeight(json.getString("image_big_height"));
			setBigImageWidth(json.getString("image_big_width"));
			setTime(json.getString("time"));
			setAuthorName(json.getString("author_name"));
			setAuthorId(json.getString("author_id"));
			// The promotion, link and share values are public fields written directly, not through
			// setters.
			promotionName = json.getString("promotion_name");
			promotionLink = json.getString("promotion_link");
			promotion_current_position = json.getString("promotion_current_position");
			promotion_competitors_sum = json.getString("promotion_competitors_sum");
			promotion_expire = json.getString("promotion_expire");
			author_link = json.getString("author_link");
			tag_link = json.getString("tag_link");
			trophy_icon = json.getString("trophy_icon");
			delete_post_url = json.getString("delete_post_url");
			// optInt returns -1 for a missing or unparsable key, so promotion_id is set only for
			// real values. A present value of -1 is treated the same way and leaves 0. Example: 15
			// is stored, while a missing key leaves 0.
			if(json.optInt("promotion_id", -1)!=-1)
				promotion_id = json.getInt("promotion_id");
			android_share_link = json.getString("android_share_link");
			android_share_text = json.getString("android_share_text");
			author_profile = json.getString("author_profile")	;
			look_count = json.getString("look_count");
			isPrivate = json.getInt("private");
			send_private_post_url  = json.getString("send_private_post_url");
			// parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; any other string leaves the
			// colour at 0.
			try {
				reserve_button_color = Color.parseColor(json.getString("reserve_button_color"));
			} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			send_message_url = json.getString("send_message_url");
			
			// free_post_tags arrives either as an object keyed by tag id or as an array of {id, name}
			Object tagsO =json.get("free_post_tags");
			if(tagsO instanceof JSONObject){
				JSONObject tags = json.getJSONObject("free_post_tags");
				free_post_tags = new String[tags.length()];
				free_post_tagIDs = new String[tags.length()];
				// names() supplies the keys, and the value under each key becomes the tag name.
				// Example: {"12":"shoes","7":"bags"} gives ids "12" and "7" with names "shoes" and
				// "bags", in the order names() returns them.
				for(int j=0;j<tags.length();j++){
					free_post_tagIDs[j] =tags.names().get(j).toString();
					free_post_tags[j] = tags.getString(free_post_tagIDs[j]);
				}
			}else if(tagsO instanceof JSONArray){
				JSONArray tags = (JSONArray) tagsO;
				free_post_tags = new String[tags.length()];
				free_post_tagIDs = new String[tags.length()];
				// Each element must be an object with "id" and "name". Example:
				// [{"id":"3","name":"red"}] gives ids ["3"] and names ["red"]. An element lacking
				// either key stops parsing with the arrays already assigned but only partly
				// filled.
				for(int j=0;j<tags.length();j++){
					free_post_tagIDs[j] =tags.getJSONObject(j).getString("id");
					free_post_tags[j] = tags.getJSONObject(j).getString("name");
				}
			}else{
				free_post_tags = new String[0];
				free_post_tagIDs = new String[0];
			}
			
			
			// A tag_id whose text is "null" maps to tag 0. Anything else must parse as a long: 45
			// gives 45, and a non-numeric value stops the rest of parsing.
			if (json.getString("tag_id").equals("null")) {
				setTagId(0);
			} else
				setTagId(json.getLong("tag_id"));

			setTagName(json.getString("tag_name"));
			// These counters and flags are read with getInt, getDouble or getLong, so each must be
			// numeric, or the parse stops at that key.
			setLikeByUser(json.getInt("like_by_user"));
			setLikeCount(json.getDouble("like_count"));
			setFollowAuthor(json.getInt("follow_author"));
			setFollowBrand(json.getInt("follow_brand"));
			setSaved(json.getInt("saved"));
			setReportedByUser(json.getInt("reported_by_user"));
			setReserveCount(json.getLong("reserve_count"));
			setReserveLink(json.getString("reserve_link"));
			// optDouble never throws, so a missing coordinate does not end the parse.
			setLatitude(json.optDouble("post_latitude"));
			setLongitude(json.optDouble("post_longitude"));
			setComment(json.getString("comment"));
			setIsBarcode(json.getInt("barcode_post"));
			// The nested objects are parsed last and catch their own errors, so a gap inside them
			// never aborts this constructor. Only a missing "bralania_user" or "post" object does.
			user = new BralaNiaUser(json.getJSONObject("bralania_user"));
			newPost = new NewPost(json.getJSONObject("post"));

		} catch (JSONException e) {
			// No flag records the failure, so a partly parsed Post looks like any other to the
			// code that receives it.
			Log.e("POST_FAIL", e.getMessage());
			e.printStackTrace();
		}
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getSmallImageHeight() {
		return smallImageHeight;
	}

	public void setSmallImageHeight(String smallImageHeight) {
		this.smallImageHeight = smallImageHeight;
	}

	public String getSmallImageWidth() {
		return smallImageWidth;
	}

	public void setSmallImageWidth(String smallImageWidth) {
		this.smallImageWidth = smallImageWidth;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getBigImageHeight() {
		return bigImageHeight;
	}

	public void setBigImageHeight(String bigImageHeight) {
		this.bigImageHeight = bigImageHeight;
	}

	public String getBigImageWidth() {
		return bigImageWidth;
	}

	public void setBigImageWidth(String bigImageWidth) {
		this.bigImageWidth = bigImageWidth;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getLikeByUser() {
		return likeByUser;
	}

	public void setLikeByUser(int likeByUser) {
		this.likeByUser = likeByUser;
	}

	public double getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(double likeCount) {
		this.likeCount = likeCount;
	}

	public int getFollowAuthor() {
		return followAuthor;
	}

	public void setFollowAuthor(int followAuthor) {
		this.followAuthor = followAuthor;
	}

	public int getFollowBrand() {
		return followBrand;
	}

	public void setFollowBrand(int followBrand) {
		this.followBrand = followBrand;
	}

	public int getSaved() {
		return saved;
	}

	public void setSaved(int saved) {
		this.saved = saved;
	}

	public int getReportedByUser() {
		return reportedByUser;
	}

	public void setReportedByUser(int reportedByUser) {
		this.reportedByUser = reportedByUser;
	}

	public long getReserveCount() {
		return reserveCount;
	}

	public void setReserveCount(long reserveCount) {
		this.reserveCount = reserveCount;
	}

	public String getReserveLink() {
		return reserveLink;
	}

	public void setReserveLink(String reserveLink) {
		this.reserveLink = reserveLink;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getIsBarcode() {
		return isBarcode;
	}

	public void setIsBarcode(int isBarcode) {
		this.isBarcode = isBarcode;
	}

	/**
	 * Null when the JSON constructor stopped before "post", or when another constructor built this
	 * Post.
	 */
	public NewPost getNewPost() {
		return newPost;
	}
	
	
	
	/**
	 * Null under the same conditions as getNewPost, but for the "bralania_user" object.
	 */
	public BralaNiaUser getUser() {
		return user;
	}

	
	
	

	/**
	 * A non-static inner class, so each instance belongs to the Post that created it. Its
	 * smallImageUrl, bigImageUrl, likeByUser and promotionLink fields shadow the Post fields of
	 * the same names. The assignments below therefore fill NewPost's copies and leave the Post
	 * values read from the flat keys untouched.
	 */
	public class NewPost implements Serializable{
		/**
		 * Reads the "image" sub-object for picture URLs, sizes and link, then the remaining keys
		 * from the "post" object itself. Like Post, it stops at the first missing key and keeps
		 * defaults for the rest.
		 */
		NewPost(JSONObject json) {
			try {
				JSONObject image =json.getJSONObject("image");
				smallImageUrl = image.getString("small");
				// The image sizes are ints here, unlike the string sizes on Post, so a non-numeric
				// value stops parsing.
				smallHeight = image.getInt("small_height");
				smallWidth = image.getInt("small_width");
				bigImageUrl = image.getString("big");
				bigHeight = image.getInt("big_height");
				bigWidth = image.getInt("big_width");
				imageLink = image.getString("image_link");
				// Only 1 counts as true for these flags; any other number gives false.
				lockedShow = json.getInt("locked_show") == 1;
				locked = json.getInt("locked") == 1;
				lockURL = json.getString("lock_url");
				unLockURL = json.getString("unlock_url");
				sharePopupText = json.getString("share_popup_text");
				likesTitle = json.getString("likes_title");
				likesColor = json.getString("likes_color");
				likesLink = json.getString("likes_link");
				productTitle = json.getString("product_title");
				productColor = json.getString("product_color");
				productLink = json.getString("product_link");
				likeByUser = json.getInt("like_by_user");
				actionButtonColor = json.getString("action_btn_color");
				
				// Resolve the icon name to a string resource, falling back to the search icon
				Context app = AppController.getInstance().getApplicationContext(); 
				// Android resource names cannot contain '-', so a value such as "shopping-cart" is
				// looked up as "shopping_cart" among the string resources.
				String actBtnTemp = json.getString("action_btn_icon").replace('-', '_');
				int resIdTemp = app.getResources().getIdentifier ( 
						actBtnTemp, "string", app.getPackageName() ); 
		         // getIdentifier returns 0 when no such resource exists, and the field then holds
		         // the text of R.string.gsh_search. Either way the field stores the resource's
		         // text, not its name.
		         if( resIdTemp != 0  ){ 
		        	 actionButtonIcon =   app.getString(resIdTemp);
		         }else{
		        	 actionButtonIcon = app.getString(R.string.gsh_search);
		         }
		         
				
				
				
				actionButtonLink = json.getString("action_btn_link");
				expireTime = json.getString("expire_time");
				expireColor = json.getString("expire_color");
				expireLink = json.getString("expire_link");
				trophyShowIcon = json.getInt("trophy_show_icon") == 1;
				trophyIcon = json.getString("trophy_icon");
				trophyShowPosition = json.getInt("trophy_show_position") == 1;
				trophyCurrentPosition = json.getInt("trophy_current_position");
				// Unlike its neighbours, this key is optional and defaults to 0.
				trophyCompetitorSum = json.optInt("trophy_competitors_sum", 0);
				trophyColor = json.getString("trophy_color");
				trophyLink = json.getString("trophy_link");
				promotionTitle = json.getString("promotion_title");
				promotionColor = json.getString("promotion_color");
				promotionLink = json.getString("promotion_link");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Field initializers run before the constructor body even though they are written after
		 * it, so sharePopupText is already "" when parsing starts and keeps that value if parsing
		 * stops first.
		 */
		String sharePopupText="";
		String smallImageUrl;
		int smallHeight;
		int smallWidth;
		String bigImageUrl;
		int bigHeight;
		int bigWidth;
		String imageLink;
		boolean lockedShow;
		boolean locked;
		String lockURL;
		String unLockURL;
		String likesTitle;
		String likesColor;
		String likesLink;
		String productTitle;
		String productColor;
		String productLink;
		int likeByUser; //0 for not
		String actionButtonColor;
		String actionButtonIcon;
		String actionButtonLink;
		String expireTime;
		String expireColor;
		String expireLink;
		boolean trophyShowIcon;
		String trophyIcon;
		boolean trophyShowPosition;
		int trophyCurrentPosition;
		int trophyCompetitorSum;
		String trophyColor;
		String trophyLink;
		String promotionTitle;
		String promotionColor;
		String promotionLink;
		
		
		
		/**
		 * NewPost offers getters only; its values come from the constructor above.
		 */
		public String getSmallImageUrl() {
			return smallImageUrl;
		}
		public int getSmallWidth() {
			return smallWidth;
		}
		public int getSmallHeight() {
			return smallHeight;
		}
		public String getBigImageUrl() {
			return bigImageUrl;
		}
		public int getBigWidth() {
			return bigWidth;
		}
		public int getBigHeight() {
			return bigHeight;
		}
		public String getImageLink() {
			return imageLink;
		}
		public String getSharePopupText() {
			return sharePopupText;
		}
		public boolean isLockedShow() {
			return lockedShow;
		}
		public boolean isLocked() {
			return locked;
		}
		public String getLockURL() {
			return lockURL;
		}
		public String getUnLockURL() {
			return unLockURL;
		}
		public String getLikesTitle() {
			return likesTitle;
		}
		public String getLikesColor() {
			return likesColor;
		}
		public String getLikesLink() {
			return likesLink;
		}
		public String getProductTitle() {
			return productTitle;
		}
		public String getProductColor() {
			return productColor;
		}
		public String getProductLink() {
			return productLink;
		}
		public int getLikeByUser() {
			return likeByUser;
		}
		public String getActionButtonColor() {
			return actionButtonColor;
		}
		public String getActionButtonIcon() {
			return actionButtonIcon;
		}
		public String getActionButtonLink() {
			return actionButtonLink;
		}
		public String getExpireTime() {
			return expireTime;
		}
		public String getExpireColor() {
			return expireColor;
		}
		public String getExpireLink() {
			return expireLink;
		}
		public boolean isTrophyShowIcon() {
			return trophyShowIcon;
		}
		public boolean isTrophyShowPosition() {
			return trophyShowPosition;
		}
		public String getTrophyIcon() {
			return trophyIcon;
		}
		public int getTrophyCurrentPosition() {
			return trophyCurrentPosition;
		}
		public int getTrophyCompetitorSum() {
			return trophyCompetitorSum;
		}
		public String getTrophyColor() {
			return trophyColor;
		}
		public String getTrophyLink() {
			return trophyLink;
		}
		public String getPromotionTitle() {
			return promotionTitle;
		}
		public String getPromotionColor() {
			return promotionColor;
		}
		public String getPromotionLink() {
			return promotionLink;
		}
		
		
		
		
	}
	
	
	/**
	 * Also an inner class tied to its Post. Its followAuthor, followBrand and reportedByUser
	 * fields shadow Post's fields, so the values from "options" stay here and do not overwrite
	 * those read from the post's own keys.
	 */
	public class BralaNiaUser implements Serializable {
		public BralaNiaUser(JSONObject jsonObject) {
			
			try {
				id = jsonObject.getString("id");
				profilePictureUrl = jsonObject.getString("profile_picture_url");
				profilePictureLink = jsonObject.getString("profile_picture_link");
				nameTitle = jsonObject.getString("name_title");
				nameColor = jsonObject.getString("name_color");
				nameLink = jsonObject.getString("name_link");
				// The flags and URLs sit in a nested "options" object. If it is missing,
				// getJSONObject throws and the six fields below keep their defaults, 0 or null.
				JSONObject options = jsonObject.getJSONObject("options");
				followAuthor = options.getInt("follow_author");
				followBrand = options.getInt("follow_brand");
				sendMessageUrl = options.getString("send_message_url");
				viewPostsUrl = options.getString("view_posts");
				reportedByUser = options.getInt("reported_by_user");
				deletePostUrl = options.getString("delete_post_url");
				
			} catch (JSONException e) {
				e.getMessage();
				e.printStackTrace();
			}
		}

		String id;
		String profilePictureUrl;
		String profilePictureLink;
		String nameTitle;
		String nameColor;
		String nameLink;
		int followAuthor;
		int followBrand;
		String sendMessageUrl;
		String viewPostsUrl;
		int reportedByUser;
		String deletePostUrl;
		
		
		
		public String getId() {
			return id;
		}
		public String getProfilePictureUrl() {
			return profilePictureUrl;
		}
		public String getProfilePictureLink() {
			return profilePictureLink;
		}
		public String getNameTitle() {
			return nameTitle;
		}
		public String getNameColor() {
			return nameColor;
		}
		public String getNameLink() {
			return nameLink;
		}
		public int getFollowAuthor() {
			return followAuthor;
		}
		public int getFollowBrand() {
			return followBrand;
		}
		public String getSendMessageUrl() {
			return sendMessageUrl;
		}
		public String getViewPostsUrl() {
			return viewPostsUrl;
		}
		public int getReportedByUser() {
			return reportedByUser;
		}
		public String getDeletePostUrl() {
			return deletePostUrl;
		}
		
		
		
		
		
	}
	
	
	
	

	/**
	 * Lists only the fields from postId to reserveLink; comment, location, barcode, promotion
	 * data, tags and the nested objects are left out.
	 */
	@Override
	public String toString() {
		return "Post [postId=" + postId + ", title=" + title
				+ ", smallImageUrl=" + smallImageUrl + ", smallImageHeight="
				+ smallImageHeight + ", smallImageWidth=" + smallImageWidth
				+ ", bigImageUrl=" + bigImageUrl + ", bigImageHeight="
				+ bigImageHeight + ", bigImageWidth=" + bigImageWidth
				+ ", time=" + time + ", authorName=" + authorName
				+ ", authorId=" + authorId + ", tagId=" + tagId + ", tagName="
				+ tagName + ", likeByUser=" + likeByUser + ", likeCount="
				+ likeCount + ", followAuthor=" + followAuthor
				+ ", followBrand=" + followBrand + ", saved=" + saved
				+ ", reportedByUser=" + reportedByUser + ", reserveCount="
				+ reserveCount + ", reserveLink=" + reserveLink + "]";
	}

}
