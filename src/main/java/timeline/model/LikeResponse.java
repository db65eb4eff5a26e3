/*
 * Reads a like action's reply from a JSON object into fields that have getters only: a response
 * type, a message, a like count, a question with a mandatory flag, and a URL and an action for
 * each of the yes and no answers. The class is Serializable.
 */
package timeline.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeResponse implements Serializable{
	String responseType;
	String msg;
	double likeCount;
	String question;
	boolean mandatoryAnswer;
	boolean liked;
	String answerYesURL;
	String answerNoURL;
	String answerYesAction;
	String answerNoAction;
	
	public LikeResponse (JSONObject json){
		// Keys are read in order, and a missing or mistyped one throws. The catch then leaves that
		// field and every later one at null, 0 or false, so a partly filled object is still built.
		try {
			responseType = json.getString("response_type");
			msg = json.getString("msg");
			likeCount = json.getDouble("like_count");
			//mandatory message data
			question = json.getString("question");
			// Only the integer 1 counts as true; 0, 2 or any other number gives false.
			mandatoryAnswer = json.getInt("mandatory_answer") == 1;
			// Unlike the other keys, a missing or non-numeric "liked" defaults to 1 and so to
			// true.
			liked = json.optInt("liked",1) == 1;
			answerYesURL = json.getString("answer_yes_url");
			answerNoURL = json.getString("answer_no_url");
			answerYesAction = json.getString("answer_yes_action");
			answerNoAction = json.getString("answer_no_action");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getResponseType() {
		return responseType;
	}

	public String getMsg() {
		return msg;
	}

	public double getLikeCount() {
		return likeCount;
	}

	public String getQuestion() {
		return question;
	}

	public boolean isMandatoryAnswer() {
		return mandatoryAnswer;
	}

	public boolean isLiked() {
		return liked;
	}

	public String getAnswerYesURL() {
		return answerYesURL;
	}

	public String getAnswerNoURL() {
		return answerNoURL;
	}

	public String getAnswerYesAction() {
		return answerYesAction;
	}

	public String getAnswerNoAction() {
		return answerNoAction;
	}
	
	

}
