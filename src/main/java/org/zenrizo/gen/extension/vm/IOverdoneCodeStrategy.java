package org.zenrizo.gen.extension.vm;

import java.io.File;

/**
 * This strategy will be used to put back the content that the user wants to keep across generations.
 */
public interface IOverdoneCodeStrategy {
	
	/**
	 * This method allows the user to implement an algorithm for putting back the content that has been
	 * specified by the template between the 'Keep from here' and 'Keep until here' prefix/suffix, in the
	 * freshly generated template.
	 * @param file the <code>File</code> that contains the old generated code.
	 * @param newCode A <code>StringBuffer</code> that will have the content of the newly generated file.
	 * @param oldCode A <code>StringBuffer</code> that will have the content of the previous generated file.
	 * @param keptCode A <code>StringBuffer</code> that will have the content of the 'Keep from here/until
	 * here' kind of code. 
	 */
	void keepOverdoneCode(File file, StringBuffer newCode, StringBuffer oldCode,
			StringBuffer keptCode);

}
