package com.zendanix.edge.platform.core.pubsub;

import com.zendanix.edge.platform.core.logging.ILoggerService;

public class Message<T> {
	/**
	 * Read once, when the class loads, so the activator's logger tracker must already be open.
	 */
	private static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();
	
	private String id;
	private String publisherId;
	private String subscribersRegExp = "*";
	private String contextId;
	private T data;
	/**
	 * An unset action is UNKNOWN rather than null, and match and equals compare it like any other
	 * value.
	 */
	private PubSubAction action = PubSubAction.UNKNOWN;

	public Message() {
		// The context is fixed at construction; a later context switch does not change existing
		// messages.
		this(
			Activator.getDefault().getPubSubService().getActiveContextId()
		);
	}
	
	public Message(String contextId) {
		this.contextId = contextId;
		// identifier based on the creation time
		id = "" + System.currentTimeMillis(); //$NON-NLS-1$
		logger.finer("Created message " + toString());
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * 
	 * @return the data contained in this message
	 */
	public T getData() {
		return data;
	}

	/**
	 * 
	 * @param data the data to contain in this message
	 */
	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Gets the regular expression that specifies the target subscribers for this message.
	 * 
	 * @return the target subscribers regular expression
	 */
	public String getSubscribersRegExp() {
		return subscribersRegExp;
	}

	/**
	 * Sets the regular expression that specifies the target subscribers for this message.
	 * 
	 * @param subscribersRegExp the target subscribers regular expression
	 */
	public void setSubscribersRegExp(String subscribersRegExp) {
		this.subscribersRegExp = subscribersRegExp;
	}
	
	/**
	 * @return the contextId
	 */
	public String getContextId() {
		return contextId;
	}
	void setContextId(String contextId) {
		this.contextId = contextId;
	}
	
	/**
	 * Produces id.context[.publisher][.dataClass][.action], e.g.
	 * "42.Default.java.lang.String.WRITE".
	 */
	public String toString() {
		StringBuilder msgId = new StringBuilder(80);
		msgId.append(getId());
		msgId.append("."); //$NON-NLS-1$
		msgId.append(getContextId());
		if (getPublisherId() != null) {
			msgId.append("."); //$NON-NLS-1$
			msgId.append(getPublisherId());
		}
		if (getData() != null) {
			msgId.append("."); //$NON-NLS-1$
			msgId.append(getData().getClass().getName());
		}
		if (getAction() != null) {
			msgId.append("."); //$NON-NLS-1$
			msgId.append(getAction());
		}
		return msgId.toString();
	}
	
	/**
	 * Checks whether the <code>other</code> message matches this message, that is:
	 * <li>Both share the same data type</li>
	 * <li>Both share the same context ID</li>
	 * <li>Both share the same action</li>
	 * @param other
	 * @return
	 */
	public boolean match(Message<?> other) {
		// Asymmetric: this message's data must be an instance of other's data class. A published
		// String matches a registered key holding an Object, but not the reverse. Null data in
		// other never matches.
		boolean eqClass = other.getData() != null && other.getData().getClass().isInstance(getData());
		boolean eqContext = false;
		// Context IDs match when both are null or both are equal.
		if (other.getContextId() != null && getContextId() != null) {
			eqContext = other.getContextId().equals(getContextId());
		} else if (other.getContextId() == null && getContextId() == null) {
			eqContext = true;
		}
		boolean eqAction = false;
		if (other.getAction() != null && getAction() != null) {
			eqAction = other.getAction().equals(getAction());
		} else if (other.getAction() == null && getAction() == null) {
			eqAction = true;
		}

		if (eqClass && eqContext && eqAction) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (this == obj) {
			ret = true;
		} else if (obj instanceof Message<?>) {
			Message<?> anotherMessage = (Message<?>)obj;
			// Data values themselves are ignored; only their exact classes count, so String and
			// Object keys are distinct. Without data on both sides, equality falls back to
			// identity.
			if ((getData() != null) && (anotherMessage.getData() != null)) {
				boolean eqDataClass = anotherMessage.getData().getClass() == getData().getClass();
				boolean eqContext = false;
				if (getContextId() != null && anotherMessage.getContextId() != null) {
					eqContext = getContextId().equals(anotherMessage.getContextId());
				} else if (getContextId() == null && anotherMessage.getContextId() == null) {
					eqContext = true;
				}
				boolean eqAction = false;
				if (getAction() != null && anotherMessage.getAction() != null) {
					eqAction = getAction().equals(anotherMessage.getAction());
				} else if (getAction() == null && anotherMessage.getAction() == null) {
					eqAction = true;
				}
				ret =  eqDataClass && eqContext && eqAction;  
			} else {
				ret = super.equals(obj);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns hashCode that is implementation class hashcode based.
	 * It allows Message to be indexed by class (data type)
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		
		// if data and context are null, then base identity on the object itself
		// otherwise base identity on data class, context and action.  
		if (getData() == null && getContextId() == null) {
			hash = super.hashCode();
		} else {
			int dataHash = (getData() != null) ? getData().getClass().hashCode() : 0;
			int ctxHash = (getContextId() != null) ?  getContextId().hashCode() : 0;
			int actHash = (getAction() != null) ? getAction().hashCode() : 0;
			hash = dataHash + ctxHash + actHash;
		}
		
		return hash;
	}

	/**
	 * @return the publisherId
	 */
	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * @param publisherId the publisherId to set
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * @return the action
	 */
	public PubSubAction getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(PubSubAction action) {
		this.action = action;
	}
}
