/*
 * Holds everything describing one notification: its title, text and window title, an optional SWT
 * Composite as custom content, side-bar colour, priority, SWT listeners for the more action and
 * close button, an attached Disclaimer, and read and forced-display flags. It is a mutable bean
 * with only the default constructor, so every field starts as null, false or zero until its setter
 * is called, in any order. Equality and hashing look at only six fields, listed in hashCode.
 */
package com.zendanix.edge.platform.optional.notifications.types;

import java.util.Date;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class Notification {

	/**
	 * The composite content of the notification
	 */
	private Composite compositeContent;
	/**
	 * The content text of the notification
	 */
	private String content;
	/**
	 * The notification identifier
	 */
	private String id;
	/**
	 * The notification left side bar color
	 */
	private SideBarColor leftSideBarColor;
	/**
	 * The "more" text to display
	 */
	private String moreLabel;
	/**
	 * The listener for the "more" 
	 */
	private Listener moreListener;
	/**
	 * The listener for "the close" button
	 */
	private Listener closeListener;
	/**
	 * The notification bundle name if any
	 */
	private String notificationBundle;
	/**
	 * The notification creation date/time
	 */
	private Date notificationDate;
	/**
	 * Simple indicator for the time display at the bottom of the notification 
	 */
	private int notificationTime;
	
	/**
	 * Title of notification
	 */
	private String notificationTitle;
	
	/**
	 * The priority of the notification
	 */
	private Priority priority;
	
	/**
	 * The notification window title
	 */
	private String windowTitle;
	
    /**
     * Is the notification has been read
     */
	private boolean read;
	
	/**
	 * The disclaimer attached to the notification
	 */
	private Disclaimer disclaimer;
	
	/**
	 * Disabled the possibility to remove a
	 * notification from the bar
	 */
	private boolean forceDisplay;
	
	
	/**
	 * Each getter returns the stored reference itself and each setter stores its argument as
	 * given, with no copy or check, so a Date or Composite stays shared with the caller.
	 */
	public Composite getCompositeContent() {
		return compositeContent;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getId() {
		return id;
	}
	
	public SideBarColor getLeftSideBarColor() {
		return leftSideBarColor;
	}
	
	public String getMoreLabel() {
		return moreLabel;
	}
	
	public Listener getMoreListener() {
		return moreListener;
	}
	
	public Listener getCloseListener() {
		return closeListener;
	}
	
	public String getNotificationBundle() {
		return notificationBundle;
	}
	
	public Date getNotificationDate() {
		return notificationDate;
	}
	
	public int getNotificationTime() {
		return notificationTime;
	}
	
	public String getNotificationTitle() {
		return notificationTitle;
	}
	
	
	public Priority getPriority() {
		return priority;
	}
	
	public String getWindowTitle() {
		return windowTitle;
	}
	
	public void setCompositeContent(Composite compositeContent) {
		this.compositeContent = compositeContent;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLeftSideBarColor(SideBarColor leftSideBarColor) {
		this.leftSideBarColor = leftSideBarColor;
	}
	
	public void setMoreLabel(String moreLabel) {
		this.moreLabel = moreLabel;
	}
	
	public void setMoreListener(Listener moreListener) {
		this.moreListener = moreListener;
	}
	
	public void setCloseListener(Listener closeListener) {
		this.closeListener = closeListener;
	}
	
	public void setNotificationBundle(String notificationBundle) {
		this.notificationBundle = notificationBundle;
	}
	
	public void setNotificationDate(Date notificationDate) {
		this.notificationDate = notificationDate;
	}
	
	public void setNotificationTime(int notificationTime) {
		this.notificationTime = notificationTime;
	}
	
	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}
	
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
	
	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
	
	public boolean isRead() {
		return read;
	}
	
	public void setDisclimer(Disclaimer disclaimer) {
		this.disclaimer = disclaimer;
	}

	public Disclaimer getDisclimer() {
		return disclaimer;
	}
	
	
	public boolean isForceDisplay() {
		return forceDisplay;
	}

	public void setForceDisplay(boolean forceDisplay) {
		this.forceDisplay = forceDisplay;
	}
	
	/**
	 * Combines only compositeContent, content, leftSideBarColor, moreLabel, priority and
	 * windowTitle with the usual multiply-by-31 scheme, counting a null field as 0; int overflow
	 * simply wraps. With all six null the result is 1 multiplied by 31 six times, 887503681.
	 * Because id, dates, title, listeners, flags and disclaimer are ignored here as in equals, the
	 * two stay consistent, but changing any of the six fields after the object is placed in a
	 * hash-based collection changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((compositeContent == null) ? 0 : compositeContent.hashCode());
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((leftSideBarColor == null) ? 0 : leftSideBarColor.hashCode());
		result = prime * result + ((moreLabel == null) ? 0 : moreLabel.hashCode());
		result = prime * result + ((priority == null) ? 0 : priority.hashCode());
		result = prime * result + ((windowTitle == null) ? 0 : windowTitle.hashCode());
		return result;
	}
	
	/**
	 * Two notifications are equal when they are the same class and agree on the same six fields as
	 * hashCode, with two nulls counting as a match. Notifications that differ only in id, date,
	 * title or read state therefore compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match, so an instance of a subclass never equals a plain Notification,
		// and the cast below cannot fail.
		if (getClass() != obj.getClass())
			return false;
		Notification other = (Notification) obj;
		if (compositeContent == null) {
			if (other.compositeContent != null)
				return false;
		} else if (!compositeContent.equals(other.compositeContent))
			return false;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		// Enum constants are single instances, so identity comparison suffices and also treats two
		// nulls as equal.
		if (leftSideBarColor != other.leftSideBarColor)
			return false;
		if (moreLabel == null) {
			if (other.moreLabel != null)
				return false;
		} else if (!moreLabel.equals(other.moreLabel))
			return false;
		if (priority != other.priority)
			return false;
		if (windowTitle == null) {
			if (other.windowTitle != null)
				return false;
		} else if (!windowTitle.equals(other.windowTitle))
			return false;
		return true;
	}
	
}
