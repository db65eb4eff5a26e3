/*
 * Holds one menu icon's name with a notification count and colour, all as strings. They are filled
 * through setters, through a field-by-field constructor, or from a JSON object with the keys
 * "icon", "notification_num" and "notification_color".
 */
package timeline.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuIcon{
	private String iconFor;
	private String notificationNumber;
	private String notificationColor;
	
	public String getIconFor() {
		return iconFor;
	}
	public void setIconFor(String iconFor) {
		this.iconFor = iconFor;
	}
	public String getNotificationNumber() {
		return notificationNumber;
	}
	public void setNotificationNumber(String notificationNumber) {
		this.notificationNumber = notificationNumber;
	}
	public String getNotificationColor() {
		return notificationColor;
	}
	public void setNotificationColor(String notificationColor) {
		this.notificationColor = notificationColor;
	}
	public MenuIcon() {}
	
	
	
	public MenuIcon(String iconFor, String url,
			String notificationNumber, String notificationColor) {
		this.iconFor = iconFor;
		this.notificationNumber = notificationNumber;
		this.notificationColor = notificationColor;
	}
	
	public MenuIcon(JSONObject json){
		// Each key goes through its setter in turn. If one is missing, getString throws, the stack
		// trace is printed, and that field and any after it stay null.
		try {
			setIconFor(json.getString("icon"));
			setNotificationNumber(json.getString("notification_num"));
			setNotificationColor(json.getString("notification_color"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	

}
