package org.zenrizo.gen;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of the generator, read from the messages bundle of this package.
 */
public final class AcceleoGenerateMessages {

	/**
	 * The bundle holding the messages.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.zenrizo.gen.messages"); //$NON-NLS-1$

	/**
	 * Private constructor as this class must contain only static members.
	 */
	private AcceleoGenerateMessages() {
		// Default constructor
	}

	/**
	 * Gets a message.
	 * 
	 * @param key
	 *            the message key
	 * @return the message
	 */
	public static String getString(String key) {
		return BUNDLE.getString(key);
	}

	/**
	 * Gets a message whose {0}, {1}... are replaced by the given arguments.
	 * 
	 * @param key
	 *            the message key
	 * @param args
	 *            the arguments
	 * @return the formatted message
	 */
	public static String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
