package org.zenrizo.gen.merge;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zenrizo.gen.extension.Extension;
import org.zenrizo.gen.extension.vm.IOverdoneCodeStrategy;

/**
 * Carries the user code of a previously generated file over to its new content.
 * <p>
 * A user-code block is the lines between a line holding the begin marker and the next line holding
 * the end marker; its key is what follows the begin marker on its line.
 */
public final class MergeTools {

	/**
	 * The default begin marker of a user-code block.
	 */
	public static final String DEFAULT_USER_BEGIN = "Start of user code"; //$NON-NLS-1$

	/**
	 * The default end marker of a user-code block.
	 */
	public static final String DEFAULT_USER_END = "End of user code"; //$NON-NLS-1$

	/**
	 * Private constructor as this class must contain only static members.
	 */
	private MergeTools() {
		// Default constructor
	}

	/**
	 * Puts the user code of the old content into the blocks of the new content that have the same
	 * key, then hands the file to the overdone strategy registered for its extension, if any.
	 * 
	 * @param file
	 *            the file holding the old content
	 * @param newCode
	 *            the new content, merged in place
	 * @param oldCode
	 *            the old content
	 * @param userBegin
	 *            the begin marker
	 * @param userEnd
	 *            the end marker
	 * @return the lost code: the old blocks, markers included, whose key is not in the new content
	 *         and whose lines are not all blank; "" when there are none
	 */
	public static String merge(File file, StringBuffer newCode, StringBuffer oldCode, String userBegin,
			String userEnd) {
		// Groups: the begin line, the key, the user code, the end line
		Pattern block = Pattern.compile("(?m)^(.*" + Pattern.quote(userBegin) + "(.*)\\R)((?s:.*?))(^.*" //$NON-NLS-1$ //$NON-NLS-2$
				+ Pattern.quote(userEnd) + ".*$)"); //$NON-NLS-1$
		Map<String, MatchResult> oldBlocks = new LinkedHashMap<String, MatchResult>();
		for (Matcher matcher = block.matcher(oldCode); matcher.find();) {
			oldBlocks.put(matcher.group(2).trim(), matcher.toMatchResult());
		}
		Set<String> newKeys = new HashSet<String>();
		StringBuffer merged = new StringBuffer();
		Matcher matcher = block.matcher(newCode);
		while (matcher.find()) {
			String key = matcher.group(2).trim();
			newKeys.add(key);
			if (oldBlocks.containsKey(key)) {
				matcher.appendReplacement(merged, Matcher.quoteReplacement(matcher.group(1)
						+ oldBlocks.get(key).group(3) + matcher.group(4)));
			}
		}
		matcher.appendTail(merged);
		newCode.replace(0, newCode.length(), merged.toString());

		StringBuilder lostCode = new StringBuilder();
		for (Map.Entry<String, MatchResult> old : oldBlocks.entrySet()) {
			if (!newKeys.contains(old.getKey()) && !old.getValue().group(3).isBlank()) {
				lostCode.append(old.getValue().group()).append('\n');
			}
		}

		String name = file.getName();
		IOverdoneCodeStrategy strategy = Extension.getOverdoneStrategy(name.substring(name.lastIndexOf('.') + 1));
		if (strategy != null) {
			strategy.keepOverdoneCode(file, newCode, oldCode, new StringBuffer());
		}
		return lostCode.toString();
	}
}
