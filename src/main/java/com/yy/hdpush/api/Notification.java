/*
 * Holds the display and tap data of one push notification. It is Serializable because a Message
 * holding it travels as a serializable "msg" extra that NotificationActionReceiver reads back.
 */
package com.yy.hdpush.api;

import java.io.Serializable;

/**
 * The notificationMsg part of a pushed message: what the notification shows and what a tap does
 * (actionType with activity, url or customAction).
 */
public class Notification implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable after compatible changes such as
	 * added fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Selects which of activity, url or customAction NotificationClickHandler reads; 0, the
	 * default, falls to launching the app.
	 */
	private int actionType;
	private String activity;
	private String content;
	private String customAction;
	private String title;
	private String url;

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomAction() {
		return customAction;
	}

	public void setCustomAction(String customAction) {
		this.customAction = customAction;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
